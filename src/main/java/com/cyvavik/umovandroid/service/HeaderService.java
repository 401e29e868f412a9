package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;

/**
 * Header of the execution screens (old interface): the description and icon of the level above
 * the list shown, taken from the current execution.
 */
public class HeaderService extends Service {

	/**
	 * Levels of the screen the header is on.
	 */
	private static final int LEVEL_SECTIONS = 0;
	private static final int LEVEL_MASTER_GROUPS = 1;
	private static final int LEVEL_ITEM_GROUPS = 2;
	private static final int LEVEL_ITEMS = 3;
	private static final int LEVEL_FIELDS = 4;

	private final TextView description;
	private final ImageView icon;

	/**
	 * Without the views, loadHeaderData sets nothing; only the title method is useful on an
	 * instance built this way.
	 */
	public HeaderService(Context context) {
		this(context, null, null);
	}

	public HeaderService(Context context, TextView description, ImageView icon) {
		super(context);
		this.description = description;
		this.icon = icon;
	}

	/**
	 * Shows on the header what the list of the given level belongs to: the activity over the
	 * sections, the section over the master groups, the master group (or section) over the item
	 * groups, the item group (or above) over the items, and the item (or section) over the fields.
	 */
	public void loadHeaderData(int level) {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// This must not be null whenever the execution has an object at the requested level,
		// because its default image URLs are read below.
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
		Section section = taskExecutionManager.getCurrentSection();
		MasterGroup masterGroup = taskExecutionManager.getCurrentMasterGroup();
		ItemGroup itemGroup = taskExecutionManager.getCurrentItemGroup();
		Item item = taskExecutionManager.getCurrentItem();

		// Each level falls back to the level above it when the execution has nothing at its own.
		Object shown = null;
		// The level picks which current object heads the list. For example, on the items level
		// with no item group but a master group, the master group is shown; with neither, the
		// section.
		switch (level) {
			case LEVEL_FIELDS:
				// The item is shown only when there is a section and it has items of its own. A
				// section that uses a default item shows itself, and so does a missing section
				// with no item.
				shown = item != null && section != null && !section.isUsesDefaultItem() ? item : section;
				break;
			case LEVEL_ITEMS:
				shown = itemGroup != null ? itemGroup : masterGroup != null ? masterGroup : section;
				break;
			case LEVEL_ITEM_GROUPS:
				shown = masterGroup != null ? masterGroup : section;
				break;
			case LEVEL_MASTER_GROUPS:
				shown = section;
				break;
			case LEVEL_SECTIONS:
			default:
				shown = activityTask;
				break;
		}

		String text = null;
		String imageUrl = null;
		String defaultImageUrl = null;
		// shown is null when the execution has nothing at that level. Text and both URLs then stay
		// null.
		if (shown instanceof Item) {
			text = ((Item) shown).getDescription();
			imageUrl = ((Item) shown).getUrlIconDownload();
			defaultImageUrl = systemParameters.getUrlItemImageDefault();
		} else if (shown instanceof ItemGroup) {
			text = ((ItemGroup) shown).getDescription();
			imageUrl = ((ItemGroup) shown).getUrlIconDownload();
			defaultImageUrl = systemParameters.getUrlSubgroupImageDefault();
		} else if (shown instanceof MasterGroup) {
			text = ((MasterGroup) shown).getDescription();
			imageUrl = ((MasterGroup) shown).getUrlIconDownload();
			defaultImageUrl = systemParameters.getUrlMasterGroupImageDefault();
		} else if (shown instanceof Section) {
			text = ((Section) shown).getDescription();
			imageUrl = ((Section) shown).getUrlIconDownload();
			defaultImageUrl = systemParameters.getUrlSectionImageDefault();
		} else if (shown instanceof ActivityTask) {
			text = ((ActivityTask) shown).getDescription();
			imageUrl = ((ActivityTask) shown).getUrlIconDownload();
			defaultImageUrl = systemParameters.getUrlActivityImageDefault();
		}

		if (description != null) {
			// A null description clears the text, so the previous header's text is not left on
			// screen.
			description.setText(text != null ? text : "");
		}
		if (icon != null) {
			// The icon is set even when shown is null, with both URLs null.
			new MultimediaLinksService(getContext()).setImageByUrlOrDefaultImage(defaultImageUrl, imageUrl, icon, false, 0, 0, 0);
		}
	}

	/**
	 * Title of the fields screen of the material design interface: the item being filled, or the
	 * section when it has no items of its own.
	 */
	public String getTitleForMaterialItemsAndFieldsScreen() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section section = taskExecutionManager.getCurrentSection();
		Item item = taskExecutionManager.getCurrentItem();

		// Unlike the old header, the item is also used here when there is no current section.
		if (item != null && (section == null || !section.isUsesDefaultItem())) {
			return item.getDescription();
		}
		// Returns an empty string, never null.
		return section != null ? section.getDescription() : "";
	}
}
