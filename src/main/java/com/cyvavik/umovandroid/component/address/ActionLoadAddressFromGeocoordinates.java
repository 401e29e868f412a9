/*
 * Gets the device's current location, reverse geocodes it into a UMovAddress, saves its city,
 * state and country as context in AppRuntime and the suggestion adapter, and, when asked, fills
 * the host address form with it. doAction only starts the capture through GettingGeocoordinate,
 * which reports back through the callback methods here. Progress shows a processing dialog, while
 * the error, out-of-precision and fake-GPS outcomes dismiss it and show a message. On success a
 * geocoding task runs, and its result reaches onAddressGeocoded on the UI thread.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.location.Location;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActionLoadAddressFromGeocoordinates extends LinkedAction implements GeocoordinateCaptureCallback {
    private GettingGeocoordinate gettingGeocoordinate;
    private ProcessingDialog processingDialog;
    /**
     * When true, the geocoded address is also written into the form, and the host activity must
     * then be an ActivityAddressSectionField because onAddressGeocoded casts to it.
     */
    private boolean fillAddressFields;
    private MaterialDesignShowMessageService materialDesignShowMessageService;
    private AppRuntime appRuntime;
    private SuggestedAddressAdapter suggestedAddressAdapter;

    public ActionLoadAddressFromGeocoordinates(Activity activity, boolean fillAddressFields, SuggestedAddressAdapter suggestedAddressAdapter) {
        super(activity, true);
        appRuntime = new AppRuntime(getActivity());

        this.fillAddressFields = fillAddressFields;
        this.gettingGeocoordinate = new GettingGeocoordinate(getActivity(), this);
        this.processingDialog = new ProcessingDialog(getActivity());
        this.materialDesignShowMessageService = MaterialDesignShowMessageService.getInstance();
        this.suggestedAddressAdapter = suggestedAddressAdapter;
    }


    /**
     * This method has no catch of its own, so a null address or adapter throws out to
     * onAddressGeocoded, which shows the capture error.
     */
    private void storeAddressContextPreferences(UMovAddress uMovAddress) {
        appRuntime.setAddressSectionFieldCityContext(uMovAddress.getCity());
        appRuntime.setAddressSectionFieldStateContext(uMovAddress.getState());
        appRuntime.setAddressSectionFieldCountryContext(uMovAddress.getCountry());

        suggestedAddressAdapter.setCityContext(uMovAddress.getCity());
        suggestedAddressAdapter.setStateContext(uMovAddress.getState());
        suggestedAddressAdapter.setCountryContext(uMovAddress.getCountry());
    }


    public void flowOnCaptureFail(String scanForUpdateVersion) {

    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void doAction() {
        // The capture is started on the UI thread, and doAction sets no result itself because
        // every outcome arrives later through the callbacks below.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gettingGeocoordinate.getGeocoordinate(true);
            }
        });
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void onCaptureProgress() {
        processingDialog.setMode(ProcessingDialog.NO_MODE, getActivity().getResources().getString(R.string.onCaptureProgress));
        processingDialog.show();
    }

    @Override
    public void onCaptureError() {
        processingDialog.dismiss();
        materialDesignShowMessageService.showSimpleMessage(getActivity(), LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
    }

    @Override
    public void onCaptureSuccess(Location location) {

        try {
            // The reverse geocoding task is awaited on a worker thread and its result handled back
            // on the UI thread, so the progress dialog stays up for the whole lookup.
            final GeocoderAsyncTaskByGeocoordinate geocoderTask = new GeocoderAsyncTaskByGeocoordinate(getActivity());
            geocoderTask.execute(location.getLatitude(), location.getLongitude());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UMovAddress address;
                    try {
                        // get() blocks this worker thread until the task finishes, and any failure
                        // or interruption becomes a null address instead of an exception.
                        address = geocoderTask.get();
                    } catch (Exception ex) {
                        address = null;
                    }
                    final UMovAddress result = address;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAddressGeocoded(result);
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
            // Reached if starting the task or the thread throws; the dialog is closed and the
            // generic capture error is shown.
            processingDialog.dismiss();
            materialDesignShowMessageService.showSimpleMessage(getActivity(), LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
        }
    }

    /**
     * Runs on the UI thread and dismisses the dialog first, so the dialog closes on every path.
     * Context is stored before the form is filled, so a failure there, such as the null address
     * that a failed lookup yields, skips the filling and shows the capture error.
     */
    private void onAddressGeocoded(UMovAddress uMovAddress) {
        try {
            processingDialog.dismiss();

            storeAddressContextPreferences(uMovAddress);

            if (fillAddressFields) {
                ((ActivityAddressSectionField)getActivity()).fillFieldsFromUMovAddress(uMovAddress, false);
            }
        } catch (Exception ex) {
            processingDialog.dismiss();
            materialDesignShowMessageService.showSimpleMessage(getActivity(), LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
        }
    }

    @Override
    public void onCaptureOutOfPrecision() {
        processingDialog.dismiss();
        materialDesignShowMessageService.showSimpleMessage(getActivity(), LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.geocoordinateOutOfPreciosionMessage), null, false, null);
    }

    @Override
    public void onCaptureUsingFakeGps() {
        // The title comes from the fake-GPS language key, the body is the generic capture error,
        // and no address is looked up.
        processingDialog.dismiss();
        materialDesignShowMessageService.showSimpleMessage(getActivity(), LanguageService.getValue(getActivity(), "gps.message.fakeGps"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
    }
}
