/*
 * Reads a barcode or QR code with the phone camera and plays two roles. On the calling activity,
 * read checks camera permission and launches ActivitySolvilioScanner with the read type and field.
 * That activity builds its own instance with listeners and calls initSolvilioReader, which creates
 * and connects the reader. Once the connection state is Connected, settingsReaderDevice applies
 * the symbology and decoder settings and startScan begins reading. The first good read is returned
 * as the "solvilioResult" extra with RESULT_OK, and the hosting activity finishes.
 */
package com.cyvavik.umovandroid.component.input.solvilio;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.ConnectionState;
import com.manateeworks.BarcodeScanner;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import com.solvilio.mobile.barcode.sdk.ReadResult;
import com.solvilio.mobile.barcode.sdk.ReadResults;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;

public class SolvilioScanner {

    private Activity activity;
    private ReaderDevice reader;
    private MarshmallowOrHigherVersionDangerousPermissionsService permissionsService;
    private ReaderDevice.OnConnectionCompletedListener connectionListener;
    private ReaderDevice.ReaderDeviceListener readResultListener;
    private Field field;
    /**
     * 1 selects barcodes only and 2 QR codes only; any other value enables both kinds, unless the
     * field's input method narrows it.
     */
    private int readType;

    /**
     * Launcher-side constructor: it has no listeners, field or read type, so it is suited to read
     * and not to initSolvilioReader.
     */
    public SolvilioScanner(Activity activity) {
        this(activity, null, null, null, 0);
    }

    public SolvilioScanner(Activity activity, ReaderDevice.OnConnectionCompletedListener connectionListener, ReaderDevice.ReaderDeviceListener readResultListener, Field field, int readType) {
        this.activity = activity;
        this.permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        this.connectionListener = connectionListener;
        this.readResultListener = readResultListener;
        this.field = field;
        this.readType = readType;
    }

    /**
     * Needs reader to be set by initSolvilioReader. QR is checked first, so a QR-only field wins
     * even when readType is 1. Example: field null, readType 0 gives C128, I2O5 and QR.
     */
    private void configureReadType() {
        if (isReadTypeQRCode()) {
            reader.setSymbologyEnabled(ReaderDevice.Symbology.QR, true, null);
        } else if (isReadTypeBarcode()) {
            reader.setSymbologyEnabled(ReaderDevice.Symbology.C128, true, null);
            reader.setSymbologyEnabled(ReaderDevice.Symbology.I2O5, true, null);
        } else {
            reader.setSymbologyEnabled(ReaderDevice.Symbology.C128, true, null);
            reader.setSymbologyEnabled(ReaderDevice.Symbology.I2O5, true, null);
            reader.setSymbologyEnabled(ReaderDevice.Symbology.QR, true, null);
        }
    }

    private boolean isReadTypeBarcode() {
        // True when the field allows only barcodes or readType is 1, with field allowed to be
        // null.
        return (field != null && field.isInputMethodWithOnlyBarcode()) || isSearchModeByReadType(1);
    }

    private boolean isReadTypeQRCode() {
        return (field != null && field.inputMethodWithOnlyQRCode() || isSearchModeByReadType(2));
    }

    private boolean isSearchModeByReadType(int readType) {
        return this.readType == readType;
    }

    /**
     * The feature toggle is read on every call. Only the image size given to the camera device
     * depends on it: 0 normally, 64 when enabled. Listeners are attached before connect so the
     * connect outcome and later reads reach them.
     */
    protected void initSolvilioReader(ViewGroup parentView) {
        boolean enableSolvilioHighResolution = new FeatureToggleService(activity).getFeatureToggle().isEnableSolvilioHighResolution();
        int imageSize = 0;
        if (enableSolvilioHighResolution) {
            imageSize = 64;
        }
        reader = ReaderDevice.getPhoneCameraDevice(activity, 0, imageSize, parentView);
        reader.setReaderDeviceListener(readResultListener);
        reader.enableImage(true);
        reader.enableImageGraphics(true);
        reader.connect(connectionListener);
    }

    /**
     * Any state other than Connected is ignored. Settings are applied before scanning starts.
     */
    public void onConnectionStateChanged(ReaderDevice reader) {
        if (reader.getConnectionState() == ConnectionState.Connected) {
            settingsReaderDevice();
            startScan();
        }
    }

    public void onReadResultReceived(ReaderDevice reader, ReadResults readResults) {
        // Only the first result is examined. An empty or not-good read sets no result and leaves
        // the activity open.
        if (readResults.getCount() > 0) {
            ReadResult display = readResults.getResultAt(0);
            if (display.isGoodRead()) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("solvilioResult", display.getReadString());
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }

    /**
     * Without granted permission nothing is launched. The field's order index (0 for a null field)
     * serves as both the permission request code and the activity request code.
     */
    public void read(Field field, int typeOfReading) {
        if (permissionsService.verifyCameraPermissions(field != null ? field.getOrderIndex() : 0)) {
            Intent intent = new Intent(activity, ActivitySolvilioScanner.class);
            intent.putExtra("solvilioReadType", typeOfReading);
            intent.putExtra("solvilioField", field);
            activity.startActivityForResult(intent, field != null ? field.getOrderIndex() : 0);
        }
    }

    /**
     * Requires a connected reader. Steps: a global scanner parameter, then the symbologies for the
     * read type, then two decoder commands sent to the reader's DataMan system.
     */
    protected void settingsReaderDevice() {
        BarcodeScanner.MWBsetParam(32, 32, 0);
        configureReadType();
        reader.getDataManSystem().sendCommand("DECODER.EFFORT 2");
        reader.getDataManSystem().sendCommand("SET DECODER.MAX-SCAN-TIMEOUT 0");
    }

    /**
     * Does nothing until initSolvilioReader has created the reader.
     */
    protected void startScan() {
        if (reader != null) {
            reader.setLightsOn(true, null);
            reader.startScanning();
        }
    }

    protected void stopScan() {
        if (reader != null) {
            reader.stopScanning();
        }
    }
}
