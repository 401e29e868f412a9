/*
 * Launches a scan for a field that accepts any code format when its image button is tapped. The
 * constructor loads the feature toggles, read() picks a scanner back end from them, and onClick
 * forwards to read(). setImageResource and setOnClickListener put the QR icon and this listener on
 * the host's ImageButton.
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

public class AnyTypeInputMethod implements InputMethodInterface, View.OnClickListener {
    private Activity activity;
    private Field field;
    private FeatureToggle featureToggle;

    public AnyTypeInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
        // Loaded once and reused by every read(), so toggle changes made after construction are
        // not seen by this instance.
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
    }

    @Override
    public void read() {

        // Scandit takes precedence over Solvilio when both are enabled. The ZXing-based
        // BarcodeScanner is the fallback, scanning with no SCAN_MODE.
        if (featureToggle.isEnableScanditAsBarcodeReader())
            new ScanditScanner().readAnyType(activity, field);
        else if (featureToggle.isEnableSolvilioAsBarcodeReader())
            new SolvilioScanner(activity).read(field, 0);
        else new BarcodeScanner(activity, field).readAnyType();

    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void setImageResource(ImageButton imgButton) {
        imgButton.setImageResource(R.drawable.icon_qr_code);
    }

    @Override
    public void setOnClickListener(ImageButton imgButton) {
        imgButton.setOnClickListener(this);
    }
}
