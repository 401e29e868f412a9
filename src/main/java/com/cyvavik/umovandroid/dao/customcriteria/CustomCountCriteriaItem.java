package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

/**
 * Counts the items of a section: "SELECT count(1) FROM ... WHERE ...". With grouping the row also
 * carries I.groupId and I.masterGroupId, in that order after the count, for a caller that adds
 * its own GROUP BY.
 */
public class CustomCountCriteriaItem extends CustomCriteriaItem {

	public CustomCountCriteriaItem(Context context, Section section, boolean openWhereClause, boolean joinItemGroup) {
		// No extra criteria; the section's validation expression filter still applies.
		this(context, section, null, openWhereClause, joinItemGroup);
	}

	public CustomCountCriteriaItem(Context context, Section section, Criteria criteria, boolean openWhereClause,
								   boolean joinItemGroup) {
		// No grouping, and the validation expression filter is looked up.
		this(context, section, criteria, openWhereClause, joinItemGroup, false, false);
	}

	public CustomCountCriteriaItem(Context context, Section section, Criteria criteria, boolean openWhereClause,
								   boolean joinItemGroup, boolean grouping, boolean withoutValidationExpressionFilter) {
		// The filter expression is looked up once, here, and kept for every toString.
		super(context, section, criteria, openWhereClause, joinItemGroup, grouping,
				findValidationExpressionToFilterItems(context, section, withoutValidationExpressionFilter));
	}

	@Override
	public String toString() {
		// No GROUP BY is written here; with grouping the caller appends it after the WHERE clause.
		String columns = grouping ? "count(1), I.groupId, I.masterGroupId" : "count(1)";
		return "SELECT " + columns + getFromClause() + getWhereClause();
	}
}
