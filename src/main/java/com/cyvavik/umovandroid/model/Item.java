/*
 * Carries one item's catalogue data plus attributes set during execution. On top of the plain
 * accessors it adds a list header built from the two group descriptions, a trim that clears the
 * text fields used for expressions, and a copy. getHeader reads only masterGroupDescription and
 * itemGroupDescription, so both must be set before items are grouped. doLikeSimplifiedObject
 * clears its fields in place, so anything that needs the custom fields or tags must run before it,
 * or on a clone taken earlier.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

/**
 * An item executed inside a section (ITEM table). The group descriptions, the header flag, the
 * duplicate grouping and the insert or update time are filled while the activity runs.
 */
public class Item extends BaseEntity implements Cloneable {

	private String description;
	private String alternativeId;
	/**
	 * Group ids are longs and read 0 when unset. getHeader ignores them and uses only the matching
	 * descriptions.
	 */
	private long itemGroupId;
	private long masterGroupId;
	private String customField1;
	private String customField2;
	private String customField3;
	private String customField4;
	private String customField5;
	private String customField6;
	private String customField7;
	private String customField8;
	private String customField9;
	private String customField10;
	/**
	 * This field is cleared by doLikeSimplifiedObject, together with the ten custom fields and the
	 * tags.
	 */
	private String customFieldsUniqueField;
	private String urlIconDownload;
	private String tags;
	/**
	 * Defaults to false, so an item reads as optional until it is marked mandatory.
	 */
	private boolean mandatory;
	private String additionalInfo;
	/**
	 * These two descriptions are the only inputs of getHeader. A null or empty value counts as
	 * absent.
	 */
	private String itemGroupDescription;
	private String masterGroupDescription;
	private boolean onlyHeader;
	private boolean delete;
	/**
	 * Id shared by the duplicated executions of one item. A clone can take its own value here
	 * without touching the source.
	 */
	private long groupingDuplicateItemId;
	/**
	 * Held as a long and changed only through its setter. Nothing in this class updates it on its
	 * own.
	 */
	private long dateTimeOnInsertOrUpdateItem;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public long getItemGroupId() {
		return itemGroupId;
	}

	public void setItemGroupId(long itemGroupId) {
		this.itemGroupId = itemGroupId;
	}

	public long getMasterGroupId() {
		return masterGroupId;
	}

	public void setMasterGroupId(long masterGroupId) {
		this.masterGroupId = masterGroupId;
	}

	public String getCustomField1() {
		return customField1;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public String getCustomField2() {
		return customField2;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public String getCustomField3() {
		return customField3;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public String getCustomField4() {
		return customField4;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public String getCustomField5() {
		return customField5;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public String getCustomField6() {
		return customField6;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public String getCustomField7() {
		return customField7;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public String getCustomField8() {
		return customField8;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public String getCustomField9() {
		return customField9;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public String getCustomField10() {
		return customField10;
	}

	public void setCustomField10(String customField10) {
		this.customField10 = customField10;
	}

	public String getCustomFieldsUniqueField() {
		return customFieldsUniqueField;
	}

	public void setCustomFieldsUniqueField(String customFieldsUniqueField) {
		this.customFieldsUniqueField = customFieldsUniqueField;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getItemGroupDescription() {
		return itemGroupDescription;
	}

	public void setItemGroupDescription(String itemGroupDescription) {
		this.itemGroupDescription = itemGroupDescription;
	}

	public String getMasterGroupDescription() {
		return masterGroupDescription;
	}

	public void setMasterGroupDescription(String masterGroupDescription) {
		this.masterGroupDescription = masterGroupDescription;
	}

	public boolean isOnlyHeader() {
		return onlyHeader;
	}

	public void setOnlyHeader(boolean onlyHeader) {
		this.onlyHeader = onlyHeader;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public long getGroupingDuplicateItemId() {
		return groupingDuplicateItemId;
	}

	public void setGroupingDuplicateItemId(long groupingDuplicateItemId) {
		this.groupingDuplicateItemId = groupingDuplicateItemId;
	}

	public long getDateTimeOnInsertOrUpdateItem() {
		return dateTimeOnInsertOrUpdateItem;
	}

	public void setDateTimeOnInsertOrUpdateItem(long dateTimeOnInsertOrUpdateItem) {
		this.dateTimeOnInsertOrUpdateItem = dateTimeOnInsertOrUpdateItem;
	}

	/**
	 * Header under which the item is listed when items are grouped: the master group and item
	 * group descriptions that are filled, joined by " - ". Never null.
	 */
	public String getHeader() {
		// TextUtils.isEmpty treats both null and "" as missing, so neither produces a stray
		// separator. A description made only of spaces still counts as present, because nothing
		// here trims it.
		boolean hasMasterGroup = !TextUtils.isEmpty(masterGroupDescription);
		boolean hasItemGroup = !TextUtils.isEmpty(itemGroupDescription);
		// Example: master "Food" and item "Fruit" give "Food - Fruit". Master "Food" with item
		// null gives just "Food".
		if (hasMasterGroup && hasItemGroup) {
			return masterGroupDescription + " - " + itemGroupDescription;
		}
		if (hasMasterGroup) {
			return masterGroupDescription;
		}
		// Example: only item "Fruit" gives "Fruit". With neither description filled, this line
		// falls through to the empty header.
		return hasItemGroup ? itemGroupDescription : "";
	}

	/**
	 * Drops the data only needed to evaluate the item's expressions (custom fields and tags), so
	 * a long list of items keeps only what the list shows.
	 */
	public void doLikeSimplifiedObject() {
		// Fields are nulled in place, so their getters return null afterwards. This object cannot
		// get the values back.
		customField1 = null;
		customField2 = null;
		customField3 = null;
		customField4 = null;
		customField5 = null;
		customField6 = null;
		customField7 = null;
		customField8 = null;
		customField9 = null;
		customField10 = null;
		customFieldsUniqueField = null;
		// The description, the group ids and descriptions, and the flags are kept, so toString and
		// getHeader still work after the trim.
		tags = null;
	}

	/**
	 * The description, the text the items lists show for the item.
	 */
	@Override
	public String toString() {
		// Returns null when no description was set, because the getter's value is returned as is.
		return getDescription();
	}

	/**
	 * Field-by-field copy from Object.clone, so the copy's own attributes (e.g. the duplicate
	 * grouping) can be set without changing the source.
	 */
	@Override
	public Item clone() {
		try {
			// Object.clone copies each field. Every field declared here is a primitive or an
			// immutable String, so setting a field on the copy leaves the source unchanged.
			// Calling doLikeSimplifiedObject on the copy also leaves the source's custom fields
			// intact.
			return (Item) super.clone();
		} catch (CloneNotSupportedException e) {
			// Item is Cloneable, so Object.clone does not throw.
			throw new AssertionError(e);
		}
	}
}
