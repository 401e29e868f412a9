package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SectionItemGroupDAO;
import com.cyvavik.umovandroid.model.SectionItemGroup;

/**
 * Item groups linked to a section (SECTIONITEMGROUP), for sections that take their items by group.
 */
public class SectionItemGroupService extends CrudService<SectionItemGroup> {

	/**
	 * All reads and writes of these links go through the DAO built on this context.
	 */
	public SectionItemGroupService(Context context) {
		super(new SectionItemGroupDAO(context));
	}
}
