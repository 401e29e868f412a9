/*
 * Splash entry activity that decides how the app starts. onCreateBusiness loads settings and reads
 * the workspace and user intent extras. If either extra is present it builds the flow for a launch
 * from another app; otherwise it builds the permission check, but only when this activity is the
 * root of its task, and it finishes in every other case. onResume paints the splash background and
 * logo from settings and then executes whichever action was built. Because it runs on every
 * resume, that action runs again each time the activity returns to the front.
 */
package com.cyvavik.umovandroid;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionFlowWhenUMovWasOpennedFromAnotherApp;
import com.cyvavik.umovandroid.action.ActionVerifyPermissions;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

public class UMovMainActivity extends TTActivity {

    private SettingsProperties settingsProperties;
    private boolean openedFromOtherApp;
    private String workspace;
    private String user;
    private ActionVerifyPermissions verifyPermissionsAction;
    private ActionFlowWhenUMovWasOpennedFromAnotherApp openedFromAppAction;

    public UMovMainActivity() {

        setOnlyDoOnCreate(true);
    }

    private void configureSplashColor() {
        View background = findViewById(R.id.background_layout);

        // The cast assumes the layout background is a GradientDrawable; setColor changes that
        // drawable in place.
        GradientDrawable bgShape = (GradientDrawable) background.getBackground();
        bgShape.setColor(settingsProperties.getSplashScreenColor());
    }

    private void configureSplashLogo() {
        ImageView logo = (ImageView) findViewById(R.id.logo);

        // FIT_XY stretches the logo to fill the view and ignores its aspect ratio; without the
        // flag the ImageView keeps its layout scale type.
        if (settingsProperties.isSplashFill()) {
            logo.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        logo.setImageDrawable(getResources().getDrawable(getImageIdentifier()));
    }

    private int getImageIdentifier() {
        // For example, a splash image setting of "abc" looks up the drawable "abc_splash" in this
        // package; getIdentifier returns 0 when no drawable has that name.
        String drawableName = settingsProperties.getSplashImage() + "_splash";

        return getResources().getIdentifier(drawableName, "drawable", getPackageName());
    }

    private void loadLayout() {
        // requestWindowFeature must be called before setContentView, because Android throws if a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
    }

    private void verifyIfuMovWasOpennedFromAnotherApp() {
        workspace = getIntent().getStringExtra("workspace");
        user = getIntent().getStringExtra("user");

        // Counts as opened from another app if either extra is non-empty: workspace "w" with a
        // null user gives true, while both null or empty gives false.
        if (TextUtils.isEmpty(workspace) && TextUtils.isEmpty(user)) {
            openedFromOtherApp = false;
        } else {
            openedFromOtherApp = true;
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();

        verifyIfuMovWasOpennedFromAnotherApp();

        if (openedFromOtherApp) {
            loadLayout();
            openedFromAppAction = new ActionFlowWhenUMovWasOpennedFromAnotherApp(this, workspace, user);
        } else if (isTaskRoot()) {
            loadLayout();
            verifyPermissionsAction = new ActionVerifyPermissions(this, false, "", "");
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


        configureSplashColor();

        configureSplashLogo();

        if (openedFromOtherApp) {
            openedFromAppAction.execute();
        } else {
            verifyPermissionsAction.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // every key is consumed while the splash screen is shown
        return true;
    }

}
