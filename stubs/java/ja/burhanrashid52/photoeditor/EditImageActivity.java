package ja.burhanrashid52.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the photo editor's EditImageActivity (the editor screen of PhotoEditor, which no
 * registry serves as a library class). It opens the image at the PATH_IMAGE_FOR_EDIT extra, lets
 * the user draw on it with a finger, and "Save" writes the edited image back to the same path and
 * returns RESULT_OK with that path; back returns RESULT_CANCELED and leaves the file as it was.
 */
public class EditImageActivity extends Activity {

    public static final String PATH_IMAGE_FOR_EDIT = "PATH_IMAGE_FOR_EDIT";

    private String path;
    private Bitmap editedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(PATH_IMAGE_FOR_EDIT);
        Bitmap original = path != null ? BitmapFactory.decodeFile(path) : null;
        if (original == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        editedImage = original.copy(Bitmap.Config.ARGB_8888, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(editedImage);
        imageView.setOnTouchListener(new BrushTouchListener(imageView));
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        root.addView(save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void saveAndFinish() {
        try (OutputStream out = new FileOutputStream(path)) {
            editedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(PATH_IMAGE_FOR_EDIT, path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Draws the finger's path on the image, mapping view coordinates to image pixels.
     */
    private class BrushTouchListener implements View.OnTouchListener {

        private final ImageView imageView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BrushTouchListener(ImageView imageView) {
            this.imageView = imageView;
            // Only a red freehand brush is offered here, its width fixed at a hundredth of the
            // image width and never under 2 px. PhotoEditor's editor screen also has text, eraser,
            // filter, emoji and sticker tools, and lets the user pick the brush's color, size and
            // opacity.
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, editedImage.getWidth() / 100f));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX() * editedImage.getWidth() / Math.max(1, v.getWidth());
            float y = event.getY() * editedImage.getHeight() / Math.max(1, v.getHeight());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    new Canvas(editedImage).drawPath(path, paint);
                    path.reset();
                    path.moveTo(x, y);
                    imageView.invalidate();
                    return true;
                default:
                    return false;
            }
        }
    }
}
