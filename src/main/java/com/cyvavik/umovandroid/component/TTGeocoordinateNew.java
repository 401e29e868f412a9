/*
 * Implements a geocoordinate form field that captures the device position, stores it as a
 * "latitude,longitude" answer and can open it in a map app. A capture starts from the capture
 * button, from a permission-granted runnable or from a CURRENT_GEOPOSITION expression value, and
 * GettingGeocoordinate reports back through the capture callbacks on this object. On error or low
 * precision, one retry with the other location provider may run before the failure is shown;
 * usingAlternateProvider records that the retry is in progress. Callback handlers post their view
 * changes through activity.runOnUiThread, and every view step is skipped until createView has
 * stored the views and activity.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class TTGeocoordinateNew extends TTComponent implements View.OnClickListener, GeocoordinateCaptureCallback {

  private GettingGeocoordinate geocoordinateGetter;
  private ImageButton geocoordinateButton;
  private TextView geolocationTextView;
  private RelativeLayout captureButtonContainer;
  private LinearLayout accessoryButtonsContainer;
  private ProgressBar progressBar;
  private TextView messageView;
  private Activity activity;
  private String answerText;
  private boolean usingAlternateProvider;
  private FeatureToggle featureToggle;
  private GPSUtils gpsUtils;

  TTGeocoordinateNew(Field field, TaskExecutionManager taskExecutionManager) {
    super(field, R.layout.ttgeocoordinate_new, taskExecutionManager);
    // The getter gets this component as its callback, so every capture result comes back through
    // the onCapture methods below.
    this.geocoordinateGetter = new GettingGeocoordinate(ViewController.getCurrentActivity(), this);
    featureToggle = new FeatureToggleService(UMovApplication.getInstance().getApplicationContext()).getFeatureToggle();
    gpsUtils = new GPSUtils(UMovApplication.getInstance().getApplicationContext());
  }

  private void addClickListenerFromGetGeocoordinateButton() {
    geocoordinateButton.setOnClickListener(this);
  }

  /**
   * Hides the capture button once the request is made; progress, success or failure callbacks then
   * decide what the field shows.
   */
  private void geocoordinateButtonPressed() {
    geocoordinateGetter.getGeocoordinate(true);
    hideCaptureButton();
  }

  /**
   * Builds the provider suffix shown after the coordinates, and only when the view exists and the
   * retry toggle is on. On a first attempt the suffix follows the preferred provider; during a
   * retry it is flipped, because the retry uses the other provider. For example, preferred Play
   * Services with usingAlternateProvider true gives " (GPS)". Otherwise the result is an empty
   * string.
   */
  private String getGeocoordinateProviderDescription() {
    String description = "";

    if(super.isComponentViewCreated() && featureToggle.isMustRetryGetGeocoordinatesWithAnotherProvider()) {
      description = " (Google Play Services)";
      if (usingAlternateProvider){
        if (gpsUtils.mustGetGeocoordinatesOnExecutionFromGooglePlayServices()) {
          description = " (GPS)";
        }
      } else {
        if (!gpsUtils.mustGetGeocoordinatesOnExecutionFromGooglePlayServices()) {
          description = " (GPS)";
        }
      }

    }

    return description;
  }

  private void hideAcessoryButtons() {
    accessoryButtonsContainer.setVisibility(View.GONE);
  }

  private void hideCaptureButton() {
    captureButtonContainer.setVisibility(View.GONE);
  }

  private void hideMessage() {
    messageView.setVisibility(View.GONE);
  }

  private void hideProgressBar() {
    progressBar.setVisibility(View.GONE);
  }

  private void paintProgressBarWithPrimaryColorTheme() {
    Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
    int primaryColor = new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor();
    indeterminateDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
  }

  private void removeClickListenerFromGetGeocoordinateButton() {
    geocoordinateButton.setOnClickListener(null);
  }

  // Retries once with the other location provider before reporting the failure.
  private void retryGetGeocoordinatesWithAnotherProvider(String errorMessage) {
    if(usingAlternateProvider || !featureToggle.isMustRetryGetGeocoordinatesWithAnotherProvider()) {
      usingAlternateProvider = false;
      flowOnCaptureFail(errorMessage);
    } else {
      if (gpsUtils.mustGetGeocoordinatesOnExecutionFromGooglePlayServices()){
        this.geocoordinateGetter.loadGeocoordinatesFromAndroidNativeApi();
      } else {
        this.geocoordinateGetter.loadGeocoordinatesFromGooglePlayServices();
      }
      usingAlternateProvider = true;
    }
  }

  private void setMessage(String message) {
    messageView.setText(message);
  }

  private void showAcessoryButtons() {
    accessoryButtonsContainer.setVisibility(View.VISIBLE);
  }

  private void showCaptureButton() {
    captureButtonContainer.setVisibility(View.VISIBLE);
  }

  private void showMessage() {
    messageView.setVisibility(View.VISIBLE);
  }

  private void showProgressBar() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Posts to the UI thread so capture callbacks can call it. It restores the click listener that
   * onCaptureProgress removed, then shows the answer with its provider suffix.
   */
  private void updateViewWithGeoCoordinates() {
    if (isComponentViewCreated()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          addClickListenerFromGetGeocoordinateButton();
          hideProgressBar();
          showAcessoryButtons();
          geolocationTextView.setText(getAnswer() + getGeocoordinateProviderDescription());
          hideMessage();
          captureButtonContainer.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Unlike the posted updates, this runs on the calling thread and does not check
   * isComponentViewCreated, so the views must already exist.
   */
  private void updateViewWithoutGeoCoordinates() {
    addClickListenerFromGetGeocoordinateButton();
    hideProgressBar();
    hideMessage();
    hideAcessoryButtons();
    showCaptureButton();
  }

  @Override
  public void onEditingEnded() {
  }

  @Override
  public boolean isMediaType() {
    return false;
  }

  @Override
  public boolean hasValidContent() {
    return true;
  }

  /**
   * Clears the answer, stops the pending position request and its timer, then restores the empty
   * layout. setAnswer is wrapped only because it declares a checked exception.
   */
  public void cancelButtonPressed() {
    try {
      setAnswer(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    geocoordinateGetter.stopRequestGeoPositionAndCancelTimer();
    updateViewWithoutGeoCoordinates();
    notifyValueChangedByUser();
  }

  @Override
  public void copyPropertiesFromRestauredComponent(TTComponent component) {
    super.copyPropertiesFromRestauredComponent(component);
  }

  @Override
  public View createView(Activity activity, boolean layoutWithoutLabelAndTip) {
    View view = super.createView(activity, layoutWithoutLabelAndTip);

    if (isComponentViewCreated()) {
      this.activity = activity;
      TextView coordinateTextView = (TextView) view.findViewById(R.id.ttCoordinateTextView);
      coordinateTextView.setText(activity.getString(R.string.TTGeocoordinate_get_coordinate));
      geolocationTextView = (TextView) view.findViewById(R.id.ttGeolocationTextView);
      geocoordinateButton = (ImageButton) view.findViewById(R.id.geocoordinateButton);
      geocoordinateButton.setOnClickListener(this);
      ImageButton segButton = (ImageButton) view.findViewById(R.id.ttgeocoordinate_see_on_map_button);
      segButton.setOnClickListener(this);
      ImageButton reloadButton = (ImageButton) view.findViewById(R.id.ttgeocoordinate_reload_coordinate_button);
      reloadButton.setOnClickListener(this);
      captureButtonContainer = (RelativeLayout) view.findViewById(R.id.primitiveButtonsAdressContainer);
      accessoryButtonsContainer = (LinearLayout) view.findViewById(R.id.coordinateAcessoryButtonsContainer);
      progressBar = (ProgressBar) view.findViewById(R.id.capturingGeocoordinateProgressBar);

      paintProgressBarWithPrimaryColorTheme();

      messageView = (TextView) view.findViewById(R.id.capturingMessage);
      ImageButton cancelButton = (ImageButton) view.findViewById(R.id.cancel);
      cancelButton.setOnClickListener(this);
      // Restores a previously stored answer without the provider suffix, and hides the capture
      // button in favour of the map and reload buttons.
      if(!TextUtils.isEmpty(getAnswer())){
        captureButtonContainer.setVisibility(View.GONE);
        geolocationTextView.setText(getAnswer());
        showAcessoryButtons();
      }
    }

    return view;
  }

  @Override
  protected void doBackupComponentProperties(Parcel dest) {
  }

  /**
   * Clears any stored answer and releases the exit block set during progress. The capture button
   * and error text are shown again, with the button's listener restored.
   */
  public void flowOnCaptureFail(final String message) {
    setMustBlockExitFromFieldsScreen(false);

    try {
      setAnswer(null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (isComponentViewCreated()) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          addClickListenerFromGetGeocoordinateButton();
          hideProgressBar();
          hideAcessoryButtons();
          captureButtonContainer.setVisibility(View.VISIBLE);
          setMessage(message);
        }
      });
    }
  }

  @Override
  public String getAnswer() {
    return validateAnswer(answerText);
  }

  @Override
  public String getAnswerExternalValue() {
    return "";
  }

  @Override
  public String getBlockExitFromFieldsScreenMessage() {
    return UMovApplication.getInstance().getResources().getString(R.string.blockExitFromFieldsScreenWhileGettingGeocoordinates);
  }

  @Override
  public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
    return new Runnable() {
      @Override
      public void run() {
        geocoordinateButtonPressed();
      }
    };
  }

  @Override
  public void onCaptureError() {
    String errorMessage = UMovApplication.getInstance().getResources().getString(R.string.onCaptureError);
    retryGetGeocoordinatesWithAnotherProvider(errorMessage);
  }

  @Override
  public void onCaptureOutOfPrecision() {
    String errorMessage = UMovApplication.getInstance().getResources().getString(R.string.geocoordinateOutOfPreciosionMessage);
    retryGetGeocoordinatesWithAnotherProvider(errorMessage);
  }

  @Override
  public void onCaptureProgress() {
    // Blocks leaving the fields screen while capturing only when the field requires waiting for
    // the position.
    if (super.getField().isUserMustWaitForGeopositionToLeaveFieldsScreen()) {
      setMustBlockExitFromFieldsScreen(true);
    } else {
      setMustBlockExitFromFieldsScreen(false);
    }
    if (isComponentViewCreated()) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Removing the listener keeps a second request from starting while one is in progress.
          removeClickListenerFromGetGeocoordinateButton();
          showProgressBar();
          setMessage(activity.getResources().getString(R.string.onCaptureProgress));
          showMessage();
          hideAcessoryButtons();
        }
      });
    }
  }

  @Override
  public void onCaptureSuccess(Location newLocation) {
    setMustBlockExitFromFieldsScreen(false);
    try {
      setAnswer(newLocation.getLatitude() + "," + newLocation.getLongitude());
    } catch (Exception e) {
      e.printStackTrace();
    }

    notifyValueChangedByUser();
    notifyValueChanged(true);
    usingAlternateProvider = false;
    updateViewWithGeoCoordinates();
  }

  @Override
  public void onCaptureUsingFakeGps() {
    flowOnCaptureFail(LanguageService.getValue(activity, "gps.message.fakeGps"));
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel:
        cancelButtonPressed();
        break;
      case R.id.geocoordinateButton:
        Runnable getAnswerFromAndroidPermisssionCallable = getComponentRunnableToExecuteAfterAllowAndroidPermission();
        getAnswerFromAndroidPermisssionCallable.run();
        break;
      case R.id.ttgeocoordinate_reload_coordinate_button:
        reloadCoordinatePressed();
        break;
      case R.id.ttgeocoordinate_see_on_map_button:
        seeOnMapPressed();
        break;
    }
  }

  /**
   * Clears the current coordinate and its request before starting a fresh capture.
   */
  public void reloadCoordinatePressed() {
    cancelButtonPressed();
    geocoordinateButtonPressed();
  }

  /**
   * Passes the stored "lat,lng" text straight into the URI. With the toggle on it becomes
   * "google.navigation:q=lat,lng" aimed at the Google Maps package, otherwise "geo:lat,lng" for
   * any map app. Nothing happens when there is no answer.
   */
  public void seeOnMapPressed() {
    if (!TextUtils.isEmpty(getAnswer())) {
      if(featureToggle.isEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps()) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("google.navigation:q=" + getAnswer())).setPackage("com.google.android.apps.maps"));
      } else {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + getAnswer())));
      }
    }
  }

  @Override
  public void refreshContent() {
  }

  @Override
  public void setAnswer(String answer) throws FieldManipulationException {
    // Stores the raw value; getAnswer passes it through validateAnswer before anyone reads it.
    this.answerText = answer;
  }

  @Override
  public void setExpressionValueForEachFieldType(ExpressionValue expressionValue)
      throws FieldManipulationException {

    // "CURRENT_GEOPOSITION", in any letter case, starts a live capture instead of storing text.
    // Any other value is kept as the last expression value in JSON form and becomes the answer. An
    // empty value shows the capture button, and a non-empty one shows the coordinates.
    if (expressionValue.toString().equalsIgnoreCase("CURRENT_GEOPOSITION")) {
      this.geocoordinateGetter.getGeocoordinate(true);
    } else {
      try {
        super.setLastValueSettedByValueExpressions(expressionValue.toJsonString());
        String value = expressionValue.toString();
        setAnswer(value);
        if(TextUtils.isEmpty(value)){
          updateViewWithoutGeoCoordinates();
        } else {
          updateViewWithGeoCoordinates();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void writeComponentTypeToParcel(Parcel dest) {
    // Writes the type tag that identifies this component as a geocoordinate one when it is written
    // to a parcel.
    dest.writeInt(ComponentBaseType.GEOCOORDINATE_BASE_COMPONENT.getType());
  }

  public TTGeocoordinateNew(Parcel in) {
    super(in);
  }

}
