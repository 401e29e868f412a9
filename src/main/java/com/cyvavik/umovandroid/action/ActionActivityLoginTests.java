/*
 * Offers diagnostic tests from the login screen: a network communication test, a GPS capture
 * through Google Play Services or the native API followed by a reachability check of the GPS
 * server, external storage usage, and the device id. run either starts a GPS test directly, when a
 * setter flag is set, or shows the option list. The selected index is mapped onto the test
 * constants, shifted by one when the network option is hidden. A GPS test requests permission,
 * captures through GettingGeocoordinate, runs a background HTTP check from the capture callback,
 * then builds the result in a shared buffer and shows it after dismissing the progress dialog.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.common.GoogleApiAvailability;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.CommunicationTest;
import com.cyvavik.umovandroid.util.ExternalStorageAnalyzer;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActionActivityLoginTests extends ActionBehavior {

    /**
     * These constants are positions in the full option list; the order of the items added in run
     * must match them.
     */
    private static final int NETWORK_TEST = 0;
    private static final int GPS_TEST_GOOGLE_PLAY_SERVICES = 1;
    private static final int GPS_TEST_NATIVE_API = 2;
    private static final int SDCARD_STATUS = 3;
    private static final int DEVICE_ID = 4;
    /**
     * Shared by the GPS test steps: text is appended by the build methods and shown whole by
     * showMessageResult.
     */
    private final StringBuilder bufferMessage = new StringBuilder("Status:\n");
    private final SettingsProperties settingsProperties;
    private boolean executeGPSCoordinatesFromGooglePlayServices;
    private boolean executeGPSCoordinatesFromNativeApi;
    private ProcessingDialog gpsTestProcessingDialog;

    public ActionActivityLoginTests(Activity context) {
        super(context, false);

        settingsProperties = new SettingsPropertiesService(context).getSettingsProperties();
    }

    @Override
    public void run() {
        // The direct-execution flags take precedence over the menu, and the Google Play Services
        // flag is checked first.
        if (executeGPSCoordinatesFromGooglePlayServices) {
            getGPSCoordinatesFromGooglePlayServices();
        } else if (executeGPSCoordinatesFromNativeApi) {
            getGPSCoordinatesFromNativeAPI();
        } else {
            ArrayList<String> alertList = new ArrayList<>();

            // When the network test is hidden, the list starts at the Google Play Services item,
            // so every index is one lower than its constant.
            if (settingsProperties.isHideOptionNetworkTest()) {
                alertList.add(LanguageService.getValue(getActivity(), "tests.testgpsgoogleplayservices"));
                alertList.add(LanguageService.getValue(getActivity(), "tests.testgps"));
                alertList.add(LanguageService.getValue(getActivity(), "tests.externalStorageStatus"));
                alertList.add(getActivity().getString(R.string.deviceId));
            } else {
                alertList.add(LanguageService.getValue(getActivity(), "tests.testnetwork"));
                alertList.add(LanguageService.getValue(getActivity(), "tests.testgpsgoogleplayservices"));
                alertList.add(LanguageService.getValue(getActivity(), "tests.testgps"));
                alertList.add(LanguageService.getValue(getActivity(), "tests.externalStorageStatus"));
                alertList.add(getActivity().getString(R.string.deviceId));
            }
            showAlertList(alertList, getActivity().getString(R.string.options), true, true);
        }
    }

    @Override
    protected void onSelectItemAlertList(Object select, int selectedIndex) {
        if (settingsProperties.isHideOptionNetworkTest()) {
            switchWhenHideOptionNetworkTest(selectedIndex);
        } else {
            switchWhenShowOptionNetworkTest(selectedIndex);
        }
    }

    private void switchWhenHideOptionNetworkTest(int index) {
        // Sem a opcao de teste de rede, os itens da lista ficam deslocados em uma posicao
        switch (index + 1) {
            case GPS_TEST_GOOGLE_PLAY_SERVICES:
                getGPSCoordinatesFromGooglePlayServices();
                break;
            case GPS_TEST_NATIVE_API:
                getGPSCoordinatesFromNativeAPI();
                break;
            case SDCARD_STATUS:
                showSDCardStatus();
                break;
            case DEVICE_ID:
                showDeviceId();
                break;
        }
    }

    private void switchWhenShowOptionNetworkTest(int index) {
        switch (index) {
            case NETWORK_TEST:
                new CommunicationTest(getActivity()).sync();
                break;
            case GPS_TEST_GOOGLE_PLAY_SERVICES:
                getGPSCoordinatesFromGooglePlayServices();
                break;
            case GPS_TEST_NATIVE_API:
                getGPSCoordinatesFromNativeAPI();
                break;
            case SDCARD_STATUS:
                showSDCardStatus();
                break;
            case DEVICE_ID:
                showDeviceId();
                break;

        }
    }

    private void getGPSCoordinatesFromGooglePlayServices() {
        MarshmallowOrHigherVersionDangerousPermissionsService service = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());
        // Capture continues only when the permission call returns true; the two GPS tests pass
        // different values, 7000 and 8000.
        if (service.requestLocationPermissionFromGpsTest(7000)) {

            int availableCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());

            // 0 is ConnectionResult.SUCCESS, Google Play Services' code for an available service.
            if (availableCode == 0) {
                getGeocoordinatesAfterGrantedPermissions(true);
            } else {
                getResult().setMessage(getActivity().getString(R.string.googlePlayServiceIsNotAvailable));
            }
        }
    }

    private void getGPSCoordinatesFromNativeAPI() {
        MarshmallowOrHigherVersionDangerousPermissionsService service = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());
        if (service.requestLocationPermissionFromGpsTest(8000)) {
            getGeocoordinatesAfterGrantedPermissions(false);
        }
    }

    private void getGeocoordinatesAfterGrantedPermissions(boolean isWithGooglePlayServices) {

        GeocoordinateCaptureCallback geocoordinateCaptureCallback = new GeocoordinateCaptureCallback() {

            @Override
            public void onCaptureSuccess(Location location) {
                try {
                    // Any exception from the server test is only printed, so no message reaches
                    // the user.
                    communicationGPSServerTest(location.getLatitude(), location.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCaptureOutOfPrecision() {
            }

            @Override
            public void onCaptureError() {
                try {
                    // Reporting 0,0 makes finalizeAndShowMessage treat the capture as failed while
                    // still checking the server.
                    double latitude = 0;
                    double longitude = 0;
                    communicationGPSServerTest(latitude, longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCaptureProgress() {
                // The progress dialog is created only when a progress callback arrives.
                createAndShowGPSTestProcessingDialog();
            }

            @Override
            public void onCaptureUsingFakeGps() {

            }


        };

        GettingGeocoordinate gettingGeocoordinate = new GettingGeocoordinate(getActivity(), geocoordinateCaptureCallback);

        if (isWithGooglePlayServices) {
            gettingGeocoordinate.loadGeocoordinatesFromGooglePlayServices();
        } else {
            gettingGeocoordinate.loadGeocoordinatesFromAndroidNativeApi();
        }
    }


    private void createAndShowGPSTestProcessingDialog() {
        // This requires the activity to be a TTActivityBase; the dialog work is posted to its
        // handler instead of running on the callback's thread.
        TTActivityBase activity = (TTActivityBase) getActivity();

        activity.getHandler().post(new Runnable() {
            public void run() {
                gpsTestProcessingDialog = new ProcessingDialog(getActivity());
                gpsTestProcessingDialog.setCancelAction(new ActionGPSTestCancel(getActivity(), gpsTestProcessingDialog));
                gpsTestProcessingDialog.setMode(ProcessingDialog.MODE_GPS_TEST);
                gpsTestProcessingDialog.show();
            }
        });
    }

    private void dismissGPSTestProcessingDialog() {
        TTActivityBase activity = (TTActivityBase) getActivity();

        activity.getHandler().post(new Runnable() {
            public void run() {
                if (gpsTestProcessingDialog != null && gpsTestProcessingDialog.isShowing())
                    gpsTestProcessingDialog.dismiss();
            }
        });
    }

    private void communicationGPSServerTest(final double latitude, final double longitude) {
        // The processing dialog exists only once a progress callback has been handled; if no
        // progress was reported this field is still null.
        if (gpsTestProcessingDialog != null)
            gpsTestProcessingDialog.setMode(ProcessingDialog.MODE_URL_GPS_TEST);
        // The HTTP check runs on its own thread. Status starts as "OFFLINE" and becomes the
        // localized "ok" only on a 200 response; any exception, including a malformed URL, leaves
        // it at "OFFLINE".
        Thread gpsServerTestThread = new Thread(new Runnable() {
            public void run() {
                String status = "OFFLINE";
                HttpURLConnection httpConnectionUrl = null;

                try {
                    String gpsUrl = getGPSUrlForTest();
                    URL url = new URL(gpsUrl);
                    httpConnectionUrl = (HttpURLConnection) url.openConnection();

                    httpConnectionUrl.connect();

                    if (httpConnectionUrl.getResponseCode() == 200)
                        status = LanguageService.getValue(getActivity(), "general.ok");

                } catch (Exception e) {
                    // status permanece OFFLINE
                } finally {
                    if (httpConnectionUrl != null)
                        httpConnectionUrl.disconnect();
                }

                // Runs after the finally block, so the connection is already closed when the
                // result is reported.
                finalizeAndShowMessage(latitude, longitude, status);
            }
        });

        gpsServerTestThread.start();
    }


    private void finalizeAndShowMessage(final double latitude, final double longitude, final String status) {
        runAndCheckResult(new Runnable() {
            public void run() {
                // Only an exact 0,0 pair is treated as a failed capture; for example, 0,12.5 still
                // reports ok and prints its coordinates.
                if ((latitude == 0) && (longitude == 0)) {
                    buildGeneralMessage(LanguageService.getValue(getActivity(), "tests.fail"), status);
                } else {
                    buildGeneralMessage(LanguageService.getValue(getActivity(), "general.ok"), status);
                    buildCoordinatesMessage(latitude, longitude);
                }

                showMessageResult();
            }
        });
    }

    private String getGPSUrlForTest() {
        String gpsUrl;
        String urlSyncGPS = new SystemParametersService(getActivity()).getSystemParameters().getUrlGeoPosition();

        try {
            // The URL is cut just before "sync_gps", so "prefix/sync_gps/x" becomes "prefix/". A
            // missing marker gives indexOf -1 and a null URL throws; both fall back to an empty
            // string.
            gpsUrl = urlSyncGPS.substring(0, urlSyncGPS.indexOf("sync_gps"));
        } catch (Exception e) {
            gpsUrl = "";
        }
        return gpsUrl;
    }

    private void buildGeneralMessage(String communicationStatus, String gpsStrStatus) {
        bufferMessage.append(LanguageService.getValue(getActivity(), "tests.request"));
        // Statuses are upper-cased and each is followed by a newline, so the coordinates land on
        // the following lines.
        bufferMessage.append(' ').append(communicationStatus.toUpperCase()).append("\n");

        bufferMessage.append(LanguageService.getValue(getActivity(), "tests.sendgpsserver"));
        bufferMessage.append(' ').append(gpsStrStatus.toUpperCase()).append("\n");
    }

    private void buildCoordinatesMessage(double latitude, double longitude) {
        bufferMessage.append(LanguageService.getValue(getActivity(), "tests.coordinates")).append("\n");
        // Latitude and longitude are separated by a single space, with no trailing newline.
        bufferMessage.append(latitude);
        bufferMessage.append(" ");
        bufferMessage.append(longitude);
    }

    private void showMessageResult() {
        // Fecha o dialogo de captura de GPS
        dismissGPSTestProcessingDialog();
        showMessage(bufferMessage.toString());
    }

    private void showSDCardStatus() {
        MultimediaLinksService multimediaService = new MultimediaLinksService(getActivity());

        // When external storage is not usable, nothing is shown.
        if (multimediaService.externalStorageIsOk()) {
            ExternalStorageAnalyzer fileStatus = new ExternalStorageAnalyzer();
            String message = LanguageService.getValue(getActivity(), "tests.totalSpace") + " " + fileStatus.getExternalTotalSpaceInGB() + "\n"
                    + LanguageService.getValue(getActivity(), "tests.freeSpace") + " " + fileStatus.getExternalAvailableSpaceInGB() + "\n"
                    + LanguageService.getValue(getActivity(), "tests.usagePercentage") + " " + fileStatus.getExternalUsagePercentage() + "%";

            showMessage(message);
        }
    }

    private void showDeviceId() {
        PhoneParametersService service = new PhoneParametersService(getActivity());
        // The id comes from PhoneParametersService and is shown as a plain message.
        showMessage(service.getuMovDeviceId());
    }

    /**
     * Define se run() executa direto o teste de GPS via Google Play Services.
     */
    public void setExecuteGPSCoordinatesFromGooglePlayServices(boolean executeGPSCoordinatesFromGooglePlayServices) {
        this.executeGPSCoordinatesFromGooglePlayServices = executeGPSCoordinatesFromGooglePlayServices;
    }

    /**
     * Define se run() executa direto o teste de GPS via Native API.
     */
    public void setExecuteGPSCoordinatesFromNativeApi(boolean executeGPSCoordinatesFromNativeApi) {
        this.executeGPSCoordinatesFromNativeApi = executeGPSCoordinatesFromNativeApi;
    }

}
