/*
 * Launches a one-dimensional barcode scan for a field when its image button is tapped. The
 * constructor loads the feature toggles and read() consults them to pick a scanner back end.
 * onClick forwards to read(), and the two ImageButton setters attach the gray barcode icon and
 * this listener.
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

public class BarCodeInputMethod implements InputMethodInterface, View.OnClickListener {
    private final Field field;
    private final Activity activity;
    private final FeatureToggle featureToggle;

    public BarCodeInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
        // Fetched once at construction, and every read() uses this same toggle object.
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();

    }

    @Override
    public void read() {
        // Order matters: Scandit first, then Solvilio, then BarcodeScanner in ONE_D_MODE. Solvilio
        // gets 0 here, as in the other input methods.
        if (featureToggle.isEnableScanditAsBarcodeReader())
            new ScanditScanner().readBarcode(activity, field);
        else if (featureToggle.isEnableSolvilioAsBarcodeReader())
            new SolvilioScanner(activity).read(field, 0);
        else new BarcodeScanner(activity, field).readBarcode();
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void setImageResource(ImageButton imgButton) {
        // AnyTypeInputMethod and QRCodeInputMethod show the QR icon, while this method shows the
        // gray barcode icon, the same one ReadingDeviceInputMethod uses.
        imgButton.setImageResource(R.drawable.icon_barcode_gray);
    }

    @Override
    public void setOnClickListener(ImageButton imgButton) {
        imgButton.setOnClickListener(this);
    }
}
