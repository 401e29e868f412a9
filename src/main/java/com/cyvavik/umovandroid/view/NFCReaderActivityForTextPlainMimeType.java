/*
 * Handles an NFC NDEF intent by reading the tag's text through NFCReader and storing it on the
 * application object. The value is stored only when the application's last activity was
 * WaitingNFCActivity and the action is ACTION_NDEF_DISCOVERED. In every case the activity finishes
 * at the end of onCreateBusiness.
 */
package com.cyvavik.umovandroid.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.input.NFCReader;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class NFCReaderActivityForTextPlainMimeType extends TTActionBarActivity {
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final String TAG = "NfcDemo";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_nfc_reader);
    	String lastActivity = getUMovApplication().getLastActivity();
    	// Compares against the class's toString form, which is "class " plus the full name, so the
    	// last activity must be recorded in that same form.
    	if (lastActivity != null && lastActivity.equals(WaitingNFCActivity.class.toString())) {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
	
	            String type = intent.getType();
	            Tag nfcTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	            String collectedValue = new NFCReader().readText(nfcTag, type);
				getUMovApplication().setNFCCollectedValue(collectedValue);
	        }
    	}
    	// Finishes even when nothing was read, leaving any earlier collected value on the
    	// application unchanged.
    	finish();
	}
}
