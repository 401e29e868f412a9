package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionVerifyPermissions;
import com.cyvavik.umovandroid.view.lib.TTActivity;

/**
 * Explains why the application needs the storage permissions before asking for them. The
 * workspace and user handed by another application are kept, so the start goes on with them once
 * the permissions are granted.
 */
public class ActivityPermissions extends TTActivity {

    public static final String ID_EXTRA_WORKSPACE = "workspace";
    public static final String ID_EXTRA_USER = "user";

    private String workspace;
    private String user;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_permissions);

        // Both extras are absent when the app is started normally. They then stay null and are
        // passed on as null.
        workspace = getIntent().getStringExtra(ID_EXTRA_WORKSPACE);
        user = getIntent().getStringExtra(ID_EXTRA_USER);

        TextView message = (TextView) findViewById(R.id.activity_permissions_message);
        message.setText(R.string.permissionsExplanation);

        Button allow = (Button) findViewById(R.id.activity_permissions_allow);
        allow.setText(R.string.allowPermissions);
        // The permissions are only asked for once the agent taps allow, never as the screen opens,
        // so the explanation is always read first.
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
    }

    /**
     * The permissions are asked for here; the answer comes back through onRequestPermissionsResult,
     * which starts the application or explains the denial. Permissions already granted (in the
     * system settings meanwhile) let the start go on at once.
     */
    private void requestPermissions() {
        new ActionVerifyPermissions(this, true, workspace, user).execute();
    }
}
