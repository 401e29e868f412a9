package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tags of the items of a section, which the agent can filter the items by. An item keeps its tags
 * as a comma-separated list.
 */
public class ItemsTagsService extends Service {

	public ItemsTagsService(Context context) {
		super(context);
	}

	/**
	 * Keeps the tags of the section's items on the execution, for the items filter.
	 */
	public void loadItemsTags(TaskExecutionManager taskExecutionManager, Section section) {
		// Replaces whatever tags the execution held for the previous section.
		taskExecutionManager.setItemsTags(retrieveItemsTagsFromSectionItems(section).getQueryResult());
	}

	/**
	 * Each tag of the items the section shows on the current task, once, in alphabetical order.
	 */
	public DataResult<ItemTag> retrieveItemsTagsFromSectionItems(Section section) {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		// Without a current task, 0 is used for both the task id and the location id.
		long taskId = task != null ? task.getId() : 0;
		long locationId = task != null ? task.getLocationId() : 0;

		// Keyed by the trimmed tag, so " a" and "a" are one tag, while "A" and "a" stay two
		// entries sorted side by side. Each tag keeps the id of the first item seen with it.
		Map<String, ItemTag> tags = new LinkedHashMap<String, ItemTag>();
		for (Item item : new ItemService(getContext()).retrieveItemsFromSectionFilteredByItemsTask(section, taskId, locationId).getQueryResult()) {
			if (TextUtils.isEmpty(item.getTags())) {
				continue;
			}
			// Empty pieces from ",," or a trailing comma are dropped after trimming.
			for (String tag : item.getTags().split(",")) {
				String trimmedTag = tag.trim();
				if (!trimmedTag.isEmpty() && !tags.containsKey(trimmedTag)) {
					ItemTag itemTag = new ItemTag();
					itemTag.setItemId(item.getId());
					itemTag.setTag(trimmedTag);
					tags.put(trimmedTag, itemTag);
				}
			}
		}

		List<ItemTag> itemTags = new ArrayList<ItemTag>(tags.values());
		Collections.sort(itemTags, new Comparator<ItemTag>() {
			@Override
			public int compare(ItemTag first, ItemTag second) {
				return first.getTag().compareToIgnoreCase(second.getTag());
			}
		});
		return new DataResult<ItemTag>(true, "", itemTags);
	}
}
