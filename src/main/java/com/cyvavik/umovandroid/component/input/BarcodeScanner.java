package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cyvavik.umovandroid.action.ActionDownloadBarcodeScannerOrQRDroidZapper;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

/**
 * Launches the external ZXing scanner app, or offers its download when the app is missing. The
 * scan result comes back through the calling activity's onActivityResult.
 */
public class BarcodeScanner {

    private final Activity activity;
    private final Field field;

    public BarcodeScanner(Activity activity) {
        this(activity, null);
    }

    public BarcodeScanner(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    private int getViewFinderHeigth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        // Height uses the shorter screen side, so it is the same in either orientation.
        int smallestSide = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        // The result is pixels times density. For example, a 720 px side at density 2.0 gives
        // 1440.
        return (int) (smallestSide * displayMetrics.density);

    }

    private int getViewFinderWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        // Width uses the longer screen side. For example, a 1280x720 screen at density 2.0 gives
        // 2560.
        int biggestSide = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        return (int) (biggestSide * displayMetrics.density);
    }

    /*
    • verificar se o app do ZXing esta instalado
    • passar como parametros um SCAN_WIDTH e SCAN_HEIGHT definindo as dimensoes da janela e um SCAN_MODE definindo se será leitura de 1D, 2D ou ambos
    • chamar a intent através da action "com.google.zxing.client.android.SCAN"
    • receber o resultado da leitura através do onActivityResult
    */

    public void readAnyType() {
        // An empty mode leaves SCAN_MODE unset, so ZXing uses its default set of formats.
        read("");
    }

    /*
• verificar se o app do ZXing esta instalado
• passar como parametros um SCAN_WIDTH e SCAN_HEIGHT definindo as dimensoes da janela e um SCAN_MODE definindo se será leitura de 1D, 2D ou ambos
• chamar a intent através da action "com.google.zxing.client.android.SCAN"
• receber o resultado da leitura através do onActivityResult
*/
    public void readBarcode() {
        read("ONE_D_MODE");
    }

    /*
• verificar se o app do ZXing esta instalado
• passar como parametros um SCAN_WIDTH e SCAN_HEIGHT definindo as dimensoes da janela e um SCAN_MODE definindo se será leitura de 1D, 2D ou ambos
• chamar a intent através da action "com.google.zxing.client.android.SCAN"
• receber o resultado da leitura através do onActivityResult
*/
    public void readDataMatrix() {
        read("DATA_MATRIX_MODE");
    }

    /**
     * Type ids are 1 for barcode, 2 for QR code and 3 for Data Matrix. Any other id scans any
     * type.
     */
    public void read(int typeId) {
        switch (typeId) {
            case 1:
                readBarcode();
                break;
            case 2:
                readQRCode();
                break;
            case 3:
                readDataMatrix();
                break;
            default:
                readAnyType();
                break;
        }
    }

    /*
• verificar se o app do ZXing esta instalado
• passar como parametros um SCAN_WIDTH e SCAN_HEIGHT definindo as dimensoes da janela e um SCAN_MODE definindo se será leitura de 1D, 2D ou ambos
• chamar a intent através da action "com.google.zxing.client.android.SCAN"
• receber o resultado da leitura através do onActivityResult
*/
    public void readQRCode() {
        read("QR_CODE_MODE");
    }

    private void read(String scanMode) {
        try {
            boolean isAppInstalled = UMovUtils.isAppInstalled(this.activity, "com.google.zxing.client.android");
            if (isAppInstalled) {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                // Pinning the package keeps the intent from resolving to another app that handles
                // the same action.
                intent.setPackage("com.google.zxing.client.android");

                // The intent is first sent as a service start when no ZXing process is found among
                // the running processes.
                if (!isLibraryServiceRunning())
                    activity.startService(intent);

                if (!TextUtils.isEmpty(scanMode))
                    intent.putExtra("SCAN_MODE", scanMode);

                intent.putExtra("SCAN_WIDTH", getViewFinderWidth());
                intent.putExtra("SCAN_HEIGHT", getViewFinderHeigth());
                intent.putExtra("SAVE_HISTORY", false);

                // The field's order index is the request code, so the result can be tied back to
                // that field. Without a field the code is 0.
                activity.startActivityForResult(intent, field != null ? field.getOrderIndex() : 0);

            } else new ActionDownloadBarcodeScannerOrQRDroidZapper(activity).execute();
        } catch (Throwable t) {
            // Any Throwable is only printed, so the caller gets no signal that the scan did not
            // start.
            t.printStackTrace();
        }
    }

    /**
     * Matches the exact process name and returns false when no process matches.
     */
    private boolean isLibraryServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        for (int i = 0; i < runningProcesses.size(); i++) {
            if (runningProcesses.get(i).processName.equals("com.google.zxing.client.android"))
                return true;
        }
        return false;
    }

}
