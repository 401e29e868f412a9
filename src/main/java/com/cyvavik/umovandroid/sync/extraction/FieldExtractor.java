/*
 * Builds a Field from one record by reading its fifty-three columns in a fixed sequence, each
 * getNext call taking the next column, and then hands it to createOrUpdate. Nothing is kept
 * between records, so the begin and end hooks are not overridden.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

/**
 * Reads section field records, in the column order of the FIELD table, and creates or updates
 * each field.
 */
public class FieldExtractor extends EntityExtractor {
    private final FieldService fieldService;

    public FieldExtractor(Context context) {
        fieldService = new FieldService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        Field field = new Field();
        // The order of these calls is the column order of the record; moving a line or inserting a
        // read anywhere shifts every later value into the wrong setter.
        field.setId(record.getNextLong());
        field.setFieldType(record.getNextString());
        field.setOriginalDescription(record.getNextString());
        field.setFieldSize(record.getNextInt());
        // Boolean columns come as 1 or 0 and are read with getNextBooleanAs1Or0.
        field.setAcceptNull(record.getNextBooleanAs1Or0());
        field.setDecimalSize(record.getNextInt());
        field.setPage(record.getNextInt());
        field.setSectionId(record.getNextLong());
        field.setOrderIndex(record.getNextInt());
        field.setListData(record.getNextString());
        field.setListType(record.getNextString());
        field.setInputMethod(record.getNextInt());
        field.setPersistenceRules(record.getNextInt());
        field.setTrueBooleanValue(record.getNextString());
        field.setFalseBooleanValue(record.getNextString());
        field.setTip(record.getNextString());
        field.setVisible(record.getNextBooleanAs1Or0());
        field.setEditable(record.getNextBooleanAs1Or0());
        field.setShowAtItemList(record.getNextInt());
        field.setAlternativeId(record.getNextString());
        field.setShowAtCheckData(record.getNextBooleanAs1Or0());
        field.setSubType(record.getNextString());
        field.setMustSaveHistorical(record.getNextBooleanAs1Or0());
        field.setConnectorId(record.getNextLong());
        field.setWebOpeningMode(record.getNextString());
        field.setFieldSizeMinimum(record.getNextInt());
        field.setRoundingNumericField(record.getNextBooleanAs1Or0());
        // The single value setting arrives as an int code and is turned into a FieldSingleValue
        // here.
        field.setSingleValue(FieldSingleValue.parseByIdentifier(record.getNextInt()));
        field.setKeepsLeadingZeros(record.getNextBooleanAs1Or0());
        field.setLineBreak(record.getNextBooleanAs1Or0());
        field.setApplyMask(record.getNextInt());
        field.setDialingShortcut(record.getNextBooleanAs1Or0());
        field.setDatasetColumnOrderOnListField(record.getNextInt());
        field.setShowSingleValueValidationAsToast(record.getNextBooleanAs1Or0());
        field.setOpenCameraWithScanApp(record.getNextBooleanAs1Or0());
        // Read as a long, like the other ids in this record.
        field.setReferenceSectionForSectionFieldType(record.getNextLong());
        // Unlike the single value setting, the structural function arrives as a string code, so
        // the String form of parseByIdentifier is used.
        field.setStructuralFunction(FieldStructuralFunctionsType.parseByIdentifier(record.getNextString()));
        field.setValidateOnlyIfVisible(record.getNextBooleanAs1Or0());
        field.setHideIfWithoutContent(record.getNextBooleanAs1Or0());
        field.setShareField(record.getNextBooleanAs1Or0());
        field.setAdditionalSettings(record.getNextString());
        field.setShowAsEditableOnItemsList(record.getNextBooleanAs1Or0());
        field.setFontTypeLabelField(record.getNextInt());
        field.setFontSizeLabelField(record.getNextString());
        field.setExecuteExpressionsFromSectionFieldOnItemsList(record.getNextBooleanAs1Or0());
        field.setFieldOrdinationOnGrid(record.getNextString());
        field.setHasEditPhoto(record.getNextBooleanAs1Or0());
        field.setLabelOfSectionField(record.getNextString());
        field.setUserMustWaitForGeopositionToLeaveFieldsScreen(record.getNextBooleanAs1Or0());
        field.setShuffleListField(record.getNextBooleanAs1Or0());
        field.setShowNoneOfPreviousOption(record.getNextBooleanAs1Or0());
        field.setShowCheckIconOnNotEditableMultipleList(record.getNextBooleanAs1Or0());
        // The last column read; a read added for a new column belongs below this line.
        field.setFinancialSymbol(record.getNextString());
        // createOrUpdate decides insert or update itself, so this extractor keeps no set of stored
        // ids.
        fieldService.createOrUpdate(field);
    }

    @Override
    public CrudService getService() {
        return fieldService;
    }
}
