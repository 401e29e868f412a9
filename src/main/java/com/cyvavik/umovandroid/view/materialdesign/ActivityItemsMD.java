/*
 * onCreateBusiness reads the intent extras and the current section from TaskExecutionManager. It
 * then sets the back button and the search manager, and puts an ItemsFragmentMD into the
 * container. The fragment later reports its section through configureWithSection, which stores it
 * and invalidates the menu. onPrepareOptionsMenu then shows search, filter and finalize only while
 * a section is held. Menu selections start the filter, finalize or cancel actions, or toggle the
 * search layout. itemsAndTasksSearchManagerMD, materialDesignSearchLayoutOpenned and
 * customThemeService are not declared here, so they come from TTActionBarActivity.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsMDBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionShowFilterItemsOptions;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Items screen of the material design interface. The items themselves (groups, subgroups, list,
 * grid or one item by page) are shown by ItemsFragmentMD; this screen holds the toolbar, the quick
 * search, the filter and the options of the section.
 */
public class ActivityItemsMD extends TTActionBarActivity {

	/**
	 * Keys of the intent extras read by onCreateBusiness and createItemsFragment; a missing extra
	 * reads as false or null.
	 */
	public static final String ID_EXTRA_ACTION_FROM_MASTER_GROUP_NAVIGATION = "actionFromMasterGroupNavigation";
	public static final String ID_EXTRA_HAS_ADDITIONAL_ITEM_INFO = "com.cyvavik.umovandroid.hasAdditionalItemInfo";
	public static final String ID_EXTRA_READ_ONLY_SECTION_FIELD_TO_SHOW_ON_LIST_ITEMS = "com.cyvavik.umovandroid.view.ActivitySectionsNew.readOnlySectionFieldToShowOnListItems";
	public static final String ID_EXTRA_EDITABLE_NUMERIC_TEXT_FIELD_TO_SHOW_ON_LIST_ITEMS = "com.cyvavik.umovandroid.view.ActivitySectionsNew.editableNumericTextFieldToShowOnListItems";
	public static final String ID_EXTRA_EDITABLE_LOGIC_FIELD_TO_SHOW_ON_LIST_ITEMS = "com.cyvavik.umovandroid.view.ActivitySectionsNew.editableLogicFieldToShowOnListItems";
	public static final String ID_EXTRA_MUST_EXECUTE_EXPRESSIONS_ON_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivitySectionsNew.mustExecuteExpressionsOnItemsList";

	/**
	 * These ids are also passed as the order of the menu items, so search comes first and cancel
	 * last.
	 */
	private static final int MENU_SEARCH = 1;
	private static final int MENU_FILTER = 2;
	private static final int MENU_FINALIZE_SECTION = 3;
	private static final int MENU_CANCEL_ACTIVITY_TASK = 4;

	private ItemsFragmentMD itemsFragment;
	private Section section;
	private boolean actionFromMasterGroupNavigation;
	private boolean hasAdditionalItemInfo;
	/**
	 * Stays false until setThereAreHistoricals is called; it is only passed on to the filter
	 * action.
	 */
	private boolean thereAreHistoricals;

	/**
	 * A row field whose extra is missing reaches the fragment as null. replace removes any
	 * fragment already in the container before adding this one.
	 */
	private void createItemsFragment() {
		itemsFragment = new ItemsFragmentMD();

		// The fields shown on the item rows come from the intent; the fragment reads them when it
		// loads the items.
		itemsFragment.setReadOnlySectionFieldToShowOnListItems((Field) getIntent().getSerializableExtra(ID_EXTRA_READ_ONLY_SECTION_FIELD_TO_SHOW_ON_LIST_ITEMS));
		itemsFragment.setEditableNumericTextFieldToShowOnListItems((Field) getIntent().getSerializableExtra(ID_EXTRA_EDITABLE_NUMERIC_TEXT_FIELD_TO_SHOW_ON_LIST_ITEMS));
		itemsFragment.setEditableLogicFieldToShowOnListItems((Field) getIntent().getSerializableExtra(ID_EXTRA_EDITABLE_LOGIC_FIELD_TO_SHOW_ON_LIST_ITEMS));
		itemsFragment.setMustExecuteExpressionOnItemsList(getIntent().getBooleanExtra(ID_EXTRA_MUST_EXECUTE_EXPRESSIONS_ON_ITEMS_LIST, false));

		getSupportFragmentManager().beginTransaction().replace(R.id.activity_items_md_fragment_container, itemsFragment).commit();
	}

	/**
	 * True when either of the two section flags is set.
	 */
	private boolean isExecuteItemBySearch(Section section) {
		return section.isExecuteItemOnlyBySearch() || section.isExecuteItemBySearchOrSelectWithFocus();
	}

	/**
	 * Unlike the back key and the search menu toggle, this path also empties the search text
	 * before the layout closes.
	 */
	public void closeAndClearMaterialDesignSearchLayout() {
		itemsAndTasksSearchManagerMD.setValue("");
		super.closeMaterialDesignSearchLayout();
	}

	/**
	 * Called by the fragment with the section it shows, or with null when it only shows a
	 * message; without a section there are no options to offer.
	 */
	public void configureWithSection(Section section) {
		// The section is replaced even by null, so a later onPrepareOptionsMenu hides the section
		// options.
		this.section = section;

		if (section != null) {
			setActionBarBackButton(section.getDescription(), new ActionActivityItemsMDBack(this));
			// Sections whose items are executed by search start with the search open.
			if (isExecuteItemBySearch(section)) {
				showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus();
			}
		}

		// Invalidating the menu makes onPrepareOptionsMenu run again, so the visible options and
		// the finalize title follow the new section.
		supportInvalidateOptionsMenu();
	}

	public boolean getActionFromMasterGroupNavigation() {
		return actionFromMasterGroupNavigation;
	}

	public ItemsFragmentMD getItemsFragment() {
		return itemsFragment;
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_items_md);

		actionFromMasterGroupNavigation = getIntent().getBooleanExtra(ID_EXTRA_ACTION_FROM_MASTER_GROUP_NAVIGATION, false);
		hasAdditionalItemInfo = getIntent().getBooleanExtra(ID_EXTRA_HAS_ADDITIONAL_ITEM_INFO, false);
		// The section must already be set on TaskExecutionManager: getDescription is called on it
		// two lines below.
		section = TaskExecutionManager.getInstance().getCurrentSection();

		setActionBarBackButton(section.getDescription(), new ActionActivityItemsMDBack(this));

		// The search manager is created before the fragment.
		// closeAndClearMaterialDesignSearchLayout and
		// setSectionFragmentForItemsAndTasksSearchManagerMD use it, so they need onCreateBusiness
		// to have run.
		itemsAndTasksSearchManagerMD = new ItemsAndTasksSearchManagerMD(this, findViewById(R.id.searchLayoutMaterialDesign), MENU_SEARCH, section);
		itemsAndTasksSearchManagerMD.doConfiguration();

		createItemsFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only ids, order and plain titles are set here; onPrepareOptionsMenu sets the themed
		// titles, the icons and the visibility.
		menu.add(Menu.NONE, MENU_SEARCH, MENU_SEARCH, LanguageService.getValue(this, "screen.items.search"));
		menu.add(Menu.NONE, MENU_FILTER, MENU_FILTER, getString(R.string.filterBy));
		menu.add(Menu.NONE, MENU_FINALIZE_SECTION, MENU_FINALIZE_SECTION, getString(R.string.finalize_section));
		menu.add(Menu.NONE, MENU_CANCEL_ACTIVITY_TASK, MENU_CANCEL_ACTIVITY_TASK, LanguageService.getValue(this, "general.cancelActivity"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open search is closed before back leaves the items.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && materialDesignSearchLayoutOpenned) {
			super.closeMaterialDesignSearchLayout();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class sees every selection first. Its result is ignored, and true is returned
		// for any id, including ids this switch does not handle.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case MENU_SEARCH:
				// The search item toggles the layout, closing it when it is open and opening it
				// otherwise.
				if (materialDesignSearchLayoutOpenned)
					super.closeMaterialDesignSearchLayout();
				else
					super.openMaterialDesignSearchLayout();
				break;
			case MENU_FILTER:
				new ActionShowFilterItemsOptions(this, thereAreHistoricals, itemsFragment, hasAdditionalItemInfo).execute();
				break;
			case MENU_FINALIZE_SECTION:
				new ActionFinalizeSection(this).execute();
				break;
			case MENU_CANCEL_ACTIVITY_TASK:
				new ActionCancelActivityTask(this, true).executeSafety();
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With no section, search, filter and finalize are hidden. Cancel stays visible because
		// its visibility is never changed here.
		boolean hasSection = section != null;

		MenuItem search = menu.findItem(MENU_SEARCH);
		// Titles are colored with the theme's primary color, and icons are looked up by name in
		// the theme's icon group.
		search.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
		search.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		search.setVisible(hasSection);

		MenuItem filter = menu.findItem(MENU_FILTER);
		filter.setTitle(customThemeService.getTextWithThemePrimaryColor(getString(R.string.filterBy)));
		filter.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_filter"));
		filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		filter.setVisible(hasSection);

		MenuItem finalize = menu.findItem(MENU_FINALIZE_SECTION);
		// The same option finalizes the whole activity when this section is the last one needed.
		if (hasSection && new SectionService(this).mustFinalizeActivityAfterFinalizeSection(section, TaskExecutionManager.getInstance())) {
			finalize.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
			finalize.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
		} else {
			finalize.setTitle(customThemeService.getTextWithThemePrimaryColor(getString(R.string.finalize_section)));
			finalize.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		}
		finalize.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		finalize.setVisible(hasSection);

		// Cancel only gets a themed title; no show-as-action is set, so it stays in the overflow
		// menu.
		menu.findItem(MENU_CANCEL_ACTIVITY_TASK).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

		return true;
	}

	/**
	 * Drops the value expression cached for the item, so its row is computed again.
	 */
	public void removeValueExpressionFromCache(long itemExpressionUUID) {
		// itemsFragment is set in createItemsFragment, so this needs onCreateBusiness to have run.
		itemsFragment.removeValueExpressionFromCache(itemExpressionUUID);
	}

	public void setSectionFragmentForItemsAndTasksSearchManagerMD(ItemsFragmentMD itemsFragment) {
		itemsAndTasksSearchManagerMD.setSectionFragment(itemsFragment);
	}

	public void setThereAreHistoricals(boolean thereAreHistoricals) {
		this.thereAreHistoricals = thereAreHistoricals;
	}

	public void showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus() {
		// Opens the layout without clearing any text already typed.
		super.openMaterialDesignSearchLayout();
	}
}
