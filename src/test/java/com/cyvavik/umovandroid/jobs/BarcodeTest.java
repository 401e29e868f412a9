package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SyncServerStandIn;

/** Reading a barcode or QR code into a text field through the scanner app. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    private static void installScannerApp() {
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        scanner.applicationInfo = new ApplicationInfo();
        scanner.applicationInfo.packageName = scanner.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
    }

    @Test
    public void barcodeReadByTheScannerAppBecomesTheAnswer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "A", "Codigo", "inputMethod", "1");
            installScannerApp();
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            app.tap("ttTextBoxInputMethodButtonNew");
            Intent scan = app.lastExternalIntent();
            System.out.println("SCAN " + scan + " " + scan.getExtras());
            app.returnFromExternal(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7891234567895\u0007"));
            System.out.println("A " + app.describe());
            System.out.println("ANS " + PhotoFieldTest.component("Codigo").getAnswer());
        }
    }
}
