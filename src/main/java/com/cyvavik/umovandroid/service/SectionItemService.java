package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SectionItemDAO;
import com.cyvavik.umovandroid.model.SectionItem;

/**
 * Items linked to a section (SECTIONITEM), with whether each is mandatory there and its order.
 */
public class SectionItemService extends CrudService<SectionItem> {

	public SectionItemService(Context context) {
		// Reads and writes go through the generic CrudService operations on this DAO.
		super(new SectionItemDAO(context));
	}
}
