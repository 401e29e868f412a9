/*
 * Checks that the settings screen, reached from the side menu with toggle 1003, stores the chosen
 * language and keyboard type locally and sends them to the sync server in a "CONFIGURACOES"
 * record.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SyncServerStandIn;

/** The settings of the side menu (language, search keyboard), kept and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void chosenLanguageAndKeyboardAreKeptAndSent() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // With toggle 1003 the screen reached after confirming is ActivityTasksMD, which the
            // test asserts.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Configurações");
            assertEquals("ActivitySettings", app.screenName());
            // The three defaults must be on screen before the changes, so each tap below finds its
            // text.
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Português", "Alfanumérico", "Nenhuma")));

            // Each choice is opened by tapping its current value and then picking the new one.
            app.tapText("Português");
            app.tapText("Espanhol");
            app.tapText("Alfanumérico");
            app.tapText("Numérico");
            app.tap("confirmSettings");
            assertEquals("ActivityTasksMD", app.screenName());

            assertEquals("es_ES", new SystemParametersService(RuntimeEnvironment.getApplication()).getSystemParameters().getLocale());
            MobileParameters mobileParameters = new MobileParametersService(RuntimeEnvironment.getApplication()).getMobileParameters();
            // "Numérico" is stored as keyboard type 1, and the untouched "Nenhuma" stays as
            // additional search type 0.
            assertEquals(1, mobileParameters.getKeyboardType());
            assertEquals(0, mobileParameters.getAdditionalSearchType());
            List<List<String>> settings = app.sync.getReceived("CONFIGURACOES");
            // Exactly one record is sent for one confirmation, so a repeated send would fail here.
            assertEquals(1, settings.size());
            // Only columns 0 and 2 of the record are checked: the locale "es_ES" and the keyboard
            // type "1".
            assertEquals(List.of("es_ES", "1"), List.of(settings.get(0).get(0), settings.get(0).get(2)));
            // The app now speaks the chosen language (its exit option, say).
            assertEquals("Salir", LanguageService.getValue(app.current(), "general.exit"));
        }
    }
}
