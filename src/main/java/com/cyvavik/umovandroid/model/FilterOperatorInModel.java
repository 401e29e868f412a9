package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Parts of an "in" validation expression used to order items: the item column compared (filter)
 * and the ids it is compared with, in the expression's order.
 */
public class FilterOperatorInModel {

	private String filter;
	/**
	 * The ids are kept as strings in the order of the expression. Nothing here removes duplicates
	 * or checks that they are numbers.
	 */
	private List<String> ids;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
