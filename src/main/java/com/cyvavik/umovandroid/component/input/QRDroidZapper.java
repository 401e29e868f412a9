/*
 * Reads a QR code with the external QR Droid app when it is installed. Otherwise it starts the
 * download action with its only-QR-code flag set.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.ActionDownloadBarcodeScannerOrQRDroidZapper;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.UMovUtils;

public class QRDroidZapper {

    private final Activity activity;
    private final Field field;

    /**
     * Cria uma instância para o QRDroidZapper.
     *
     * @param activity Activity que ira utilizar o QRDroidZapper.
     * @param field    Campo que irá armazenar o valor.
     */
    public QRDroidZapper(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
    }

    public void readQRCode() {
        if (UMovUtils.isAppInstalled(this.activity, "la.droid.qr")) {
            Intent intentQRZapper = new Intent("la.droid.qr.scan");
            // Limiting the intent to the QR Droid package keeps other apps that handle the same
            // action from answering it.
            intentQRZapper.setPackage("la.droid.qr");
            // The request code is the field's order index, or 0 with no field, so the caller's
            // onActivityResult can tell which field the scan belongs to.
            activity.startActivityForResult(intentQRZapper, field == null ? 0 : field.getOrderIndex());
        } else {
            ActionDownloadBarcodeScannerOrQRDroidZapper actionDownloadQRDroidZapper = new ActionDownloadBarcodeScannerOrQRDroidZapper(activity);
            actionDownloadQRDroidZapper.setOnlyQRCode(true);
            actionDownloadQRDroidZapper.execute();
        }
    }

}
