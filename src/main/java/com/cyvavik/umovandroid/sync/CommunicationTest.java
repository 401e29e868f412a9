/*
 * Checks whether the three configured sync URLs can be reached and shows a combined report in a
 * message dialog. sync() hops to the main thread and starts an AsyncTask. Its onPreExecute creates
 * the result buffer and the processing dialog, its background step probes each URL, and its
 * onPostExecute dismisses the dialog and shows the text. Both doTest and afterSync rely on the
 * dialog and buffer created in beforeSync, so this order must hold.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.net.HttpURLConnection;

public class CommunicationTest {

    private final Activity activity;
    private final SystemParameters parameters;
    /**
     * Filled on the background thread and read in onPostExecute. It is recreated for each run.
     */
    private StringBuilder resultText;
    private ProcessingDialog processingDialog;

    public CommunicationTest(Activity activity) {
        this.activity = activity;

        SystemParametersService systemParametersService = new SystemParametersService(activity);

        parameters = systemParametersService.getSystemParameters();
    }

    private void afterSync() {
        dismissProcessingDialog();

        MaterialDesignShowMessageService.getInstance().showSimpleMessage(
                activity, "",  resultText.toString(), null, false, null);
    }

    private void beforeSync() {
        resultText = new StringBuilder();

        showProcessingDialog();
    }

    private void dismissProcessingDialog() {
        processingDialog.dismiss();
    }

    private void doTest() {
        processingDialog.setMode(ProcessingDialog.MODE_SENDING_DATA);

        SyncUrlBuilder urlBuilder = new SyncUrlBuilder(activity);
        StringBuilder statusSb = new StringBuilder();
        StringBuilder contentSb = new StringBuilder();
        statusSb.append(LanguageService.getValue(activity, "communicationTest.status"));
        statusSb.append('\n');

        contentSb.append(LanguageService.getValue(activity, "communicationTest.info"));
        contentSb.append('\n');

        for (int i = 1; i < 4; i++) {
            try {
                String currentUrl = "URL" + i + ": ";
                statusSb.append(currentUrl);
                contentSb.append(currentUrl);

                // && binds tighter than ||, so this is true when the URL for the current index is
                // empty. For example, an empty URL2 gives "URL2: OFFLINE" in the status block and
                // only the "URL2: " label in the content block.
                if (i == 1 && parameters.getUrl1().length() == 0 || i == 2 && parameters.getUrl2().length() == 0
                        || i == 3 && parameters.getUrl3().length() == 0)
                    statusSb.append("OFFLINE");
                else {
                    contentSb.append(urlBuilder.getBaseUrl(i));

                    // Probes the URL built for this index; only the response code is inspected.
                    int responseCode = makeConnection(urlBuilder.buildUrl(99, i), parameters);

                    if (isCommunicationTestSuccessful(responseCode))
                        statusSb.append("OK");
                    else
                        throw new Exception();
                }
            } catch (Throwable exc) {
                // If any exception is throwed, the URL test was not successfull
                statusSb.append("OFFLINE");
            }

            statusSb.append('\n');
            contentSb.append('\n');
        }

        // Ends with the index currently in use, e.g. "URL2", so it can be matched against the list
        // above.
        contentSb.append(LanguageService.getValue(activity, "communicationTest.currentUrl"));
        contentSb.append(' ');
        contentSb.append("URL");
        contentSb.append(parameters.getCurrentUrlIndex());

        // statusSb already ends in a newline, so the extra one leaves a blank line between the
        // status block and the content block.
        resultText.append(statusSb).append('\n').append(contentSb);
    }

    private int makeConnection(String connectionUrl, SystemParameters parameters) {
        HttpConnector httpConnection = new HttpConnector(activity);
        HttpConnectorResult result = httpConnection.connect(connectionUrl, (byte[]) null);
        return result.getResponseCode();
    }

    private void showProcessingDialog() {
        processingDialog = new ProcessingDialog(activity);
        processingDialog.show();
    }

    public void sync() {
        // Posting to the main looper means the AsyncTask is created and executed on the UI thread,
        // even when sync() is called from another thread. onPreExecute therefore runs on the UI
        // thread too.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... args) {
                        doTest();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        afterSync();
                    }

                    @Override
                    protected void onPreExecute() {
                        beforeSync();
                    }

                }.execute();
            }
        });
    }

    private boolean isCommunicationTestSuccessful(int responseCode) {
        // Only exactly 200 counts as reachable. Any other code, including other 2xx codes, is
        // reported as OFFLINE.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

}
