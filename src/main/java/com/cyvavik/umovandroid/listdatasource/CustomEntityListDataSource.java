/*
 * Turns the entries of one custom entity into the options of a list field. getData loads the
 * entries of the entity whose id is the first argument. It makes each entry the current entry and
 * runs the field's list filter expressions on it. Each entry that is kept becomes a SimpleModel:
 * its identifying value, its shown values joined together, and its id as text. If the feature
 * toggle is on, repeated options are dropped, and if there is an order column the options are
 * sorted by it. The current entry is a shared setting, and it is always reset when the loop ends,
 * even if a filter throws.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.expressions.CustomEntityEntryManipulator;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entries of a custom entity as the options of a list field. Arguments: entity central id, field
 * identifying an entry (the alternative id when empty), fields shown for it separated by spaces
 * (the description when empty) and, optionally, the order column. The list filter expressions of
 * the field run for each entry, which is the current entry while they run; an entry they hide is
 * left out.
 */
public class CustomEntityListDataSource extends ListDataSource {

	/**
	 * Joins the values of the shown fields, so "Ana" and "42" become "Ana - 42".
	 */
	private static final String SHOWN_FIELDS_SEPARATOR = " - ";

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;

	public CustomEntityListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	@Override
	public long getCustomEntityId() {
		// A missing, null or non-numeric first argument gives 0 instead of throwing.
		try {
			return Long.parseLong((String) getArgs().elementAt(0));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String getValue(CustomEntityEntryService customEntityEntryService, String fieldIdentifier, CustomEntityEntry entry) {
		// A null value becomes "", so descriptions, duplicate keys and order values never hold
		// "null".
		String value = customEntityEntryService.getEntryValueToFieldIdentifier(fieldIdentifier, entry);
		return value == null ? "" : value;
	}

	private String getDescription(CustomEntityEntryService customEntityEntryService, CustomEntityEntry entry) {
		StringBuilder description = new StringBuilder();
		for (String fieldId : getFieldsIdsToShow()) {
			// An empty id falls back to the description. The separator goes in only after text
			// already built, so an empty first value and "42" give "42", while "Ana" and an empty
			// second value give "Ana - ".
			String identifier = TextUtils.isEmpty(fieldId) ? "description" : fieldId;
			if (description.length() > 0) {
				description.append(SHOWN_FIELDS_SEPARATOR);
			}
			description.append(getValue(customEntityEntryService, identifier, entry));
		}
		return description.toString();
	}

	/**
	 * The entity with the custom fields among the shown fields, as getFieldsNamesToShow reads
	 * their names.
	 */
	private CustomEntity getCustomEntityWithShownFields() {
		CustomEntity customEntity = new CustomEntity();
		customEntity.setId(getCustomEntityId());
		CustomFieldService customFieldService = new CustomFieldService(context);
		for (String fieldId : getFieldsIdsToShow()) {
			try {
				// Only ids that parse as numbers are looked up, and an id with no custom field
				// record is left out of the map.
				CustomField customField = customFieldService.retrieveByCentralId(Long.parseLong(fieldId));
				if (customField != null) {
					customEntity.getCustomFields().put(fieldId, customField);
				}
			} catch (NumberFormatException e) {
				// a fixed field, named by the app's texts
			}
		}
		return customEntity;
	}

	/**
	 * Order column values that are all numbers sort as numbers, others as texts.
	 */
	private boolean isNumber(String value) {
		try {
			// Trims the value, so " 3.5 " counts as a number. An empty value throws, because
			// getValue never returns null, so a single empty order value makes the whole list sort
			// as text.
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private int compareOrderValues(String value1, String value2) {
		try {
			// If either value does not parse, the values compare as text ignoring case. With
			// numeric order, "2" sorts before "10"; as text, "10" sorts first.
			return new BigDecimal(value1.trim()).compareTo(new BigDecimal(value2.trim()));
		} catch (NumberFormatException e) {
			return value1.compareToIgnoreCase(value2);
		}
	}

	@Override
	public ActivityListContent getData() {
		CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(context);
		List<CustomEntityEntry> entries = customEntityEntryService.retrieveByCustomEntityId(getCustomEntityId()).getQueryResult();
		ExpressionsController expressionsController = ExpressionsController.getInstance(context);
		boolean removeDuplicates = new FeatureToggleService(context).getFeatureToggle().isEnableRemoveDuplicateDataOnCustomEntityListField();
		// The identifying value comes from the alternative id unless the arguments name another
		// field.
		String internalValueField = TextUtils.isEmpty(getInternalValueField()) ? "alternativeId" : getInternalValueField();

		final List<SimpleModel> elements = new ArrayList<SimpleModel>();
		final List<String> orderValues = new ArrayList<String>();
		Set<String> elementsAdded = new HashSet<String>();

		try {
			if (entries != null) {
				for (CustomEntityEntry entry : entries) {
					// Must be set before the filter runs, because the filter expressions read the
					// current entry; a flow of 5 skips the entry.
					CustomEntityEntryManipulator.setCurrent(entry);
					if (expressionsController.executeListValuesFilter(getListFieldId(), taskExecutionManager).getFlow() == 5) {
						continue;
					}

					String identifier = getValue(customEntityEntryService, internalValueField, entry);
					String description = getDescription(customEntityEntryService, entry);
					// HashSet.add returns false for a key already seen. The key holds both the
					// identifier and the description, so entries that share an identifier but show
					// different text are both kept.
					if (removeDuplicates && !elementsAdded.add(identifier + '\n' + description)) {
						continue;
					}

					elements.add(new SimpleModel(identifier, description, String.valueOf(entry.getId())));
					// orderValues stays parallel to elements, since both adds happen only after
					// every skip; index i in one matches index i in the other.
					orderValues.add(hasOrderColumn() ? getValue(customEntityEntryService, getOrderColumn(), entry) : "");
				}
			}
		} finally {
			CustomEntityEntryManipulator.setCurrent(null);
		}

		if (hasOrderColumn()) {
			// Positions are sorted, not the elements, so the comparator can look up each element's
			// order value by its index. Collections.sort is stable, so equal order values keep the
			// order in which they were retrieved.
			List<Integer> positions = new ArrayList<Integer>();
			boolean allNumbers = true;
			for (int i = 0; i < elements.size(); i++) {
				positions.add(i);
				allNumbers = allNumbers && isNumber(orderValues.get(i));
			}
			// Decided once over every value, so the comparator never mixes numeric and text
			// comparison.
			final boolean numericOrder = allNumbers;
			Collections.sort(positions, new Comparator<Integer>() {
				@Override
				public int compare(Integer position1, Integer position2) {
					String value1 = orderValues.get(position1);
					String value2 = orderValues.get(position2);
					return numericOrder ? compareOrderValues(value1, value2) : value1.compareToIgnoreCase(value2);
				}
			});
			List<SimpleModel> orderedElements = new ArrayList<SimpleModel>();
			for (Integer position : positions) {
				orderedElements.add(elements.get(position));
			}
			elements.clear();
			elements.addAll(orderedElements);
		}

		return new ActivityListContent(elements, getFieldsNamesToShow(context, getCustomEntityWithShownFields()));
	}
}
