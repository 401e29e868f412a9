/*
 * Acts both as an activity and as a helper that launches it. The public read methods are called on
 * a plainly constructed instance; they check camera permission through the given activity, then
 * start this class for a result with an integer readerType extra naming the code format. The
 * request code is the field's order index, or 0 without a field, and the same value is used for
 * the permission request. The lifecycle overrides here only call their superclass methods.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

public class ScanditScanner extends AppCompatActivity {

    /**
     * An overload that takes the launching activity, distinct from the activity's own no-argument
     * getIntent(). It builds an explicit intent to this class.
     */
    private Intent getIntent(Activity activity) {
        return new Intent(activity, ScanditScanner.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void read(Activity activity, Field field, int barcodeModeType) {
        // Maps a mode number to a reader: 0, 1 and any unlisted value read barcodes, 2 reads QR
        // codes, 3 reads Data Matrix, and 5 reads any type. For example, mode 5 reaches
        // readAnyType and sends readerType 4, so mode numbers and readerType values differ.
        switch (barcodeModeType) {
            case 0:
                readBarcode(activity, field);
                break;
            case 1:
                readBarcode(activity, field);
                break;
            case 2:
                readQRCode(activity, field);
                break;
            case 3:
                readDataMatrix(activity, field);
                break;
            case 5:
                // More than Barcode
                readAnyType(activity, field);
                break;
            default:
                readBarcode(activity, field);
                break;
        }
    }

    public void readAnyType(Activity activity, Field field) {
        // Nothing is launched when the permission check returns false.
        if (this.verifyCameraPermissions(activity, field)) {
            Intent intent = this.getIntent(activity);
            intent.putExtra("readerType", 4);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    public void readBarcode(Activity activity, Field field) {
        if (this.verifyCameraPermissions(activity, field)) {
            Intent intent = this.getIntent(activity);
            intent.putExtra("readerType", 1);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    /**
     * Here the mode goes into readerType unchanged, and the request code is always 0, since no
     * field is involved.
     */
    public void readBySystemParametersBarcodeMode(Activity activity, int barcodeModeType) {
        if (this.verifyCameraPermissions(activity, null)) {
            Intent intent = this.getIntent(activity);
            intent.putExtra("readerType", barcodeModeType);
            activity.startActivityForResult(intent, 0);
        }
    }

    public void readDataMatrix(Activity activity, Field field) {
        if (this.verifyCameraPermissions(activity, field)) {
            Intent intent = this.getIntent(activity);
            intent.putExtra("readerType", 3);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    public void readQRCode(Activity activity, Field field) {
        if (this.verifyCameraPermissions(activity, field)) {
            Intent intent = this.getIntent(activity);
            intent.putExtra("readerType", 2);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    private boolean verifyCameraPermissions(Activity activity, Field field) {
        int requestCode = field == null ? 0 : field.getOrderIndex();
        MarshmallowOrHigherVersionDangerousPermissionsService demp = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        return demp.verifyCameraPermissions(requestCode);
    }
}
