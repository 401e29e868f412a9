/*
 * Copies a document the user picks through a content URI into an app-private "documents" folder
 * and records the copy's path as the answer of a TTDocument field. The constructor ensures the
 * folder exists. Each pick gets a fresh file name built from the section field id and the current
 * time. Size and I/O errors are shown to the user in a simple message dialog rather than thrown.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTDocument;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DocumentService {

    private File documentDirectory;

    private final Activity activity;
    private final UMovUtils utils;

    public DocumentService(Activity activity) {
        this.activity = activity;
        this.utils = new UMovUtils(activity);
        createDocumentDirectory();
    }

    private void createDocumentDirectory(){
        // The mkdir result is not checked. If the folder is missing, the later FileOutputStream
        // throws and its text is shown as a message.
        documentDirectory = new File(activity.getFilesDir().getAbsolutePath() + File.separator + "documents");
        if (!documentDirectory.exists()) documentDirectory.mkdir();
    }

    /**
     * Field id 42 at 123456 milliseconds gives documents/42_123456.pdf under the app files
     * directory. The extension is always .pdf, whatever the picked content is.
     */
    private String getSectionFieldDocumentFileNameWithPath(long sectionFieldId){

        StringBuilder fileName = new StringBuilder();

        fileName.append(documentDirectory.getAbsolutePath());
        fileName.append(File.separator);
        fileName.append(String.valueOf(sectionFieldId));
        fileName.append("_");
        fileName.append(System.currentTimeMillis());
        fileName.append(".pdf");

        return fileName.toString();

    }

    private void showErrorMessage(String message) {

        MaterialDesignShowMessageService messageService = MaterialDesignShowMessageService.getInstance();
        messageService.showSimpleMessage(activity, "", message, null, false, null);

    }

    public void onPickUpDocument(ContentResolver contentResolver, Uri uri, TTDocument ttDocument) {

        String newFileName = getSectionFieldDocumentFileNameWithPath(ttDocument.getSectionField().getId());

        FileOutputStream output = null;
        InputStream inputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            // available() returns the bytes readable without blocking, which the size check uses
            // as the file size.
            int fileSize = inputStream.available();

            // An oversized document returns early: no file is written, the answer is unchanged,
            // and the finally block still closes the input stream.
            if (utils.documentExceedsSize(fileSize)) {
                showErrorMessage(activity.getString(R.string.mediaExceedsSize));
                return;
            }

            output = new FileOutputStream(newFileName);
            byte[] buffer = new byte[1024];

            int size = 0;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((size = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }

            // The answer is set only after the whole copy succeeds, and the pages manager is then
            // notified of the user change.
            ttDocument.setAnswer(newFileName);
            FieldsPagesManager.getInstance().onValueChangedByUser();
        }catch (Exception e) {
            showErrorMessage(e.toString());
            return;
        }finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }

    }

}
