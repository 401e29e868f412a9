/*
 * Persists form field definitions in the FIELD table and looks them up, mostly by the section they
 * belong to. readFromCursor and setContentValuesToCreateOrUpdate convert a Field to and from the
 * same set of columns, so the two must be changed together. Most lookups chain column conditions
 * with Criteria.and and pass them to the inherited retrieve or getRecordsCount, which order
 * results by orderIndex through getOrderByCollumnNames. A few lookups and one bulk update are
 * written as raw SQL, joining the SECTION and valueexpression tables.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

import java.util.ArrayList;
import java.util.List;

public class FieldDAO extends DAO<Field> {
	
	/**
	 * Passes the table name "FIELD" to the base DAO; the raw SQL below names the same table.
	 */
	public FieldDAO(Context context) {
		super("FIELD", context);
	}
	
	/**
	 * Identifies a stored field only by its id column, so two Field objects with equal ids match
	 * the same row whatever their other values are.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(Field activityTaskSectionField) {
		return new Criteria("id", activityTaskSectionField.getId());
	}

	/**
	 * Reads every mapped column by name, so any query feeding this method must return all of these
	 * columns, as select * in retrieveActivityTaskSectionFields does. Several columns are stored
	 * under different names than the model properties: description, inputRules, multimediaType and
	 * fieldUnique. Flags are kept as integers, and only a value of exactly 1 becomes true; 0 or
	 * any other number reads as false.
	 */
	@Override
	protected Field readFromCursor(Cursor cursor) {
		Field field = new Field();
		
		field.setId(cursor.getLong(cursor.getColumnIndex("id")));
		field.setFieldType(cursor.getString(cursor.getColumnIndex("fieldType")));
		field.setOriginalDescription(cursor.getString(cursor.getColumnIndex("description")));
		field.setFieldSize(cursor.getInt(cursor.getColumnIndex("fieldSize")));
		field.setAcceptNull(cursor.getInt(cursor.getColumnIndex("acceptNull")) == 1);
		field.setDecimalSize(cursor.getInt(cursor.getColumnIndex("decimalSize")));
		field.setPage(cursor.getInt(cursor.getColumnIndex("page")));
		field.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		field.setOrderIndex(cursor.getInt(cursor.getColumnIndex("orderIndex")));
		field.setListData(cursor.getString(cursor.getColumnIndex("listData")));
		field.setListType(cursor.getString(cursor.getColumnIndex("listType")));
		field.setInputMethod(cursor.getInt(cursor.getColumnIndex("inputMethod")));
		field.setPersistenceRules(cursor.getInt(cursor.getColumnIndex("inputRules")));
		field.setTrueBooleanValue(cursor.getString(cursor.getColumnIndex("trueBooleanValue")));
		field.setFalseBooleanValue(cursor.getString(cursor.getColumnIndex("falseBooleanValue")));
		field.setTip(cursor.getString(cursor.getColumnIndex("tip")));
		field.setVisible(cursor.getInt(cursor.getColumnIndex("visible")) == 1);
		field.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
		// showAtItemList stays an int rather than a flag, because queries below match it against
		// both Boolean.TRUE and the number 2.
		field.setShowAtItemList(cursor.getInt(cursor.getColumnIndex("showAtItemList")));
		field.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		field.setShowAtCheckData(cursor.getInt(cursor.getColumnIndex("showAtCheckData")) == 1);
		field.setSubType(cursor.getString(cursor.getColumnIndex("multimediaType")));
		field.setMustSaveHistorical(cursor.getInt(cursor.getColumnIndex("mustSaveHistorical")) == 1);
		field.setConnectorId(cursor.getLong(cursor.getColumnIndex("connectorId")));
		field.setWebOpeningMode(cursor.getString(cursor.getColumnIndex("webOpeningMode")));
		field.setFieldSizeMinimum(cursor.getInt(cursor.getColumnIndex("fieldSizeMinimum")));
		field.setRoundingNumericField(cursor.getInt(cursor.getColumnIndex("roundingNumericField")) == 1);
		// The stored integer is turned back into a FieldSingleValue by its identifier, mirroring
		// getIdentifier() on write.
		field.setSingleValue(FieldSingleValue.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("fieldUnique"))));
		field.setKeepsLeadingZeros(cursor.getInt(cursor.getColumnIndex("keepsLeadingZeros")) == 1);
		field.setLineBreak(cursor.getInt(cursor.getColumnIndex("lineBreak")) == 1);
		field.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
		field.setDialingShortcut(cursor.getInt(cursor.getColumnIndex("dialingShortcut")) == 1);
		field.setDatasetColumnOrderOnListField(cursor.getInt(cursor.getColumnIndex("datasetColumnOrderOnListField")));
		field.setShowSingleValueValidationAsToast(cursor.getInt(cursor.getColumnIndex("showSingleValueValidationAsToast")) == 1);
		field.setOpenCameraWithScanApp(cursor.getInt(cursor.getColumnIndex("openCameraWithScanApp")) == 1);
		field.setReferenceSectionForSectionFieldType(cursor.getLong(cursor.getColumnIndex("referenceSectionForSectionFieldType")));
		// structuralFunction is stored as a string identifier and parsed back into the enum type
		// here.
		field.setStructuralFunction(FieldStructuralFunctionsType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("structuralFunction"))));
		field.setValidateOnlyIfVisible(cursor.getInt(cursor.getColumnIndex("validateOnlyIfVisible")) == 1);
		field.setHideIfWithoutContent(cursor.getInt(cursor.getColumnIndex("hideIfWithoutContent")) == 1);
		field.setShareField(cursor.getInt(cursor.getColumnIndex("shareField")) == 1);
		field.setAdditionalSettings(cursor.getString(cursor.getColumnIndex("additionalSettings")) );
		field.setShowAsEditableOnItemsList(cursor.getInt(cursor.getColumnIndex("showAsEditableOnItemsList")) == 1);
		field.setFontTypeLabelField(cursor.getInt(cursor.getColumnIndex("fontTypeLabelField")));
		field.setFontSizeLabelField(cursor.getString(cursor.getColumnIndex("fontSizeLabelField")));
		field.setExecuteExpressionsFromSectionFieldOnItemsList(cursor.getInt(cursor.getColumnIndex("executeExpressionsFromSectionFieldOnItemsList")) == 1);
		field.setFieldOrdinationOnGrid(cursor.getString(cursor.getColumnIndex("fieldOrdinationOnGrid")));
		field.setHasEditPhoto(cursor.getInt(cursor.getColumnIndex("hasEditPhoto")) == 1);
		field.setLabelOfSectionField(cursor.getString(cursor.getColumnIndex("labelOfSectionField")));
		field.setUserMustWaitForGeopositionToLeaveFieldsScreen(cursor.getInt(cursor.getColumnIndex("userMustWaitForGeopositionToLeaveFieldsScreen")) == 1);
		field.setShuffleListField(cursor.getInt(cursor.getColumnIndex("shuffleListField")) == 1);
		field.setShowNoneOfPreviousOption(cursor.getInt(cursor.getColumnIndex("showNoneOfPreviousOption")) == 1);
		field.setShowCheckIconOnNotEditableMultipleList(cursor.getInt(cursor.getColumnIndex("showCheckIconOnNotEditableMultipleList")) == 1);
		field.setFinancialSymbol(cursor.getString(cursor.getColumnIndex("financialSymbol")));
		
		return field;
	}

	/**
	 * Writes the same columns that readFromCursor reads, under the same names, so a saved Field
	 * reads back with equal values. Boolean getters are put directly into ContentValues, which
	 * SQLite keeps as 1 or 0, matching the == 1 test on read.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(Field activityTaskSectionField, ContentValues values) {
		values.put("id", activityTaskSectionField.getId());
		values.put("fieldType", activityTaskSectionField.getFieldType());
		values.put("description", activityTaskSectionField.getOriginalDescription());
                values.put("fieldSize", activityTaskSectionField.getFieldSize());
		values.put("acceptNull", activityTaskSectionField.isAcceptNull());
		values.put("decimalSize", activityTaskSectionField.getDecimalSize());
		values.put("page", activityTaskSectionField.getPage());
		values.put("sectionId", activityTaskSectionField.getSectionId());
		values.put("orderIndex", activityTaskSectionField.getOrderIndex());
		values.put("listData", activityTaskSectionField.getListData());
		values.put("listType", activityTaskSectionField.getListType());
		values.put("inputMethod", activityTaskSectionField.getInputMethod());
		values.put("inputRules", activityTaskSectionField.getPersistenceRules());
		values.put("trueBooleanValue", activityTaskSectionField.getTrueBooleanValue());
		values.put("falseBooleanValue", activityTaskSectionField.getFalseBooleanValue());
		values.put("tip", activityTaskSectionField.getTip());
		values.put("visible", activityTaskSectionField.isVisible());
		values.put("editable", activityTaskSectionField.isEditable());
		values.put("showAtItemList", activityTaskSectionField.getShowAtItemList());
		values.put("alternativeId", activityTaskSectionField.getAlternativeId());
		values.put("showAtCheckData", activityTaskSectionField.isShowAtCheckData());
		values.put("multimediaType", activityTaskSectionField.getSubType());
		values.put("mustSaveHistorical", activityTaskSectionField.isMustSaveHistorical());
		values.put("connectorId", activityTaskSectionField.getConnectorId());
		values.put("webOpeningMode", activityTaskSectionField.getWebOpeningMode());
		values.put("fieldSizeMinimum", activityTaskSectionField.getFieldSizeMinimum());
		values.put("roundingNumericField", activityTaskSectionField.isRoundingNumericField());
		// getSingleValue() must not be null before saving, because its identifier is read here
		// with no null check; a null value throws at this line.
		values.put("fieldUnique", activityTaskSectionField.getSingleValue().getIdentifier());
		values.put("keepsLeadingZeros", activityTaskSectionField.isKeepsLeadingZeros());
		values.put("lineBreak", activityTaskSectionField.isLineBreak());
		values.put("applyMask", activityTaskSectionField.getApplyMask());
		values.put("dialingShortcut", activityTaskSectionField.isDialingShortcut());
		values.put("datasetColumnOrderOnListField", activityTaskSectionField.getDatasetColumnOrderOnListField());
		values.put("showSingleValueValidationAsToast", activityTaskSectionField.isShowSingleValueValidationAsToast());
		values.put("openCameraWithScanApp", activityTaskSectionField.isOpenCameraWithScanApp());
		values.put("referenceSectionForSectionFieldType", activityTaskSectionField.getReferenceSectionForSectionFieldType());
		// The same applies to getStructuralFunction(): a null structural function throws here
		// instead of storing an empty column.
		values.put("structuralFunction", activityTaskSectionField.getStructuralFunction().getIdentifier());
		values.put("validateOnlyIfVisible", activityTaskSectionField.mustValidateOnlyIfVisible());
		values.put("hideIfWithoutContent", activityTaskSectionField.mustHideIfWithoutContent());
		values.put("shareField", activityTaskSectionField.isShareField());
		values.put("additionalSettings", activityTaskSectionField.getAdditionalSettings());
		values.put("showAsEditableOnItemsList", activityTaskSectionField.isShowAsEditableOnItemsList());
		values.put("fontTypeLabelField", activityTaskSectionField.getFontTypeLabelField());
		values.put("fontSizeLabelField", activityTaskSectionField.getFontSizeLabelField());
		values.put("executeExpressionsFromSectionFieldOnItemsList", activityTaskSectionField.isExecuteExpressionsFromSectionFieldOnItemsList());
		values.put("fieldOrdinationOnGrid", activityTaskSectionField.getFieldOrdinationOnGrid());
		values.put("hasEditPhoto", activityTaskSectionField.isHasEditPhoto());
		values.put("labelOfSectionField", activityTaskSectionField.getLabelOfSectionField());
		values.put("userMustWaitForGeopositionToLeaveFieldsScreen", activityTaskSectionField.isUserMustWaitForGeopositionToLeaveFieldsScreen());
		values.put("shuffleListField", activityTaskSectionField.isShuffleListField());
		values.put("showNoneOfPreviousOption", activityTaskSectionField.isShowNoneOfPreviousOption());
		values.put("showCheckIconOnNotEditableMultipleList", activityTaskSectionField.isShowCheckIconOnNotEditableMultipleList());
		values.put("financialSymbol", activityTaskSectionField.getFinancialSymbol());
	}

	/**
	 * Default sort for the Criteria-based retrieves in this class, so the fields of a section come
	 * back in display order.
	 */
	@Override
	protected String[] getOrderByCollumnNames(){
		return new String[]{"orderIndex"};
	}

	/**
	 * Combines both conditions with and, so an alternativeId that is used in another section does
	 * not match.
	 */
	public DataResult<Field> retrieveByAlternativeIdAndSection(String alternativeId, long sectionId) {
		return retrieve(new Criteria("alternativeId", alternativeId).and("sectionId", sectionId) );
	}

	public DataResult<Field> retrieveFieldsFromSection(long sectionId) {
		return retrieve(new Criteria("sectionId", sectionId));
	}

	/**
	 * Filters on showAtItemList with Boolean.TRUE, while the next method filters the same column
	 * on 2; these are separate integer states of the column.
	 */
	public DataResult<Field> retrieveFieldsEnabledToShowAtItemsListFromSection(long sectionId) {
		return retrieve(new Criteria("sectionId", sectionId).and("showAtItemList", Boolean.TRUE ));
	}

	/**
	 * Returns only the first row with showAtItemList equal to 2 in the section, cast to Field; any
	 * further matches are ignored.
	 */
	public Field retrieveReadOnlySectionFieldToShowOnListItems(long sectionId) {
		Criteria criteria = new Criteria("showAtItemList", 2);
        criteria.and("sectionId", sectionId);
		return (Field) retrieve(criteria).getFirstElementFromQueryResult();
	}

	/**
	 * Needs all four conditions: shown as editable on the items list, field type "B", editable,
	 * and in the given section. The first match by orderIndex wins.
	 */
	public Field retrieveEditableLogicFieldToShowOnListItems(long sectionId) {
		Criteria criteria = new Criteria("showAsEditableOnItemsList", Boolean.TRUE);
        criteria.and("fieldType", "B");
        criteria.and("editable", Boolean.TRUE);
        criteria.and("sectionId", sectionId);
		return (Field) retrieve(criteria).getFirstElementFromQueryResult();
	}

	/**
	 * Same as the previous lookup but for type "N" with decimalSize 0, so numeric fields with
	 * decimal places are excluded. Example: a field with decimalSize 2 fails the decimalSize
	 * condition and is never returned here.
	 */
	public Field retrieveEditableNumericTextFieldToShowOnListItems(long sectionId) {
		Criteria criteria = new Criteria("showAsEditableOnItemsList", Boolean.TRUE);
        criteria.and("fieldType", "N");
        criteria.and("editable", Boolean.TRUE);
        criteria.and("decimalSize", 0);
        criteria.and("sectionId", sectionId);
		return (Field) retrieve(criteria).getFirstElementFromQueryResult();
	}

	/**
	 * Uses a subquery to collect the ids of every section of the activity, then returns their
	 * fields sorted by orderIndex and, on ties, by description. activityId is a long, so only a
	 * number is concatenated into the SQL.
	 */
	public DataResult<Field> retrieveActivityTaskSectionFields(long activityId) {
		return doQueryBySQL("select * from field where field.sectionId in (select section.id from section where section.activityId = " + activityId + ") order by orderIndex, description");
	}

	/**
	 * Finds fields with the given structural function in any of the given sections.
	 * structuralFunction must not be null, since its identifier is read first.
	 */
	public DataResult<Field> retrieveFieldWithStructuralFunction(List<Section> sections, FieldStructuralFunctionsType structuralFunction) {
		Criteria criteria = new Criteria("structuralFunction", structuralFunction.getIdentifier());

		// Section ids are turned into strings because the IN condition takes a list of strings;
		// the list follows the order of sections.
		List<String> sectionIds = new ArrayList<String>();
		for (Section section : sections) {
			sectionIds.add(String.valueOf(section.getId()));
		}

		criteria.and("sectionId", "IN", sectionIds);

		return retrieve(criteria);
	}

	/**
	 * True when the section has at least one field of type "LD", found by counting instead of
	 * loading the rows.
	 * transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType can create such
	 * fields.
	 */
	public boolean hasLinearDistanceSectionField(long sectionId) {
		return this.getRecordsCount(new Criteria("fieldType", "LD").and("sectionId", sectionId)) > 0;
	}

	/**
	 * Same count check as above, for field type "R" in the section.
	 */
	public boolean hasAddressSectionField(long sectionId) {
		return this.getRecordsCount(new Criteria("fieldType", "R").and("sectionId", sectionId)) > 0;
	}

	/**
	 * Same count check, for field type "G" in the section.
	 */
	public boolean hasGeorcoordinateSectionField(long sectionId) {
		return this.getRecordsCount(new Criteria("fieldType", "G").and("sectionId", sectionId)) > 0;
	}

	/**
	 * Joins FIELD to SECTION on sectionId so that every section of the activity is searched at
	 * once; returns true if any of them has a field of type "AR".
	 */
	public boolean thereAreAudioRecorderFieldsOnActivityTask(long activityId){
		return this.getRecordsCountBySQL("select count(1) from FIELD as field, SECTION as section where section.activityId = " + activityId + " and section.id = field.sectionId and field.fieldType = 'AR'") > 0;
	}

	/**
	 * Returns the section's fields whose showAtCheckData flag is set, in orderIndex order.
	 */
	public DataResult<Field> retrieveShowAtCheckDataFromSection(long sectionId) {
		return retrieve(new Criteria("sectionId", sectionId).and("showAtCheckData", Boolean.TRUE));
	}

	/**
	 * Changes the type of every field whose id appears as fieldId in a valueexpression row with
	 * the linear distance expression to "LD". It runs through doQueryBySQL and ignores the result;
	 * once it has run, hasLinearDistanceSectionField reports those fields' sections.
	 */
	public void transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType() {
		doQueryBySQL("UPDATE field SET fieldType = 'LD' WHERE id IN (SELECT fieldId FROM valueexpression WHERE expression = '$M{LINEAR_DISTANCE}')");
	}

	/**
	 * Builds the same section IN list as retrieveFieldWithStructuralFunction, but filters by
	 * alternativeId, so one alternativeId can match a field in each of several sections.
	 */
	public DataResult<Field> retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(List<Section> sections, String alternativeId) {
		Criteria criteria = new Criteria("alternativeId", alternativeId);

		List<String> sectionIds = new ArrayList<String>();
		for (Section section : sections) {
			sectionIds.add(String.valueOf(section.getId()));
		}

		criteria.and("sectionId", "IN", sectionIds);

		return retrieve(criteria);
	}
}
