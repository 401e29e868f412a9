package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.util.List;

/**
 * The values a list data source loaded for a list field, in the order they are shown, and the
 * names of the fields each value shows (the columns when the list is shown as a grid).
 */
public class ActivityListContent {

	/**
	 * Stored as passed in, not copied, so later changes the caller makes to either list show up
	 * here.
	 */
	private final List<SimpleModel> elements;
	private final List<String> fieldsNamesToShow;

	public ActivityListContent(List<SimpleModel> elements, List<String> fieldsNamesToShow) {
		this.elements = elements;
		this.fieldsNamesToShow = fieldsNamesToShow;
	}

	public List<SimpleModel> getElements() {
		return elements;
	}

	public List<String> getFieldsNamesToShow() {
		return fieldsNamesToShow;
	}

	/**
	 * The same values as parallel lists, position i of each list belonging to the i-th element.
	 * The order column holds each element's position, as the elements already come in the data
	 * source's order.
	 */
	public ListableObject toListableObject() {
		ListableObject listableObject = new ListableObject();
		// Each pass adds one entry to each of the five lists, which keeps them the same length and
		// aligned by position. No elements means nothing is added.
		for (int position = 0; position < elements.size(); position++) {
			SimpleModel element = elements.get(position);
			listableObject.getListIdentifiers().add(element.getAlternativeId());
			listableObject.getListValues().add(element.getDescription());
			listableObject.getListObjectIds().add(element.getObjectId());
			// This is the position as text: three elements give "0", "1" and "2".
			listableObject.getOrderColumnValues().add(String.valueOf(position));
			listableObject.getExternalValuesList().add(element.getExternalValue());
		}
		return listableObject;
	}
}
