package com.cyvavik.umovandroid.component.input.solvilio;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.ConnectionState;
import com.manateeworks.BarcodeScanner;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import e.b.a.a.a.b_2;
import e.b.a.a.a.c_2;
import e.b.a.a.a.e_2;

/**
 * Opens the scanner activity and configures the reader inside it; read types are 1 for barcodes
 * only, 2 for QR only, anything else for both.
 */
public class SolvilioScanner {

    private Activity activity;
    private e_2 reader;
    private MarshmallowOrHigherVersionDangerousPermissionsService permissionsService;
    private e_2.g_2 connectionListener;
    private e_2.j_2 readResultListener;
    private Field field;
    private int readType;

    public SolvilioScanner(Activity activity) {
        // Without listeners or a field this instance is only useful for read().
        this(activity, null, null, null, 0);
    }

    public SolvilioScanner(Activity activity, e_2.g_2 connectionListener, e_2.j_2 readResultListener, Field field, int readType) {
        this.activity = activity;
        this.permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        this.connectionListener = connectionListener;
        this.readResultListener = readResultListener;
        this.field = field;
        this.readType = readType;
    }

    /**
     * QR is checked first, so a field or read type that matches both tests enables only QR.
     */
    private void configureReadType() {
        if (isReadTypeQRCode()) {
            reader.u(e_2.k.QR, true, null);
        } else if (isReadTypeBarcode()) {
            reader.u(e_2.k.C128, true, null);
            reader.u(e_2.k.I2O5, true, null);
        } else {
            reader.u(e_2.k.C128, true, null);
            reader.u(e_2.k.I2O5, true, null);
            reader.u(e_2.k.QR, true, null);
        }
    }

    private boolean isReadTypeBarcode() {
        return (field != null && field.isInputMethodWithOnlyBarcode()) || isSearchModeByReadType(1);
    }

    private boolean isReadTypeQRCode() {
        // Precedence makes this (field != null && QR-only) || readType == 2, the same grouping as
        // the barcode check.
        return (field != null && field.inputMethodWithOnlyQRCode() || isSearchModeByReadType(2));
    }

    private boolean isSearchModeByReadType(int readType) {
        return this.readType == readType;
    }

    protected void initSolvilioReader(ViewGroup parentView) {
        // The high-resolution toggle passes 64 instead of 0 as the image size argument.
        boolean enableSolvilioHighResolution = new FeatureToggleService(activity).getFeatureToggle().isEnableSolvilioHighResolution();
        int imageSize = 0;
        if (enableSolvilioHighResolution) {
            imageSize = 64;
        }
        reader = e_2.p(activity, 0, imageSize, parentView);
        reader.t(readResultListener);
        // Listeners are attached before connecting so connection and read callbacks reach the
        // activity.
        reader.j(true);
        reader.k(true);
        reader.h(connectionListener);
    }

    public void onConnectionStateChanged(e_2 reader) {
        // Settings and scanning start only once the reader reports Connected; other state changes
        // are ignored.
        if (reader.m() == ConnectionState.Connected) {
            settingsReaderDevice();
            startScan();
        }
    }

    public void onReadResultReceived(e_2 reader, c_2 readResults) {
        // Only the first result is used, and only when its flag is set; otherwise the activity
        // stays open and keeps scanning.
        if (readResults.a() > 0) {
            b_2 display = readResults.b(0);
            if (display.b()) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("solvilioResult", display.a());
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }

    public void read(Field field, int typeOfReading) {
        // The field's order index doubles as the permission and activity request code, so the
        // caller can match the result to the field; null gives 0.
        if (permissionsService.verifyCameraPermissions(field != null ? field.getOrderIndex() : 0)) {
            Intent intent = new Intent(activity, ActivitySolvilioScanner.class);
            intent.putExtra("solvilioReadType", typeOfReading);
            intent.putExtra("solvilioField", field);
            activity.startActivityForResult(intent, field != null ? field.getOrderIndex() : 0);
        }
    }

    /**
     * Symbologies must be set after connection, which is why this runs from
     * onConnectionStateChanged.
     */
    protected void settingsReaderDevice() {
        BarcodeScanner.MWBsetParam(32, 32, 0);
        configureReadType();
        reader.n().j0("DECODER.EFFORT 2");
        reader.n().j0("SET DECODER.MAX-SCAN-TIMEOUT 0");
    }

    protected void startScan() {
        if (reader != null) {
            reader.s(true, null);
            reader.v();
        }
    }

    protected void stopScan() {
        if (reader != null) {
            reader.w();
        }
    }
}
