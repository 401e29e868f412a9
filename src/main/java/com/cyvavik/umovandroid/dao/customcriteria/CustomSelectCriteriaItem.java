package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FilterOperatorInModel;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.type.ItemsOrderType;
import com.cyvavik.umovandroid.util.SqlTextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the items of a section: every item column (or the columns given), SI.mandatory for a
 * section linked by items, the item's additional info for the location as additionalInfo and,
 * with grouping, the descriptions of its group and master group as itemGroupDescription and
 * masterGroupDescritpion. Built by CustomSelectCriteriaItemFactory.
 * <p>
 * Unless the WHERE clause is left open, the rows are ordered by the section's items order (item
 * description, the order of the ids the validation expression lists, the order items were added
 * to the section, or the mix order), after the master group and group when grouping.
 */
public class CustomSelectCriteriaItem extends CustomCriteriaItem {

	/**
	 * Selected as is when not null; then neither I.* nor SI.mandatory is added, but additionalInfo
	 * and the group descriptions still are.
	 */
	private final String[] columns;

	private final long locationId;

	private final boolean onlyItemsWithAdditionalInfo;

	private final List<Long> parentItemsHistoricalIds;

	CustomSelectCriteriaItem(Context context, Section section, String[] columns, Criteria criteria,
							 boolean openWhereClause, boolean joinItemGroup, boolean grouping, long locationId,
							 boolean onlyItemsWithAdditionalInfo, List<Long> parentItemsHistoricalIds,
							 ValidationExpressionVO validationExpressionVO) {
		// The base class keeps section, openWhereClause, grouping and validationExpressionVO,
		// which the joins, columns and order below read.
		super(context, section, criteria, openWhereClause, joinItemGroup, grouping, validationExpressionVO);
		this.columns = columns;
		this.locationId = locationId;
		this.onlyItemsWithAdditionalInfo = onlyItemsWithAdditionalInfo;
		this.parentItemsHistoricalIds = parentItemsHistoricalIds;
	}

	@Override
	protected String getAdditionalJoins() {
		StringBuilder joins = new StringBuilder();
		if (grouping) {
			// MG is joined only with grouping, the same condition under which getColumns and
			// getOrderByClause read MG.description; change all three together.
			joins.append(" LEFT JOIN MASTERGROUP MG ON MG.id = I.masterGroupId");
		}
		// The section and location go into the ON clause rather than the WHERE clause, so an item
		// with no info for them is still selected, with additionalInfo null.
		joins.append(" LEFT JOIN ADDITIONALITEMINFO AII ON AII.itemId = I.id AND AII.sectionId = ")
				.append(section.getId())
				.append(" AND AII.locationId = ")
				.append(locationId);
		return joins.toString();
	}

	@Override
	protected List<String> getAdditionalConditions() {
		List<String> conditions = new ArrayList<String>();
		// Drops the items the left join found no info for, as well as those whose info is null.
		if (onlyItemsWithAdditionalInfo) {
			conditions.add("AII.info IS NOT NULL");
		}
		// A null or empty list adds no condition and keeps every item; it never writes "I.id IN
		// ()".
		if (parentItemsHistoricalIds != null && !parentItemsHistoricalIds.isEmpty()) {
			conditions.add("I.id IN (" + TextUtils.join(", ", parentItemsHistoricalIds) + ")");
		}
		return conditions;
	}

	private String getColumns() {
		StringBuilder select = new StringBuilder();
		if (columns == null) {
			select.append("I.*");
			// SI.mandatory is read only for a section linked by items, the same test getItemsOrder
			// makes before ordering by SI.ordination.
			if (isLinkedByItems()) {
				select.append(", SI.mandatory");
			}
		} else {
			select.append(TextUtils.join(", ", columns));
		}
		select.append(", AII.info AS additionalInfo");
		if (grouping) {
			select.append(", IG.description AS itemGroupDescription, MG.description AS masterGroupDescritpion");
		}
		return select.toString();
	}

	private String getOrderByClause() {
		// A clause left open may still get conditions after this text, and an ORDER BY there would
		// come before them, so none is written.
		if (openWhereClause) {
			return "";
		}

		List<String> order = new ArrayList<String>();
		if (grouping) {
			order.add("MG.description");
			order.add("IG.description");
		}
		// getItemsOrder always gives a column, so the list is never empty and "ORDER BY " is never
		// left bare.
		order.add(getItemsOrder());
		return " ORDER BY " + TextUtils.join(", ", order);
	}

	private String getItemsOrder() {
		int itemsOrderType = section.getItemsOrderType();

		// If the expression gives no filter or the formatter gives empty text, this falls to
		// I.description, not to the other order types.
		if (itemsOrderType == ItemsOrderType.ORDER_BY_RECEIVED_ID_ORDER.getType() && validationExpressionVO != null) {
			FilterOperatorInModel filterOperatorInModel = new ValidationExpressionWhenShowItemsCriteria(context)
					.getFilterOperatorInModel(validationExpressionVO, TaskExecutionManager.getInstance());
			if (filterOperatorInModel != null) {
				String orderByReceivedIds = SqlTextFormatter.INSTANCE.formatSqlToOrderByReceivedIdsOrder(
						filterOperatorInModel.getFilter(), filterOperatorInModel.getIds());
				if (!orderByReceivedIds.isEmpty()) {
					// The formatter's text is taken to begin with "ORDER BY "; the keyword is cut
					// so the rest can follow the group columns, e.g. "ORDER BY x" gives "x".
					return orderByReceivedIds.substring("ORDER BY ".length());
				}
			}
		} else if (itemsOrderType == ItemsOrderType.ORDER_BY_ITEMS_ADDED_MANUALLY_ON_SECTION.getType() && isLinkedByItems()) {
			return "SI.ordination";
		} else if (itemsOrderType == ItemsOrderType.ORDER_BY_ITEMS_ON_MIX.getType() && section.isTypeLinkItemsByMix()) {
			return "IM.ordination";
		}
		return "I.description";
	}

	@Override
	public String toString() {
		// The pieces must keep this order: columns, FROM with joins, WHERE, then ORDER BY.
		return "SELECT " + getColumns() + getFromClause() + getWhereClause() + getOrderByClause();
	}
}
