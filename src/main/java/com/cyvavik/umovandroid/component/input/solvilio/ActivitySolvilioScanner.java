/*
 * Hosts the camera reader for one scan. On create it builds a SolvilioScanner from the intent
 * extras and has it attach the reader to the container layout. It registers itself as both the
 * connection listener and the read listener, so reader callbacks arrive here and are handed to
 * that scanner. A camera-permission failure on connect triggers a permission request, and
 * destroying the activity stops scanning.
 */
package com.cyvavik.umovandroid.component.input.solvilio;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import com.solvilio.mobile.barcode.sdk.ReadResults;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;

/**
 * Screen that hosts the camera reader; it only forwards reader callbacks to its SolvilioScanner,
 * which sets the result and finishes the activity.
 */
public class ActivitySolvilioScanner extends AppCompatActivity implements ReaderDevice.OnConnectionCompletedListener, ReaderDevice.ReaderDeviceListener {

    /**
     * Used only to ask for camera permission again when connecting fails for that reason.
     */
    private MarshmallowOrHigherVersionDangerousPermissionsService permissionsService;
    private SolvilioScanner solvilioScanner;

    @Override
    public void onConnectionCompleted(ReaderDevice reader, Throwable e) {
        // A successful connect passes a null throwable, so instanceof is false and nothing happens
        // here; other connection errors are ignored too. Scanning starts from
        // onConnectionStateChanged instead.
        if (e instanceof com.solvilio.dataman.sdk.exceptions.CameraPermissionException) {
            // Permission request code 0 is used whatever field started the scan.
            permissionsService.verifyCameraPermissions(0);
        }
    }

    @Override
    public void onConnectionStateChanged(ReaderDevice reader) {
        solvilioScanner.onConnectionStateChanged(reader);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solvilio_scanner);
        LinearLayout parentView  = findViewById(R.id.container);
        permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);
        // Both extras come from SolvilioScanner.read; a missing read type defaults to 0, which
        // selects every symbology.
        solvilioScanner = new SolvilioScanner(this, this,this, (Field) getIntent().getSerializableExtra("solvilioField"), getIntent().getIntExtra("solvilioReadType", 0));
        // Must run after the scanner is built, since it creates the reader device inside
        // parentView and connects it with this activity as listener.
        solvilioScanner.initSolvilioReader(parentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopScan does nothing if the reader was never created.
        solvilioScanner.stopScan();
    }

    @Override
    public void onReadResultReceived(ReaderDevice reader, ReadResults readResults) {
        solvilioScanner.onReadResultReceived(reader, readResults);
    }

}
