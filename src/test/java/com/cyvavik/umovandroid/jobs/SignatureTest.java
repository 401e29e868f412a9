/*
 * Adds an image field with inputMethod 3 and opens the fields screen through the PhotoFieldTest
 * helpers, then uses the drawing screen twice. Saving an empty pad shows a warning, stays on
 * ActivityDrawNew and leaves the answer empty. Saving after a drag returns to ActivityFieldsNew
 * with the answer set to a JPEG path, which is decoded and checked for its width and its count of
 * dark pixels. NATIVE graphics mode makes the drawing produce real pixels to count.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The signature of a drawing image field, drawn on the drawing screen and kept as the answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

    /**
     * Counts pixels whose red channel is below 100. On a white background only the strokes pass
     * this test, and the scan order does not change the count.
     */
    private static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    public void signatureDrawnOnThePadBecomesTheAnswer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            ExampleData.addField(app, "803", "I", "Assinatura", "inputMethod", "3");
            PhotoFieldTest.openFields(app);

            // Saving an empty pad keeps nothing and leaves the pad open to draw on and save.
            app.tap("ttDrawButton");
            app.actionBarItem("saveDraw");
            assertTrue(app.describe(), app.texts().contains("Desenhe algo antes de salvar."));
            app.tapText("Ok");
            assertEquals("ActivityDrawNew", app.screenName());
            assertEquals("", PhotoFieldTest.component("Assinatura").getAnswer());

            // Drags through five points with x from 20 to 180, a span of 160. A crop to the
            // strokes should then give a width between 100 and 200, allowing for stroke thickness.
            app.drag("signaturePad", 20, 40, 60, 80, 100, 60, 140, 120, 180, 90);
            app.actionBarItem("saveDraw");

            assertEquals("ActivityFieldsNew", app.screenName());
            byte[] jpeg = Files.readAllBytes(new File(PhotoFieldTest.component("Assinatura").getAnswer()).toPath());
            Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The drawing is cropped to the strokes, drawn dark on white.
            assertTrue(signature.getWidth() + "x" + signature.getHeight(), signature.getWidth() > 100 && signature.getWidth() < 200);
            // More than 50 dark pixels shows that strokes were kept, not just a blank crop.
            assertTrue(darkPixels(signature) > 50);
        }
    }
}
