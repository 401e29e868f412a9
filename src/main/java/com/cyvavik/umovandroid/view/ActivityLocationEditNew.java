/*
 * Builds a form of text boxes from a Location passed in the intent and writes the answers back
 * before saving. The lists are kept index-aligned: location fields with their boxes, and visible
 * custom fields with their values and their boxes. All are filled in one pass at creation. confirm
 * walks them by index, so their order must not change between the two. A location whose central id
 * is 0 counts as new; this picks the screen title and tells the value service to use default
 * values.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityLocationEditOk;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionEditLocation;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Location form: one box per location field, then one per custom field of the location that the
 * agent may see, filled with the location's values (a new location starts with the custom fields'
 * defaults). OK hands the values to ActionActivityLocationEditOk, which checks the mandatory
 * fields and saves the location; a new one is sent at once and gets a task when asked for.
 */
public class ActivityLocationEditNew extends TTActionBarActivity {

    private static final int MENU_OK = 1;
    /**
     * Size given to every location field box, whatever the field.
     */
    private static final int LOCATION_FIELD_SIZE = 500;

    private Location location;
    private boolean createTaskForLocation;
    private DataResult<LocationField> locationFields;
    /**
     * Only the custom fields the agent may view, in the same order as customFieldValues and
     * customFieldBoxes.
     */
    private List<CustomField> customFields;
    private List<CustomFieldValue> customFieldValues;
    /**
     * Filled in the order of locationFields' query result.
     */
    private final List<TTTextBoxNew> locationFieldBoxes = new ArrayList<>();
    private final List<TTTextBoxNew> customFieldBoxes = new ArrayList<>();

    private boolean isNewLocation() {
        return location.getCentralId() == 0;
    }

    private void addLocationFields(LinearLayout container) {
        // Kept in a field so confirm can write the answers into the same LocationField objects
        // that go to the save action.
        locationFields = new LocationFieldService(this).retrieveLocationFieldsToShow(location);

        for (LocationField locationField : locationFields.getQueryResult()) {
            TTTextBoxNew box = new TTTextBoxNew(new Field(true, locationField.getLabel(), true, LOCATION_FIELD_SIZE, "A", !locationField.isMandatory()), this, null);
            box.setAnswerWithoutSectionField(locationField.getValue());
            locationFieldBoxes.add(box);
            container.addView(box.createView(this, false));
        }
    }

    private void addCustomFields(LinearLayout container) {
        customFields = new ArrayList<>();
        for (CustomField customField : new CustomFieldService(this).retrieveByOwnerEntityType(CustomFieldEntityType.LOCATION)) {
            // Fields the agent may not view get no box and no value, and are left out of the
            // custom field list sent to the save action.
            if (customField.isAllowedToView()) {
                customFields.add(customField);
            }
        }

        // The values come in the order of the fields; a field with no stored value gets an empty one.
        List<CustomFieldValue> loadedValues = new CustomFieldValueService(this).populateCustomFieldValuesWithDefaultValuesOrOwnValues(location, customFields, isNewLocation());
        customFieldValues = new ArrayList<>();

        for (CustomField customField : customFields) {
            // One value for each visible field, even when the service returned none for it, so
            // customFieldValues and customFieldBoxes line up with customFields.
            CustomFieldValue customFieldValue = findValue(loadedValues, customField);
            customFieldValues.add(customFieldValue);

            TTTextBoxNew box = new TTTextBoxNew(new Field(true, customField.getDescription(), customField.isEditable(), customField.getSize(), customField.getType(), !customField.isMandatory()), this, null);
            // The box shows the external value, and the internal one is kept aside for confirm.
            box.setAnswerWithoutSectionField(customFieldValue.getExternalValue());
            customFieldBoxes.add(box);
            container.addView(box.createView(this, false));
        }
    }

    /**
     * Matches a loaded value to the field by central id. For example, with visible fields A, B and
     * C and a stored value only for B, A and C get fresh empty values tied to the location's
     * central id (0 for a new location).
     */
    private CustomFieldValue findValue(List<CustomFieldValue> values, CustomField customField) {
        for (CustomFieldValue value : values) {
            if (value.getCustomFieldId() == customField.getCentralId()) {
                return value;
            }
        }
        CustomFieldValue emptyValue = new CustomFieldValue();
        emptyValue.setCustomFieldId(customField.getCentralId());
        emptyValue.setEntityType(CustomFieldEntityType.LOCATION);
        emptyValue.setCustomEntityId(customField.getCustomEntityId());
        emptyValue.setRecordId(location.getCentralId());
        emptyValue.setInternalValue("");
        emptyValue.setExternalValue("");
        return emptyValue;
    }

    /**
     * A custom field whose text was not changed keeps its stored internal value (the id of an
     * option, for example); a changed one takes the text as both values.
     */
    private void confirm() {
        List<LocationField> fields = locationFields.getQueryResult();
        for (int i = 0; i < fields.size(); i++) {
            // Every location field takes its box's answer, changed or not.
            fields.get(i).setValue(locationFieldBoxes.get(i).getAnswer());
        }

        for (int i = 0; i < customFieldValues.size(); i++) {
            CustomFieldValue customFieldValue = customFieldValues.get(i);
            String answer = customFieldBoxes.get(i).getAnswer();
            // Compared with the external value, since that is what the box was filled with.
            if (!answer.equals(customFieldValue.getExternalValue())) {
                customFieldValue.setInternalValue(answer);
                customFieldValue.setExternalValue(answer);
            }
        }

        // The location field objects and custom values were updated in place above, so the action
        // gets the edited data.
        new ActionActivityLocationEditOk(this, location, locationFields, customFieldValues, createTaskForLocation, customFields).execute();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_edit_new);

        // The location comes as a serializable extra under ActionEditLocation's key;
        // createTaskForLocation defaults to false.
        location = (Location) getIntent().getSerializableExtra(ActionEditLocation.ID_EXTRA_LOCATION);
        createTaskForLocation = getIntent().getBooleanExtra(ActionEditLocation.ID_EXTRA_CREATE_TASK_FOR_LOCATION, false);

        String title = LanguageService.getValue(this, isNewLocation() ? "includeNewTask.radioCreateNewLocal" : "task.action.edit.local");
        setBackAction(title, new ActionBack(this));

        LinearLayout container = (LinearLayout) findViewById(R.id.activity_location_edit_new_container);
        // Location fields are added before custom fields, which sets their order on screen.
        addLocationFields(container);
        addCustomFields(container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem ok = menu.add(Menu.NONE, MENU_OK, MENU_OK, customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
        ok.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
        // The OK item is always shown in the action bar, with the theme's check icon.
        ok.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Base handling runs for every item, and true is returned whatever was selected.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == MENU_OK) {
            confirm();
        }
        return true;
    }
}
