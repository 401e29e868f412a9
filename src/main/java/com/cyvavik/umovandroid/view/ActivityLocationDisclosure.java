package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionRequestLocationPermission;
import com.cyvavik.umovandroid.view.lib.TTActivity;

/**
 * Tells the agent how the location is used before the location permission is asked for. The mode
 * says which flow was waiting for it: 1 the tasks list (GPS tracking), 2 the execution of an
 * activity, 3 the web router and 4 the fields of a section; once the permission is granted that
 * flow goes on and this screen is finished.
 */
public class ActivityLocationDisclosure extends TTActivity {

    public static final String ID_EXTRA_MODE = "mode";

    private int mode;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_disclosure);

        // A missing mode falls back to 1, the tasks list.
        mode = getIntent().getIntExtra(ID_EXTRA_MODE, 1);

        TextView message = (TextView) findViewById(R.id.activity_location_disclosure_message);
        // The tasks list asks for the location because of the tracking, which also runs in the
        // background; the other flows use it while the agent executes.
        if (mode == 1) {
            message.setText(R.string.locationDisclosureTrackingMessage);
        } else {
            message.setText(R.string.locationDisclosureExecutionMessage);
        }

        Button confirm = (Button) findViewById(R.id.activity_location_disclosure_continue);
        confirm.setText(R.string.locationDisclosureContinue);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is passed on so the permission answer resumes the flow that asked. This
                // screen is not finished here.
                new ActionRequestLocationPermission(ActivityLocationDisclosure.this, mode).execute();
            }
        });
    }
}
