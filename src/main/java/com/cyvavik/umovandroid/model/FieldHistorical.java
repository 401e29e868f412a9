/*
 * Carries one stored answer together with copies of the item, section and field data, mostly as
 * plain get/set pairs. The list answer is kept in two forms: listIndexesValue holds its JSON text
 * and listValue holds the parsed SimpleModel objects. setListIndexesValue, getListValue and
 * setListValue keep the two in step: writing the text drops the parsed list, reading parses on
 * demand, and writing the list rewrites the text. The number in applyMask becomes yes/no mask
 * checks, and clone gives a shallow copy.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer given to a field of a section for an item in an activity historical
 * (FIELDHISTORICAL table), with copies of the item, section and field data it was given under.
 * The elements chosen in a list are kept in listIndexesValue as a JSON array; the field itself and
 * the path of a media answer are filled only to show the answer.
 */
public class FieldHistorical extends BaseEntity implements Cloneable {

	private long activityHistoricalId;
	private long sectionId;
	private long fieldId;
	private long itemId;
	private String value;
	private String externalValue;
	/**
	 * The chosen list elements as JSON text, which is the form that is stored. An empty or null
	 * text means no element was chosen.
	 */
	private String listIndexesValue;
	/**
	 * Parsed cache of listIndexesValue, filled by getListValue. Null means the current text has
	 * not been parsed yet.
	 */
	private List<SimpleModel> listValue;
	private String lastValueSettedByValueExpressions;
	private String mediaIdentifier;
	private boolean mediaAnswer;
	private String itemDescription;
	private String itemAlternativeId;
	private String sectionDescription;
	private String sectionAlternativeId;
	private String fieldDescription;
	private String fieldType;
	private String fieldAlternativeId;
	private boolean fieldVisible;
	private boolean fieldShowAtCheckData;
	private long syncCounter;
	private long lastModificationTimestamp;
	private boolean mustSaveHistorical;
	private long itemGroupId;
	private String jsonValue;
	/**
	 * Starts as NO_SINGLE_VALUE rather than null, so a record that is never given a value still
	 * holds an enum constant.
	 */
	private FieldSingleValue fieldSingleValue = FieldSingleValue.NO_SINGLE_VALUE;
	private String subType;
	private boolean fieldShowAtItemsList;
	private String fieldListType;
	private long groupingDuplicateItem;
	private String formattedListElementsWithAnswer;
	private int exhibitionOrderSection;
	private long customEntityId;
	/**
	 * Read by the isApply*Mask methods, where 5, 6 and 7 each pick one mask. Any other number,
	 * including the default 0, picks none of them.
	 */
	private int applyMask;
	private long masterGroupId;
	private boolean sectionAllowsMultipleSameItemExecutions;
	private long dateTimeOnInsertOrUpdateItem;
	private int fieldDecimalSize;
	private String fieldFinancialSymbol;
	private Field field;
	private String mediaAnswerFileNameWithPath;

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExternalValue() {
		return externalValue;
	}

	public void setExternalValue(String externalValue) {
		this.externalValue = externalValue;
	}

	public String getLastValueSettedByValueExpressions() {
		return lastValueSettedByValueExpressions;
	}

	public void setLastValueSettedByValueExpressions(String lastValueSettedByValueExpressions) {
		this.lastValueSettedByValueExpressions = lastValueSettedByValueExpressions;
	}

	public String getMediaIdentifier() {
		return mediaIdentifier;
	}

	public void setMediaIdentifier(String mediaIdentifier) {
		this.mediaIdentifier = mediaIdentifier;
	}

	public boolean isMediaAnswer() {
		return mediaAnswer;
	}

	public void setMediaAnswer(boolean mediaAnswer) {
		this.mediaAnswer = mediaAnswer;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getItemAlternativeId() {
		return itemAlternativeId;
	}

	public void setItemAlternativeId(String itemAlternativeId) {
		this.itemAlternativeId = itemAlternativeId;
	}

	public String getSectionDescription() {
		return sectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}

	public String getSectionAlternativeId() {
		return sectionAlternativeId;
	}

	public void setSectionAlternativeId(String sectionAlternativeId) {
		this.sectionAlternativeId = sectionAlternativeId;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldAlternativeId() {
		return fieldAlternativeId;
	}

	public void setFieldAlternativeId(String fieldAlternativeId) {
		this.fieldAlternativeId = fieldAlternativeId;
	}

	public boolean isFieldVisible() {
		return fieldVisible;
	}

	public void setFieldVisible(boolean fieldVisible) {
		this.fieldVisible = fieldVisible;
	}

	public boolean isFieldShowAtCheckData() {
		return fieldShowAtCheckData;
	}

	public void setFieldShowAtCheckData(boolean fieldShowAtCheckData) {
		this.fieldShowAtCheckData = fieldShowAtCheckData;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getLastModificationTimestamp() {
		return lastModificationTimestamp;
	}

	public void setLastModificationTimestamp(long lastModificationTimestamp) {
		this.lastModificationTimestamp = lastModificationTimestamp;
	}

	public boolean isMustSaveHistorical() {
		return mustSaveHistorical;
	}

	public void setMustSaveHistorical(boolean mustSaveHistorical) {
		this.mustSaveHistorical = mustSaveHistorical;
	}

	public long getItemGroupId() {
		return itemGroupId;
	}

	public void setItemGroupId(long itemGroupId) {
		this.itemGroupId = itemGroupId;
	}

	public String getJsonValue() {
		return jsonValue;
	}

	public void setJsonValue(String jsonValue) {
		this.jsonValue = jsonValue;
	}

	public FieldSingleValue getFieldSingleValue() {
		return fieldSingleValue;
	}

	public void setFieldSingleValue(FieldSingleValue fieldSingleValue) {
		this.fieldSingleValue = fieldSingleValue;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public boolean isFieldShowAtItemsList() {
		return fieldShowAtItemsList;
	}

	public void setFieldShowAtItemsList(boolean fieldShowAtItemsList) {
		this.fieldShowAtItemsList = fieldShowAtItemsList;
	}

	public String getFieldListType() {
		return fieldListType;
	}

	public void setFieldListType(String fieldListType) {
		this.fieldListType = fieldListType;
	}

	public long getGroupingDuplicateItem() {
		return groupingDuplicateItem;
	}

	public void setGroupingDuplicateItem(long groupingDuplicateItem) {
		this.groupingDuplicateItem = groupingDuplicateItem;
	}

	public String getFormattedListElementsWithAnswer() {
		return formattedListElementsWithAnswer;
	}

	public void setFormattedListElementsWithAnswer(String formattedListElementsWithAnswer) {
		this.formattedListElementsWithAnswer = formattedListElementsWithAnswer;
	}

	public int getExhibitionOrderSection() {
		return exhibitionOrderSection;
	}

	public void setExhibitionOrderSection(int exhibitionOrderSection) {
		this.exhibitionOrderSection = exhibitionOrderSection;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public int getApplyMask() {
		return applyMask;
	}

	public void setApplyMask(int applyMask) {
		this.applyMask = applyMask;
	}

	public long getMasterGroupId() {
		return masterGroupId;
	}

	public void setMasterGroupId(long masterGroupId) {
		this.masterGroupId = masterGroupId;
	}

	public boolean isSectionAllowsMultipleSameItemExecutions() {
		return sectionAllowsMultipleSameItemExecutions;
	}

	public void setSectionAllowsMultipleSameItemExecutions(boolean sectionAllowsMultipleSameItemExecutions) {
		this.sectionAllowsMultipleSameItemExecutions = sectionAllowsMultipleSameItemExecutions;
	}

	public long getDateTimeOnInsertOrUpdateItem() {
		return dateTimeOnInsertOrUpdateItem;
	}

	public void setDateTimeOnInsertOrUpdateItem(long dateTimeOnInsertOrUpdateItem) {
		this.dateTimeOnInsertOrUpdateItem = dateTimeOnInsertOrUpdateItem;
	}

	public int getFieldDecimalSize() {
		return fieldDecimalSize;
	}

	public void setFieldDecimalSize(int fieldDecimalSize) {
		this.fieldDecimalSize = fieldDecimalSize;
	}

	public String getFieldFinancialSymbol() {
		return fieldFinancialSymbol;
	}

	public void setFieldFinancialSymbol(String fieldFinancialSymbol) {
		this.fieldFinancialSymbol = fieldFinancialSymbol;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public String getMediaAnswerFileNameWithPath() {
		return mediaAnswerFileNameWithPath;
	}

	public void setMediaAnswerFileNameWithPath(String mediaAnswerFileNameWithPath) {
		this.mediaAnswerFileNameWithPath = mediaAnswerFileNameWithPath;
	}

	public String getListIndexesValue() {
		return listIndexesValue;
	}

	public void setListIndexesValue(String listIndexesValue) {
		this.listIndexesValue = listIndexesValue;
		// Dropping the parsed list makes the next getListValue parse the new text. Without this,
		// getListValue would keep returning the list read from the old text.
		this.listValue = null;
	}

	/**
	 * The elements chosen in a list field, read back from listIndexesValue; never null.
	 */
	public List<SimpleModel> getListValue() {
		// Parses at most once per stored text, then returns that same list instance on each call.
		// Changes made directly to the returned list do not reach listIndexesValue until the list
		// is passed to setListValue.
		if (listValue == null) {
			// Null or empty text becomes an empty list without calling Gson, which pairs with
			// setListValue writing "" for an empty list.
			if (TextUtils.isEmpty(listIndexesValue)) {
				listValue = new ArrayList<SimpleModel>();
			} else {
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson builds SimpleModel objects rather than generic maps.
				listValue = new Gson().fromJson(listIndexesValue, new TypeToken<ArrayList<SimpleModel>>() { }.getType());
			}
		}
		return listValue;
	}

	/**
	 * Keeps the elements chosen in a list field, and their JSON array in listIndexesValue.
	 */
	public void setListValue(List<SimpleModel> listValue) {
		// A null argument is stored as a new empty list, so getListValue does not return null
		// after this call.
		this.listValue = listValue == null ? new ArrayList<SimpleModel>() : listValue;
		// An empty list is written as "" rather than "[]". For example, setListValue(empty list)
		// stores "", and a later setListIndexesValue("") followed by getListValue gives a fresh
		// empty list again through the isEmpty branch.
		this.listIndexesValue = this.listValue.isEmpty() ? "" : new Gson().toJson(this.listValue);
	}

	/** Mask 5: the answer is an amount of money. */
	public boolean isApplyMonetaryMask() {
		return applyMask == 5;
	}

	/** Mask 6: the answer is an amount of US dollars. */
	public boolean isApplyMaskUsCurrency() {
		return applyMask == 6;
	}

	/** Mask 7: the answer is a decimal number. */
	public boolean isApplyDecimalMask() {
		return applyMask == 7;
	}

	/**
	 * True exactly when applyMask is 5, 6 or 7. For example, the default 0 gives false, and 6
	 * gives true through isApplyMaskUsCurrency.
	 */
	public boolean isApplyCurrencyOrDecimalMask() {
		return isApplyMonetaryMask() || isApplyMaskUsCurrency() || isApplyDecimalMask();
	}

	/**
	 * Field-by-field copy from Object.clone: the field and the strings are shared with the source.
	 */
	@Override
	public FieldHistorical clone() throws CloneNotSupportedException {
		// The listValue reference is copied too, so the clone and the source share one cached
		// list. Adding to it through either one's getListValue changes both, until one of them
		// calls setListValue or setListIndexesValue.
		return (FieldHistorical) super.clone();
	}
}
