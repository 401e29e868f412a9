package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationFieldValueDAO;
import com.cyvavik.umovandroid.model.LocationFieldValue;

/**
 * Values of the location fields on each location (LOCATIONFIELDVALUE).
 */
public class LocationFieldValueService extends CrudService<LocationFieldValue> {

	/**
	 * All reads and writes go through the DAO built here on the given context.
	 */
	public LocationFieldValueService(Context context) {
		super(new LocationFieldValueDAO(context));
	}
}
