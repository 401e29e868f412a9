package com.cyvavik.umovandroid.lib.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a list field kept as parallel lists: position i of each list belongs to the same
 * value. Starts with every list empty.
 */
public class ListableObject {

	private List<String> listIdentifiers = new ArrayList<String>();
	private List<String> listValues = new ArrayList<String>();
	private List<String> listObjectIds = new ArrayList<String>();
	private List<String> orderColumnValues = new ArrayList<String>();
	private List<String> externalValuesList = new ArrayList<String>();

	/**
	 * The value at the position: its identifier, description and object id.
	 */
	public SimpleModel get(int index) {
		// Reads only the first three lists, so each must hold at least index + 1 values or the
		// call throws IndexOutOfBoundsException.
		return new SimpleModel(listIdentifiers.get(index), listValues.get(index), listObjectIds.get(index));
	}

	/**
	 * The getters return the lists themselves, so adding through them changes this object; keep
	 * every list the same length.
	 */
	public List<String> getExternalValuesList() {
		return externalValuesList;
	}

	public List<String> getListIdentifiers() {
		return listIdentifiers;
	}

	public List<String> getListObjectIds() {
		return listObjectIds;
	}

	public List<String> getListValues() {
		return listValues;
	}

	public List<String> getOrderColumnValues() {
		return orderColumnValues;
	}

	/**
	 * The setters keep the given list itself, not a copy, and the caller must keep it aligned with
	 * the others.
	 */
	public void setExternalValuesList(List<String> externalValuesList) {
		this.externalValuesList = externalValuesList;
	}

	public void setListIdentifiers(List<String> listIdentifiers) {
		this.listIdentifiers = listIdentifiers;
	}

	public void setListObjectIds(List<String> listObjectIds) {
		this.listObjectIds = listObjectIds;
	}

	public void setListValues(List<String> listValues) {
		this.listValues = listValues;
	}

	public void setOrderColumnValues(List<String> orderColumnValues) {
		this.orderColumnValues = orderColumnValues;
	}
}
