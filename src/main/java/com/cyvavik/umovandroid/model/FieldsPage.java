package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * The fields of a section that are shown on one page, ordered by page number. A page without a
 * number comes before the numbered ones.
 */
public class FieldsPage implements Comparable<FieldsPage> {

	private Integer page;
	private List<Field> fields;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	@Override
	public int compareTo(FieldsPage other) {
		// Pages without a number sort first, and two such pages are equal. For example, pages 2,
		// null, 1 sort as null, 1, 2.
		if (page == null) {
			return other.page == null ? 0 : -1;
		}
		if (other.page == null) {
			return 1;
		}
		return page.compareTo(other.page);
	}
}
