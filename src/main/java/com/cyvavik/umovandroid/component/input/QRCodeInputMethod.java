/*
 * Launches a QR code scan for a field when its image button is tapped. The constructor loads the
 * feature toggles, read() uses them to choose among four back ends, and onClick forwards to
 * read(). The ImageButton setters attach the QR icon and this listener.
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

public class QRCodeInputMethod implements InputMethodInterface, View.OnClickListener {
    private Activity activity;
    private Field field;
    private FeatureToggle featureToggle;

    public QRCodeInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
        // Fetched once and reused by every read() of this instance.
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();

    }

    @Override
    public void read() {
        // Precedence is Scandit, then QR Droid, then Solvilio, then ZXing in QR_CODE_MODE. With both
        // Scandit and QR Droid enabled, QR Droid is never used.
        if (featureToggle.isEnableScanditAsBarcodeReader())
            new ScanditScanner().readQRCode(activity, field);
        else if (featureToggle.isUseQRDroidAppToReadQRCode())
            new QRDroidZapper(activity, field).readQRCode();
        else if (featureToggle.isEnableSolvilioAsBarcodeReader())
            new SolvilioScanner(activity).read(field, 0);
        else new BarcodeScanner(activity, field).readQRCode();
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
