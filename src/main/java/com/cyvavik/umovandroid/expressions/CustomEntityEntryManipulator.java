package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manipulador de registros de entidades personalizadas usado pelas expressões: finds the entries
 * of an entity whose fields hold given values, and keeps the entry that list filter expressions
 * are checking.
 */
public class CustomEntityEntryManipulator {

	/**
	 * This field is static, so every instance and thread shares it. A caller that sets it must set
	 * it back to null, or later expressions read a stale entry.
	 */
	private static CustomEntityEntry current;

	private final Context context;

	/**
	 * Entries are read from the database only, so the execution is not kept.
	 */
	public CustomEntityEntryManipulator(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
	}

	/**
	 * Set by a list of custom entity entries while the filter expressions of each entry run, and
	 * set back to null after.
	 */
	public static void setCurrent(CustomEntityEntry customEntityEntry) {
		current = customEntityEntry;
	}

	/**
	 * Null whenever no list is running its filter expressions.
	 */
	public CustomEntityEntry getCurrent() {
		return current;
	}

	/**
	 * Values of the field customFieldIdToReturn in the entries of the entity whose field
	 * customFieldId holds the value (compared without regard to case). Field identifiers are
	 * "description", "alternativeId", "id" or a custom field central id.
	 */
	public List<String> getValueOfFieldOfEntry(String customFieldIdToReturn, String customEntityId, String customFieldId, String value) {
		return getValuesOfFieldOfEntries(customFieldIdToReturn, customEntityId, Collections.singletonList(customFieldId),
				Collections.singletonList(value));
	}

	/**
	 * Like getValueOfFieldOfEntry, for entries that meet every pair of field and value; empty
	 * values of the returned field are left out.
	 */
	public List<String> getValuesOfFieldOfEntries(String customFieldIdToReturn, String customEntityId,
			List<String> customFieldIds, List<String> values) {
		List<String> result = new ArrayList<String>();
		CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(context);
		// customEntityId must be numeric. Otherwise NumberFormatException reaches the caller.
		List<CustomEntityEntry> entries = customEntityEntryService.retrieveByCustomEntityId(Long.parseLong(customEntityId))
				.getQueryResult();

		if (entries == null) {
			return result;
		}

		for (CustomEntityEntry entry : entries) {
			boolean matches = true;
			// Fields and values are paired by index, so values needs at least as many elements as
			// customFieldIds. An empty field list matches every entry, and the loop stops at the
			// first mismatch.
			for (int i = 0; i < customFieldIds.size() && matches; i++) {
				String entryValue = customEntityEntryService.getEntryValueToFieldIdentifier(customFieldIds.get(i), entry);
				String wantedValue = values.get(i);
				// A field with no value matches only a null or empty wanted value. A present value
				// is compared ignoring case, with a null wanted value read as "", so "ABC" matches
				// "abc".
				matches = entryValue == null ? wantedValue == null || wantedValue.length() == 0
						: entryValue.equalsIgnoreCase(wantedValue == null ? "" : wantedValue);
			}

			if (matches) {
				String valueToReturn = customEntityEntryService.getEntryValueToFieldIdentifier(customFieldIdToReturn, entry);
				// Null and empty values are skipped, and duplicates across entries are kept.
				if (valueToReturn != null && valueToReturn.length() > 0) {
					result.add(valueToReturn);
				}
			}
		}

		return result;
	}
}
