/*
 * Shows a read-only details screen for the task held by TaskExecutionManager, in two sections:
 * task data and location data. onCreateBusiness reads the current task and two serialized
 * custom-field lists from the intent. It derives the multi-valued subset, sets up the edit button,
 * then fills both containers. Each container gets the service-provided fields that have a value,
 * followed by its custom fields, each rendered as a TTTextBoxNew view. The options menu and an
 * optional floating button start actions on the task or its location, with visibility driven by
 * the material-design toggle and system parameters. The navigation drawer lists the tasks of the
 * current activity type.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionEditLocation;
import com.cyvavik.umovandroid.action.ActionExecuteTask;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQuery;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionViewCustomField;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskFieldService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityTaskNew extends TTActionBarActivity {
    /**
     * Intent extra holding the task's custom fields as a serialized List<CustomFieldImpl>.
     * getAllMultiValuedCustomFields calls addAll on it, so a caller must supply this list and the
     * location list.
     */
    public static final String ID_EXTRA_TASK_CUSTOM_FIELDS_AND_VALUES = "com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromTask";
    public static final String ID_EXTRA_LOCATION_CUSTOM_FIELDS_AND_VALUES = "com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromLocation";
    /**
     * Boolean extra that defaults to true when absent. It is only consulted for the execute menu
     * item in the non-material-design branch of onPrepareOptionsMenu.
     */
    public static final String ID_EXTRA_CAN_EXECUTE_TASK = "com.cyvavik.umovandroid.view.ActivityTaskNew.canExecuteTask";

    /**
     * Task taken from TaskExecutionManager once, in onCreateBusiness, and used by the field
     * builders, the edit actions and the analytical query action.
     */
    private Task currentTask;
    private List<CustomFieldImpl> customFieldsTaskAllowedToView;
    private List<CustomFieldImpl> customFieldsLocationAllowedToView;
    /**
     * Custom fields of type "L" from both lists. The show-custom-fields menu item is visible only
     * when this list is non-empty.
     */
    private List<CustomFieldImpl> multiValuedCustomFields;


    public ActivityTaskNew(){
        // The base constructor receives the feature toggle value read when this instance is
        // constructed.
        super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
    }

    /**
     * Sets the uppercased header, empties the container, then adds each location field that has a
     * description. Location custom fields are appended after them, so they appear last.
     */
    private void addLocationFields(){
        LinearLayout container;
        container = (LinearLayout) findViewById(R.id.activity_task_new_location_container);
        TextView containerDescription;
        containerDescription = (TextView) findViewById(R.id.activity_task_new_location_container_description);
        containerDescription.setText(LanguageService.getValue(this, "screen.task.header.location").toUpperCase());
        clearContainer(container);

        List<LocationField> locationFields = new LocationFieldService(this).retrieveLocationFieldsToShow(currentTask.getLocation()).getQueryResult();
        for(LocationField locationField: locationFields){
            //So mostra no container se o campo estiver preenchido
            if(!TextUtils.isEmpty(locationField.getValueDescription())){
                // Shows the value description rather than a raw value. It passes the real field id
                // so getViewToShowValue can turn an email field (id 15) into links.
                View viewToShowValue = getViewToShowValue(locationField.getLabel(), locationField.getValueDescription(), locationField.getFieldId());
                // For the street field, the tip button in the generated view's header is reused as
                // a map button. Its default background is removed so that only the map icon shows.
                if(isStreetField(locationField)){
                    View media = viewToShowValue.findViewById(R.id.components_header);
                    ImageButton buttonShowMap = (ImageButton) media.findViewById(R.id.tip);
                    buttonShowMap.setVisibility(View.VISIBLE);
                    buttonShowMap.setBackgroundDrawable(null);
                    buttonShowMap.setImageResource(R.drawable.location_map_gray);
                    buttonShowMap.setOnClickListener(new ActionShowGeocoordinatesOrAddressOnMap(ActivityTaskNew.this, currentTask));
                }
                addViewToContainer(container, viewToShowValue);
            }
        }
        showCustomFields(customFieldsLocationAllowedToView, container);
    }

    private void addTaskFields(){
        LinearLayout container;
        container = (LinearLayout) findViewById(R.id.activity_task_new_task_container);
        TextView containerDescription;
        containerDescription = (TextView) findViewById(R.id.activity_task_new_task_container_description);
        containerDescription.setText(LanguageService.getValue(this, "screen.task.header.task").toUpperCase());
        // Clearing first means the section is rebuilt from scratch. If no field has a value, the
        // container stays hidden.
        clearContainer(container);

        List<TaskField> taskFields = new TaskFieldService(this).retrieveTaskFieldsToShow(currentTask).getQueryResult();
        for(TaskField taskField: taskFields){
            //So mostra no container se o campo estiver preenchido
            if(!TextUtils.isEmpty(taskField.getValue())){
                // Field id 0 matches neither the email id (15) nor the street id (5), so task
                // fields always render as plain text boxes.
                addViewToContainer(container, getViewToShowValue(taskField.getLabel(), taskField.getValue(), 0));
            }
        }
        showCustomFields(customFieldsTaskAllowedToView, container);
    }

    /**
     * clearContainer leaves the container GONE, so it becomes visible only when the first view is
     * added. A section with nothing to show stays hidden.
     */
    private void addViewToContainer(LinearLayout container, View view){
        container.addView(view);
        if(container.getVisibility() == View.GONE)
            container.setVisibility(View.VISIBLE);
    }

    private boolean isStreetField(LocationField locationField){
        // Field id 5 is the street field; only this one gets the map button.
        return locationField.getFieldId() == 5;
    }

    /**
     * Keeps the first two children that come with the layout and removes the rest from the end, so
     * no index shifts while removing. With five children, indexes 4, 3 and 2 are removed. A null
     * container is ignored.
     */
    private void clearContainer(LinearLayout container){
        if(container != null){
            container.setVisibility(View.GONE);
            while(container.getChildCount() > 2 ){
                container.removeViewAt(container.getChildCount() - 1);
            }
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_new);
        setBackAction(LanguageService.getValue(this, "general.data"), new ActionBack(this));
        // The manager must already hold a task when this activity opens, because currentTask is
        // dereferenced by the setup calls below without a null check.
        currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        customFieldsTaskAllowedToView = (List<CustomFieldImpl>) getIntent().getSerializableExtra(ID_EXTRA_TASK_CUSTOM_FIELDS_AND_VALUES);
        customFieldsLocationAllowedToView = (List<CustomFieldImpl>) getIntent().getSerializableExtra(ID_EXTRA_LOCATION_CUSTOM_FIELDS_AND_VALUES);
        // Must run after both extras are read, since it merges the two lists.
        multiValuedCustomFields = getAllMultiValuedCustomFields();
        // configureFABEditData reads currentTask.getLocation(), so it has to follow the assignment
        // of currentTask.
        configureFABEditData();
        addTaskFields();
        addLocationFields();
    }

    private List<CustomFieldImpl> getAllMultiValuedCustomFields(){
        List<CustomFieldImpl> multiValuedFields = new ArrayList<CustomFieldImpl>();
        List<CustomFieldImpl> allCustomFields = new ArrayList<CustomFieldImpl>();
        allCustomFields.addAll(customFieldsTaskAllowedToView);
        allCustomFields.addAll(customFieldsLocationAllowedToView);
        for(CustomFieldImpl customFieldImpl : allCustomFields){
            // Type code "L" marks a multi-valued field; these are the fields shown by
            // ActionViewCustomField.
            if(customFieldImpl.getType().equals("L")){
                multiValuedFields.add(customFieldImpl);
            }
        }
        return multiValuedFields;
    }

    /**
     * Chooses a rendering by type code. "D" and "T" values are parsed from the database string and
     * shown in the localized date or time format. "L" values are joined into one box. Any other
     * type is shown only if mustShowOnViewContainer accepts it and its value is non-empty.
     */
    private void showCustomFields(List<CustomFieldImpl> customFieldsList, LinearLayout container){
        DateFormatter dateFormatter = new DateFormatter();
        for(CustomFieldImpl customFieldImpl : customFieldsList){

            if(customFieldImpl.getType().equals("D")){
                // A value that fails to parse gives null, and the field is then skipped rather
                // than shown as empty.
                Date dateToShow = dateFormatter.convertStringDBFormatToDate(getCustomFieldValue(customFieldImpl));
                //Não pode exibir NULL como valor
                if(dateToShow != null){
                    View viewDate = getViewToShowValue(customFieldImpl.getType(),
                                                        customFieldImpl.getDescription().toUpperCase(),
                                                        dateFormatter.convertDateToStringLocalizedFormat(dateToShow),
                            0, customFieldImpl.isEditable());
                    addViewToContainer(container, viewDate);
                }
            }
            else if(customFieldImpl.getType().equals("T")){
                Date timeToShow = dateFormatter.convertStringDBFormatToDate(getCustomFieldValue(customFieldImpl));
                //Não pode exibir NULL como valor
                if(timeToShow != null){
                    View viewTime = getViewToShowValue(customFieldImpl.getType(),
                                                        customFieldImpl.getDescription().toUpperCase(),
                                                        dateFormatter.convertTimeToStringLocalizedFormat(timeToShow),
                             0, customFieldImpl.isEditable());
                    addViewToContainer(container, viewTime);
                }
            }
            else if(customFieldImpl.getType().equals("L")){
                //Adiciona todos os valores em uma mesma caixa.
                StringBuilder builder = new StringBuilder();
                // Each value is followed by a newline: values "a" and "b" produce "a\nb\n". The
                // result is displayed as an "A" text box.
                for(Object object : customFieldImpl.getValues()){
                    builder.append(object.toString());
                    builder.append('\n');
                }
                //Not show if have null or empty value
                if(!TextUtils.isEmpty(builder.toString())) {
                    View viewTime = getViewToShowValue("A", customFieldImpl.getDescription().toUpperCase(), builder.toString(), 0, customFieldImpl.isEditable());
                    addViewToContainer(container, viewTime);
                }
            }
            else if(mustShowOnViewContainer(customFieldImpl) && !TextUtils.isEmpty(getCustomFieldValue(customFieldImpl))){
                // Not show if have null or empty value
               addViewToContainer(container, getViewToShowValue(customFieldImpl.getType(), customFieldImpl.getDescription().toUpperCase(), getCustomFieldValue(customFieldImpl), 0, customFieldImpl.isEditable()));
            }

        }
    }

    /**
     * If the values list is non-empty, its first element is cast to String; otherwise the single
     * value is used. For a one-item choice list ["x"], the result is "x".
     */
    private String getCustomFieldValue(CustomFieldImpl customFieldImpl) {
        //If the custom field has a list of values (e.g. a single-value choice list), take the first one
        return customFieldImpl.getValues().isEmpty() ? customFieldImpl.getValue() : (String) customFieldImpl.getValues().get(0);
    }

    private boolean mustShowOnViewContainer(CustomFieldImpl customFieldImpl){
        return customFieldImpl.getType().equals("A") ||
                customFieldImpl.getType().equals("N") ||
                customFieldImpl.getType().equals("T") ||
                customFieldImpl.getType().equals("L");
    }

    /**
     * Sizes the text box by the value length, so value must not be null. The answer is set before
     * createView so the view shows it. For the email field id, the bottom line is removed, the
     * edit text is enabled and its email addresses are turned into links.
     */
    private View getViewToShowValue(String type, String label, String value, int fieldId, boolean isCustomFieldEditable){
        TTTextBoxNew ttTextBoxNew = new TTTextBoxNew(label, false, value.length(), type, this, null);

        ttTextBoxNew.setAnswerWithoutSectionField(value);

        View view = ttTextBoxNew.createView(this, false);
        if(isFieldEmail(fieldId)){
            View containerWithBottomLine = view.findViewById(R.id.uMovComponentsContainerWithBottomLine);
            containerWithBottomLine.setBackgroundDrawable(null);
            EditText ttBoxEditText = (EditText) view.findViewById(R.id.ttTextBoxEditTextNew);
            ttBoxEditText.setEnabled(true);
            Linkify.addLinks((EditText) view.findViewById(R.id.ttTextBoxEditTextNew), Linkify.EMAIL_ADDRESSES);
        }
        return view;
    }
    /**
     * Shortcut for standard task and location fields: type "A", editable flag true.
     */
    private View getViewToShowValue(String label, String value, int fieldId) {
        return getViewToShowValue("A", label, value, fieldId, true);
    }

    private boolean isFieldEmail(int fieldId){
        // Field id 15 is treated as the email field.
        return 15 == fieldId;
    }

    /**
     * The edit-location button appears only when the material design toggle is on, system
     * parameters allow location editing and the location does not deny editing. In every other
     * case the container is hidden. Without material design, editing is offered through the menu
     * instead.
     */
    private void configureFABEditData(){
        LinearLayout fabs = (LinearLayout) findViewById(R.id.fabs);
        //Se não for material Design, não usamos um FAB. Dessa forma, exibimos o botão de edição somente através do menu.
        if(featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()){
            if(systemParametersService.getSystemParameters().canEditLocation() &&
                    !currentTask.getLocation().isDenyEdition()){
                fabs.setVisibility(View.VISIBLE);
                configureFloatingActionButtonOnView(R.id.editLocation, "icon_edit");
                // The click listener is attached to the button that
                // configureFloatingActionButtonOnView has just set up with the edit icon.
                getFloatingActionButton().setOnClickListener(getOnClickEditLocationButton());
            }
            else{
                fabs.setVisibility(View.GONE);
            }
        }
        else{
            fabs.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener getOnClickEditLocationButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the offline edit action for the current task's location when the button
                // is clicked.
                ActionEditLocation.createActionForEditLocationOffline(getActivity(), currentTask.getLocation()).executeSafety();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_task_new, menu);
        return true;
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            // Starts task execution in the forward flow.
            case R.id.menu_activity_task_new_execute: new ActionExecuteTask(this, ActionExecuteTask.FORWARD_FLOW, true).executeSafety(); break;
            case R.id.menu_activity_task_new_edit_ocation: ActionEditLocation.createActionForEditLocationOffline(this, currentTask.getLocation()).executeSafety(); break;
            case R.id.menu_activity_task_new_analitical_query: new ActionShowAnaliticalQuery(ActivityTaskNew.this, currentTask.getLocation()).executeSafety(); break;
            // Passes the precomputed multi-valued fields, matching the condition that made this
            // item visible.
            case R.id.menu_activity_task_new_show_custom_fields: new ActionViewCustomField(ActivityTaskNew.this, multiValuedCustomFields).executeSafety(); break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ServiceProvider serviceProvider = new ServiceProvider(this);
        AgentService agentService = serviceProvider.getService(AgentService.class);
        CustomThemeService providedCustomThemeService = serviceProvider.getService(CustomThemeService.class);
        menu.findItem(R.id.menu_activity_task_new_analitical_query).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.analiticalQuery")));
        menu.findItem(R.id.menu_activity_task_new_analitical_query).setVisible(systemParametersService.getSystemParameters().isShowQueriesButton());
        menu.findItem(R.id.menu_activity_task_new_show_custom_fields).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.viewCustomField")));
        menu.findItem(R.id.menu_activity_task_new_show_custom_fields).setVisible(!multiValuedCustomFields.isEmpty());


        if( !featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()){
            menu.findItem(R.id.menu_activity_task_new_execute).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.execute")));
            menu.findItem(R.id.menu_activity_task_new_execute).setIcon(providedCustomThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
            // Reads the intent extra on every menu preparation; when the extra is absent, the
            // execute item is shown.
            menu.findItem(R.id.menu_activity_task_new_execute).setVisible(getIntent().getBooleanExtra(ID_EXTRA_CAN_EXECUTE_TASK, true));

            menu.findItem(R.id.menu_activity_task_new_edit_ocation).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.edit.local")));
            // Uses the same rule as configureFABEditData, but reads the task from the manager
            // again instead of using currentTask.
            menu.findItem(R.id.menu_activity_task_new_edit_ocation).setVisible(systemParametersService.getSystemParameters().canEditLocation() &&
                                                                               !TaskExecutionManager.getInstance().getCurrentTask().getLocation().isDenyEdition());
        }
        else{
            menu.findItem(R.id.menu_activity_task_new_execute).setVisible(false);
            menu.findItem(R.id.menu_activity_task_new_edit_ocation).setVisible(false);
        }

        return true;
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        // Lists the tasks that TaskService returns for the current activity type, taken from the
        // manager each time the adapter is built.
        return new TaskListAdapterNew(getActivity(), null, new TaskService(getActivity()).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);

    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                // The cast relies on the drawer list using the TaskListAdapterNew from
                // getAdapterForNavigationDrawer. The drawer is closed first, then the task at the
                // clicked position is selected.
                new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) parent.getAdapter()).getItem(position), false).execute();
            }
        };
    }
}
