package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android Image Cropper's CropImageActivity (not served by Maven Central). It shows
 * the source image and a crop window that starts, as the library's does, inset by 10% on each
 * side (square and centred when the aspect ratio is fixed); "Crop" writes that part of the image
 * to a new JPEG in the cache folder and returns its URI, back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private Uri source;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        bitmap = decode(source);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The window here is fixed at its starting place and cannot be dragged or resized, whereas the
     * library lets the user move and resize it before cropping.
     */
    private Rect getCropWindow() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (getIntent().getBooleanExtra(CropImage.CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO, false)) {
            int side = Math.round(Math.min(width, height) * 0.8f);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            return new Rect(left, top, left + side, top + side);
        }
        int insetX = Math.round(width * 0.1f);
        int insetY = Math.round(height * 0.1f);
        return new Rect(insetX, insetY, width - insetX, height - insetY);
    }

    private void cropAndFinish() {
        if (bitmap == null) {
            // When the image could not be decoded or the JPEG could not be written, this stub
            // answers RESULT_CANCELED with no data; the library instead finishes with its own
            // error result code and puts the exception in the result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Rect window = getCropWindow();
        Bitmap cropped = Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
        File output = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, Uri.fromFile(output)));
        setResult(RESULT_OK, result);
        finish();
    }
}
