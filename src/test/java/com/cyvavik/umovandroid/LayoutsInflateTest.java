/*
 * Inflates each layout resource whose XML file exists under src/main/res/layout, using a context
 * themed with AppTheme. It collects every failure instead of stopping at the first one, then fails
 * once with the whole list.
 */
package com.cyvavik.umovandroid;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyvavik.reatop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every layout of the app (the R.layout entries whose file is in src/main/res/layout)
 * under the app's theme, and names each one that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        // The theme lets theme attributes referenced from layouts resolve while inflating.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        File layoutFolder = new File("src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int inflated = 0;

        for (Field field : R.layout.class.getFields()) {
            // Only entries with a file in the app's own layout folder are tried; other R.layout
            // fields are skipped.
            if (!new File(layoutFolder, field.getName() + ".xml").isFile()) {
                continue;
            }
            try {
                // The FrameLayout parent supplies layout params for the root view, and passing
                // false keeps the view detached.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                inflated++;
            } catch (Exception | Error e) {
                Throwable cause = e;
                // Walks to the innermost cause, because inflation wraps the underlying error.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }

        // Keeps the test from passing with nothing checked when the relative path finds no files.
        assertTrue("no layout found in " + layoutFolder.getAbsolutePath(), inflated + failures.size() > 0);
        assertTrue(failures.size() + " layouts failed to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
