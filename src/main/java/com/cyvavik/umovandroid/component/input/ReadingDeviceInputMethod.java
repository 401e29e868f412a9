/*
 * Launches a scan that accepts any code format when the field's image button is tapped. It picks
 * its back end the same way AnyTypeInputMethod does but shows the gray barcode icon. The
 * constructor loads the feature toggles, read() picks the scanner from them, and onClick forwards
 * to read().
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;

public class ReadingDeviceInputMethod implements InputMethodInterface, View.OnClickListener {
    private Activity activity;
    private Field field;
    private FeatureToggle featureToggle;

    public ReadingDeviceInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
        // Fetched once here, and each read() reuses this object.
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
    }

    @Override
    public void read() {
        // Scandit wins over Solvilio. Otherwise ZXing scans with no SCAN_MODE, so any format is
        // accepted.
        if (featureToggle.isEnableScanditAsBarcodeReader())
            new ScanditScanner().readAnyType(activity, field);
        else  if (featureToggle.isEnableSolvilioAsBarcodeReader())
            new SolvilioScanner(activity).read(field, 0);
        else new BarcodeScanner(activity, field).readAnyType();
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void setImageResource(ImageButton imgButton) {
        imgButton.setImageResource(R.drawable.icon_barcode_gray);
    }

    @Override
    public void setOnClickListener(ImageButton imgButton) {
        // The host must call this for taps on the button to reach read().
        imgButton.setOnClickListener(this);
    }
}
