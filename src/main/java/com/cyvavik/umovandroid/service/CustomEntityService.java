package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomEntityDAO;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;

/**
 * Custom entities the server defines (CUSTOMENTITY); their entries are kept by CustomEntityEntryService.
 */
public class CustomEntityService extends CrudService<CustomEntity> {

	public CustomEntityService(Context context) {
		super(new CustomEntityDAO(context));
	}
}
