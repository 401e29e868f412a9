/*
 * Decides how to capture a value for a form field: the generic photo capture, an external scanner
 * app, or the camera. It records the choice in the inherited result object or launches directly.
 * doAction first runs timeStampCameraFreeValidation and then branches on whether a field was given
 * and whether it asks for the scanner. The feature toggles decide, inside openCamera, between a
 * result-based intent and the activity's own camera launcher.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.imagemanager.ImageManagerFactory;
import com.cyvavik.umovandroid.imagemanager.ImageManagerForExternalCameraApp;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.io.File;

public class ActionOpenCamera extends LinkedAction {

    /**
     * Implicit intent action that getScanAppIntent sets, so the system resolves whichever
     * installed app handles it.
     */
    private static final String ACTION_FOR_OPEN_SCANNER_APP = "com.scanner.SCAN";
    /**
     * Package that doAction checks for before it builds the scanner intent.
     */
    private static final String SCAN_PACKAGE = "com.scanner.scan";
    /**
     * Null when built with the one-argument constructor, which makes doAction take the generic
     * photo-capture path.
     */
    private Field field;

    public ActionOpenCamera(Activity activity) {
        super(activity, false);
    }

    public ActionOpenCamera(Activity activity, Field field) {
        super(activity, false);
        this.field = field;
    }

    /**
     * Doesn't launch anything itself; it chains a download-confirmation action as the result's
     * next action, using the scanner APK URL from the system parameters.
     */
    private void doDownloadScanApp() {
        SystemParametersService service = new SystemParametersService(getActivity());
        String urlToDownloadScanAPK = service.getSystemParameters().getUrlToDownloadScanAPK();
        ActionConfirmDownloadApk actionConfirmDownloadApk = new ActionConfirmDownloadApk(getActivity(), urlToDownloadScanAPK,
                ApplicationDownloadType.SCAN.getName(), ApplicationDownloadType.SCAN);
        getResult().setNextAction(actionConfirmDownloadApk);
    }

    /**
     * The factory picks the ImageManager implementation, and its capture intent is sent through
     * startActivityForResult by the callers.
     */
    private Intent getImageManagerIntent() {
        ImageManagerFactory imageManagerFactory = new ImageManagerFactory(getActivity());
        ImageManager imageManager = imageManagerFactory.createImageManager();
        return imageManager.getIntentForPhotoCapture();
    }

    private Intent getScanAppIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FOR_OPEN_SCANNER_APP);
        return intent;
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

    /**
     * If any one of the four toggles is true, the result carries the image-manager intent with the
     * field's order index as request code. Only when all four are false does the activity launch
     * the camera directly.
     */
    private void openCamera() {
        FeatureToggleService featureToggleService = new FeatureToggleService(getActivity());
        FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
        boolean enableOldOpenCameraThroughStartActivityForResult = featureToggle.isEnableOpenCameraThroughStartActivityForResult();
        boolean isOldUIVersion = featureToggle.isOldUIVersion();
        boolean mustUseEmbeddedCamera = featureToggle.mustUseEmbeddedCamera();
        boolean fixNewIntentBugOpenCamera = featureToggle.isEnableTimeStampCameraFreeAppAsDefaultCameraApp();

        if (enableOldOpenCameraThroughStartActivityForResult || isOldUIVersion || mustUseEmbeddedCamera || fixNewIntentBugOpenCamera) {
            getResult().setStartActivityForResult(true);
            Intent intent = getImageManagerIntent();
            getResult().setIntent(intent);
            getResult().setRequestCode(this.field.getOrderIndex());
        } else {
            // The external camera manager supplies the target image path, and that file is turned
            // into a Uri handed to the camera launcher.
            ImageManager imageManager = new ImageManagerForExternalCameraApp(getActivity());
            File imageFile = new File(imageManager.getImagePath());
            UMovUtils umovUtils = new UMovUtils(getActivity());
            Uri uri = umovUtils.getUriForFile(getActivity(), imageFile);
            // The cast requires the host activity to be an ActivityFieldsMD; any other activity
            // throws ClassCastException here.
            ActivityFieldsMD activityFields = (ActivityFieldsMD) getActivity();
            activityFields.launchOpenCameraLauncher(this.field.getId(), uri);
        }
    }

    /**
     * Returns true when the toggle is off. When the toggle is on, it returns true only if the
     * named package is installed.
     */
    private boolean timeStampCameraFreeValidation(){
        FeatureToggleService featureToggleService = new FeatureToggleService(getActivity());
        FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
        if (featureToggle.isEnableTimeStampCameraFreeAppAsDefaultCameraApp()) {
            String packageName = "com.jeyluta.timestampcamerafree";
            boolean isAppInstalled = UMovUtils.isAppInstalled(getActivity(), packageName);
            return isAppInstalled;
        } else {
            return true;
        }
    }

    @Override
    public void doAction() {
        if (timeStampCameraFreeValidation()) {
            // No field means there is no order index to use, so request code 0 is used instead.
            if (this.field == null) {
                getResult().setStartActivityForResult(true);
                Intent intent = getImageManagerIntent();
                getResult().setIntent(intent);
                getResult().setRequestCode(0);
            } else {
                if (this.field.isOpenCameraWithScanApp()) {
                    boolean scannerAppInstalled = UMovUtils.isAppInstalled(getActivity(), SCAN_PACKAGE);
                    // With the scanner app installed, the theme's primary and button-group colours
                    // are passed as extras, and the field's order index becomes the request code
                    // so the returned scan can be matched to its field.
                    if (scannerAppInstalled) {
                        getResult().setStartActivityForResult(true);
                        CustomThemeService customThemeService = new CustomThemeService(getActivity());
                        int primaryIntColorFromHex = customThemeService.getCustomTheme().getComponentsPrimaryColor();
                        int textColor = customThemeService.getCustomTheme().getColorByButtonGroup(getActivity());
                        Intent intent = getScanAppIntent();
                        intent.putExtra("buttonColor", primaryIntColorFromHex);
                        intent.putExtra("textColor", textColor);
                        getResult().setIntent(intent);
                        getResult().setRequestCode(this.field.getOrderIndex());
                    } else {
                        // Nothing is started here; the download confirmation queued by
                        // doDownloadScanApp runs as the next action.
                        getResult().setStartActivityForResult(false);
                        doDownloadScanApp();
                    }
                } else {
                    openCamera();
                }
            }
        } else {
            // When validation fails, only a message is set and no camera or scanner is opened.
            String message = getActivity().getString(R.string.timestampCameraFreeNotInstalled);
            getResult().setMessage(message);
        }
    }
}
