/*
 * Shows the distance that GeoCoordinateCalculator computes between a reference coordinate, taken
 * from an expression value of the form "lat,long", and the device position captured by a
 * GettingGeocoordinate helper. The helper reports back through the GeocoordinateCaptureCallback
 * methods. A capture start, success or failure updates the answer and, when the view exists,
 * switches the progress bar, retry image and result text on the UI thread. When the view does not
 * exist yet, progress or failure is kept as a pending view state that createView replays. The
 * reference coordinate and miles flag go through a Parcel in one fixed order, so the Parcel
 * constructor and doBackupComponentProperties must change together.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.ValidateUtils;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class TTLinearDistance extends TTComponent implements View.OnClickListener, GeocoordinateCaptureCallback {

    /**
     * Reference coordinate parsed in setExpressionValueForEachFieldType; while either stays 0,
     * locationHasGeoCoordinates reports no reference.
     */
    private double latitude;
    private double longitude;
    /**
     * Raw answer: the distance as text after a successful capture, null after any failure;
     * getAnswer passes it through validateAnswer.
     */
    private String answer;
    /**
     * Read from the system parameters in the field constructor and passed to calculateDistance;
     * kept across Parcel backup and restore.
     */
    private boolean convertToMiles;

    //**********************************
    //On capture view elements
    //**********************************
    private ProgressBar progressBar;
    private TextView resultText;
    private ImageView retryImage;

    /**
     * Built with this component as its callback, so capture results arrive in the onCapture
     * methods below.
     */
    private GettingGeocoordinate geocoordinateGetter;

    //**********************************
    //Pending operations
    //**********************************
    // 0 - none, 1 - show capture view mode, 2 - show fail view mode
    private int pendingViewState;
    /**
     * Message that createView shows when it replays a pending state 2; set only together with that
     * state in flowOnCaptureFail.
     */
    private String pendingFailMessage;
    /**
     * Activity from the last createView; callbacks use it for string resources and post their view
     * changes through its runOnUiThread.
     */
    private Activity currentActivity;

    /**
     * Takes the current activity from ViewController both for the geocoordinate helper and for
     * reading the kilometres-to-miles system parameter.
     */
    public TTLinearDistance(Field field, TaskExecutionManager executionManager) {
        super(field, R.layout.ttlineardistance, executionManager);
        this.geocoordinateGetter = new GettingGeocoordinate(ViewController.getCurrentActivity(), TTLinearDistance.this);
        SystemParametersService systemParametersService = new SystemParametersService(ViewController.getCurrentActivity());
        this.convertToMiles = systemParametersService.getSystemParameters().isConvertKilometersToMiles();
    }

    /**
     * After super(in), reads the values in the order doBackupComponentProperties writes them:
     * latitude, longitude, then the miles flag as an int where 1 means true.
     */
    public TTLinearDistance(Parcel in) {
        super(in);
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.convertToMiles = in.readInt() == 1;
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    /**
     * Order of checks: a stored answer is shown as the result in gray. Otherwise, if a reference
     * coordinate exists, a pending progress or failure state is replayed. With no reference
     * coordinate, a message says the location has none.
     */
    @Override
    public View createView(final Activity activity, boolean showLabel) {
        // CONFIGURAR VISUALMENTE O COMPONENTE
        View view = super.createView(activity, showLabel);
        if (this.isComponentViewCreated()) {
            // Must be set before painting the progress bar, which reads the theme through
            // currentActivity.
            this.currentActivity = activity;

            this.progressBar = view.findViewById(R.id.capturingGeocoordinateProgressBar);
            this.paintProgressBarWithPrimaryColorTheme();
            this.resultText = view.findViewById(R.id.calculationResultsAndMessages);
            this.retryImage = view.findViewById(R.id.getGeocoordinatesRetry);
            this.retryImage.setOnClickListener(this);

            if (this.thereIsAnswer()) {
                this.setResultOrMessage(this.getAnswer());
                this.resultText.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_5));
            } else if (this.locationHasGeoCoordinates()) {
                switch (this.pendingViewState) {
                    case 1:
                        this.showOnCaptureViewMode();
                        break;

                    case 2:
                        this.showOnFailViewMode(pendingFailMessage);
                        break;
                }

                // Cleared so a later view creation does not replay the same state; with state 0
                // the switch above does nothing.
                this.pendingViewState = 0;
            } else {
                this.setResultOrMessage(this.currentActivity.getResources().getString(R.string.linearDistanceLocationWithoutGeocoordinate));
            }
        }

        return view;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public String getAnswer() {
        return this.validateAnswer(answer);
    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {
        this.answer = answer;
    }

    @Override
    public boolean hasValidContent() {
        return true;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {
        // Blank values or text that fails checkIfGeocoordinate leave the coordinate unchanged and
        // start no capture. For example "-30.03,-51.22" gives latitude -30.03 and longitude
        // -51.22, then a capture starts at once.
        if (!expressionValue.isBlankValue() && ValidateUtils.instance.checkIfGeocoordinate(expressionValue.toString())) {
            String coordinates[] = new StringUtils().split(expressionValue.toString(),",", false, false, true);
            this.latitude = Double.parseDouble(coordinates[0]);
            this.longitude = Double.parseDouble(coordinates[1]);
            this.geocoordinateGetter.getGeocoordinate(true);
        }
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void onCaptureOutOfPrecision() {
        // A fix outside the required precision is handled like any other capture failure, only
        // with its own message.
        flowOnCaptureFail(UMovApplication.getInstance().getResources().getString(R.string.geocoordinateOutOfPreciosionMessage));
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent restaruedComponent) {
        super.copyPropertiesFromRestauredComponent(restaruedComponent);
        // The cast assumes the restored component is also a TTLinearDistance; any other type
        // throws ClassCastException.
        TTLinearDistance restauredTTLinearDistance = (TTLinearDistance) restaruedComponent;
        this.latitude = restauredTTLinearDistance.latitude;
        this.longitude = restauredTTLinearDistance.longitude;
        this.convertToMiles = restauredTTLinearDistance.convertToMiles;
    }

    @Override
    protected void doBackupComponentProperties(Parcel parcel) {
        // Write order must match the reads in the Parcel constructor.
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeInt(this.convertToMiles ? 1 : 0);
    }

    @Override
    public void onCaptureSuccess(Location capturedLocation) {
        // Lifts the exit block that onCaptureProgress may have set, whatever the result.
        this.setMustBlockExitFromFieldsScreen(false);
        GeoCoordinateCalculator geoCoordinateCalculator = new GeoCoordinateCalculator();
        // Distance from the reference coordinate to the captured position. A null result is stored
        // as a null answer and shown as a calculation error with retry.
        final Double calculatedDistance = geoCoordinateCalculator.calculateDistance(latitude, longitude, capturedLocation.getLatitude(), capturedLocation.getLongitude(), this.convertToMiles);

        try {
            // setAnswer here only assigns the field, so the catch only satisfies its declared
            // exception.
            this.setAnswer(calculatedDistance == null ? null : calculatedDistance.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No pending state is kept on success: a view created later shows the stored answer
        // through thereIsAnswer.
        if (this.isComponentViewCreated()) {
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TTLinearDistance.this.hideProgressBar();
                    TTLinearDistance.this.hideRetry();
                    if (calculatedDistance == null) {
                        TTLinearDistance.this.showRetry();
                        TTLinearDistance.this.setResultOrMessage(TTLinearDistance.this.currentActivity.getResources().getString(R.string.linearDistanceCalculationError));
                    } else {
                        TTLinearDistance.this.setResultOrMessage(TTLinearDistance.this.getAnswer());
                        TTLinearDistance.this.resultText.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
                    }
                }
            });
        }
    }

    @Override
    public void onCaptureError() {
        flowOnCaptureFail(UMovApplication.getInstance().getResources().getString(R.string.onCaptureError));
    }

    @Override
    public void onCaptureProgress() {
        // The exit block is set only when the field requires waiting for a position, and cleared
        // otherwise.
        if (this.getField().isUserMustWaitForGeopositionToLeaveFieldsScreen())
            this.setMustBlockExitFromFieldsScreen(true);
        else
            this.setMustBlockExitFromFieldsScreen(false);

        if (this.isComponentViewCreated()) {
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TTLinearDistance.this.showOnCaptureViewMode();
                }
            });
        }
        else {
            // Replayed by createView as the capture view mode, provided a reference coordinate
            // exists by then.
            this.pendingViewState = 1;
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel parcel) {
        parcel.writeInt(ComponentBaseType.LINEAR_DISTANCE_BASE_COMPONENT.getType());
    }

    @Override
    public void onEditingEnded() {
        // UNUSED
    }

    @Override
    public void onClick(View v) {
        // The retry image starts a new capture through the helper; its result returns through the
        // same callbacks.
        this.geocoordinateGetter.getGeocoordinate(true);
    }

    private void hideProgressBar() {
        this.progressBar.setVisibility(View.GONE);
    }

    private void hideRetry() {
        this.retryImage.setVisibility(View.GONE);
    }

    private boolean locationHasGeoCoordinates() {
        // Both values must be non-zero; a zero in either one counts as no reference coordinate.
        return this.latitude != 0 && this.longitude != 0;
    }

    private void paintProgressBarWithPrimaryColorTheme() {
        // SRC_IN tints the indeterminate spinner entirely with the theme's primary component
        // colour.
        this.progressBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(this.currentActivity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    private void setResultOrMessage(String message) {
        this.resultText.setText(message);
    }

    private void showOnCaptureViewMode() {
        this.showProgressBar();
        this.hideRetry();
        this.setResultOrMessage(this.currentActivity.getResources().getString(R.string.onCaptureProgress));
    }

    private void showOnFailViewMode(String message) {
        this.hideProgressBar();
        this.showRetry();
        this.setResultOrMessage(message);
    }

    private void showProgressBar() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void showRetry() {
        this.retryImage.setVisibility(View.VISIBLE);
    }

    private boolean thereIsAnswer() {
        // Goes through getAnswer, so validateAnswer applies first; TextUtils.isEmpty treats null
        // and "" alike as no answer.
        return !TextUtils.isEmpty(this.getAnswer());
    }

    /**
     * Shared by the error, out-of-precision and fake-GPS callbacks. It lifts the exit block and
     * clears the answer. It then shows fail mode with retry, or stores state 2 and the message for
     * createView.
     */
    public void flowOnCaptureFail(final String message) {
        this.setMustBlockExitFromFieldsScreen(false);
        try {
            this.setAnswer(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.isComponentViewCreated()) {
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TTLinearDistance.this.showOnFailViewMode(message);
                }
            });
        }
        else {
            this.pendingViewState = 2;
            this.pendingFailMessage = message;
        }
    }

    @Override
    public void onCaptureUsingFakeGps() {
        // This message is looked up by key through LanguageService instead of the Android string
        // resources the other failures use.
        flowOnCaptureFail(LanguageService.getValue(UMovApplication.getInstance(), "gps.message.fakeGps"));
    }

    @Override
    public String getBlockExitFromFieldsScreenMessage() {
        // Text for the exit block that onCaptureProgress sets while a capture is running.
        return UMovApplication.getInstance().getResources().getString(R.string.blockExitFromFieldsScreenWhileGettingGeocoordinates);
    }
}
