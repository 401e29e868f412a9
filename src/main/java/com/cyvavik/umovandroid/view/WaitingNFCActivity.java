/*
 * Waits for an NFC value kept on the application object. Creation clears the value. Each resume
 * finishes with RESULT_OK once a non-null value has been stored; otherwise it records this class
 * as the last activity.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class WaitingNFCActivity extends TTActionBarActivity {

    @Override
    public void onCreateBusiness( Bundle savedInstanceState ) {
        this.setContentView( R.layout.activity_waiting_nfc );
        this.setBackAction( new ActionBack( this ) );
        this.getUMovApplication().setNFCCollectedValue( null );
    }

    @Override
    protected void onResume() {
        super.onResume();

        String nfcCollected = this.getUMovApplication().getNFCCollectedValue();
        if( nfcCollected != null ) {
            // The result intent carries no extras; the collected value stays on the application
            // object.
            this.setResult( Activity.RESULT_OK, new Intent() );
            this.finish();
        } else {
            this.getUMovApplication().setLastActivity( this.getClass().toString() );
        }
    }
}
