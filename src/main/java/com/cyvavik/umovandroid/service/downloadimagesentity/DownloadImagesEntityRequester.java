package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.common.collect.Lists;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class responsible for making requests to download entity images using worker. </br>
 * This class must receive urls to download the images, insert the requests in the queue
 * and when all done, request worker to save bitmaps.
 * </br> It is this class that controls which images to download and not the worker.
 */
public class DownloadImagesEntityRequester {

    private Set<String> urls;
    private DownloadImagesEntityQueue queue;
    private DownloadImagesEntityWorker worker;
    private int imageSize;

    /**
     * Constructor
     * @param context Context
     * @param urls List of urls to download
     */
    public DownloadImagesEntityRequester(Context context, Set<String> urls) {
        this.urls = urls;
        this.queue = DownloadImagesEntityQueue.getInstance(context);
        this.worker = new DownloadImagesEntityWorker(context);
        // Pixel size from the density-dependent dimension, used as the maximum width and height of
        // each decoded image.
        this.imageSize = (int) context.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);

    }

    /**
     * Assemble the model that will carry data to the worker save data, with the bitmap and the url
     * of the downloaded images.
     * @param bitmap Bitmap
     * @param url Url of image
     * @return Model following the default by worker
     */
    private DownloadImagesEntityModel buildDownloadImagesEntityModel(Bitmap bitmap, String url){
        DownloadImagesEntityModel model = new DownloadImagesEntityModel();
        model.setUrlsForDownload(url);
        model.setBitmapsForSave(bitmap);
        return model;
    }

    /**
     * Executes a recursive function until all list entries have been completed.
     * @param future List of elements that are in the queue or have already been processed
     */
    private void isAllFutureDone(List<ResponseResultModel> future){
        // An empty list returns at once.
        if(!future.isEmpty()) {
            int countDone = 0;
            for (ResponseResultModel activeFuture : future) {
                if (activeFuture.getFuture().isDone()) {
                    countDone++;
                }
            }
            if (countDone < future.size()) {
                UMovUtils.sleep(100);
                isAllFutureDone(future);
            }
        }
    }

    /**
     * Executes when all elements of the input list have been downloaded and should be asynchronous
     * so as not to block the queue
     * @param downloadImagesEntityModelList List of images downloaded, along with the url
     */
    private void onSuccessIterate(final List<DownloadImagesEntityModel> downloadImagesEntityModelList){

        // Saving runs on its own thread so the next batch can be queued without waiting for the
        // worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                worker.onDownloadSuccess(downloadImagesEntityModelList);
            }
        }).start();

    }

    /**
     * Collects the downloaded bitmaps along with their urls.
     * @param future List of elements that are in the queue
     * @param downloadImagesEntityModelList List of images downloaded, along with the url
     */
    private void processResultDownload(List<ResponseResultModel> future, List<DownloadImagesEntityModel> downloadImagesEntityModelList){

        for(ResponseResultModel activeFuture: future){
            try {
                // Each get waits at most 3 seconds; an image that fails is left out and the rest
                // of that batch is still collected.
                downloadImagesEntityModelList.add(buildDownloadImagesEntityModel(activeFuture.getFuture().get(3, TimeUnit.SECONDS),activeFuture.getUrl()));
            } catch (InterruptedException e) {
                Log.e("uMov", "# Erro ao baixar imagem InterruptedException");
            } catch (ExecutionException e) {
                Log.e("uMov", "# Erro ao baixar imagem ExecutionException");
            } catch (TimeoutException e) {
                Log.e("uMov", "# Erro ao baixar imagem TimeoutException");
            }
        }
    }

    /**
     * Method responsible for controlling the download of images
     */
    public void doDownload(){

        // URLs are processed five at a time; for 12 URLs that gives batches of 5, 5 and 2, each
        // fully awaited before the next starts.
        for(List<String> activeUrl: Lists.partition(new ArrayList<>(this.urls), 5)) {

            List<DownloadImagesEntityModel> downloadImagesEntityModelList = new ArrayList<>();
            List<ResponseResultModel> future = new ArrayList<>();
            //Add in the queue
            for (String url : activeUrl) {
                RequestFuture<Bitmap> downloaded = RequestFuture.newFuture();
                // The future acts as both listener and error listener, so failures complete it too
                // and the wait loop cannot stall on an error.
                ImageRequest imageRequest = new ImageRequest(url, downloaded, this.imageSize, this.imageSize, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, downloaded);
                imageRequest.setRetryPolicy(new DefaultRetryPolicy());
                this.queue.addRequestToQueue(imageRequest);
                future.add(new ResponseResultModel(url, downloaded));
            }

            //Wait for processing to finish
            this.isAllFutureDone(future);

            //Collect the downloaded bitmaps
            this.processResultDownload(future, downloadImagesEntityModelList);

            //After all page is downloaded we can pass it to the worker
            this.onSuccessIterate(downloadImagesEntityModelList);
        }
    }
}
