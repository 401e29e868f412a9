/*
 * Backs the generic CrudService operations for location types with a LocationTypeDAO built from
 * the given context.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationTypeDAO;
import com.cyvavik.umovandroid.model.LocationType;

/**
 * Location types (LOCATIONTYPE).
 */
public class LocationTypeService extends CrudService<LocationType> {

	public LocationTypeService(Context context) {
		super(new LocationTypeDAO(context));
	}
}
