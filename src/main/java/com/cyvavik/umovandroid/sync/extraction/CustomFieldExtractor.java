/*
 * Fills a new CustomField from each record's columns in order and stores it. Two columns become
 * enum values: one parsed from an int, the other from a string.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldService;

/**
 * Reads custom field records (central id, description, type, visibility, owner entity, related
 * custom entity, order and the list, default, size and function settings) and creates or updates
 * each field by its central id.
 */
public class CustomFieldExtractor extends EntityExtractor {
    private final CustomFieldService customFieldService;

    public CustomFieldExtractor(Context context) {
        customFieldService = new CustomFieldService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        CustomField customField = new CustomField();
        // No local id is read; the first column is the central id.
        customField.setCentralId(record.getNextLong());
        customField.setDescription(record.getNextString());
        customField.setType(record.getNextString());
        customField.setAllowedToView(record.getNextBooleanAs1Or0());
        // The owner entity arrives as an int identifier, unlike the structural function below,
        // which is parsed from its string form.
        customField.setOwnerEntityType(CustomFieldEntityType.parseByIdentifier(record.getNextInt()));
        customField.setCustomEntityId(record.getNextLong());
        customField.setDisplayOrder(record.getNextInt());
        // Internal list field, external list field, alternative id and default value are four
        // consecutive string columns.
        customField.setInternalListField(record.getNextString());
        customField.setExternalListField(record.getNextString());
        customField.setAlternativeId(record.getNextString());
        customField.setDefaultValue(record.getNextString());
        customField.setMandatory(record.getNextBooleanAs1Or0());
        // Size is an int column between the mandatory and structural flags.
        customField.setSize(record.getNextInt());
        customField.setStructural(record.getNextBooleanAs1Or0());
        // The structural function is parsed from text; the free function column read next stays a
        // plain string.
        customField.setStructuralFunction(CustomFieldStructuralFunctionType.parseByIdentifier(record.getNextString()));
        customField.setFunction(record.getNextString());
        // The active, editable and show-as-search-criteria columns are 1 or 0 flags; the sub type
        // between them is a string.
        customField.setActive(record.getNextBooleanAs1Or0());
        customField.setEditable(record.getNextBooleanAs1Or0());
        customField.setSubType(record.getNextString());
        customField.setShowAsSearchCriteria(record.getNextBooleanAs1Or0());
        customFieldService.createOrUpdate(customField);
    }

    @Override
    public CrudService getService() {
        return customFieldService;
    }
}
