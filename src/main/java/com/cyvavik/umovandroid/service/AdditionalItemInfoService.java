/*
 * Reads the additional item info table through the CrudService DAO to answer whether any row
 * exists for a given location and section pair.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.AdditionalItemInfoDAO;
import com.cyvavik.umovandroid.model.AdditionalItemInfo;

/**
 * Additional information shown with the items of a section at a location (ADDITIONALITEMINFO).
 */
public class AdditionalItemInfoService extends CrudService<AdditionalItemInfo> {

	public AdditionalItemInfoService(Context context) {
		super(new AdditionalItemInfoDAO(context));
	}

	public boolean hasAdditionalItemInfoByLocationAndSection(long locationId, long sectionId) {
		// Loads every stored row and scans it in memory. It returns true at the first row matching
		// both ids, and false when the table is empty.
		for (AdditionalItemInfo additionalItemInfo : retrieveAll().getQueryResult()) {
			if (additionalItemInfo.getLocationId() == locationId && additionalItemInfo.getSectionId() == sectionId) {
				return true;
			}
		}
		return false;
	}
}
