package com.cyvavik.umovandroid.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app (README, "Start"): the stand-in servers, then UMovMainActivity, then the steps of
 * the file named by -Dsteps, one a line, printing the screen after each:
 * <pre>
 *   tap ID | tap-text TEXT | type ID TEXT | menu ID | back | wait SECONDS | shot FILE.png
 * </pre>
 * Lines starting with # are comments. The example data (an agent and one task) comes from
 * {@link ExampleData}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // With no -Dsteps the list stays empty, so the run only launches and prints the start
        // screen.
        String stepsFile = System.getProperty("steps", "");
        List<String> steps = stepsFile.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(new File(stepsFile).toPath(), StandardCharsets.UTF_8);

        // Closing the driver in try-with-resources stops the app and servers even when a step
        // throws.
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.launch();
            System.out.println("start -> " + app.describe());
            for (String line : steps) {
                String step = line.trim();
                if (step.isEmpty() || step.startsWith("#")) {
                    continue;
                }
                // At most three parts, so the TEXT of "type ID TEXT" keeps its spaces. A tap,
                // menu, wait or shot with no argument throws ArrayIndexOutOfBoundsException.
                String[] parts = step.split(" ", 3);
                switch (parts[0]) {
                    case "tap": app.tap(parts[1]); break;
                    // The text is cut from the whole step, not taken from parts, so text with
                    // spaces is kept whole.
                    case "tap-text": app.tapText(step.substring("tap-text ".length())); break;
                    case "type": app.type(parts[1], parts.length > 2 ? parts[2] : ""); break;
                    case "menu": app.menu(parts[1]); break;
                    case "back": app.back(); break;
                    case "wait": app.waitSeconds(Double.parseDouble(parts[1])); break;
                    case "shot": app.screenshot(new File(parts[1])); break;
                    // An unknown command ends the run instead of being skipped.
                    default: throw new IllegalArgumentException("unknown step: " + step);
                }
                System.out.println(step + " -> " + app.describe());
            }
        }
    }
}
