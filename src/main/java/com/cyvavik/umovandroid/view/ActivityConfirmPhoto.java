/*
 * Shows a photo file passed in the intent, turned according to its EXIF data, and ends with
 * RESULT_OK and the file's URI when the user confirms, or RESULT_CANCELED otherwise.
 * onCreateBusiness only reads the file and finds the image view; decoding happens in onStart, so
 * the image is loaded again each time the screen starts.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.io.File;
import java.io.IOException;

public class ActivityConfirmPhoto extends TTActivity {

    public static final String ID_EXTRA_PHOTO_FILE = "com.cyvavik.umovandroid.view.ActivityConfirmPhoto.photoFile";

    // Stores the given photo file.
    private File photoFile;

    private ImageView imageView;

    /**
     * Returns the same file to the caller as a file URI; expects photoFile to have been set from
     * the extra.
     */
    public void onConfirm(View view) {
        final Intent resultIntent = new Intent();
        resultIntent.setData(Uri.fromFile(this.photoFile));

        this.setResult(Activity.RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_confirm_photo);

        this.photoFile = (File) this.getIntent().getSerializableExtra(ID_EXTRA_PHOTO_FILE);

        this.imageView = (ImageView) this.findViewById(R.id.activity_confirm_photo_image_view);
    }

    /**
     * Cancels without returning any data.
     */
    public void onDontConfirm(View view) {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no file in the intent, nothing is shown.
        if (this.photoFile != null) {
            try {
                // Open the bitmap and check the rotation.
                Bitmap photoBitmap = BitmapFactory.decodeFile(this.photoFile.getPath());

                ExifInterface exifInfo;

                // A null bitmap means the file could not be decoded; the view is then left empty
                // and EXIF is not read.
                if (photoBitmap != null) {
                    exifInfo = new ExifInterface(this.photoFile.getPath());

                    // Apply a transformation based on the exif info.
                    MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(this);
                    // The bitmap returned by the service replaces the decoded one before display.
                    photoBitmap = mediaHistoricalService.applyTransformOnImageFromExif(photoBitmap, exifInfo);

                    this.imageView.setImageBitmap(photoBitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
