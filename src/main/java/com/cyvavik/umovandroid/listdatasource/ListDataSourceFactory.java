package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the data source of a list field from its list data. A list of custom entity entries is
 * written "$C{entityId;internalValueField;externalValueFields;orderColumn}": the entity's central
 * id, the field whose value identifies an entry, the fields shown for it (separated by spaces) and
 * optionally the field that orders the entries; fields are "alternativeId", "description", "id" or
 * custom field central ids. Any other list data is a fixed list of options separated by ";", each
 * "identifier=description" or a text that is both.
 */
public class ListDataSourceFactory {

	private static final String CUSTOM_ENTITY_LIST_PREFIX = "$C{";

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;

	public ListDataSourceFactory(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	/**
	 * The arguments between the braces, split at ";"; "" inside quotes is not split.
	 */
	private static List<String> splitArguments(String arguments) {
		// Quotes are dropped and only toggle splitting: 1;"a;b";c gives [1, a;b, c]. An unclosed
		// quote keeps the rest as one argument.
		List<String> result = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < arguments.length(); i++) {
			char c = arguments.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				continue;
			}
			if (c == ';' && !quoted) {
				result.add(current.toString().trim());
				current = new StringBuilder();
				continue;
			}
			current.append(c);
		}
		// The last argument is always added, so "" gives [""] and "1;" gives ["1", ""].
		result.add(current.toString().trim());
		return result;
	}

	public ListDataSource createDataSource(String listData, long listFieldId) {
		// Null list data is treated as empty fixed options text.
		String data = listData == null ? "" : listData.trim();
		ListDataSource dataSource;

		// Both ends are required; "$C{1;2" without the closing brace becomes fixed options.
		if (data.startsWith(CUSTOM_ENTITY_LIST_PREFIX) && data.endsWith("}")) {
			Vector<String> args = new Vector<String>(splitArguments(data.substring(CUSTOM_ENTITY_LIST_PREFIX.length(), data.length() - 1)));
			dataSource = new CustomEntityListDataSource(context, taskExecutionManager);
			dataSource.setArgs(args);
			// The order column is set only when a fourth argument exists.
			if (args.size() >= 4) {
				dataSource.setOrderColumn(args.get(3));
			}
		} else {
			dataSource = new FixedOptionsListDataSource(data);
		}

		// Set for both kinds, since the custom entity list needs it to run the field's list filter
		// expressions.
		dataSource.setListFieldId(listFieldId);
		return dataSource;
	}
}
