/*
 * Holds a master group's values as plain fields. Each field stays at its default, null or 0, until
 * its setter runs.
 */
package com.cyvavik.umovandroid.model;

/**
 * A master group of item groups (MASTERGROUP table). countItems is worked out for the section
 * being executed.
 */
public class MasterGroup extends BaseEntity {

	private String description;
	private String alternativeId;
	/**
	 * exhibitionOrder is a plain int, and nothing in this class sorts or compares by it.
	 */
	private int exhibitionOrder;
	private String urlIconDownload;
	private int countItems;

	public MasterGroup() {
	}

	/**
	 * Sets only the id, through the BaseEntity setter. Every other field keeps its default, so
	 * such an instance carries no description, order or item count.
	 */
	public MasterGroup(long id) {
		setId(id);
	}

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

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public int getCountItems() {
		return countItems;
	}

	public void setCountItems(int countItems) {
		this.countItems = countItems;
	}
}
