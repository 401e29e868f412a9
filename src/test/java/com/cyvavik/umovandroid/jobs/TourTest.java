/*
 * Walks the first-start tour and its reopening from the login's about menu. The tour is reached by
 * launching and granting permissions. The tests check screen names, the visibility of the back
 * button in the custom action bar, and that the tour returns to the same login activity instance.
 * "Next" is pressed through its content description, held in NEXT.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.util.AppRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tour, at the first start and from the login screen's help. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /** The tour's "next" icon in the action bar (its menu title). */
    private static final String NEXT = "OK";

    /**
     * Reads the back button straight from the current activity, so it is only meaningful while the
     * tour screen is showing.
     */
    private static boolean backButtonShown(AppDriver app) {
        return app.current().findViewById(R.id.action_bar_custom_view_back_button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartWalksThroughTheTourPagesThenOpensLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.launch();
            app.tap("activity_permissions_allow");
            assertEquals("ActivityTour", app.screenName());
            // The tour is already marked done while its first page shows, not only when it ends.
            assertTrue(new AppRuntime(RuntimeEnvironment.getApplication()).isTourDone());
            assertEquals(false, backButtonShown(app));

            app.tapDescription(NEXT);
            // One "next" reveals the back button, and back returns to the first page and hides it
            // again.
            assertTrue(backButtonShown(app));
            app.tap("action_bar_custom_view_back_button");
            assertEquals(false, backButtonShown(app));

            // tour_reatop_1..3: two "next" reach the last page, whose check ends the tour.
            app.tapDescription(NEXT).tapDescription(NEXT);
            assertEquals("ActivityTour", app.screenName());
            app.tapDescription(NEXT);
            assertEquals("ActivityLogin", app.screenName());
        }
    }

    @Test
    public void helpFromLoginOpensTheTourAndItsEndGoesBackToTheSameLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.launch();
            app.tap("activity_permissions_allow");
            app.tapText("Pular");
            Activity login = app.current();
            assertEquals("ActivityLogin", app.screenName());

            // Menu item 1 is clicked through the Robolectric shadow, and settle() lets the posted
            // work run before "Ajuda" is looked for.
            shadowOf(login).clickMenuItem(1); // about
            app.settle();
            app.tapText("Ajuda");
            assertEquals("ActivityTour", app.screenName());
            app.tapText("Pular");
            // assertSame proves that skipping the tour resumes the very login activity rather than
            // a new one.
            assertSame(login, app.current());
        }
    }
}
