package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL over the items of a section, written as text by toString. The item table is aliased I; the
 * section reaches its items through SECTIONITEM SI (link type 0), SECTIONITEMGROUP SIG (link
 * type 1, by item group) or ITEMMIX IM (link by mix, with the mix id loaded on the section);
 * link type 2 takes every item. The conditions are joined in the WHERE clause, followed by the
 * given criteria and, when the section hides items by a single validation expression that can
 * run in SQL, that expression.
 * <p>
 * The flags: openWhereClause leaves the WHERE clause open for the caller to go on with more
 * conditions (ending in " AND " when it is not sure to have a condition yet, that is for link
 * type 2); joinItemGroup joins the item's group as IG; grouping brings the groups into the
 * result (group descriptions for a select, group ids for a count);
 * withoutValidationExpressionFilter leaves the section's validation expression out.
 */
public abstract class CustomCriteriaItem {

	protected final Context context;

	protected final Section section;

	protected final Criteria criteria;

	protected final boolean openWhereClause;

	protected final boolean joinItemGroup;

	protected final boolean grouping;

	/**
	 * The expression whose SQL filters the items, or null to filter none.
	 */
	protected final ValidationExpressionVO validationExpressionVO;

	protected CustomCriteriaItem(Context context, Section section, Criteria criteria, boolean openWhereClause,
								 boolean joinItemGroup, boolean grouping, ValidationExpressionVO validationExpressionVO) {
		this.context = context;
		this.section = section;
		this.criteria = criteria;
		this.openWhereClause = openWhereClause;
		this.joinItemGroup = joinItemGroup;
		this.grouping = grouping;
		this.validationExpressionVO = validationExpressionVO;
	}

	/**
	 * The single validation expression that hides items of the section, when it is to be run in
	 * SQL (see ItemService.shouldUseValidationExpressionFilterOnSQL); null otherwise.
	 */
	protected static ValidationExpressionVO findValidationExpressionToFilterItems(Context context, Section section,
																		  boolean withoutValidationExpressionFilter) {
		if (withoutValidationExpressionFilter) {
			// Returns before the services run, so no lookup is made when the filter is left out.
			return null;
		}
		// Checked first, so the expressions are queried only when the filter can run in SQL.
		if (!new ItemService(context).shouldUseValidationExpressionFilterOnSQL(section, TaskExecutionManager.getInstance())) {
			return null;
		}
		// Only the first expression found is used; null when the section has none.
		return new ValidationExpressionService(context).retrieveExpressionsThatHideItemsOfSection(section.getId())
				.getFirstElementFromQueryResult();
	}

	/**
	 * The tables after FROM, beginning with a space.
	 */
	protected String getFromClause() {
		StringBuilder from = new StringBuilder(" FROM ITEM I");
		// Grouping needs IG as well, so the group is joined for either flag.
		if (joinItemGroup || grouping) {
			from.append(" LEFT JOIN ITEMGROUP IG ON IG.id = I.groupId");
		}
		from.append(getAdditionalJoins());

		// Link type 2 adds no table, so every item is taken.
		if (isLinkedByItems()) {
			from.append(", SECTIONITEM SI");
		} else if (isLinkedByItemGroups()) {
			from.append(", SECTIONITEMGROUP SIG");
		} else if (section.isTypeLinkItemsByMix()) {
			from.append(", ITEMMIX IM");
		}
		return from.toString();
	}

	/**
	 * Joins a subclass adds to the item, after the item group.
	 */
	protected String getAdditionalJoins() {
		return "";
	}

	/**
	 * Conditions a subclass adds after the link of the section to its items.
	 */
	protected List<String> getAdditionalConditions() {
		return new ArrayList<String>();
	}

	protected List<String> getConditions() {
		List<String> conditions = new ArrayList<String>();

		if (isLinkedByItems()) {
			// The ids are written into the SQL as numbers.
			conditions.add("SI.sectionId = " + section.getId());
			conditions.add("SI.itemId = I.id");
		} else if (isLinkedByItemGroups()) {
			conditions.add("SIG.sectionId = " + section.getId());
			conditions.add("SIG.itemGroupId = I.groupId");
		} else if (section.isTypeLinkItemsByMix()) {
			conditions.add("IM.mixId = " + section.getMixId());
			conditions.add("IM.itemId = I.id");
		}

		// Subclass conditions come after the link of the section to its items.
		conditions.addAll(getAdditionalConditions());

		if (criteria != null) {
			// In parentheses so an OR inside the criteria cannot bind across the AND that joins
			// the conditions.
			conditions.add("(" + criteria.toString() + ")");
		}

		if (validationExpressionVO != null) {
			// The statement is built with the current TaskExecutionManager state each time
			// toString runs.
			conditions.add("(" + new ValidationExpressionWhenShowItemsCriteria(context)
					.createValueStatementWithExpression(validationExpressionVO, TaskExecutionManager.getInstance(), section) + ")");
		}
		return conditions;
	}

	/**
	 * The WHERE clause, beginning with a space; empty when there is no condition and the clause is
	 * not to be left open.
	 */
	protected String getWhereClause() {
		List<String> conditions = getConditions();
		if (conditions.isEmpty()) {
			// An open clause with no condition yet gives " WHERE ", so the caller writes the first
			// condition itself.
			return openWhereClause ? " WHERE " : "";
		}

		String where = " WHERE " + TextUtils.join(" AND ", conditions);
		// Only link type 2 ends in " AND ", as it has no link condition of its own. Example:
		// criteria "a = 1" on an open clause gives " WHERE (a = 1) AND ". For the other link types
		// the caller must begin with " AND ".
		if (openWhereClause && isLinkedToAllItems()) {
			where += " AND ";
		}
		return where;
	}

	protected boolean isLinkedByItems() {
		return section.isTypeLinkItemsByItems();
	}

	protected boolean isLinkedByItemGroups() {
		return section.isTypeLinkItemsByItemGroups();
	}

	protected boolean isLinkedToAllItems() {
		// Type 2 links the section to every item.
		return section.getTypeLinkItems() == 2;
	}

	@Override
	public abstract String toString();
}
