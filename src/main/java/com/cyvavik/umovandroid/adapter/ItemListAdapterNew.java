/*
 * Every row hook is an override of GenericListAdapterNew. Status, description and action icons are
 * delegated to ItemService, with the execution state and section fixed at construction. Only the
 * icon and details lines are decided here.
 */
package com.cyvavik.umovandroid.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.umovandroid.action.ActionExecuteItem;
import com.cyvavik.umovandroid.action.ActionExecuteOrCancelItemOnItemsAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Items of the current section on the old interface's items screen, as a list or a grid. The
 * status icon, the bold description and the action icon (add one more occurrence, or remove what
 * was collected) follow the item's state in the execution; tapping an item executes it.
 */
public class ItemListAdapterNew extends GenericListAdapterNew<Item> {

	private final ExecutionState executionState;
	private final Section currentSection;
	private final ItemService itemService;
	private final FieldHistoricalService fieldHistoricalService;

	public ItemListAdapterNew(TTActionBarActivity activity, List<Item> items, boolean showAllItemsMenuIsVisible,
			ExecutionState executionState, boolean isGrid, Section currentSection) {
		super(activity, items, isGrid);
		this.executionState = executionState;
		this.currentSection = currentSection;
		this.itemService = new ItemService(activity);
		this.fieldHistoricalService = new FieldHistoricalService(activity);
	}

	/**
	 * The items screen shows the header itself, above the list.
	 */
	@Override
	protected View getListHeader() {
		// Returning null means the list gets no header view from this adapter.
		return null;
	}

	/**
	 * The field history is queried afresh on each call, with no caching. setIcon and setActionIcon
	 * each run their own lookup.
	 */
	private boolean isCollected(Item item) {
		return fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(currentSection.getId(), item.getId(),
				TaskExecutionManager.getInstance());
	}

	@Override
	protected void setIcon(ImageView icon, ImageView overIcon, Item item, int position) {
		// The status goes on the overlay icon. The icon underneath is handled separately below.
		itemService.setImageItemStatusForItemsAdapter(overIcon, item, executionState, currentSection, isCollected(item), false);
		// When the section hides item icons, the view is set to GONE rather than left empty, so it
		// takes no room in the row.
		if (currentSection.isShowItemIcon()) {
			icon.setVisibility(View.VISIBLE);
			// A long press on the icon is wired to show the item's image from its download URL.
			setOnLongClickListenerOnImageViewForShowImage(icon, item.getUrlIconDownload(), item, position);
			// The system parameters' default item image URL is passed along with the item's own
			// URL. The image is sized to the adapter's square image dimension.
			getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlItemImageDefault(),
					item.getUrlIconDownload(), icon, false, 0, getImageViewDimension(), getImageViewDimension());
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setActionIcon(ImageView action, Item item) {
		itemService.setActionIconForItemsAdapter(action, item, executionState, currentSection, isCollected(item),
				false, false, false, gridMode);
	}

	@Override
	protected void onAction(Item item, int position) {
		// Here the action gets no fragment (null). The one-per-page adapter passes its items
		// fragment instead.
		new ActionExecuteOrCancelItemOnItemsAdapter(getActivity(), currentSection, item, null, null).execute();
	}

	@Override
	protected void onSelectedFlow(Item item, int position) {
		// The row's position is passed with the item and section to the execute action.
		new ActionExecuteItem(getActivity(), item, position, currentSection).execute();
	}

	@Override
	protected void setDescription(TextView description, Item item) {
		itemService.setItemDescriptionOnItemsAdapter(description, item, executionState, currentSection);
	}

	/**
	 * The grid has no details line.
	 */
	@Override
	protected void setDetails(TextView details, Item item) {
		// A blank additional info hides the line instead of leaving an empty gap. Without this, a
		// row that once showed text would keep showing it.
		if (details != null) {
			if (TextUtils.isEmpty(item.getAdditionalInfo())) {
				details.setVisibility(View.GONE);
			} else {
				details.setText(item.getAdditionalInfo());
				details.setVisibility(View.VISIBLE);
			}
		}
	}
}
