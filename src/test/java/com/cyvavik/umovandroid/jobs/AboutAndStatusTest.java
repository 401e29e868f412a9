/*
 * Robolectric tests drive the app through AppDriver: the login menu's about dialog, the tap
 * counter on its version text, the NFC text, and the drawer's application status screen. Each test
 * opens its own driver in try-with-resources, so the driver closes when the test ends. The first
 * two tests start from launch and get past the permissions screen and the tour before they use the
 * menu.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About the app, about NFC, and the application status. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndStatusTest {

    /** The options list of the dialog in front (the title above it repeats the first option). */
    private static RecyclerView optionsList(View view) {
        // Depth-first search in child order, with the view itself checked first, so the first
        // RecyclerView found wins. It gives null if the tree has none, and the callers do not
        // check for that, so a dialog without a list fails with a NullPointerException.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = optionsList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutTheAppItsHelpAndAboutNfcFromTheLoginMenu() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // A build that reads the login from NFC tags offers the text about NFC.
            new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().getLoginSettings().setReadLoginDataFromNFC(true);
            // The setting is written before launch so that the login menu, once shown, offers the
            // NFC option.
            app.launch();
            app.tap("activity_permissions_allow");
            app.tapText("Pular");

            // With the tour on, the about option offers the about text and the tour as help.
            app.menuText("Sobre o aplicativo");
            assertTrue(app.texts().toString(), app.texts().contains("Ajuda"));
            // The first option is clicked on the list itself because tapping its text could hit
            // the title, which repeats that text.
            optionsList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(0).performClick();
            app.settle();
            // The expected text is built from the installed versionName, so the test does not fix
            // a version number.
            String version = app.current().getPackageManager().getPackageInfo(app.current().getPackageName(), 0).versionName;
            assertTrue(app.texts().toString(), app.texts().contains("Versão: " + version + "\nPowered by reatop"));
            app.tapText("Ok");

            app.menuText("Sobre o NFC");
            assertTrue(app.texts().toString(), app.texts().contains(
                    "O NFC permite ler etiquetas aproximando o aparelho delas. Ative o NFC nas configurações do aparelho."));
            app.tapText("Ok");

            // The dialog is reopened to test its second option, which leads to the tour screen.
            app.menuText("Sobre o aplicativo");
            app.tapText("Ajuda");
            assertEquals("ActivityTour", app.screenName());
        }
    }

    @Test
    public void tapsOnTheAboutTextAreCounted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("activity_permissions_allow");
            app.tapText("Pular");
            app.menuText("Sobre o aplicativo");
            optionsList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(0).performClick();
            app.settle();
            String version = app.current().getPackageManager().getPackageInfo(app.current().getPackageName(), 0).versionName;
            // After seven taps the toast reports three still missing, so the mode needs ten taps
            // in all.
            for (int tap = 0; tap < 7; tap++) {
                app.tapText("Versão: " + version + "\nPowered by reatop");
            }
            assertEquals("Faltam 3 cliques para ativar o modo BlueGreen", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void applicationStatusCountsThePendingData() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            FinalizeActivityTest.openExampleTask(app);
            FinalizeActivityTest.fillAndSave(app);
            // Declining the send leaves the saved task unsent, which the status screen counts as
            // one pending record and zero pending media.
            app.tapText("Não");

            app.openDrawer();
            app.tapText("Status do aplicativo");
            assertEquals("ActivityApplicationStatus", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Dados pendentes de envio: 1"));
            assertTrue(app.texts().toString(), app.texts().contains("Mídias pendentes de envio: 0"));
            // Only the format of the last sync time is checked, because its value depends on the
            // clock: two digits each for day, month, hour and minute, and four for the year.
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(
                    text -> text.matches("Última sincronização: \\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}")));
        }
    }
}
