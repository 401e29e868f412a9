/*
 * Shows the items of the section that TaskExecutionManager holds as current in a RecyclerView,
 * under a master-group header with prior/next arrows, a strip of subgroups and a banner for search
 * or filter results. onCreate inflates the layout once and caches its views and services, and
 * onCreateView hands the fragment to the hosting ActivityItemsMD and starts
 * ActionExecuteItemFragment. Items come either in batches through the ItemsLoadListener callbacks,
 * which post to the main looper and append into the items list that both adapters share, or whole
 * from a search through loadResultFromItemsFilter. Current groups, the item display mode and the
 * selected tags live in the TaskExecutionManager singleton, which this fragment reads and writes
 * throughout.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionExecuteItemFragment;
import com.cyvavik.umovandroid.action.ActionExecuteItemsGroupMD;
import com.cyvavik.umovandroid.action.ActionExecuteMasterGroupMD;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.ActionSelectItemGroupMD;
import com.cyvavik.umovandroid.action.ActionSelectMasterGroup;
import com.cyvavik.umovandroid.action.ActionShowMasterGroupsMD;
import com.cyvavik.umovandroid.action.ActionShowSubgroupsMD;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForViewPagerMD;
import com.cyvavik.umovandroid.component.materialdesign.SubgroupsHorizontalScrollView;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Needed because onCreate inflates the layout with a null parent.
 */
@SuppressLint("InflateParams")
public class ItemsFragmentMD extends Fragment implements ItemsLoadListener {

	private View rootView;
	private Section section;
	/**
	 * These three fields are only passed to the adapters when they are built, so a setter called
	 * later takes effect on the next loadItems.
	 */
	private Field editableLogicField;
	private Field editableNumericTextField;
	private Field readOnlySectionField;

	/**
	 * These flags only record what should be shown; showOrHideGroupsAndSubgroups applies them to
	 * the views, and loadItems calls it first.
	 */
	private boolean masterGroupVisible;
	private boolean subgroupsVisible;
	private boolean mustExecuteExpressionOnItemsList;

	/**
	 * The same list object is handed to both adapters, so appending to it and notifying is enough
	 * to refresh them; loadItems replaces it with the search result list when filtering.
	 */
	private List<Item> items;
	private ProcessingDialog processingDialog;
	private SystemParameters systemParameters;

	private ActivityItemsMD activityItemsMD;
	private CustomThemeService customThemeService;
	private ItemService itemService;

	private LinearLayout groupContainer;
	private ImageView groupIcon;
	private ImageView groupStatus;
	private TextView groupDescription;

	private LinearLayout itemsSearchMessageContainer;
	private ImageView searchOrCollectedItemsImage;
	private TextView itemsFilterMessage;
	private ImageView clearItemFilter;

	private ImageView priorGroupButton;
	private ImageView nextGroupButton;
	private LinearLayout subgroupContainer;
	private SubgroupsHorizontalScrollView subgroupsScrollView;
	private TextView allSubgroupsButton;

	private RecyclerView itemsRecyclerView;
	private ItemsAdapterForRecyclerViewMD recyclerViewAdapter;
	private ItemsAdapterForViewPagerMD viewPagerAdapter;
	private TextView noItemMessage;

	/**
	 * The empty list and both adapters must exist before the load starts, because onItemsLoaded
	 * appends to this list and notifies these adapters.
	 */
	private void createItemsAdapterAndStartLoadItems(boolean executeItemBySelect, Task task) {
		ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();

		items = new ArrayList<>();
		recyclerViewAdapter = new ItemsAdapterForRecyclerViewMD(getActivity(), items, section, executeItemBySelect, this, null, readOnlySectionField, editableNumericTextField, editableLogicField, mustExecuteExpressionOnItemsList);
		viewPagerAdapter = new ItemsAdapterForViewPagerMD(getActivity().getSupportFragmentManager(), getActivity(), items, section, executeItemBySelect, this);

		itemService.startLoadOfItemsForList(this, section, currentItemGroup, task, TaskExecutionManager.getInstance());
	}

	/**
	 * Relies on loadItems having already pointed items at the search or collected result list.
	 */
	private void createItemsAdapterFromSearchOrCollected(boolean executeItemBySelect) {
		recyclerViewAdapter = new ItemsAdapterForRecyclerViewMD(getActivity(), items, section, executeItemBySelect, this,
				null, readOnlySectionField, editableNumericTextField, editableLogicField, mustExecuteExpressionOnItemsList);
		viewPagerAdapter = new ItemsAdapterForViewPagerMD(getActivity().getSupportFragmentManager(), getActivity(), items, section, executeItemBySelect, this);
	}

	private void createProcessingDialog() {
		processingDialog = new ProcessingDialog(getActivity());
		processingDialog.setMode(ProcessingDialog.MODE_PROCESSING);
	}

	/**
	 * An alpha of 126 dims the arrow to about half of the opaque 255, and the null listener makes
	 * it inert.
	 */
	private void disableNextGroup() {
		nextGroupButton.setImageAlpha(126);
		nextGroupButton.setOnClickListener(null);
	}

	private void disablePriorAndNextGroup() {
		disablePriorGroup();
		disableNextGroup();
	}

	private void disablePriorGroup() {
		priorGroupButton.setImageAlpha(126);
		priorGroupButton.setOnClickListener(null);
	}

	private void enableNextGroup() {
		nextGroupButton.setImageAlpha(255);
		// The target is fixed when the listener is built, so after the current group changes
		// loadMasterGroups must run again. With groups [A, B, C] and B current, next gives
		// position 2 and C.
		nextGroupButton.setOnClickListener(new ActionSelectMasterGroup(getActivity(), getGroupPositionFromList(true), getGroupFromList(true), true));
	}

	private void enablePriorGroup() {
		priorGroupButton.setImageAlpha(255);
		// With groups [A, B, C] and B current, prior gives position 0 and A.
		priorGroupButton.setOnClickListener(new ActionSelectMasterGroup(getActivity(), getGroupPositionFromList(false), getGroupFromList(false), true));
	}

	/**
	 * Joins the selected tags in iteration order, quoting each one, with a leading space that
	 * separates them from the message text. Tags x and y give " 'x', 'y'", and no tags give just "
	 * ".
	 */
	private String getFormattedSelectedItemsTags() {
		StringBuilder sb = new StringBuilder(" ");

		Iterator<String> iterator = TaskExecutionManager.getInstance().getSelectedItemsTags().iterator();
		while (iterator.hasNext()) {
			String itemTag = iterator.next();
			if (iterator.hasNext())
				sb.append("'" + itemTag + "', ");
			else
				sb.append("'" + itemTag + "'");
		}

		return sb.toString();
	}

	/**
	 * Finds the current master group by id and returns its neighbour. Callers only use it after
	 * hasNextGroup or hasPriorGroup returned true; it returns null when the current group is not
	 * in the list.
	 */
	private MasterGroup getGroupFromList(boolean hasNext) {
		BaseEntity currentGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		List<MasterGroup> list = TaskExecutionManager.getInstance().getAllGroups();

		for (int i = 0; i < list.size(); i++) {
			if (currentGroup.getId() == list.get(i).getId()) {
				if (hasNext)
					return list.get(i + 1);
				else
					return list.get(i - 1);
			}
		}

		return null;
	}

	/**
	 * Same id search as getGroupFromList but returns the neighbour's index, or 0 when the current
	 * group is not found.
	 */
	private int getGroupPositionFromList(boolean hasNext) {
		BaseEntity currentGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		List<MasterGroup> list = TaskExecutionManager.getInstance().getAllGroups();

		for (int i = 0; i < list.size(); i++) {
			if (currentGroup.getId() == list.get(i).getId()) {
				if (hasNext)
					return i + 1;
				else
					return i - 1;
			}
		}

		return 0;
	}

	/**
	 * The current group has a next group unless its id equals that of the last group in the list.
	 */
	private boolean hasNextGroup() {
		BaseEntity currentGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		BaseEntity nextGroup = TaskExecutionManager.getInstance().getAllGroups().get(TaskExecutionManager.getInstance().getAllGroups().size() - 1);

		return currentGroup.getId() != nextGroup.getId();
	}

	/**
	 * The current group has a prior group unless its id equals that of the first group in the
	 * list.
	 */
	private boolean hasPriorGroup() {
		BaseEntity currentGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		BaseEntity priorGroup = TaskExecutionManager.getInstance().getAllGroups().get(0);

		return currentGroup.getId() != priorGroup.getId();
	}

	/**
	 * Only clears the flags; the views change on the next showOrHideGroupsAndSubgroups.
	 */
	private void hideMasterAndItemGroup() {
		masterGroupVisible = false;
		subgroupsVisible = false;
	}

	/**
	 * Restores the groups that setLastMasterAndItemGroupSelected saved on the section, so the view
	 * returns to where it was before a search or filter.
	 */
	private void loadLastMasterAndItemGroupSelected() {
		TaskExecutionManager.getInstance().setCurrentMasterGroup(section.getLastMasterGroupSelected());
		TaskExecutionManager.getInstance().setCurrentItemGroup(section.getLastItemGroupSelected());
	}

	/**
	 * Shows the strip and fills it with one view per subgroup, each with its own select action.
	 * The subgroup whose id matches the current item group is drawn as selected.
	 */
	private void loadSubgroupsHorizontalScrollView(List<ItemGroup> subgroups) {
		manageAllSubgroupsButton(subgroups);
		subgroupsVisible = true;

		// Clears the views of the previous list before the new list is set, so views do not pile
		// up across reloads.
		subgroupsScrollView.release();
		subgroupsScrollView.setList(subgroups);

		for (ItemGroup itemGroup : subgroupsScrollView.getList()) {
			ActionSelectItemGroupMD action = new ActionSelectItemGroupMD(getActivity(), this, itemGroup);
			subgroupsScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(action, itemGroup.getId());

			boolean isSelected = TaskExecutionManager.getInstance().getCurrentItemGroup().getId() == itemGroup.getId();
			subgroupsScrollView.setImageAndDescription(itemGroup, isSelected);
		}
	}

	private void manageAllSubgroupsButton(List<ItemGroup> subgroups) {
		// The button that lists all subgroups appears only for more than three, so four subgroups
		// show it and three hide it.
		if (subgroups.size() > 3) {
			allSubgroupsButton.setVisibility(View.VISIBLE);
			allSubgroupsButton.setOnClickListener(new ActionShowSubgroupsMD(getActivity(), subgroups));
		} else {
			allSubgroupsButton.setVisibility(View.GONE);
		}
	}

	private void restartApp() {
		Agent agent = new AgentService(getActivity()).getCurrentAgent();
		// Restarts the app for the current agent on this thread and then finishes the activity, so
		// no part of the recreated screen is used.
		new ActionRestartAppAfterAndroidRestoreContext(getActivity(), agent).executeOnCurrentThread();

		getActivity().finish();
	}

	private void setLastSelectedIndex() {
		// Scrolls back to the item that was selected last, using the index held by
		// TaskExecutionManager.
		itemsRecyclerView.scrollToPosition(TaskExecutionManager.getInstance().getIndexOfLastSelectedItem());
	}

	private void setThereAreHistoricals() {
		boolean thereAreHistoricals = FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance());
		if (thereAreHistoricals)
			activityItemsMD.setThereAreHistoricals(true);
		else
			activityItemsMD.setThereAreHistoricals(false);
	}

	/**
	 * The clear button is hidden when the section's collected mode and the display mode are both
	 * 2, since clearItemFilter would then set display mode 2 again.
	 */
	private void showOrHideClearItemFilter() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		if (section.getCollectedItemsMode() == 2 && taskExecutionManager.getModeShowItems() == 2)
			clearItemFilter.setVisibility(View.GONE);
		else
			clearItemFilter.setVisibility(View.VISIBLE);
	}

	private void showRecyclerViewAndHideViewPager() {
		itemsRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes the current search or filter per display mode: mode 1 also clears the search value
	 * and the search text, and mode 3 drops the selected tags. Any other mode, such as 4, only
	 * goes through the common steps below.
	 */
	public void clearItemFilter() {
		int modeShowItems = TaskExecutionManager.getInstance().getModeShowItems();

		switch (modeShowItems){
			case 1:
				TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
				closeAndClearMaterialDesignSearchLayout();
				break;
			case 2:
				activityItemsMD.closeMaterialDesignSearchLayout();
				break;
			case 3:
				activityItemsMD.closeMaterialDesignSearchLayout();
				TaskExecutionManager.getInstance().setSelectedItemsTags(null);
				break;
			case 5:
				activityItemsMD.closeMaterialDesignSearchLayout();
				break;
		}

		setThereAreHistoricals();
		itemsSearchMessageContainer.setVisibility(View.GONE);

		// A section with collected mode 2 returns to display mode 2 through
		// ActionManageCollectedItemsViewMode. Any other section returns to mode 0, restores the
		// saved groups, reloads the header with its action and reads a barcode again when the
		// section asks for it.
		if (section.getCollectedItemsMode() == 2) {
			TaskExecutionManager.getInstance().setModeShowItems(2);
			new ActionManageCollectedItemsViewMode(getActivity(), this, 1).execute();
		} else {
			TaskExecutionManager.getInstance().setModeShowItems(0);
			loadLastMasterAndItemGroupSelected();
			loadMasterGroups(true);

			new SectionService(getActivity()).readBarcodeWhenExecuteItemBarcodeFocus(getActivity(), section);
		}
	}

	public void closeAndClearMaterialDesignSearchLayout() {
		activityItemsMD.closeAndClearMaterialDesignSearchLayout();
	}

	/**
	 * True only in display mode 1, which is the search mode, when the current items are null or
	 * empty.
	 */
	public boolean flowFromSearchItemsAndHasNoData() {
		int modeShowItems = TaskExecutionManager.getInstance().getModeShowItems();

		if (modeShowItems == 1) {
			List<Item> currentItems = TaskExecutionManager.getInstance().getItems();
			if (currentItems == null || currentItems.isEmpty())
				return true;
		}

		return false;
	}

	public void hideNoItemsMessage() {
		noItemMessage.setVisibility(View.GONE);
	}

	/**
	 * The group flags are applied before anything else, so a search result hides the header and
	 * strip set off by loadResultFromItemsFilter. Items can be run by selection unless the section
	 * allows running them only through search.
	 */
	public void loadItems(boolean isFilteringItems, List<Item> itemsFromSearch) {
		showOrHideGroupsAndSubgroups();
		boolean executeItemBySelect = !section.isExecuteItemOnlyBySearch();

		if (isFilteringItems) {
			if (itemsFromSearch.isEmpty()) {
				// An empty result shows the not-found message only in display mode 1; other filter
				// modes hide the message instead.
				if (TaskExecutionManager.getInstance().getModeShowItems() == 1)
					showNoItemsMessage(getActivity().getResources().getString(R.string.noItemsFound));
				else
					hideNoItemsMessage();
			} else {
				hideNoItemsMessage();
			}

			items = itemsFromSearch;
			createItemsAdapterFromSearchOrCollected(executeItemBySelect);
		} else {
			Task task = TaskExecutionManager.getInstance().getCurrentTask();
			createItemsAdapterAndStartLoadItems(executeItemBySelect, task);
		}

		// In the non-filter branch this is the still empty list that the running load fills.
		TaskExecutionManager.getInstance().setItems(items);
		// The adapter is attached at once, before any batch has arrived.
		showItemsAsListGridOrOnlyOneItem();
	}

	public void loadMasterGroups(boolean executeAction) {
		itemsSearchMessageContainer.setVisibility(View.GONE);

		// Without a current master group the header is hidden and none of its views are updated.
		if (TaskExecutionManager.getInstance().getCurrentMasterGroup() == null) {
			masterGroupVisible = false;
		} else {
			masterGroupVisible = true;

			// The arrows and the tap that opens the master group list are only set up when a
			// master group list is in use.
			if (TaskExecutionManager.getInstance().isUsingMasterGroupList()) {
				if (hasPriorGroup())
					enablePriorGroup();
				else
					disablePriorGroup();

				if (hasNextGroup())
					enableNextGroup();
				else
					disableNextGroup();

				groupContainer.setOnClickListener(new ActionShowMasterGroupsMD(getActivity()));

			} else {
				disablePriorAndNextGroup();
			}

			MasterGroup masterGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
			new MasterGroupService(getContext()).manageStatusIcon(section, masterGroup, new FieldHistoricalService(getContext()), groupStatus);
			// Shows the group's icon from its download URL, falling back to the default master
			// group image from the system parameters.
			new MultimediaLinksService(getActivity()).setImageByUrlOrDefaultImage(systemParameters.getUrlMasterGroupImageDefault(), masterGroup.getUrlIconDownload(), groupIcon, false, 0, 0, 0);

			groupDescription.setText(masterGroup.getDescription());
			// The description takes the primary color of the custom theme.
			groupDescription.setTextColor(ColorStateList.valueOf(customThemeService.getCustomTheme().getComponentsPrimaryColor()));
		}

		// The action runs only when the caller asks for it; clearItemFilter asks for it so the
		// header and items are set up again.
		if (executeAction)
			new ActionExecuteMasterGroupMD(getActivity(), this).execute(true);
	}

	/**
	 * Hides the groups, sets the banner icon and text for the display mode, then loads the result
	 * list. Modes 4 and 2 always turn the historicals flag off, while modes 1, 3 and 5 work it out
	 * again from the section.
	 */
	public void loadResultFromItemsFilter(DataResult<Item> dataResult) {
		hideMasterAndItemGroup();

		switch (TaskExecutionManager.getInstance().getModeShowItems()) {
			case 4:
				searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
				itemsFilterMessage.setText(getActivity().getString(R.string.notCollectedItems));
				activityItemsMD.setThereAreHistoricals(false);
				break;
			case 2:
				searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
				itemsFilterMessage.setText(LanguageService.getValue(getActivity(), "general.collectedItems"));
				activityItemsMD.setThereAreHistoricals(false);
				break;
			case 3:
				searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
				setThereAreHistoricals();
				itemsFilterMessage.setText(getActivity().getResources().getString(R.string.filterResultMessage) + getFormattedSelectedItemsTags());
				break;
			case 1:
				searchOrCollectedItemsImage.setImageResource(R.drawable.icon_search_gray);
				setThereAreHistoricals();
				itemsFilterMessage.setText(getActivity().getResources().getString(R.string.searchResultMessage) + " '" + TaskExecutionManager.getInstance().getValueToFindOnItemsSearch() + "'");
				break;
			case 5:
				searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
				setThereAreHistoricals();
				itemsFilterMessage.setText(getActivity().getResources().getString(R.string.featuredItems));
				break;
		}

		// The old adapter is detached before loadItems builds and attaches a new one for the
		// result list.
		itemsRecyclerView.setAdapter(null);
		itemsSearchMessageContainer.setVisibility(View.VISIBLE);
		showOrHideClearItemFilter();
		loadItems(true, dataResult.getQueryResult());
	}

	/**
	 * Saves the current groups on the section first, so clearItemFilter can restore them later.
	 */
	public void loadSubgroups(boolean executeAction) {
		setLastMasterAndItemGroupSelected();

		// With a group list the strip shows every item group of the current master group.
		// Otherwise it shows only the current item group, or stays hidden when there is none.
		if (TaskExecutionManager.getInstance().isUsingGroupList()) {
			loadSubgroupsHorizontalScrollView(TaskExecutionManager.getInstance().getCurrentItemGroupsFromCurrentMasterGroup());
		} else if (TaskExecutionManager.getInstance().getCurrentItemGroup() != null) {
			List<ItemGroup> itemGroups = new ArrayList<>();
			itemGroups.add(TaskExecutionManager.getInstance().getCurrentItemGroup());
			loadSubgroupsHorizontalScrollView(itemGroups);
		} else {
			subgroupsVisible = false;
		}

		if (executeAction)
			new ActionExecuteItemsGroupMD(getActivity(), this).execute(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app is restarted, none of the fields below are set.
		if (isActivityRestoredByAndroid(savedInstanceState))
			restartApp();
		else
		{
			activityItemsMD = (ActivityItemsMD) getActivity();

			// Inflated here rather than in onCreateView, so rootView and the cached views exist
			// before any action calls back into the fragment.
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.items_fragment_material_design, null);
			groupContainer = (LinearLayout) rootView.findViewById(R.id.groupContainer);
			groupIcon = (ImageView) rootView.findViewById(R.id.groupIcon);
			groupStatus = (ImageView) rootView.findViewById(R.id.groupStatus);
			groupDescription = (TextView) rootView.findViewById(R.id.groupDescription);

			itemsSearchMessageContainer = (LinearLayout) rootView.findViewById(R.id.itemsSearchMessageContainer);
			clearItemFilter = (ImageView) itemsSearchMessageContainer.findViewById(R.id.clearItemFilter);
			searchOrCollectedItemsImage = (ImageView) rootView.findViewById(R.id.imageSearchOrCollectedItems);
			itemsFilterMessage = (TextView) rootView.findViewById(R.id.itemsFilterMessage);

			priorGroupButton = (ImageView) rootView.findViewById(R.id.priorGroup);
			nextGroupButton = (ImageView) rootView.findViewById(R.id.nextGroup);
			subgroupContainer = (LinearLayout) rootView.findViewById(R.id.subgroupContainer);
			subgroupsScrollView = (SubgroupsHorizontalScrollView) rootView.findViewById(R.id.uMovHorizontalScrollView);
			allSubgroupsButton = (TextView) rootView.findViewById(R.id.allSubgroups);
			itemsRecyclerView = rootView.findViewById(R.id.recyclerViewItems);
			noItemMessage = rootView.findViewById(R.id.noItemMessage);

			systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
			customThemeService = new CustomThemeService(getActivity());
			itemService = new ItemService(getActivity());

			// The section is read once here, and the fragment stays bound to it for its whole
			// lifetime.
			section = TaskExecutionManager.getInstance().getCurrentSection();
			// Created once here, then shown and dismissed by the item load callbacks.
			createProcessingDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activityItemsMD.configureWithSection(section);
		// Registers this fragment with the activity so that search and filter flows can call back
		// into it.
		activityItemsMD.setSectionFragmentForItemsAndTasksSearchManagerMD(this);

		setThereAreHistoricals();
		ActionExecuteItemFragment action = new ActionExecuteItemFragment(getActivity(), this);
		action.setActionFromMasterGroupNavigation(activityItemsMD.getActionFromMasterGroupNavigation());
		action.execute(true);

		// Returns the view inflated in onCreate instead of inflating a new one.
		return rootView;
	}

	@Override
	public void onItemsLoadBegin() {
		// Posting to the main looper lets these callbacks touch views and the dialog whatever
		// thread the loader calls them from.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				processingDialog.show();
			}
		});
	}

	@Override
	public void onItemsLoadFinished() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				processingDialog.dismiss();

				// With no items the empty message is shown and the incomplete section, subgroup
				// and item state is cleared. Otherwise the list scrolls back to the last selected
				// item and the historicals flag is refreshed.
				if (items.isEmpty()) {
					showNoItemsMessage(getActivity().getResources().getString(R.string.noItemsMaterialDesign));
					new ExecutionStateService(getActivity()).clearIncompleteSectionSubgroupAndItemInformation();
				} else {
					hideNoItemsMessage();

					setLastSelectedIndex();
					activityItemsMD.setThereAreHistoricals(FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance()));
				}
			}
		});
	}

	@Override
	public void onItemsLoaded(final List<Item> newItems) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posts run in order on the main looper, so batches are appended in the order they
				// arrive. Both adapters see the new items because they share this list.
				items.addAll(newItems);
				recyclerViewAdapter.notifyDataSetChanged();
				viewPagerAdapter.notifyDataSetChanged();
				// The dialog is dismissed after the first batch, so later batches load without it.
				processingDialog.dismiss();
			}
		});
	}

	public void refreshItemsList() {
		// The adapter can be null between loadResultFromItemsFilter detaching it and loadItems
		// attaching a new one.
		if (itemsRecyclerView.getAdapter() != null)
			itemsRecyclerView.getAdapter().notifyDataSetChanged();
	}

	public void removeValueExpressionFromCache(long itemExpressionUUID) {
		// Needs the cast because the cache lives only on the RecyclerView adapter.
		if (itemsRecyclerView.getAdapter() != null)
			((ItemsAdapterForRecyclerViewMD)itemsRecyclerView.getAdapter()).removeValueExpressionFromCache(itemExpressionUUID);
	}

	public void setEditableLogicFieldToShowOnListItems(Field field) {
		editableLogicField = field;
	}

	public void setEditableNumericTextFieldToShowOnListItems(Field field) {
		editableNumericTextField = field;
	}

	public void setLastMasterAndItemGroupSelected() {
		// Counterpart of loadLastMasterAndItemGroupSelected: stores the current groups on the
		// section for later restore.
		section.setLastMasterGroupSelected(TaskExecutionManager.getInstance().getCurrentMasterGroup());
		section.setLastItemGroupSelected(TaskExecutionManager.getInstance().getCurrentItemGroup());
	}

	public void setMustExecuteExpressionOnItemsList(boolean mustExecuteExpressionOnItemsList) {
		this.mustExecuteExpressionOnItemsList = mustExecuteExpressionOnItemsList;
	}

	public void setReadOnlySectionFieldToShowOnListItems(Field field) {
		readOnlySectionField = field;
	}

	public void showItemsAsListGridOrOnlyOneItem() {
		// Does nothing until onCreate has found the RecyclerView and loadItems has built an
		// adapter.
		if (itemsRecyclerView != null && recyclerViewAdapter != null) {
			showRecyclerViewAndHideViewPager();

			switch (section.getItemExhibitionType()) {
				case LIST:
					itemsRecyclerView.setLayoutManager(new LinearLayoutManager(itemsRecyclerView.getContext()));
					recyclerViewAdapter.setShowAsGrid(false);
					recyclerViewAdapter.setShowAsBanner(false);
					break;
				case GRID:
					// Portrait shows two columns and any other orientation three, so in landscape
					// a header-only item spans all three columns.
					int numberOfColumns = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
					final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns);
					// Header-only items take the whole row
					gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// Guards the lookup against positions asked for while the list is
							// still empty.
							if (items.isEmpty())
								return 1;
							else if (items.get(position).isOnlyHeader())
								return gridLayoutManager.getSpanCount();
							else
								return 1;
						}
					});

					itemsRecyclerView.setLayoutManager(gridLayoutManager);
					recyclerViewAdapter.setShowAsGrid(true);
					break;
				case MOBILECOMMERCE:
					itemsRecyclerView.setLayoutManager(new LinearLayoutManager(itemsRecyclerView.getContext()));
					recyclerViewAdapter.setShowAsGrid(false);
					recyclerViewAdapter.setShowAsBanner(true);
					break;
				// Any other type keeps the layout manager the view already has.
				default:
					break;
			}

			// Attaching the adapter after the layout manager makes the chosen layout and flags
			// apply from the first bind.
			itemsRecyclerView.setAdapter(recyclerViewAdapter);
		}
	}

	public void showMessage(String message) {
		// Replaces the whole content with a message and tells the activity to configure itself
		// without a section.
		View content = rootView.findViewById(R.id.item_fragment_content);
		TextView messageTextView = (TextView) rootView.findViewById(R.id.item_fragment_message);

		content.setVisibility(View.GONE);
		messageTextView.setVisibility(View.VISIBLE);
		messageTextView.setText(message);

		activityItemsMD.configureWithSection(null);
	}

	public void showNoItemsMessage(String message) {
		noItemMessage.setText(message);
		noItemMessage.setVisibility(View.VISIBLE);
	}

	public void showOrHideGroupsAndSubgroups() {
		// Turns the flags set by loadMasterGroups, loadSubgroups and hideMasterAndItemGroup into
		// the visibility of the header and the strip.
		if (masterGroupVisible)
			groupContainer.setVisibility(View.VISIBLE);
		else
			groupContainer.setVisibility(View.GONE);

		if (subgroupsVisible)
			subgroupContainer.setVisibility(View.VISIBLE);
		else
			subgroupContainer.setVisibility(View.GONE);
	}

	// A saved state means Android recreated the fragment; the app is then restarted
	private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
		return savedInstanceState != null;
	}
}
