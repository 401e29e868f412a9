package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.view.ActivityItemsSearchResult;

import java.util.List;

/**
 * Shows the items an item search found in the old interface: a single item opens at once when the
 * section executes items found alone or only by search; otherwise the search result screen lists
 * them, at the level the search came from.
 */
public class ActionShowFilteredItems extends LinkedAction {

	private final DataResult<Item> dataResultSearchItems;
	private final int whereTheSearchComesFrom;

	public ActionShowFilteredItems(Activity activity, DataResult<Item> dataResultSearchItems, int whereTheSearchComesFrom) {
		super(activity, true);
		this.dataResultSearchItems = dataResultSearchItems;
		this.whereTheSearchComesFrom = whereTheSearchComesFrom;
	}

	/**
	 * With duplicated items a feature toggle decides, since the one item found may have several
	 * occurrences.
	 */
	private boolean mustExecuteOnlyItemFound(Section section, List<Item> items) {
		// No items or several items always go to the list.
		if (items.size() != 1)
			return false;

		// Either section flag is enough to open the single item.
		if (!section.isExecuteItemOnSearchResultWithOnlyOneElement() && !section.isExecuteItemOnlyBySearch())
			return false;

		if (section.isAllowDuplicateItems())
			return new FeatureToggleService(getActivity()).getFeatureToggle().isAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem();

		// Without duplicated items, the one item found is the item itself, so it opens.
		return true;
	}

	@Override
	public void doAction() {
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		List<Item> items = dataResultSearchItems.getQueryResult();

		// The search result is kept on the manager whichever way the items are shown.
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(items);

		if (mustExecuteOnlyItemFound(section, items)) {
			// The section executes the item directly; no search screen opens.
			getResult().setNextAction(new ActionExecuteItem(getActivity(), items.get(0), section));
		} else {
			Intent intent = new Intent(getActivity(), ActivityItemsSearchResult.class);
			// The whole result goes in the intent, not just its list; the level tells the screen
			// where the search came from.
			intent.putExtra(ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST, dataResultSearchItems);
			intent.putExtra(ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL, whereTheSearchComesFrom);
			getResult().setIntent(intent);
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
