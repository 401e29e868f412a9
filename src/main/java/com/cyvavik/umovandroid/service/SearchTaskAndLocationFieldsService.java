/*
 * Builds and stores the list of fields a user can pick as criteria for searching tasks and
 * locations. Five fixed task and location columns come first, followed by the custom fields that
 * CustomFieldService reports as used in search, each tagged with its origin. The chosen ids are
 * kept as a string set in AppRuntime together with an "already updated" flag; until that flag is
 * set, every fixed field counts as selected. A custom field id is stored as
 * "<centralId>_<origin>", where origin is 1 for task fields and 2 for location fields, and
 * getSelectedFields splits such ids back into their parts.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTaskAndLocationFieldsService {

    private final Context context;
    private final AppRuntime appRuntime;
    private final FeatureToggle featureToggle;
    private final CustomFieldService customFieldService;

    /**
     * The feature toggle is read once here, so getSelectedFields uses the value that was current
     * when this object was built.
     */
    public SearchTaskAndLocationFieldsService(Context context) {
        this.context = context;
        appRuntime = new AppRuntime(context);
        customFieldService = new CustomFieldService(context);
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        featureToggle = featureToggleService.getFeatureToggle();
    }

    /**
     * Fixed fields come first in the result, then custom fields in the order the custom field
     * service returns them.
     */
    public List<SearchTaskAndLocationField> loadSearchTaskAndLocationFields() {
        List<SearchTaskAndLocationField> searchTaskAndLocationFields = new ArrayList<SearchTaskAndLocationField>();
        Set<String> selectedFields = appRuntime.getSelectedSearchTaskAndLocationFields();

        loadStaticFields(searchTaskAndLocationFields, selectedFields);
        loadCustomFields(searchTaskAndLocationFields, selectedFields);

        return searchTaskAndLocationFields;
    }

    private void loadStaticFields(List<SearchTaskAndLocationField> searchTaskAndLocationFields, Set<String> selectedFields) {
        // Before any selection has been saved, each fixed field is marked selected whatever the
        // stored set holds.
        boolean alreadyUpdated = appRuntime.isSearchTaskAndLocationFieldsAlreadyUpdated();

        searchTaskAndLocationFields.add(createSearchField(
                "task.searchableLocationAlternativeIdColumn",
                context.getString(R.string.locationId), (alreadyUpdated ? selectedFields.contains(
                        "task.searchableLocationAlternativeIdColumn") : true), false, 0));

        searchTaskAndLocationFields.add(createSearchField(
                "task.searchableLocationDescriptionColumn",
                context.getString(R.string.locationDescription), (alreadyUpdated ? selectedFields.contains(
                        "task.searchableLocationDescriptionColumn") : true), false, 0));

        searchTaskAndLocationFields.add(createSearchField(
                "task.searchableLocationAddressColumn",
                context.getString(R.string.locationAddress), (alreadyUpdated ? selectedFields.contains(
                        "task.searchableLocationAddressColumn") : true), false, 0));

        searchTaskAndLocationFields.add(createSearchField(
                "task.searchableObservationColumn",
                context.getString(R.string.taskObservation), (alreadyUpdated ? selectedFields.contains(
                        "task.searchableObservationColumn") : true), false, 0));

        searchTaskAndLocationFields.add(createSearchField(
                "task.searchableLocationCorporateNameColumn",
                context.getString(R.string.locationCorporateName), (alreadyUpdated ? selectedFields.contains(
                        "task.searchableLocationCorporateNameColumn") : true), false, 0));
    }

    private void loadCustomFields(List<SearchTaskAndLocationField> searchTaskAndLocationFields, Set<String> selectedFields){
        List<CustomField> customFields = customFieldService.retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch();

        // Each custom field is checked against the stored set by its composite id, so the same
        // central id can be selected separately as a task field and as a location field.
        for (CustomField customField : customFields) {
            String id = String.valueOf(customField.getCentralId());
            int customFieldOrigin;

            // 1 = task custom field, 2 = location custom field
            if(customField.getOwnerEntityType() == CustomFieldEntityType.TASK) {
                customFieldOrigin = 1;
            } else {
                customFieldOrigin = 2;
            }

            // The plain central id is passed in; createSearchField adds the origin suffix because
            // isCustomField is true.
            SearchTaskAndLocationField searchTaskAndLocationField = createSearchField(id, customField.getDescription(), selectedFields.contains(id + "_" + customFieldOrigin), true, customFieldOrigin);
            searchTaskAndLocationFields.add(searchTaskAndLocationField);
        }
    }

    public List<SearchTaskAndLocationField> getSelectedFields() {
        List<SearchTaskAndLocationField> searchFields = new ArrayList<SearchTaskAndLocationField>();

        // In the old UI the result is only the five fixed fields and the saved set is ignored;
        // they are marked selected only while no selection has been saved.
        if (featureToggle.isOldUIVersion()) {
            loadStaticFields(searchFields, new HashSet<String>());
        } else {
            String[] ids;
            SearchTaskAndLocationField searchTaskAndLocationField;

            // Each field is rebuilt from its stored id alone, so no description or selected flag
            // is set. For example, "42_2" gives field id "42", custom, origin 2, while
            // "task.searchableObservationColumn" gives a fixed field with origin 0.
            for (String selectedField : appRuntime.getSelectedSearchTaskAndLocationFields()) {
                ids = getFieldIdWithOrigin(selectedField);
                searchTaskAndLocationField = new SearchTaskAndLocationField();
                searchTaskAndLocationField.setFieldId(ids[0]);
                searchTaskAndLocationField.setCustomField(ids.length == 2);

                if(ids.length == 2){
                    searchTaskAndLocationField.setCustomFieldOrigin(Integer.valueOf(ids[1]));
                } else {
                    searchTaskAndLocationField.setCustomFieldOrigin(0);
                }

                searchFields.add(searchTaskAndLocationField);
            }
        }

        return searchFields;
    }

    /**
     * Replaces the whole stored set with the ids of the selected fields and sets the saved flag,
     * so later loads stop treating every fixed field as selected.
     */
    public void saveSelectedSearchTaskAndLocationFields(List<SearchTaskAndLocationField> searchTaskAndLocationFields) {
        Set<String> fieldsId = new HashSet<String>();

        for (SearchTaskAndLocationField selectedField : searchTaskAndLocationFields) {
            if (selectedField.isSelected()) {
                fieldsId.add(selectedField.getFieldId());
            }
        }

        appRuntime.setSelectedSearchTaskAndLocationFields(fieldsId);
        appRuntime.setSearchTaskAndLocationFieldsAlreadyUpdated(true);
    }

    public void removeTaskOrLocationCustomFieldsFromSearchCriteria(List<CustomField> customFieldsFromOtherEntity){
        // Builds the composite id each given field would have and removes any match from the
        // stored selection; an empty list leaves storage untouched.
        if(customFieldsFromOtherEntity.size() > 0){
            List<String> concatenateCustomFieldIdWithOrigin = new ArrayList<String>();

            for (CustomField customField : customFieldsFromOtherEntity) {
                if(customField.getOwnerEntityType() == CustomFieldEntityType.TASK){
                    concatenateCustomFieldIdWithOrigin.add(customField.getCentralId() + "_1");
                } else{
                    concatenateCustomFieldIdWithOrigin.add(customField.getCentralId() + "_2");
                }
            }

            Set<String> selectedFields = this.appRuntime.getSelectedSearchTaskAndLocationFields();

            for (String value : concatenateCustomFieldIdWithOrigin) {
                if(selectedFields.contains(value)){
                    selectedFields.remove(value);
                }
            }

            appRuntime.setSelectedSearchTaskAndLocationFields(selectedFields);
        }
    }

    /**
     * A custom id splits into its central id and origin, while a fixed column name has no
     * underscore and comes back as a single element. The split is on every underscore, and
     * getSelectedFields reads a field as custom only when it gets exactly two parts.
     */
    private String[] getFieldIdWithOrigin(String selectedField) {
        if(selectedField.contains("_")) {
            return selectedField.split("_");
        }

        return new String[]{ selectedField };
    }

    private SearchTaskAndLocationField createSearchField(String id, String description, boolean selected, boolean isCustomField, int customFieldOrigin) {
        SearchTaskAndLocationField searchTaskAndLocationField = new SearchTaskAndLocationField();
        // A custom field gets the composite id, so central id 42 with origin 1 becomes "42_1"; a
        // fixed field keeps its column name.
        searchTaskAndLocationField.setFieldId(isCustomField ? id + "_" + customFieldOrigin : id);
        searchTaskAndLocationField.setFieldDescription(description);
        searchTaskAndLocationField.setCustomField(isCustomField);
        searchTaskAndLocationField.setSelected(selected);
        searchTaskAndLocationField.setCustomFieldOrigin(customFieldOrigin);

        return searchTaskAndLocationField;
    }

    /**
     * Seeds storage with the five fixed column names and sets the saved flag, but only while the
     * flag is unset; after any save it does nothing, so it never replaces a stored selection.
     */
    public void storeBasicFields() {
        boolean alreadyUpdated = appRuntime.isSearchTaskAndLocationFieldsAlreadyUpdated();

        if(!alreadyUpdated) {
            Set<String> basicFieldsIds = new HashSet<String>(5);
            basicFieldsIds.add("task.searchableLocationAlternativeIdColumn");
            basicFieldsIds.add("task.searchableLocationDescriptionColumn");
            basicFieldsIds.add("task.searchableLocationAddressColumn");
            basicFieldsIds.add("task.searchableObservationColumn");
            basicFieldsIds.add("task.searchableLocationCorporateNameColumn");

            appRuntime.setSelectedSearchTaskAndLocationFields(basicFieldsIds);
            appRuntime.setSearchTaskAndLocationFieldsAlreadyUpdated(true);
        }
    }

}
