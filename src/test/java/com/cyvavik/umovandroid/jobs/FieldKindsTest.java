/*
 * Robolectric tests drive the example activity's fields screen through AppDriver, one field kind
 * per test, with field and value-expression records put on the sync server before the screen
 * opens. Values reach a field from the device (an NFC tag, a simulated GPS fix, the geocoder),
 * from expressions, or from postal-code and media servers that the test starts. Each test then
 * checks the screen, the intent handed to another app, the downloaded file, or what saveAndSend
 * finds in the field history the sync server received. The postal-code and media servers share the
 * driver's try-with-resources, so they close with it.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.ImageView;

import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.host.ShadowGeocoderOfTheDevice;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.MediaServerStandIn;
import stubs.server.PostalCodeServerStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The NFC field, the geocoordinate and linear distance fields, the address field
 * with its postal code look-up, and the multimedia URL, image, PDF, audio and XML fields, each on
 * the example activity's fields screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldKindsTest {

    /**
     * Saves the page, which finalizes the example activity, syncs at once as the agent agrees,
     * and gives the value the sync server received for each field by its id.
     */
    private static Map<String, String> saveAndSend(AppDriver app) {
        // Salvar finalizes the activity and Sim accepts the prompt to sync now, so the history is
        // on the server when the loop reads it.
        app.tapText("Salvar");
        app.tapText("Sim");
        Map<String, String> sent = new HashMap<>();
        // Each received history row is a list of columns, with the field id in column 4 and its
        // value in column 5. A later row for the same id replaces an earlier one in the map.
        for (List<String> field : app.sync.getReceived("HISTORICOCAMPO")) {
            sent.put(field.get(4), field.get(5));
        }
        return sent;
    }

    /** A value expression that sets the field when its page is shown. */
    /** The device's GPS gives this position, precise to 5 m. */
    private static void deviceIsAt(AppDriver app, double latitude, double longitude) {
        // The fix carries a 5 m accuracy and the current time. The settle call at the end lets the
        // app handle the fix before the caller checks the screen.
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(latitude);
        device.setLongitude(longitude);
        device.setAccuracy(5);
        device.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(device);
        app.settle();
    }

    private static void valueExpression(AppDriver app, String id, String fieldId, String expression) {
        // The field id is passed as both objectId and fieldId. Each expression within one test
        // gets its own id, as the last multimedia test uses 1, 2 and 3.
        app.sync.add(SyncServerStandIn.VALUE_EXPRESSION, "id", id, "expression", expression,
                "objectType", "3", "objectId", fieldId, "moment", "1", "fieldId", fieldId);
    }

    @Test
    public void nfcTagTextBecomesTheFieldsAnswer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Tests that add this feature toggle open the fields on ActivityFieldsMD. The
            // geocoordinate test adds none and opens the default screen.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            // With inputMethod 4 the text field gets the button that waits for an NFC tag.
            ExampleData.addField(app, "803", "A", "Etiqueta", "inputMethod", "4");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            app.tap("ttTextBoxInputMethodButtonNew");
            assertEquals("WaitingNFCActivity", app.screenName());
            // Touching the tag returns to the fields screen with the tag's text as the answer, and
            // the same text is sent on sync.
            app.touchNfcTag("EQP-4471");

            assertEquals(app.describe(), "ActivityFieldsMD", app.screenName());
            assertEquals("EQP-4471", PhotoFieldTest.component("Etiqueta").getAnswer());
            assertEquals("EQP-4471", saveAndSend(app).get("803"));
        }
    }

    @Test
    public void qualificationSetByAnExpressionToAValueNotInItsListHasNoAnswer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            // The list maps the keys 1 to 3 to their labels.
            ExampleData.addField(app, "803", "Q", "Nota", "listData", "1=Ruim;2=Regular;3=Bom", "inputMethod", "0");
            // The expression is a quoted literal, so it yields the key 9, which the list lacks.
            valueExpression(app, "1", "803", "\"9\"");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            // The value matches no option of the list, so the field shows no answer.
            assertEquals(app.describe(), "ActivityFieldsMD", app.screenName());
            assertEquals("", PhotoFieldTest.component("Nota").getAnswer());
        }
    }

    @Test
    public void geocoordinateAndDistanceToTheLocationComeFromTheDevicePosition() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The example location is removed and added again, now with a coordinate, so the
            // distance field has a point to measure from.
            app.sync.remove(SyncServerStandIn.LOCATION, "centralId", "501");
            app.sync.add(SyncServerStandIn.LOCATION, "centralId", "501", "alternativeId", "L501",
                    "description", "Loja Centro", "geoCoordinate", "-30.0346,-51.2177");
            ExampleData.addField(app, "803", "G", "Posicao");
            ExampleData.addField(app, "804", "LD", "Distancia");
            // The distance field's expression reads the location's coordinate.
            valueExpression(app, "1", "804", "$L{geoCoordinate}");
            PhotoFieldTest.openFields(app);

            app.tap("geocoordinateButton");
            // The position is simulated after the tap, while the field is capturing.
            deviceIsAt(app, -30.05, -51.2);

            // The device is about 2.4 km from the location's coordinate.
            String distance = PhotoFieldTest.component("Distancia").getAnswer();
            // Worked example: from -30.0346,-51.2177 to -30.05,-51.2, the latitude gap of 0.0154°
            // is about 1.71 km. The longitude gap of 0.0177° at this latitude is also about 1.71
            // km, so the straight distance is about 2.42 km. The delta allows 1 m.
            assertEquals(2.416, Double.parseDouble(distance), 0.001);
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("-30.05,-51.2", distance)));
            Map<String, String> sent = saveAndSend(app);
            assertEquals("-30.05,-51.2", sent.get("803"));
            // The distance is sent exactly as the screen shows it.
            assertEquals(distance, sent.get("804"));
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderOfTheDevice.class)
    public void postalCodeOrDevicePositionFillsTheAddressWhichTheAgentCompletesAndConfirms() throws Exception {
        try (AppDriver app = new AppDriver(); PostalCodeServerStandIn postalCodes = PostalCodeServerStandIn.start()) {
            postalCodes.addAddress("90010-150", "Rua dos Andradas", "", "Centro Historico", "Porto Alegre", "RS");
            // The postal-code URL is written to the settings before the example data fills the
            // app, which points the look-up at this server.
            new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().setPostalCodeUrl(postalCodes.getUrl());
            ExampleData.fill(app);
            // A short GPS time-out makes the capture without a position fail quickly later in the
            // test.
            app.sync.setSystemParameter("timeOutGps", "2");
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "A", "CEP");
            // mandatoryNumber makes the street number required on the address screen.
            ExampleData.addField(app, "804", "R", "Endereco", "additionalSettings", "{\"mandatoryNumber\":true}");
            // The address field's expression takes the postal code field's value, so typing a code
            // starts the look-up.
            valueExpression(app, "1", "804", "$F{803}");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            // A code the service does not know leaves the address empty; a known one fills it.
            app.typeAfter("CEP", "99999999");
            assertEquals("", PhotoFieldTest.component("Endereco").getAnswer());
            // The eight digits come back with a hyphen, inside one line of street, neighborhood,
            // city, state, code and country.
            app.typeAfter("CEP", "90010150");
            assertTrue(app.describe(), app.texts().contains("Rua dos Andradas - Centro Historico, Porto Alegre - RS, 90010-150, Brasil"));

            // The number is mandatory: the address screen keeps the agent until it is typed.
            app.tap("ttAddressEditText");
            assertEquals("ActivityAddressSectionField", app.screenName());
            app.tap("activity_address_section_field_confirm");
            assertTrue(app.describe(), app.texts().contains("Há campos obrigatórios não preenchidos."));
            app.tapText("Ok");
            assertEquals("ActivityAddressSectionField", app.screenName());
            app.type("activity_address_section_field_number", "1234");
            app.tap("activity_address_section_field_confirm");

            assertEquals(app.describe(), "ActivityFieldsMD", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Rua dos Andradas, 1234 - Centro Historico, Porto Alegre - RS, 90010-150, Brasil"));

            // With no position before the GPS time-out the screen says so; at a position the
            // device's geocoder knows, the button fills the screen with that position's address.
            app.tap("ttAddressEditText");
            app.tap("activity_address_section_field_load_from_geocoordinates");
            // waitUntil waits out the GPS time-out. The assert after it repeats the check so that
            // a failure prints the screen's description.
            app.waitUntil(() -> app.texts().contains("Erro ao capturar a coordenada."));
            assertTrue(app.describe(), app.texts().contains("Erro ao capturar a coordenada."));
            app.tapText("Ok");
            Address known = new Address(new Locale("pt", "BR"));
            known.setThoroughfare("Avenida Ipiranga");
            known.setSubThoroughfare("6681");
            known.setSubLocality("Partenon");
            known.setPostalCode("90619-900");
            known.setLocality("Porto Alegre");
            known.setAdminArea("RS");
            known.setCountryName("Brasil");
            // The device's geocoder is set to answer with this address.
            ShadowGeocoderOfTheDevice.setFromLocation(Arrays.asList(known));
            app.tap("activity_address_section_field_load_from_geocoordinates");
            deviceIsAt(app, -30.06, -51.17);
            // The screen holds each part of the geocoded address and the fix written as
            // latitude,longitude.
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Avenida Ipiranga", "6681", "Partenon", "Porto Alegre", "RS", "-30.06,-51.17")));
            app.tap("activity_address_section_field_confirm");

            assertEquals(app.describe(), "ActivityFieldsMD", app.screenName());
            // The address is sent as JSON. The geocoded address has replaced the one that came
            // from the postal code.
            UMovAddress saved = new Gson().fromJson(saveAndSend(app).get("804"), UMovAddress.class);
            assertEquals("Avenida Ipiranga", saved.getStreet());
            assertEquals("6681", saved.getStreetNumber());
            assertEquals("Partenon", saved.getNeighborhood());
            assertEquals("Porto Alegre", saved.getCity());
            assertEquals("RS", saved.getState());
        }
    }

    @Test
    public void multimediaUrlFieldOpensItsLinkInTheBrowser() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            // subType U with webOpeningMode B opens the link in the browser.
            ExampleData.addField(app, "803", "M", "Manual", "subType", "U", "webOpeningMode", "B");
            valueExpression(app, "1", "803", "\"https://docs.example/manual.html\"");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            app.tap("ttMultimediaButton");
            // A custom tab of the browser: a view intent of the link, with the tab's session extra.
            Intent browser = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://docs.example/manual.html", browser.getDataString());
            // The session extra is the one that custom tabs of the support library add.
            assertTrue(browser.hasExtra("android.support.customtabs.extra.SESSION"));
        }
    }

    @Test
    public void multimediaImageFieldShowsTheImageDownloadedFromTheMediaServer() throws Exception {
        try (AppDriver app = new AppDriver(); MediaServerStandIn media = MediaServerStandIn.start()) {
            // The app keeps downloaded media on the device's storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // A 40 by 30 red bitmap is encoded as PNG. Its bytes are what the media server serves
            // and what the stored file must equal.
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // addFile returns the URL the field downloads from.
            String url = media.addFile("vitrine.png", png.toByteArray());
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "M", "Vitrine", "subType", "I");
            valueExpression(app, "1", "803", "\"" + url + "\"");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            // The field downloads the picture on the image loader's threads, then shows it.
            ImageView shown = app.current().findViewById(app.current().getResources()
                    .getIdentifier("ttMultimediaImageView", "id", app.current().getPackageName()));
            Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            // The width and height match the served 40 by 30 picture.
            assertEquals(40, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());

            // A tap opens the downloaded file in the device's image viewer.
            app.tap("ttMultimediaImageView");
            Intent viewer = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("image/*", viewer.getType());
            // The viewer's URI path starts with /external_files/. Without that prefix, it is the
            // file's path under the app's external files directory.
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                    viewer.getData().getPath().substring("/external_files/".length()));
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void multimediaPdfAndAudioOpenInTheirViewersAndTheXmlGoesToThePrinter() throws Exception {
        try (AppDriver app = new AppDriver(); MediaServerStandIn media = MediaServerStandIn.start()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Small contents whose exact bytes are compared after the download.
            byte[] pdf = "%PDF-1.4 contrato".getBytes(StandardCharsets.US_ASCII);
            byte[] audio = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 7, 1, 2, 3};
            // A printer package is installed in the shadow package manager so the XML field has an
            // app to send to.
            PackageInfo printer = new PackageInfo();
            printer.packageName = "me.zenromex.umovprinterandroid";
            printer.applicationInfo = new ApplicationInfo();
            printer.applicationInfo.packageName = printer.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(printer);
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "M", "Contrato", "subType", "P");
            ExampleData.addField(app, "804", "M", "Aviso", "subType", "A");
            // Subtypes P, A and X make the three fields a PDF, an audio file and an XML document.
            ExampleData.addField(app, "805", "M", "Nota", "subType", "X");
            valueExpression(app, "1", "803", "\"" + media.addFile("contrato.pdf", pdf) + "\"");
            valueExpression(app, "2", "804", "\"" + media.addFile("aviso.mp3", audio) + "\"");
            // The XML is a literal value, so nothing is downloaded for it.
            valueExpression(app, "3", "805", "\"<nfeProc><NFe>4471</NFe></nfeProc>\"");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            // A tap downloads the file from the media server and hands it to the viewer of its type.
            assertOpensDownloaded(app, "Contrato", "application/pdf", pdf);
            assertOpensDownloaded(app, "Aviso", "audio/*", audio);

            // tapAfter picks the button that follows the label, because the three fields share the
            // button id.
            app.tapAfter("Nota", "ttMultimediaButton");
            Intent print = app.lastExternalIntent();
            // The XML goes to the printer as a send intent with the printer's MIME type, plus a
            // print type and the XML text as extras.
            assertEquals(Intent.ACTION_SEND, print.getAction());
            assertEquals("text/umovme", print.getType());
            assertEquals("nfe", print.getStringExtra("xmlImpressType"));
            assertEquals("<nfeProc><NFe>4471</NFe></nfeProc>", print.getStringExtra("xmlContent"));
        }
    }

    /**
     * Taps the field's button and checks that a chooser wraps a view intent of the given MIME
     * type. The file it points to, found under the external files directory, must hold exactly the
     * given bytes.
     */
    private static void assertOpensDownloaded(AppDriver app, String field, String type, byte[] content) throws Exception {
        app.tapAfter(field, "ttMultimediaButton");
        Intent chooser = app.lastExternalIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent viewer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                viewer.getData().getPath().substring("/external_files/".length()));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
