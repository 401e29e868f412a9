/*
 * Builds a form for creating a new task at a location passed in the intent, then hands the entered
 * values to ActionConfirmAddNewTask. onCreateBusiness loads system parameters and adds the
 * location text. addComponents then adds start and optional end date and time, an observation box,
 * filter boxes and a task type list, each shown according to a task field record looked up by
 * field id. The components are kept in fields so that onConfirmAddNewTasks, reached from the OK
 * menu item or the floating button, can validate them, parse the dates with
 * sectionFieldValuesConverter and write the results into locationDetail before starting the
 * action.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionConfirmAddNewTask;
import com.cyvavik.umovandroid.component.TTDateNew;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTTimeNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskFieldService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityConfirmAddNewTaskNew extends TTActionBarActivity {

    public static final String ID_EXTRA_LOCATION_DETAIL = "com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_LOCATION_DETAIL";
    public static final String ID_EXTRA_TASK_TYPES = "com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_TASK_TYPES";

    private LocationQueryResult locationDetail;
    private List<TaskType> taskTypes;
    private TTDateNew startDate;
    private TTTimeNew startTime;
    private TTDateNew endDate;
    private TTTimeNew endTime;
    private TTTextBoxNew observation;
    private TTUniqueListNew taskTypesUniqueList;
    /**
     * Record with field id 12 that decides whether the observation box is shown and required; null
     * when no such record exists, and observation then stays null too.
     */
    private TaskField taskFieldObservation;
    private List<TaskField> filters;
    private TTTextBoxNew filter1;
    private TTTextBoxNew filter2;
    private TTTextBoxNew filter3;
    private SystemParameters systemParameters;
    /**
     * Copied from the field id 40 record in showTaskTypes; stays false when that record is missing
     * or there are no task types, and is passed on to ActionConfirmAddNewTask.
     */
    private boolean taskTypeIsMandatory;

    /**
     * Created at the end of onCreateBusiness and used only when confirming, to turn the text
     * answers of the date and time components back into Date values.
     */
    private SectionFieldValuesConverter sectionFieldValuesConverter;

    private void addComponents(LinearLayout container) {
        // Taken once so the default start date and start time describe the same instant.
        final Date currentDate = Calendar.getInstance().getTime();

        // Start date and time component
        startDate = new TTDateNew(LanguageService.getValue(this, "general.startDate"), this, true, null);
        startTime = new TTTimeNew("", this, true, null);


        // With this parameter set, both start components begin empty and the user must fill them,
        // since onConfirmAddNewTasks refuses to go on while either is empty.
        if (!systemParameters.isDisableShowInitialDateWhenCreateNewTask())
        {
            // default values, now date and time
            startDate.setAnswerWithoutSectionField(currentDate);
            startTime.setAnswerWithoutSectionField(currentDate);
        }

        container.addView(startDate.createView(this, false));
        container.addView(startTime.createView(this, false));


        // finish date and time
        endDate = new TTDateNew(LanguageService.getValue(this, "general.finishDate"), this, null);
        endTime = new TTTimeNew("", this, null);


        TaskFieldService taskFieldService = new TaskFieldService(this);


        // Sets the default values if any.
        // show end date and end time. Only if it is configured.
        if (systemParameters.isShowEndDateInCreateTask()) {

            // This local endDate shadows the field of the same name, which is why the default is
            // written through this.endDate below.
            TaskField endDate = new TaskField();
            endDate.setFieldId(25);
            // Retrieves the stored record matching the example's field id, 25 here; the result may
            // be null, so the default is applied only when a record exists.
            endDate = taskFieldService.retrieve(endDate).getFirstElementFromQueryResult();

            if (endDate != null) {
                // Defines the default value of end date.
                final Date defaultEndDate = taskFieldService.getDefaultProvidedEndTaskDate(endDate.getDefaultValue());
                this.endDate.setAnswerWithoutSectionField(defaultEndDate);
            }

            // Same lookup for field id 26, whose default value feeds the end time.
            TaskField endTime = new TaskField();
            endTime.setFieldId(26);

            endTime = taskFieldService.retrieve(endTime).getFirstElementFromQueryResult();

            if (endTime != null) {

                final Date defaultEndTime = taskFieldService.getDefaultProvidedEndTaskTime(endTime.getDefaultValue());
                this.endTime.setAnswerWithoutSectionField(defaultEndTime);
            }

            // End date and time component
            container.addView(this.endDate.createView(this, false));
            container.addView(this.endTime.createView(this, false));
        }

        // Observation
        taskFieldObservation = new TaskField();
        taskFieldObservation.setFieldId(12);
        taskFieldObservation = taskFieldService.retrieve(taskFieldObservation).getFirstElementFromQueryResult();

        // The box is built only when the record exists and is marked to show on the view;
        // onConfirmAddNewTasks checks the same two conditions before touching observation.
        if (taskFieldObservation != null)
            if (taskFieldObservation.isShowOnView()) {


                this.observation = new TTTextBoxNew(new Field(true, LanguageService.getValue(this, "task.observation"), true, 500, "A", !taskFieldObservation.isMandatory()), this, null);
                container.addView(this.observation.createView(this, false));
            }

        // Filters
        filters = taskFieldService.retrieveTaskFiltersWhenVisibileToShowOnView();
        showFilters(filters, container);

        // Task types
        this.showTaskTypes(container);
    }

    private void addLocationDetailComponent(LocationQueryResult locationDetail, LinearLayout container) {
        // Details are separated by '#', so "first#second" becomes "first" and "second" on two
        // lines; trim also drops newlines left by a leading or trailing '#'.
        String completeLocation = locationDetail.getLocationDetails();
        // Replace the character '#' with new line.
        completeLocation = completeLocation.replace('#', '\n').trim();

        TTTextBoxNew location = new TTTextBoxNew(LanguageService.getValue(this, "general.where"), false, completeLocation.length(), "A", this, null);

        // sets the location as text box content.
        try {
            // A FieldManipulationException is swallowed, so the box is still added even when its
            // text could not be set.
            location.setAnswer(completeLocation);

        } catch (FieldManipulationException e) {

        }

        container.addView(location.createView(this, false));
    }

    /**
     * Returns null when the end date box is empty, which makes getResultCalendar give no end date;
     * otherwise parses the text with the same converter flags used for the start date.
     */
    private Calendar getEndDate() {
        // End date
        final Calendar endDate = Calendar.getInstance();

        if (!TextUtils.isEmpty(this.endDate.getAnswer())) {

            endDate.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(this.endDate.getAnswer(), true, false));
        } else {

            return null;
        }

        return endDate;

    }

    /**
     * Same as getEndDate for the end time, using the converter flags used for the start time.
     */
    private Calendar getEndTime() {
        // End time
        final Calendar endTime = Calendar.getInstance();

        if (!TextUtils.isEmpty(this.endTime.getAnswer())) {

            endTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(this.endTime.getAnswer(), false, true));
        } else {

            return null;
        }

        return endTime;

    }

    /**
     * Takes the day from date and the clock time, down to milliseconds, from time: a date on the
     * 5th at 00:00 and a time of 14:30 on any day give the 5th at 14:30. If either part is null
     * the result is null, so an end date needs both end boxes filled.
     */
    private Calendar getResultCalendar(Calendar date, Calendar time) {
        // Merge date and time in the calendar.
        if (date == null || time == null)

            return null;

        final Calendar resultCalendar = Calendar.getInstance();

        resultCalendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
        resultCalendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
        resultCalendar.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));

        resultCalendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        resultCalendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        resultCalendar.set(Calendar.SECOND, time.get(Calendar.SECOND));
        resultCalendar.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));

        return resultCalendar;
    }

    /**
     * Shows the floating buttons only under the material design toggle and wires the confirm
     * button with the check icon; onPrepareOptionsMenu hides the OK menu item under the same
     * toggle, so just one of the two confirm controls is offered.
     */
    private void manageFABConfirmAddNewTask() {

        LinearLayout fabsContainer = (LinearLayout) this.findViewById(R.id.fabs);

        if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
            fabsContainer.setVisibility(View.VISIBLE);
        } else {
            fabsContainer.setVisibility(View.GONE);

            return;
        }

        this.configureFloatingActionButtonOnView(R.id.confirmCreateNewTask, "icon_check");
    }

    /**
     * Menu path into the confirm logic; the View argument is not read there, so null is passed.
     */
    private void onConfirmAddNewTasks() {
        onConfirmAddNewTasks(null);
    }

    private void showFilters(List<TaskField> filters, LinearLayout container) {
        /*
        Informa campos a serem requisitados ao usuario
        */
        for (TaskField field : filters) {

            TTTextBoxNew filterField = new TTTextBoxNew(new com.cyvavik.umovandroid.model.Field(true, field.getLabel(), true, 100, "A", !field.isMandatory()), this, null);

            // Only ids 15, 16 and 17 are kept in filter1 to filter3; a filter with any other id is
            // still shown, but onConfirmAddNewTasks skips it and its answer is not sent.
            switch (field.getFieldId()) {
                case 15:
                    filter1 = filterField;
                    break;
                case 16:
                    filter2 = filterField;
                    break;
                case 17:
                    filter3 = filterField;
                    break;
            }
            try {
                // The stored default value is prefilled; a failure is only printed and the box is
                // still added.
                filterField.setAnswer(field.getDefaultValue());
            } catch (FieldManipulationException e) {
                e.printStackTrace();
            }

            container.addView(filterField.createView(this, false));
        }


    }

    private void showTaskTypes(LinearLayout container) {

        CrudService<TaskField> taskFieldService = new TaskFieldService(this);
        TaskField taskField = new TaskField();
        taskField.setFieldId(40);

        // With no field id 40 record, or an empty taskTypes list, taskTypesUniqueList stays null
        // and the confirm step sends no task type.
        taskField = taskFieldService.retrieve(taskField).getFirstElementFromQueryResult();

         if (taskField != null) {
            // Requires the ID_EXTRA_TASK_TYPES extra to hold a list, possibly empty, whenever the
            // field 40 record exists.
            if (!this.taskTypes.isEmpty()) {


                final boolean editable = taskField.isEditable();
                final boolean isEmpty = !taskField.isMandatory();
                this.taskTypeIsMandatory = taskField.isMandatory();


                // One extra slot for the placeholder entry added first.
                final List<SimpleModel> typesSection = new ArrayList<>(this.taskTypes.size() + 1);

                // Placeholder keyed "0"; on confirm it matches a task type only if one has central
                // id 0, so choosing it normally means no task type.
                typesSection.add(new SimpleModel("0", this.getString(R.string.select), ""));

                // For each task type.
                for (TaskType taskType : this.taskTypes)
                    typesSection.add(new SimpleModel(String.valueOf(taskType.getCentralId()), taskType.getDescription(), ""));

                this.taskTypesUniqueList = new TTUniqueListNew(LanguageService.getValue(this, "screen.task.type"), this, typesSection, TaskExecutionManager.getInstance(), editable, isEmpty);
                container.addView(this.taskTypesUniqueList.createView(this, false));

                // Defines the default value.
                final String taskTypeDefaultValue = taskField.getDefaultValue();

                // Applied only for a non-empty default; any exception from setAnswer is ignored
                // and the list is left as it was.
                if (!TextUtils.isEmpty(taskTypeDefaultValue)) {
                    try {
                        this.taskTypesUniqueList.setAnswer(taskTypeDefaultValue);

                    } catch (Exception e) {

                    }
                }

            }
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // The layout must be set before the findViewById call below.
        setContentView(R.layout.activity_confirm_add_new_task_new);

        locationDetail = (LocationQueryResult) getIntent().getSerializableExtra(ID_EXTRA_LOCATION_DETAIL);
        taskTypes = (List<TaskType>) getIntent().getSerializableExtra(ID_EXTRA_TASK_TYPES);

        LinearLayout container = (LinearLayout) this.findViewById(R.id.activity_confirm_add_new_task_new_container);

        setBackAction(LanguageService.getValue(this.getActivity(), "listTasks.action.includeTask"), new ActionBack(this));

        // Must be loaded before addComponents, which reads it to choose the start defaults and
        // whether end fields appear.
        systemParameters = new SystemParametersService(this).getSystemParameters();
        // Added before addComponents so the location comes first in the container.
        addLocationDetailComponent(locationDetail, container);
        addComponents(container);

        manageFABConfirmAddNewTask();

        sectionFieldValuesConverter = new SectionFieldValuesConverter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_activity_confirm_add_new_task_new, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_confirm_add_new_task_new_ok:
                onConfirmAddNewTasks();
                break;

        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
            menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok).setVisible(false);

        } else {

            // setTitle language.
            menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok).setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));

            // set icons.
            menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
        }

        return true;
    }


    @Override
    public boolean mustFinishWhenStartAnotherActivity() {
        return true;
    }

    /**
     * Public with a View parameter so it can serve as a click handler. Checks run in order: start
     * date and time, mandatory filters, then observation; the first failure shows a message and
     * returns without starting the action. Filters and dates are already written into
     * locationDetail when the observation check fails, and a later confirm overwrites them.
     */
    public void onConfirmAddNewTasks(View view){

        // verify start date and time.
        if (TextUtils.isEmpty(startDate.getAnswer()) || TextUtils.isEmpty(startTime.getAnswer())) {
            MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "", getResources().getString(R.string.startDateInCreateTaskShouldInformation), null, false,null).show();
            return;
        }


        List<TaskField> filledFilters = new ArrayList<>();


        // Walks the same list that showFilters used; the answer of each known filter, filled or
        // not, is copied into its TaskField and collected.
        for (TaskField field : filters) {
            switch (field.getFieldId()) {
                case 15:
                    if (field.isMandatory()) {
                        if (TextUtils.isEmpty(filter1.getAnswer())) {


                            MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "",getResources().getString(R.string.mandatoryFieldsNotFilled), null, false, null).show();
                            return;
                        }
                    }
                    field.setValue(filter1.getAnswer());

                    filledFilters.add(field);

                    break;
                case 16:
                    if (field.isMandatory()) {
                        if (TextUtils.isEmpty(filter2.getAnswer())) {

                            MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "",getResources().getString(R.string.mandatoryFieldsNotFilled), null, false, null).show();
                            return;
                        }
                    }
                    field.setValue(filter2.getAnswer());
                    filledFilters.add(field);

                    break;
                case 17:
                    if (field.isMandatory()) {
                        if (TextUtils.isEmpty(filter3.getAnswer())) {

                                                        MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "",getResources().getString(R.string.mandatoryFieldsNotFilled), null, false, null).show();
                            return;
                        }
                    }
                    field.setValue(filter3.getAnswer());
                    filledFilters.add(field);

                    break;
            }


        }

        locationDetail.setFilters(filledFilters);

        // Start date
        final Calendar startDate = Calendar.getInstance();
        // Both start answers are non-empty here thanks to the check at the top.
        startDate.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(this.startDate.getAnswer(), true, false));

        // Start time
        final Calendar startTime = Calendar.getInstance();
        startTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(this.startTime.getAnswer(), false, true));


        final Calendar resultCalendarStart = this.getResultCalendar(startDate, startTime);
        final Calendar endDate = getEndDate();
        final Calendar endTime = getEndTime();
        // endTime is non-null here because getEndTime returns a calendar whenever this answer is
        // non-empty; the time is parsed again with the same flags.
        if (!TextUtils.isEmpty(this.endTime.getAnswer()))
            endTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(this.endTime.getAnswer(), false, true));

        final Calendar resultEndStart = this.getResultCalendar(endDate, endTime);

        locationDetail.setStartDate(resultCalendarStart.getTime());
        // Null unless both the end date and the end time were filled.
        locationDetail.setEndDate(resultEndStart != null ? resultEndStart.getTime() : null);

        // Same condition used when the box was built, so observation is non-null inside.
        if (this.taskFieldObservation != null && this.taskFieldObservation.isShowOnView()) {
            if (this.taskFieldObservation.isMandatory() && TextUtils.isEmpty(this.observation.getAnswer())) {
                MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "", getResources().getString(R.string.mandatoryFieldsNotFilled), null, false, null).show();
                return;
            }

            locationDetail.setObservation(this.observation.getAnswer());

        }

        //Task Type
        TaskType taskType = null;
        // The selected key is compared case-insensitively with each type's central id; the first
        // match wins, and no match or a missing list leaves taskType null.
        TTUniqueListNew uniqueList = this.taskTypesUniqueList;
        if (uniqueList != null) {
            String uniqueListAnswer = uniqueList.getAnswer();
            boolean selectedTaskType = false;
            for (TaskType type : this.taskTypes) {
                if (uniqueListAnswer.equalsIgnoreCase(String.valueOf(type.getCentralId()))) {
                    selectedTaskType = true;
                    taskType = type;
                    break;
                }
            }
            if (!selectedTaskType) {
                taskType = null;
            }
        }

        // Runs the action to create new task.
        new ActionConfirmAddNewTask(this, locationDetail, false, taskType, taskTypeIsMandatory).execute();

    }
}
