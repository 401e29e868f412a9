package com.cyvavik.umovandroid.model;

/**
 * Links an item to a section (SECTIONITEM table), whether it is mandatory there and its
 * order in the section.
 */
public class SectionItem extends BaseEntity {

	private long sectionId;
	private long itemId;
	/**
	 * The flag sits on the link, so it applies only within this section.
	 */
	private boolean mandatory;
	/**
	 * Position of the item within its section.
	 */
	private int ordination;

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public int getOrdination() {
		return ordination;
	}

	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}
}
