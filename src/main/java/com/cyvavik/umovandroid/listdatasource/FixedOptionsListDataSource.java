package com.cyvavik.umovandroid.listdatasource;

import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.ActivityListContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Options written in the list data of the field, "A=Alpha;B=Beta" or "Yes;No" (each text is then
 * both the identifier and the description). Blank options are left out.
 */
public class FixedOptionsListDataSource extends ListDataSource {

	private final String options;

	public FixedOptionsListDataSource(String options) {
		this.options = options;
	}

	@Override
	public ActivityListContent getData() {
		List<SimpleModel> elements = new ArrayList<SimpleModel>();

		for (String option : new StringUtils().split(options, ";", false, true, true)) {
			// Only the first "=" splits: "A=B=C" gives identifier "A" and description "B=C".
			int equalsIndex = option.indexOf('=');
			if (equalsIndex == -1) {
				// Without "=", the whole text is both identifier and description.
				elements.add(new SimpleModel(option, option, ""));
			} else {
				// Both sides are trimmed: "A = Alpha" gives "A" and "Alpha".
				elements.add(new SimpleModel(option.substring(0, equalsIndex).trim(), option.substring(equalsIndex + 1).trim(), ""));
			}
		}

		// Fixed options show no custom fields, so there are no field names.
		return new ActivityListContent(elements, Collections.<String>emptyList());
	}

	/**
	 * The options belong to no custom entity.
	 */
	@Override
	public long getCustomEntityId() {
		return 0;
	}
}
