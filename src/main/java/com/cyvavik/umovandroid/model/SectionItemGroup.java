package com.cyvavik.umovandroid.model;

/**
 * Links an item group to a section (SECTIONITEMGROUP table).
 */
public class SectionItemGroup extends BaseEntity {

	private long sectionId;
	/**
	 * Only the two ids are held here, not the section or group records.
	 */
	private long itemGroupId;

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getItemGroupId() {
		return itemGroupId;
	}

	public void setItemGroupId(long itemGroupId) {
		this.itemGroupId = itemGroupId;
	}
}
