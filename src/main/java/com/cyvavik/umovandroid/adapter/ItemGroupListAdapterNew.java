/*
 * Lists the item groups of the current section through the generic adapter, always in list mode.
 * When neither the Material Design nor the LaRepublica interface toggle is on, it adds a header
 * row. Each group shows an icon with a status overlay and its description with an item count.
 * Selecting a group records it in TaskExecutionManager and then runs one of two actions, chosen by
 * the same toggles.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionExecuteItemsGroup;
import com.cyvavik.umovandroid.action.ActionShowItemsMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ItemGroupListAdapterNew extends GenericListAdapterNew<ItemGroup>{

	public ItemGroupListAdapterNew(TTActionBarActivity activity, List<ItemGroup> list) {
		super(activity, list);
		// These fields are assigned only after super() returns, so getListHeader(), which runs
		// inside super(), must not use them.
		itemGroupService = new ItemGroupService(getActivity());
		fieldHistoricalService = new FieldHistoricalService(getActivity());
		currentSection = TaskExecutionManager.getInstance().getCurrentSection();
	}

	private ItemGroupService itemGroupService;
	private Section currentSection;
	private FieldHistoricalService fieldHistoricalService;

	@Override
	@SuppressLint("InflateParams") 
	protected View getListHeader() {
		// A header is built only for the interface that has neither toggle on. Returning null
		// leaves the adapter without a header and without the one-position shift.
		if (!getFeatureToggle().isEnableMaterialDesignInterface() && !getFeatureToggle().isEnableLaRepublicaInterface()) {
			View listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
			listHeader.findViewById(R.id.headerLine).setVisibility(View.VISIBLE);
			new HeaderService(
					getActivity(),
					(TextView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_description),
					(ImageView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_icon))
			.loadHeaderData(2);
			return listHeader;
		}
		return null;
	}

	@Override
	protected void setIcon(ImageView icon, ImageView overIcon, ItemGroup item, int position) {
		// The order is: attach the long-press media viewer, set the status overlay for the current
		// section, then load the group icon, falling back to the default subgroup image, at the
		// mode's square size.
		setOnLongClickListenerOnImageViewForShowImage(icon, item.getUrlIconDownload(), item, position);
		itemGroupService.manageStatusIcon(currentSection, item, fieldHistoricalService, overIcon);
    	getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlSubgroupImageDefault(), item.getUrlIconDownload(), icon, false, 0, getImageViewDimension(),  getImageViewDimension());
	}

	@Override
	protected void setActionIcon(ImageView action, ItemGroup item) {
		// The action icon is hidden for every group, so onAction is left empty.
		action.setVisibility(View.GONE);
	}

	@Override
	protected void onAction(ItemGroup item, int position) {
	}
	
	@Override
	protected void onSelectedFlow(ItemGroup item, int position) {
		TaskExecutionManager.getInstance().setCurrentItemGroup(item);
		// This is the adapter position, so with the header present it is one more than the group's
		// index in the list. For example, the first group is stored as 1.
		TaskExecutionManager.getInstance().setIndexOfLastSelectedItemGroup(position);
		// The same toggles that leave out the header pick the Material Design style items screen
		// over the classic items action.
		if (getFeatureToggle().isEnableMaterialDesignInterface() || getFeatureToggle().isEnableLaRepublicaInterface()) {
			new ActionShowItemsMD (getActivity()).execute();
		} else {
			new ActionExecuteItemsGroup(getActivity()).execute();
		}
	}

	@Override
	protected void setDescription(TextView textView, ItemGroup item) {
		textView.setText(getDescriptionAndCountItems(item.getDescription(), item.getCountItems()));
		// The content description leaves out the count that the visible text may carry.
		textView.setContentDescription(item.getDescription());
	}
}
