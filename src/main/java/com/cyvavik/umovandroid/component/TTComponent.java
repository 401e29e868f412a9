/*
 * Provides the abstract base for a form field component bound to a Field model. It inflates either
 * the component's own layout or a placeholder container, depending on the UI mode and whether the
 * field must be shown. It then fills a shared header with the title, mandatory marker, tip, share
 * and input-method buttons, and switches visibility on the main thread. State survives through
 * Parcel: writeToParcel writes the subclass type tag, then the common flags, then subclass data,
 * and CREATOR hands the parcel to ComponentsFactory. Value changes pass from setExpressionValue to
 * the subclass, then the listener, then ExpressionsController.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.input.DefaultInputMethod;
import com.cyvavik.umovandroid.component.input.InputMethodFactory;
import com.cyvavik.umovandroid.component.input.InputMethodInterface;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaImageNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaURLNew;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.view.lib.ValueChangedByUserOrExpressionValue;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the answer getters and setters, the parcel type tag and extra data, content
 * validation and refreshing; everything else here is shared header, visibility and notification
 * logic.
 */
public abstract class TTComponent implements Parcelable {

    protected CustomThemeService customThemeService;
    private View mainLayout;
    protected LayoutInflater layoutInflater;
    /**
     * Starts true, is copied by copyPropertiesFromRestauredComponent and is carried through the
     * parcel as 1 or 0.
     */
    protected boolean componentUpdated = true;
    /**
     * Starts empty, and resetComponentStatus sets it back to empty; it is parceled as a string, so
     * after a restore it may be whatever readString returned.
     */
    private String lastValueSettedByValueExpressions = "";
    private long fieldHistoricalId;
    /**
     * Component-level visibility flag that mustShow consults only as its last step, after the
     * model's own field.isVisible() and the hide-if-empty rule; resetComponentStatus copies it
     * from the model.
     */
    private boolean visible   = true;
    /**
     * Only stored and returned by the shown code; mustShow does not read it.
     */
    private boolean hiddenByExpressions;
    protected ImageButton inputMethodButton;

    /**
     * Set once mainLayout has been inflated, so inflateLayout never inflates twice and
     * hideView/showView know whether mainLayout exists.
     */
    private boolean baseViewCreated;
    private boolean componentViewCreated;

    public boolean isComponentViewCreated() {
        return componentViewCreated;
    }

    /**
     * Placeholder inflated instead of mainLayout when the new UI decides the field must not be
     * shown; showView later builds the real view into it.
     */
    private LinearLayout hiddenFieldContainer;
    private boolean canBeHiddenIfWithoutContent;
    private boolean mustBlockExitFromFieldsScreen;

    private FeatureToggle featureToggle;

    /**
     * Restoration is delegated to the factory, which decides which concrete subclass to build from
     * the parcel.
     */
    public static final Creator<TTComponent> CREATOR = new Creator<TTComponent>() {
        public TTComponent createFromParcel(Parcel parcel) {
            return ComponentsFactory.getInstance().createRestoredComponent(parcel);
        }

        public TTComponent[] newArray(int size) {
            return new TTComponent[size];
        }
    };
    protected ValueChangedByUserOrExpressionValue valueChangedListener;
    private ExpressionsController expressionsController;
    protected Activity activity;
    protected Field field;
    private int layout;
    protected TaskExecutionManager taskExecutionManager;

    /**
     * Nothing is inflated here; layout is the resource id that inflateLayout uses later.
     */
    public TTComponent(Field field, int layout, TaskExecutionManager taskExecutionManager) {
        this.field = field;
        this.layout = layout;
        this.taskExecutionManager = taskExecutionManager;
    }

    /**
     * Loads the toggle from the service on first use and caches it; setFeatureToggle lets a caller
     * inject one and skip the lookup.
     */
    public FeatureToggle getFeatureToggle() {
        if (featureToggle == null) {
            FeatureToggleService service = new FeatureToggleService(UMovApplication.getInstance());
            featureToggle = service.getFeatureToggle();
        }
        return featureToggle;
    }

    public void setFeatureToggle(FeatureToggle featureToggle) {
        this.featureToggle = featureToggle;
    }

    /**
     * In the old UI the full layout is always requested, subject to inflateLayout's guards. In the
     * new UI it is requested only when mustShow is true, otherwise the hidden placeholder is
     * inflated and baseViewCreated stays false. Example: new UI, field.isVisible() false, so
     * inflateHiddenFieldLayout runs and createView returns the current mainLayout, null if never
     * inflated.
     */
    public void buildBaseView(final Activity activity, LayoutInflater inflater,
                              CustomThemeService customThemeService, final boolean mustCreate) {

        if (getFeatureToggle().isOldUIVersion()) {
            inflateLayout(activity, inflater, customThemeService, mustCreate);
        } else {
            if (mustShow()) {
                inflateLayout(activity, inflater, customThemeService, mustCreate);
            } else {
                inflateHiddenFieldLayout(inflater);
            }
        }
    }

    /**
     * Copies exactly the flags that the parcel carries; views, listeners, the controller and the
     * Field itself are not copied.
     */
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        componentUpdated = component.componentUpdated;
        lastValueSettedByValueExpressions = component.lastValueSettedByValueExpressions;
        fieldHistoricalId = component.fieldHistoricalId;
        visible = component.visible;
        canBeHiddenIfWithoutContent = component.canBeHiddenIfWithoutContent;
        mustBlockExitFromFieldsScreen = component.mustBlockExitFromFieldsScreen;
    }

    /**
     * The placeholder's view id is the field id cast to int, so the container can be found by the
     * field it stands for.
     */
    private void inflateHiddenFieldLayout(LayoutInflater inflater) {
        setLayoutInflater(inflater);

        hiddenFieldContainer = (LinearLayout) layoutInflater.inflate(R.layout.hidden_field_container, null);
        hiddenFieldContainer.setId((int)field.getId());
    }

    private void inflateLayout(Activity activity, LayoutInflater inflater, CustomThemeService customThemeService, boolean mustCreate) {
        // Inflates at most once, and only when the caller forces it or the field type is not "M".
        // Example: a multimedia field with mustCreate false leaves mainLayout untouched and
        // baseViewCreated false.
        if ((!isBaseViewCreated()) && (mustCreate || this.isNotMultimediaType())) {
            this.activity = activity;

            setLayoutInflater(inflater);

            // A null theme service is replaced by one built from the activity; manageTip and
            // manageShareContent rely on this field being set.
            if (customThemeService == null) {
                this.customThemeService = new CustomThemeService(activity);
            } else {
                this.customThemeService = customThemeService;
            }
            mainLayout = layoutInflater.inflate(layout, null);
            baseViewCreated = true;
        }
    }

    /**
     * A null inflater falls back to the activity's, so this.activity must already be set;
     * createView assigns it before calling buildBaseView with a null inflater.
     */
    private void setLayoutInflater(LayoutInflater inflater) {
        if (inflater == null) {
            layoutInflater = activity.getLayoutInflater();
        } else {
            layoutInflater = inflater;
        }
    }

    /**
     * The write order must match the Parcel constructor exactly: type tag, field id, updated, last
     * expression value, historical id, visible, canBeHidden, mustBlock, then subclass data.
     * Booleans are written as 1 or 0 ints.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        writeComponentTypeToParcel(parcel);
        parcel.writeLong(field.getId());
        parcel.writeInt(componentUpdated ? 1 : 0);
        parcel.writeString(lastValueSettedByValueExpressions);
        parcel.writeLong(fieldHistoricalId);
        parcel.writeInt(visible ? 1 : 0);
        parcel.writeInt(canBeHiddenIfWithoutContent ? 1 : 0);
        parcel.writeInt(mustBlockExitFromFieldsScreen ? 1 : 0);
        doBackupComponentProperties(parcel);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the field id first, so the type tag written by writeComponentTypeToParcel must already
     * have been consumed before this runs. The Field built here holds only its id, because no
     * other field data is in the parcel.
     */
    @SuppressWarnings("static-access")
    public TTComponent(Parcel parcel) {
        long fieldId = parcel.readLong();
        field = new Field();
        field.setId(fieldId);
        componentUpdated = parcel.readInt() == 1;
        lastValueSettedByValueExpressions = parcel.readString();
        fieldHistoricalId = parcel.readLong();
        visible = parcel.readInt() == 1;
        canBeHiddenIfWithoutContent = parcel.readInt() == 1;
        mustBlockExitFromFieldsScreen = parcel.readInt() == 1;
    }

    public boolean showNoneOfPreviousOption() {
        return getField().isShowNoneOfPreviousOption();
    }

    /**
     * Sets the activity before building because setLayoutInflater and inflateLayout read it. The
     * header is wired only when the base view was actually created in this or an earlier call.
     */
    public View createView(final Activity activity) {
        this.activity = activity;

        buildBaseView(activity, null, null, true);

        if (baseViewCreated) {
            TextView label = (TextView) mainLayout.findViewById(R.id.ttcomponent_title);
            // The header is hidden when both description and tip are blank after trimming; both
            // getters must return non-null for trim to work.
            if (TextUtils.isEmpty(field.getDescription().trim())
                    && TextUtils.isEmpty(field.getTip().trim())) {
                componentsHeader = mainLayout.findViewById(R.id.components_header);
                if (componentsHeader != null) {
                    componentsHeader.setVisibility(View.GONE);
                }
            } else {
                if (label != null) {
                    label.setText(field.getDescription());
                    // The font is loaded from assets on every createView call that shows a title.
                    Typeface font = Typeface.createFromAsset(this.activity.getAssets(), "font/Roboto-Medium.ttf");
                    label.setTypeface(font);
                    // Read-only fields get a gray title, editable ones black.
                    if (field.isEditable()) {
                        label.setTextColor(Color.BLACK);
                    } else {
                        label.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_5));
                    }
                }
            }

            ImageView requiredFieldIdentification = (ImageView) mainLayout.findViewById(R.id.mandatory);
            getRequiredFieldIdentification(requiredFieldIdentification);

            // Tip and share buttons read customThemeService, which inflateLayout set, so this
            // block must stay inside the baseViewCreated branch.
            manageTip((ImageButton) mainLayout.findViewById(R.id.tip), activity, field);
            manageShareContent((ImageButton) mainLayout.findViewById(R.id.shareContent));
            inputMethodButton = (ImageButton) mainLayout.findViewById(R.id.ttTextBoxInputMethodButtonNew);
            manageInputMethod(inputMethodButton, activity, this.field);

            // Kept so that showMandatoryFieldMessage and hideMandatoryFieldMessage can reach it
            // later; before this point both are no-ops.
            mandatoryFieldMessage = (TextView) mainLayout.findViewById(R.id.mandatoryFieldMessage);
            componentViewCreated = true;


        }
        return mainLayout;
    }

    /**
     * The boolean is ignored; the call is the same as createView(activity).
     */
    public View createView(final Activity activity, boolean buildBaseView) {
        return createView(activity);
    }

    /**
     * Same build steps as createView, but the label and tip are removed from the root LinearLayout
     * and the header is hidden without filling it. The layout must contain components_header, or
     * the setVisibility call fails.
     */
    public View createViewWithoutLabelAndTip(final Activity activity) {
        this.activity = activity;
        buildBaseView(activity, null, null, true);
        if (baseViewCreated) {
            ((LinearLayout) mainLayout).removeView(mainLayout.findViewById(R.id.label));
            ((LinearLayout) mainLayout).removeView(mainLayout.findViewById(R.id.tip));
            mainLayout.findViewById(R.id.components_header).setVisibility(View.GONE);
            mandatoryFieldMessage = (TextView) mainLayout.findViewById(R.id.mandatoryFieldMessage);
            componentViewCreated = true;
        }
        return mainLayout;
    }

    public abstract String getAnswer();

    public abstract String getAnswerExternalValue();

    /**
     * Default for components without list answers: a fresh empty list on each call.
     */
    public List<SimpleModel> getAnswerListValue() {
        return new ArrayList<SimpleModel>();
    }

    public ExpressionsController getExpressionsController() {
        return expressionsController;
    }

    public Field getField() {
        return field;
    }

    public long getFieldHistoricalId() {
        return fieldHistoricalId;
    }

    /**
     * Inflates the placeholder lazily with the given activity's inflater if buildBaseView has not
     * already made one.
     */
    public View getHiddenFieldContainer(Activity activity) {
        if (hiddenFieldContainer == null) {
            inflateHiddenFieldLayout(activity.getLayoutInflater());
        }
        return hiddenFieldContainer;
    }

    public String getLastValueSettedByValueExpressions() {
        return lastValueSettedByValueExpressions;
    }

    public int getLayoutId() {
        return layout;
    }

    public Field getSectionField() {
        return field;
    }

    /**
     * Posted to the UI thread because value changes may be notified from other threads; does
     * nothing without an activity or a message view.
     */
    public void hideMandatoryFieldMessage() {
        if (this.activity != null && mandatoryFieldMessage != null) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mandatoryFieldMessage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Acts only on an inflated mainLayout. On the main thread it hides directly; otherwise it
     * posts through runOnUiThread, which needs activity set.
     */
    public void hideView() {

        if (this.isBaseViewCreated()) {
            if (isRunningOnMainThread()) {
                setMainLayoutAsHidden();
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setMainLayoutAsHidden();
                    }
                });
            }
        }
    }

    /**
     * Returns false and shows a message when the phone service reports too little space; activity
     * must be set for both the service and the message.
     */
    public boolean isAvailableSpaceInSDCard() {
        boolean isSDCardAvailable = true;
        PhoneParametersService phoneParametersService = new PhoneParametersService(activity);
        if (!phoneParametersService.isAvailableSpaceInSDCard()) {
            MaterialDesignShowMessageService msgService = MaterialDesignShowMessageService.getInstance();
            msgService.showSimpleMessage(this.activity, null, activity.getResources().getString(R.string.littleSpaceInSdCard), null, false, null);
            isSDCardAvailable = false;
        }
        return isSDCardAvailable;
    }

    protected boolean isBaseViewCreated() {
        return baseViewCreated;
    }

    public boolean isCanBeHiddenIfWithoutContent() {
        return canBeHiddenIfWithoutContent;
    }

    public boolean isComponentUpdated() {
        return componentUpdated;
    }

    public boolean isEditable() {
        return field.isEditable();
    }

    /**
     * Full screen applies to image components and to URL components whose opening mode is "W",
     * compared case-insensitively.
     */
    public boolean isFieldFullScreen() {
        return isMultimediaUrlModeWebview() || isMultimediaImage();
    }

    /**
     * Separate from isFieldFullScreen: this is a mode flag set by callers, not derived from the
     * component type.
     */
    public boolean isFieldFullScreenMode() {
        return fieldFullScreenMode;
    }

    private boolean fieldFullScreenMode;

    public void setFieldFullScreenMode(boolean fieldFullScreenMode) {
        this.fieldFullScreenMode = fieldFullScreenMode;
    }

    public boolean isHiddenByExpressions() {
        return hiddenByExpressions;
    }

    public abstract boolean isMediaType();

    public boolean isMultimediaImage() {
        return (this instanceof TTMultiMediaImageNew);
    }

    public boolean isMultimediaURL() {
        return (this instanceof TTMultiMediaURLNew);
    }

    public boolean isMultimediaUrlModeWebview() {
        return isMultimediaURL() && getField().getWebOpeningMode().equalsIgnoreCase("W");
    }

    public boolean isMustBlockExitFromFieldsScreen() {
        return mustBlockExitFromFieldsScreen;
    }

    /**
     * Compares case-insensitively with "M"; getFieldType must not return null.
     */
    public boolean isNotMultimediaType() {
        return !field.getFieldType().equalsIgnoreCase("M");
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Checked in order: fake fields are always shown, and model-invisible fields never are. Hiding
     * an empty field needs the model option, this component's flag and no valid content. Otherwise
     * the visible flag decides. Example: a visible field with mustHideIfWithoutContent true but
     * canBeHidden false returns visible.
     */
    public boolean mustShow() {
        if (field.isFakeField()) {
            return true;
        } else if (!field.isVisible()) {
            return false;
        } else {
            if (field.mustHideIfWithoutContent() && canBeHiddenIfWithoutContent && !hasValidContent()) {
                return false;
            } else {
                return visible;
            }
        }
    }

    /**
     * Notificar a mudanca de valor.
     */
    public void notifyValueChanged(boolean manualEvent) {
        // The mandatory warning is cleared first because the value just changed; then the
        // controller re-evaluates dependents, told whether the user caused the change.
        hideMandatoryFieldMessage();
        if (expressionsController != null) {
            expressionsController.notifyFieldValueChanged(field.getId(), this.taskExecutionManager, manualEvent);
        }
    }

    public void notifyValueChangedByExpressionValue() {
        if (valueChangedListener != null) {
            valueChangedListener.onValueChangedByExpressionValue();
        }
    }

    public void notifyValueChangedByUser() {
        if (valueChangedListener != null) {
            valueChangedListener.onValueChangedByUser();
        }
    }

    public abstract void onEditingEnded();

    public void onEditingEndedCanceled() {

    }

    public abstract void refreshContent();

    /**
     * Clears the answer and the last expression value and restores visibility from the model. An
     * exception from setAnswer is swallowed, and the two steps after it are then skipped.
     */
    public void resetComponentStatus() {
        try {
            setAnswer("");
            setLastValueSettedByValueExpressions("");
            setVisible(getField().isVisible());
        } catch (Exception e) {

        }
    }

    /**
     * The default ignores the detail value and the list and sets only the plain answer.
     */
    public void setAnswer(String answer, String valueToDetail, List<SimpleModel> simpleValuesList) throws FieldManipulationException {
        setAnswer(answer);
    }

    public abstract void setAnswer(String answer) throws FieldManipulationException;

    /**
     * @param canBeHiddenIfWithoutContent the canBeHiddenIfWithoutContent to set
     */
    public void setCanBeHiddenIfWithoutContent(boolean canBeHiddenIfWithoutContent) {
        this.canBeHiddenIfWithoutContent = canBeHiddenIfWithoutContent;
    }

    public void setComponentUpdated(boolean componentUpdated) {
        this.componentUpdated = componentUpdated;
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    /**
     * Order matters: the subclass applies the value, the listener hears it came from an
     * expression, then the controller is told with manualEvent false.
     */
    public void setExpressionValue(ExpressionValue expressionValue) throws FieldManipulationException {
        setExpressionValueForEachFieldType(expressionValue);
        notifyValueChangedByExpressionValue();
        notifyValueChanged(false);

    }

    public abstract void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException;

    public void setExpressionsController(ExpressionsController expressionsController) {
        this.expressionsController = expressionsController;
    }

    public void setFieldHistoricalId(long fieldHistoricalId) {
        this.fieldHistoricalId = fieldHistoricalId;
    }

    /**
     * Does nothing unless a view is given and change is true; focusable in touch mode is enabled
     * so requestFocus can succeed.
     */
    public void setFocus(final View editableComponent,
                         final boolean change) {
        if (editableComponent != null && change) {
            editableComponent.setFocusable(true);
            editableComponent.setFocusableInTouchMode(true);
            editableComponent.requestFocus();
        }
    }

    public void setHiddenByExpressions(boolean hiddenByExpressions) {
        this.hiddenByExpressions = hiddenByExpressions;
    }

    public void setLastValueSettedByValueExpressions(String lastValueSettedByValueExpressions) {
        this.lastValueSettedByValueExpressions = lastValueSettedByValueExpressions;
    }

    public void setMustBlockExitFromFieldsScreen(boolean mustBlockExitFromFieldsScreen) {
        this.mustBlockExitFromFieldsScreen = mustBlockExitFromFieldsScreen;
    }

    /**
     * Replaces the Field that every other method reads, including ids used for parceling and
     * notifications.
     */
    public void setSectionField(Field field) {
        this.field = field;
    }

    public void setValueChangedByUserOrExpressionValue(ValueChangedByUserOrExpressionValue valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Text is the localized prefix, a space and the field description, built on the UI thread.
     */
    public void showMandatoryFieldMessage() {
        if (this.activity != null && mandatoryFieldMessage != null) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mandatoryFieldMessage.setText(activity.getString(R.string.mandatoryFieldMessage) + " " + field.getDescription());
                    mandatoryFieldMessage.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * With an inflated mainLayout it just becomes visible. Without one, a placeholder from the
     * hidden path has the real view built and added into it on the main thread, posted through a
     * main-looper Handler when called from elsewhere.
     */
    public void showView() {

        if (this.isBaseViewCreated()) {
            if (isRunningOnMainThread()) {
                setMainLayoutAsVisible();
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setMainLayoutAsVisible();
                    }
                });
            }
        } else {
            if (hiddenFieldContainer != null) {
                if (isRunningOnMainThread()) {
                    addViewOnHiddenFieldContainer();
                } else {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addViewOnHiddenFieldContainer();
                        }
                    });
                }
            }
        }
    }

    private void addViewOnHiddenFieldContainer() {
        // Uses the current activity from ViewController; createView forces a build, so the view
        // exists only if mustShow is now true. It is added only when it has no parent, so repeated
        // showView calls do not add it twice.
        View hiddenView =  createView(ViewController.getCurrentActivity(), false);
        if (hiddenView != null) {
            if (hiddenView.getParent() == null) {
                hiddenFieldContainer.addView(hiddenView);
            }
        }
    }

    private void setMainLayoutAsVisible() {
        mainLayout.setVisibility(View.VISIBLE);
    }

    private void setMainLayoutAsHidden() {
        mainLayout.setVisibility(View.GONE);
    }

    public String validateAnswer(String answer) {
        return TextUtils.isEmpty(answer) ? "" : answer;
    }

    /**
     * A field that accepts null keeps its marker INVISIBLE, so the space stays reserved; required
     * fields show it on a light gray background.
     */
    protected void getRequiredFieldIdentification(ImageView mandatory) {

        if (mandatory != null) {
            if (field.isAcceptNull()) {
                mandatory.setVisibility(View.INVISIBLE);
            } else {
                mandatory.setVisibility(View.VISIBLE);
                mandatory.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * The button is shown only when the factory returns something other than DefaultInputMethod;
     * that object then sets the icon and click handling.
     */
    private void manageInputMethod(ImageButton inputMethodButton,
                                   Activity activity, Field field) {
        if (inputMethodButton != null) {
            InputMethodFactory factory = new InputMethodFactory();
            InputMethodInterface inputMethod = factory.get(activity,
                    field);
            if (!(inputMethod instanceof DefaultInputMethod)) {
                inputMethod.setImageResource(inputMethodButton);
                inputMethod.setOnClickListener(inputMethodButton);
                inputMethodButton.setVisibility(View.VISIBLE);

            } else {
                inputMethodButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hidden when the tip is empty; otherwise it takes the theme's primary color, and a
     * DefaultInputMethod supplies its click listener.
     */
    private void manageTip(ImageButton tipButton, Activity activity, Field field) {
        if (tipButton != null) {
            if (TextUtils.isEmpty(field.getTip())) {
                tipButton.setVisibility(View.GONE);
            } else {
                tipButton.setBackgroundColor(customThemeService.getCustomTheme()
                        .getComponentsPrimaryColor());
                tipButton.setVisibility(View.VISIBLE);
                new DefaultInputMethod(activity, field)
                        .setOnClickListener(tipButton);
            }
        }
    }

    protected abstract void doBackupComponentProperties(Parcel parcel);

    protected abstract void writeComponentTypeToParcel(Parcel parcel);

    public abstract boolean hasValidContent();

    /**
     * Default empty message; subclasses that set mustBlockExitFromFieldsScreen can return the text
     * to show.
     */
    public String getBlockExitFromFieldsScreenMessage() {
        return "";
    }

    private TextView mandatoryFieldMessage;
    private View componentsHeader;

    /**
     * Default false, so manageShareContent hides the share button unless a subclass overrides this
     * and onClickShareContent.
     */
    public boolean isShareContent() {
        return false;
    }

    public View.OnClickListener onClickShareContent() {
        return null;
    }

    /**
     * When shown, the button gets the subclass's listener and the theme's primary color;
     * customThemeService must already be set.
     */
    private void manageShareContent(final ImageButton shareContentButton) {
        if (shareContentButton != null) {
            if (isShareContent()) {
                shareContentButton.setOnClickListener(onClickShareContent());
                shareContentButton.setBackgroundColor(customThemeService.getCustomTheme()
                        .getComponentsPrimaryColor());
                shareContentButton.setVisibility(View.VISIBLE);
            } else {
                shareContentButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the main looper's thread with the current one to decide between running directly
     * and posting.
     */
    private boolean isRunningOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Default formatting returns the input unchanged; subclasses may reformat answers.
     */
    public String getFormattedResult(String input) {
        return input;
    }

    public String getFormattedListElementsWithAnswer() {
        return "";
    }

    /**
     * Default false; only subclasses that can be partly filled report otherwise.
     */
    public boolean isComponentPartiallyFilled() {
        return false;
    }

    public void setNextFocusTo(int nextFocus){}

    /**
     * Default 0 for components not tied to a custom entity.
     */
    public long getCustomEntityId(){
        return 0;
    }

    /**
     * Default null means there is no work to resume after an Android permission is granted.
     */
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
        return null;
    }
}
