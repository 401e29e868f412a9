/*
 * Hosts one full-screen fragment chosen from the launching intent: a video player when a video
 * extra is present, otherwise a web view. Creation and each new intent apply the same orientation
 * choice, pass all extras to the fragment as arguments, and send a redirect hit when the payload
 * has a non-empty push id and the redirect marker. The field current tracks the shown fragment so
 * the back handler can send a player cancel hit before normal back handling.
 */
package br.com.fenvilix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FenvilixActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Assigned only when this activity builds a fragment; after a state restore it stays null, so
     * back presses then send no cancel hit.
     */
    Fragment current;

    @Override
    public void onBackPressed() {
        if (this.current instanceof FenvilixFragmentVideoPlayer) {
            String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, this.getIntent().getExtras());
            String alias = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, this.getIntent().getExtras());
            // No cancel hit is sent when the push id is empty.
            if (!"".equals(pushId)) {
                Fenvilix.hit(this, alias, pushId, "PLAYER", null, "CANCEL", null);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The theme is set before super.onCreate so it applies to the views inflated afterwards.
    	setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    	
        super.onCreate(savedInstanceState);

        // Portrait is forced only when the portrait extra is present; otherwise the system picks
        // the orientation.
        if(getIntent().hasExtra("br.com.getmo.orientation.policy.PORTRAIT")){
        	
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        else{

        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	
        }
        
        setContentView(R.layout.container);

        // A fragment is only built when the inflated layout provides the container view.
        if (findViewById(R.id.fragment_container) != null) {

            // Restored from a previous state: the fragment is already in place
            if (savedInstanceState != null) {
                return;
            }

            if (getIntent().hasExtra("video")) {
                current = new FenvilixFragmentVideoPlayer();
            } else {
                current = new FenvilixFragmentWebView();
            }

            current.setArguments(getIntent().getExtras());

            Bundle extras = getIntent().getExtras();

            String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, extras);
            String alias = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, extras);

            if(extras != null && !"".equals(pushId) && extras.containsKey("br.com.getmo.orientation.policy.REDIRECTED")){
                Fenvilix.hit(this, alias, pushId, null, null, FenvilixHitUtils.Action.REDIRECTED, null);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, current).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent keeps getIntent, used by onBackPressed and the extras lookup
        // below, in step with the latest launch.
        this.setIntent(intent);

        if(intent.hasExtra("br.com.getmo.orientation.policy.PORTRAIT")){
        	
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        else{

        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	
        }

        if (intent.hasExtra("video")) {
            current = new FenvilixFragmentVideoPlayer();
        } else {
            current = new FenvilixFragmentWebView();
        }

        current.setArguments(intent.getExtras());

        Bundle extras = getIntent().getExtras();

        String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, extras);
        String alias = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, extras);

        if(extras != null && !"".equals(pushId) && extras.containsKey("br.com.getmo.orientation.policy.REDIRECTED")){
            Fenvilix.hit(this, alias, pushId, null, null, FenvilixHitUtils.Action.REDIRECTED, null);
        }

        // replace rather than add swaps out the fragment already in the container, so only the
        // newest content stays shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, current).commit();
    }
    
}
