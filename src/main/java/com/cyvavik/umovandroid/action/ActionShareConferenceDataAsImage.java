/*
 * Renders the sections-and-conference view to a JPEG file and offers it through a share chooser.
 * doAction expands every adapter section, shows the share-only views and hides the menu views. It
 * then captures the view, writes the file, sets the chooser Intent on the result and reverses the
 * visibility changes. Both view lists are read from the adapter once, at construction. If writing
 * fails, no intent is set.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Class that represent the action to share the data as a image
 */
public class ActionShareConferenceDataAsImage extends LinkedAction {

    private final View viewToBeSharedAsImage;
    private final SectionsAndConferenceAdapter sectionsAndConferenceAdapter;
    /**
     * Views hidden during capture and set back to VISIBLE afterwards.
     */
    private final List<View> viewsToBeGoneOnShareAsImage;
    /**
     * Views shown only for the capture and set to GONE afterwards.
     */
    private final List<View> viewsToBeVisibleOnShareAsImage;

    /**
     *
     * @param activity - Activity called from the action
     */
    public ActionShareConferenceDataAsImage(Activity activity, View viewToBeSharedAsImage, SectionsAndConferenceAdapter sectionsAndConferenceAdapter) {
        super(activity);
        this.viewToBeSharedAsImage = viewToBeSharedAsImage;
        this.sectionsAndConferenceAdapter = sectionsAndConferenceAdapter;
        this.viewsToBeGoneOnShareAsImage = sectionsAndConferenceAdapter.getViewsToBeGoneOnShareAsImage();
        this.viewsToBeVisibleOnShareAsImage = sectionsAndConferenceAdapter.getViewsToBeVisibleOnShareAsImage();
    }

    private File createImageFileToBeShared(byte[] dataFromImage) {

        // The file sits in the app's external files directory under a fixed name, so each share
        // replaces the previous image.
        String fileName = getActivity().getExternalFilesDir(null) + File.separator + "Resumo.jpg";
        File arq = new File(fileName);

        FileOutputStream fos = null;
        try {
            // Deleting and recreating the file ensures the write starts from an empty file.
            if (arq.exists()) {
                arq.delete();
            }
            arq.createNewFile();
            fos = new FileOutputStream(arq);

            fos.write(dataFromImage);
        } catch (Exception e) {
            // Any failure returns null, which shareImage treats as nothing to share.
            arq = null;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        return arq;
    }

    private byte[] getImageDataFromView() {
        View view = viewToBeSharedAsImage;
        // Measuring with UNSPECIFIED lets the view take its full content size, so the bitmap
        // covers all the content rather than the visible area. For example, content measuring 1080
        // by 4000 pixels gives a 1080 by 4000 bitmap.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays out with the measured width and height, matching the bitmap size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG quality is 70 on the 0 to 100 scale. The bitmap is recycled afterwards because only
        // the compressed bytes are kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        bitmap.recycle();

        return byteArray;
    }

    private void hideMenuViews() {
        for (View view : viewsToBeGoneOnShareAsImage) {
            view.setVisibility(View.GONE);
        }
    }

    private void shareImage(File imageFileToBeShared) {
        if (imageFileToBeShared != null) {
            // The authority must match a FileProvider declared by the app. The content URI,
            // together with the read permission flag, lets the receiving app open the file.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.cyvavik.reatop.provider", imageFileToBeShared);
            Intent intent = ShareCompat.IntentBuilder.from(getActivity()).setStream(fileUri).getIntent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(fileUri);
            intent.setType("image/jpeg");
            // The chooser is set on the result rather than started here.
            getResult().setIntent(Intent.createChooser(intent, getActivity().getString(R.string.share)));
        }
    }

    private void showMenuViews() {
        // Restores by setting VISIBLE, not each view's earlier visibility.
        for (View view : viewsToBeGoneOnShareAsImage) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showOrHideViews(int viewVisibility, List<View> showOrHideView) {
        for (View view: showOrHideView) {
            view.setVisibility(viewVisibility);
        }
    }

    @Override
    public void doAction() {
        // Expanding all sections first makes their content part of the captured image.
        sectionsAndConferenceAdapter.expandAll();
        showOrHideViews(View.VISIBLE, viewsToBeVisibleOnShareAsImage);
        hideMenuViews();
        File imageFileToBeShared = createImageFileToBeShared(getImageDataFromView());
        shareImage(imageFileToBeShared);
        showMenuViews();
        showOrHideViews(View.GONE, viewsToBeVisibleOnShareAsImage);

    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }
}
