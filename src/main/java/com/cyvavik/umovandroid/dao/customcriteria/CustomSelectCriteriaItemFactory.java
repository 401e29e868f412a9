package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

import java.util.List;

/**
 * Builds the select over a section's items, deciding whether the section's validation expression
 * filters the items in SQL. See CustomCriteriaItem and CustomSelectCriteriaItem for the flags.
 */
public class CustomSelectCriteriaItemFactory {

	/**
	 * Only the static getInstance builds the select.
	 */
	private CustomSelectCriteriaItemFactory() {
	}

	/**
	 * @param columns the columns to select, or null for every item column
	 * @param criteria more conditions, or null
	 * @param locationId the location whose additional info is read for the items
	 * @param onlyItemsWithAdditionalInfo keeps only items with additional info for the location
	 * @param parentItemsHistoricalIds when given, keeps only the items with these ids
	 */
	public static CustomCriteriaItem getInstance(Context context, Section section, String[] columns, Criteria criteria,
												 boolean openWhereClause, boolean joinItemGroup, boolean grouping,
												 boolean withoutValidationExpressionFilter, long locationId,
												 boolean onlyItemsWithAdditionalInfo, List<Long> parentItemsHistoricalIds) {
		// The validation expression is looked up once, when the select is built.
		// withoutValidationExpressionFilter is handed to that lookup. Without an expression, an
		// order by received ids falls back to item description.
		return new CustomSelectCriteriaItem(context, section, columns, criteria, openWhereClause, joinItemGroup, grouping,
				locationId, onlyItemsWithAdditionalInfo, parentItemsHistoricalIds,
				CustomCriteriaItem.findValidationExpressionToFilterItems(context, section, withoutValidationExpressionFilter));
	}
}
