/*
 * Shows one page of the current section's fields while a task runs: it builds a view for each
 * component from TaskExecutionManager, wires the back and forward actions, and sends activity
 * results (drawn images, barcode, QR or NFC reads) to the component whose order index equals the
 * request code. onCreateBusiness reads the page extras, fills components, mediaComponents and
 * audioComponentsToBeStopped, then sets up back actions, forward actions, the on-screen next
 * button and the last line-break focus hop, in that order, because each step uses fields set by
 * the one before. The on-screen button and the options menu pick from the same action fields using
 * hasNextPage and whether the section is a consultation section. Focus on the first editable field
 * is held in viewWithFocus until the window gains focus.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackToPreviousPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsNextPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsSave;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.UMovReader;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.listener.LineBreakFocusChangeListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityFieldsNew extends TTActionBarActivity {

    /**
     * Set the key for the current page.
     */
    public static final String ID_EXTRA_CURRENT_PAGE = "com.cyvavik.umovandroid.view.CurrentPage";

    /**
     * Set the key to check if has previous page.
     */
    public static final String ID_EXTRA_HAS_PREVIOUS_PAGE = "com.cyvavik.umovandroid.view.HasPreviousPage";

    /**
     * Set the key to check if has next page.
     */
    public static final String ID_EXTRA_HAS_NEXT_PAGE = "com.cyvavik.umovandroid.view.HasNextPage";
    /**
     * Index of the clear history item in the options menu.
     */
    private static final int MENU_CLEAR_HISTORY = 0;
    /**
     * Index of the next page item in the options menu.
     */
    private static final int MENU_NEXT_PAGE = 1;
    /**
     * Brings a copy of the image drawn on the image collect
     */
    private static byte[] tempImageDrawnOnImageField;
    private int currentPage;

    /**
     * Get all components of current section.
     */
    private List<TTComponent> components;
    private ImageService imageService;
    private boolean hasPreviousPage;
    private boolean hasNextPage;
    private ActionCancelItem actionCancelItem;
    private ActionActivityFieldsBackToPreviousPage actionActivityFieldsBack;
    private ActionActivityFieldsNextPage actionActivityFieldsNext;
    private ActionActivityFieldsSave actionActivityFieldsOk;
    /**
     * Keep the last Break Line component of components of section.
     */
    private TTComponent lastLineBreakComponent;
    /**
     * Keep all components of type media like images, audio.
     */
    private List<TTComponent> mediaComponents;
    private LinearLayout nextPageButton;
    private ImageView nextPageIcon;
    private TextView nextPageDescription;
    /**
     * For manage audio behavior.
     */
    private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    private List<TTComponent> audioComponentsToBeStopped;
    private View viewWithFocus;

    /**
     * Whether the task menu shows is decided at construction: the feature toggle must allow it and
     * the current section must not finish the activity, so TaskExecutionManager must already hold
     * a current section when this activity is created.
     */
    public ActivityFieldsNew() {
        super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
        super.setMustExecuteOnActivityResult(false);
    }

    /**
     * Needs nextPageIcon, so it must run after manageNextPageComponent; it makes focus move from
     * the last visible line-break component to the next-page icon.
     */
    private void configureLastComponent() {
        if (lastLineBreakComponent != null) {
            lastLineBreakComponent.setNextFocusTo(nextPageIcon.getId());

            nextPageIcon.setOnFocusChangeListener(new LineBreakFocusChangeListener());
        }
    }

    /**
     * Send information to components after scan barcode or qrcode like answer of component
     * and execute flow like expressions.
     */
    private void contentCaptureFlow(TTComponent component, Intent data) {
        // A UMovReader takes the value directly and skips the validation expressions. Any other
        // component gets the new answer before the expressions run, so they see it. If the flow is
        // 3, the previous answer is put back. If the flow is 2 the new answer stays. In both cases
        // the flow's message is shown, as a toast or as a dialog.
        String response;
        try {
            response = getValueFromIntent(component, data);

            if (component instanceof UMovReader) {
                ((UMovReader) component).putValueFromExternalSource(response);
            } else {
                String answerBackup = component.getAnswer();

                component.setAnswer(response);

                ExpressionsFlow flow = ExpressionsController.getInstance(this).executeAfterReadBarCodeValidationExpressions(component.getSectionField().getId(), TaskExecutionManager.getInstance());
                if (flow.getFlow() == 3) {
                    component.setAnswer(answerBackup);
                }

                if ((flow.getFlow() == 3) || (flow.getFlow() == 2)) {
                    if (flow.isShowMessageAsToast()) {
                        showAsToastMessage(flow.getMessage());
                    } else {
                        MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "", flow.getMessage(), null, false, null);
                    }
                }
            }
        } catch (FieldManipulationException e) {
            // A FieldManipulationException, such as a non-numeric NFC value for an "N" field, is
            // thrown before any answer is set, so the component keeps its old answer and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the value collected by NFC or, for other input methods, the scan result of the intent.
     */
    private String getValueFromIntent(TTComponent component, Intent data) throws FieldManipulationException {
        // For input method 4 the value comes from the application's stored NFC value, not from the
        // intent. It is validated first, so when validation throws, the stored value is not
        // cleared. After a good read it is set to null, so each collected value is used only once.
        String response;

        if (component.getSectionField().getInputMethod() == 4) {
            validateCollectedValueForNumericType(component, getUMovApplication().getNFCCollectedValue());

            response = getUMovApplication().getNFCCollectedValue();

            getUMovApplication().setNFCCollectedValue(null);
        } else {
            response = getBarcodeOrQRCodeResponse(component, data);
        }
        return response;
    }

    /**
     * If input is only QRCode and the feature toggle is true to read a QR Code
     *  Get barcode or qrcode responses from data intent.
     */
    private String getBarcodeOrQRCodeResponse(TTComponent component, Intent data) {
        // The QR-only case with the toggle on reads the "la.droid.qr.result" extra. Every other
        // case reads "SCAN_RESULT". Both strip unprintable characters but keep enter, tab and
        // return.
        String response;

        if (component.getSectionField().inputMethodWithOnlyQRCode() && featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
            response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getExtras().getString("la.droid.qr.result"));
        } else {
            response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getStringExtra("SCAN_RESULT"));
        }
        return response;
    }

    /**
     * Uses the same SectionService rule as getCheckIconName, so the on-screen icon and the menu
     * icon always agree: double check when the section finalizes the activity after an item is
     * filled, single check otherwise.
     */
    private int getCheckIconId() {
        if (new SectionService(this).mustFinalizeActivityAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())) {
            return R.drawable.icon_double_check_mask;
        } else {
            return R.drawable.icon_check_mask;
        }
    }

    private String getCheckIconName() {
        if (new SectionService(this).mustFinalizeActivityAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())) {
            return "icon_double_check";
        } else {
            return "icon_check";
        }
    }

    /**
     * lastLineBreakComponent changes only when the component qualifies, so after the creation loop
     * it holds the last visible qualifying component in list order, or null if none qualified.
     */
    private TTComponent getLastBreakLineComponent(TTComponent component) {
        if (isValidBreakLine(component)) {
            lastLineBreakComponent = component;
        }
        return lastLineBreakComponent;
    }

    private boolean isConsultationSection() {
        return TaskExecutionManager.getInstance().getCurrentSection().isConsultationSection();
    }

    /**
     * These type codes are the only ones that can receive the initial focus; any other type is
     * skipped even when editable.
     */
    private boolean isEditableFieldType(String fieldType) {
        return ((fieldType.equals("B")) || (fieldType.equals("D")) || (fieldType.equals("L")) || (fieldType.equals("A")) || (fieldType.equals("N")) || (fieldType.equals("T")));
    }

    /**
     * A line break counts only on an editable field whose type is not "E", "RA" or "RN".
     */
    private boolean isValidBreakLine(TTComponent component) {
        return !component.getSectionField().getFieldType().equals("E") && (!component.getSectionField().getFieldType().equals("RA")) && (!component.getSectionField().getFieldType().equals("RN")) && component.getSectionField().isEditable() && component.getSectionField().isLineBreak();
    }

    /**
     * Back goes to the previous page when there is one, else cancels the item.
     */
    private void manageBackButtons() {
        // Consultation sections delete data without asking; other sections use the ask-first mode.
        // Both back actions get mediaComponents, so that list must be filled before this runs. On
        // page 1 hasPreviousPage is false and back cancels the item.
        if (isConsultationSection()) {
            actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
        } else {
            actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_ASK_AND_DELETE_IF_NEEDED, TaskExecutionManager.getInstance().getCurrentSection());
        }

        actionCancelItem.setMediaComponents(mediaComponents);

        actionActivityFieldsBack = new ActionActivityFieldsBackToPreviousPage(this, currentPage);
        actionActivityFieldsBack.setMediaComponents(mediaComponents);

        if (hasPreviousPage) {
            setBackAction(actionActivityFieldsBack);
        } else {
            setBackAction(actionCancelItem);
        }
    }

    /**
     * The next-page action is always built. A consultation section builds a new actionCancelItem
     * with the same arguments, replacing the field, while the back action keeps the earlier
     * instance. Otherwise the save action is built, so actionActivityFieldsOk is set only outside
     * consultation sections.
     */
    private void manageForwardButtons() {
        actionActivityFieldsNext = new ActionActivityFieldsNextPage(this, currentPage, true);

        if (isConsultationSection()) {
            actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
            actionCancelItem.setMediaComponents(mediaComponents);
        } else {
            actionActivityFieldsOk = new ActionActivityFieldsSave(this, currentPage);
        }
    }

    private void manageHeader() {
        new HeaderService(this, (TextView) findViewById(R.id.activity_fields_header_description), (ImageView) findViewById(R.id.activity_fields_header_icon)).loadHeaderData(4);
    }

    /**
     * Sets up the button that goes to the next page or saves the current one.
     */
    private void manageNextPageComponent() {
        // On a last page the label and action depend on the section: consultation shows
        // "general.ok" and cancels the item, other sections show "activity.fields.save" and save.
        // The same listener is set on the container, the icon and the label, so a tap on any of
        // them runs the action.
        nextPageButton = (LinearLayout) findViewById(R.id.component_button_ok_container);
        nextPageIcon = (ImageView) findViewById(R.id.component_button_ok_icon);
        nextPageDescription = (TextView) findViewById(R.id.component_button_ok_description);

        // Tint the button icon with the theme's primary color.
        nextPageIcon.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);

        LinkedAction action;
        if (hasNextPage) {
            nextPageIcon.setImageResource(R.drawable.icon_next_mask);
            nextPageDescription.setText(LanguageService.getValue(ActivityFieldsNew.this, "activity.fields.next"));

            action = actionActivityFieldsNext;
        } else {
            nextPageIcon.setImageResource(getCheckIconId());
            if (isConsultationSection()) {
                nextPageDescription.setText(LanguageService.getValue(ActivityFieldsNew.this, "general.ok"));
                action = actionCancelItem;
            } else {
                nextPageDescription.setText(LanguageService.getValue(ActivityFieldsNew.this, "activity.fields.save"));
                action = actionActivityFieldsOk;
            }
        }

        nextPageButton.setOnClickListener(action);
        nextPageIcon.setOnClickListener(action);
        nextPageDescription.setOnClickListener(action);
    }

    /**
     * Despite its name this requests nothing; it only reports whether the component is eligible
     * for initial focus: editable and of an editable field type.
     */
    private boolean requestFocus(TTComponent component) {
        return component.getSectionField().isEditable() && isEditableFieldType(component.getSectionField().getFieldType());
    }

    /**
     * Kept in a static field, so the value is shared by every instance until it is set again;
     * onActivityResult passes it to the image service for "I" fields.
     */
    public static void setTempImageDrawnOnImageField(byte[] tempImageDrawnOnImageField) {
        ActivityFieldsNew.tempImageDrawnOnImageField = tempImageDrawnOnImageField;
    }

    private void showAsToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only "N" fields are checked, by parsing with Double.valueOf. For example "12.5" passes,
     * while "abc" or null logs an error and throws FieldManipulationException(0). Other field
     * types pass without any check.
     */
    private void validateCollectedValueForNumericType(TTComponent component, String nfcCollectedValue) throws FieldManipulationException {
        if (component.getSectionField().getFieldType().equals("N")) {
            try {
                Double.valueOf(nfcCollectedValue);
            } catch (NumberFormatException | NullPointerException e) {
                Log.e("uMov", "Value is not a number");
                throw new FieldManipulationException(0);
            }
        }
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        // The drawer lists the tasks shown for the current activity type.
        ActivityType activityType = TaskExecutionManager.getInstance().getCurrentActivityType();

        TaskListAdapterNew adapter = new TaskListAdapterNew(getActivity(), null, new TaskService(getActivity()).getTasksToShowOnActivityTasks(activityType), true, true, activityType, true, false);

        return adapter;
    }

    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int requestCode) {
        // Permission request codes are component order indexes. The first component whose index
        // matches supplies the runnable; null is returned when none matches.
        for (TTComponent component : components) {
            if (component.getSectionField().getOrderIndex() == requestCode) {
                return component.getComponentRunnableToExecuteAfterAllowAndroidPermission();
            }
        }

        return null;
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the chosen task's action runs.
                closeDrawer();

                TaskListAdapterNew adapter = (TaskListAdapterNew) parent.getAdapter();
                new ActionSelectTaskFromNavigationDrawer(getActivity(), adapter.getItem(position), false).execute();
            }
        };
    }

    /**
     * Locks portrait without checking anything; the audio check is done by the caller in
     * onCreateBusiness.
     */
    public void lockPortraitOrientationIfThereAreAudioComponents() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so cancelled captures leave answers untouched. The request
        // code is matched against order indexes. "I" fields go to the image service together with
        // the static drawn image. Every other type goes through contentCaptureFlow. The break
        // stops after the first match.
        if (resultCode == Activity.RESULT_OK) {
            for (TTComponent component : components) {
                if (component.getSectionField().getOrderIndex() == requestCode) {
                    if (component.getSectionField().getFieldType().equals("I")) {
                        imageService.setImageAsFieldAnswer(this, (TTImage) component, data, tempImageDrawnOnImageField, getContentResolver());
                    } else {
                        contentCaptureFlow(component, data);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fields_new);

        // The extras are unboxed from Serializable, so a missing extra throws NullPointerException
        // here; whoever starts this page must supply all three.
        hasPreviousPage = (Boolean) getIntent().getSerializableExtra(ID_EXTRA_HAS_PREVIOUS_PAGE);
        hasNextPage = (Boolean) getIntent().getSerializableExtra(ID_EXTRA_HAS_NEXT_PAGE);
        currentPage = (Integer) getIntent().getSerializableExtra(ID_EXTRA_CURRENT_PAGE);

        imageService = new ImageService(this);

        manageHeader();

        LinearLayout componentsContainer = (LinearLayout) findViewById(R.id.activity_fields_components);

        components = TaskExecutionManager.getInstance().getCurrentComponents();

        Section section = TaskExecutionManager.getInstance().getCurrentSection();

        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(this);

        audioComponentsToBeStopped = new ArrayList<>();
        mediaComponents = new ArrayList<>();

        boolean hasAudioType = false;

        boolean focusAlreadyDefined = false;
        // Every component gets a view, including hidden ones, so the container keeps the same
        // order as components. With focus-on-first-editable on, only the first visible component
        // that passes requestFocus is created with focus. After that, focusAlreadyDefined stays
        // true and all later components get false.
        for (TTComponent component : components) {

            View componentView;

            if (component.mustShow()) {
                lastLineBreakComponent = getLastBreakLineComponent(component);

                if (!section.isFocusOnFirstEditableField()) {
                    componentView = component.createView(this, false);
                } else {
                    boolean shouldTryToSetFocus;
                    if (focusAlreadyDefined) {
                        shouldTryToSetFocus = false;
                    } else {
                        shouldTryToSetFocus = requestFocus(component);

                        focusAlreadyDefined = shouldTryToSetFocus;
                    }

                    componentView = component.createView(this, shouldTryToSetFocus);

                    if (shouldTryToSetFocus) {
                        viewWithFocus = componentView;
                    }
                }
            } else {
                // Hidden components are still added, but as GONE, so they take no space.
                componentView = component.createView(this, false);
                componentView.setVisibility(View.GONE);
            }

            // Inserting at one before the end keeps the container's last existing child below all
            // component views.
            componentsContainer.addView(componentView, componentsContainer.getChildCount() - 1);

            // Media components are handed to the cancel and back actions. "AR" components are also
            // stopped in onStop and cause the portrait lock.
            if (component.isMediaType()) {
                mediaComponents.add(component);

                if (component.getSectionField().getFieldType().equals("AR")) {
                    audioComponentsToBeStopped.add(component);

                    hasAudioType = true;
                }
            }
        }

        if (hasAudioType) {
            lockPortraitOrientationIfThereAreAudioComponents();
        }

        // Marks the current section as having shown a fields page before the actions are built.
        TaskExecutionManager.getInstance().getCurrentSection().setShowSomeFieldsPage(true);

        // Order matters: manageNextPageComponent uses the actions built by the two calls before
        // it, and configureLastComponent uses nextPageIcon.
        manageBackButtons();
        manageForwardButtons();
        manageNextPageComponent();
        configureLastComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_fields_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles its own item first and ends processing when it consumes it.
        if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item))
            return true;

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_fields_clear_history:
                actionCancelItem.execute();
                break;

            // Mirrors the on-screen button. On the last page of a consultation section the value
            // is marked as changed by the user before the cancel action runs. The method returns
            // true for every item.
            case R.id.menu_activity_fields_new_next_page:
                if (hasNextPage) {
                    actionActivityFieldsNext.execute();
                } else {
                    if (isConsultationSection()) {
                        FieldsPagesManager.getInstance().getValueChanged().setValueChangedByUser(true);
                        actionCancelItem.execute();
                    } else {
                        actionActivityFieldsOk.execute();
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String titleNextPage;

        String checkIconName = null;
        String iconName = null;

        // Menu items are read by position (MENU_CLEAR_HISTORY 0, MENU_NEXT_PAGE 1), so the menu
        // resource must keep that order. The clear-history item shows only from page 2 on: on page
        // 1 iconName stays null and the item is hidden, and on page 2 it gets "icon_remove".
        if (currentPage > 1) {
            iconName = "icon_remove";
        }

        if (hasNextPage) {
            titleNextPage = LanguageService.getValue(ActivityFieldsNew.this, "activity.fields.next");
            checkIconName = "icon_next";
        } else {
            checkIconName = getCheckIconName();
            if (isConsultationSection()) {
                titleNextPage = LanguageService.getValue(ActivityFieldsNew.this, "general.ok");
            } else {
                titleNextPage = LanguageService.getValue(ActivityFieldsNew.this, "activity.fields.save");
            }
        }

        // The title is tinted with the theme's primary colour, and the icon is resolved from the
        // theme's button icon group.
        menu.getItem(MENU_NEXT_PAGE).setTitle(customThemeService.getTextWithThemePrimaryColor(titleNextPage));
        menu.getItem(MENU_NEXT_PAGE).setIcon(new ServiceProvider(ActivityFieldsNew.this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup(checkIconName));

        menu.getItem(MENU_CLEAR_HISTORY).setIcon(new ServiceProvider(ActivityFieldsNew.this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup(iconName));

        menu.getItem(MENU_CLEAR_HISTORY).setVisible(currentPage > 1);

        return true;
    }

    @Override
    protected void onStop() {
        // Audio players of "AR" components are stopped before the activity stops.
        audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can only be requested after the view is shown; clearing viewWithFocus means later
        // focus regains, for example after a dialog, do not move focus back.
        if(hasFocus) {
            // It is necessary to focus a component after the view has already been created and shown to the user
            if(viewWithFocus != null) {
                viewWithFocus.requestFocus();

                viewWithFocus = null;
            }
        }
    }
}
