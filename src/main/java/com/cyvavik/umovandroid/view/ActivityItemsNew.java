/*
 * Shows the current section's items as a list or a grid, picked by a stored system parameter (0
 * list, 1 grid), and fills them from a background load through ItemService. onStart builds the
 * search bar and header and starts a load. Each load binds a new adapter over a new list, and the
 * load callbacks move onto the UI thread to show and dismiss a processing dialog, append batches
 * and, at the end, restore the last selected position and hand the list to TaskExecutionManager.
 * The options menu is rebuilt on every resume from section rules read in onPrepareOptionsMenu, and
 * its entries start actions such as finalizing, cancelling or moving to the next section. A static
 * flag lets other code ask for one reload the next time the window gains focus.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ItemsLoadListener itself so the anonymous listener in getItemListAdapterNew can
 * forward load events here; ISearchItemsRequestFocus lets the search bar code clear or focus the
 * search text.
 */
public class ActivityItemsNew extends TTActionBarActivity implements ISearchItemsRequestFocus, ItemsLoadListener {

    /**
     * The list the current adapter reads; it is replaced on each load, and its identity is what
     * tells a current batch from a stale one.
     */
    private List<Item> items;
    private ListView listView;
    private GridView gridView;
    private ItemListAdapterNew adapter;
    private CustomThemeService customThemeService;
    private ImageView showAsList;
    private ImageView showAsGrid;
    private SectionService sectionService;
    private SystemParametersService systemParametersService;
    private ItemService itemService;
    /**
     * Captured once in onCreateBusiness; most other methods call
     * TaskExecutionManager.getInstance() again instead.
     */
    private TaskExecutionManager currentTaskExecutionManager;

    /**
     *  These fields define some status of this activity execution.
     */
    private boolean isExecutionAccelerated;
    /**
     * Like isExecutionAccelerated, refreshed at the start of each onPrepareOptionsMenu and read
     * only there to decide whether the next-section entry is visible.
     */
    private boolean hasNextSection;
    private boolean isActivityFinisherSection;

    /**
     * Static, so one value is shared by all instances and set from outside through the setter;
     * onWindowFocusChanged consumes it and resets it to false.
     */
    private static boolean refreshListItemsAfterDismissListHistoricalsDuplicates;

    /**
     * At most one dialog is kept; showLoadingDialog dismisses the old one before storing a new
     * one.
     */
    private ProcessingDialog processingDialog;

    /**
     * The base-class flag is true only when the feature toggle for the task menu is on and the
     * current section is not an activity finisher, so a current section must already be set in
     * TaskExecutionManager when this activity is built.
     */
    public ActivityItemsNew(){
        super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
    }

    private void createSearchBar(){
        // The level comes from getSearchLevel, which is 3 here and overridden by subclasses.
        ItemSearchExpandableListener searchExpandableListener = new ItemSearchExpandableListener(this, getSearchLevel());
        getSearchBar().setActionBarSearchExpandListener(searchExpandableListener, R.id.menu_activity_items_new_search);
    }

    @Override
    public void clearEditTextSearchItems(){
        getSearchBar().setTextToSearch("");
    }

    protected void createHeader() {
        HeaderService headerService = new HeaderService(this, (TextView) findViewById(R.id.headerDescription), (ImageView) findViewById(R.id.headerIcon));
        headerService.loadHeaderData(3);
    }

    @Override
    public void doRequestFocus() {
        getSearchBar().requestFocus();
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        // The drawer lists the tasks for the current activity type, which its click listener later
        // passes to ActionSelectTaskFromNavigationDrawer.
        ActivityType actType = TaskExecutionManager.getInstance().getCurrentActivityType();
        return new TaskListAdapterNew(getActivity(), null, new TaskService(getActivity()).getTasksToShowOnActivityTasks(actType), true, true, actType, true, false);
    }

    /**
     * Builds the adapter over a fresh empty list and then starts the load. Loaded items are
     * appended to that list in onItemsLoaded, so items and adapter must be replaced together; the
     * batches of a load still running from an earlier call are dropped, not appended to the new
     * list.
     */
    protected ItemListAdapterNew getItemListAdapterNew(boolean showAllItemsMenuIsVisible, ExecutionState executionState, boolean isGrid, Task task) {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
        final List<Item> loadItems = items = new ArrayList<>();
        adapter = new ItemListAdapterNew(this, items, showAllItemsMenuIsVisible, executionState, isGrid, currentSection);
        // Begin and finish are forwarded without the identity check, so a superseded load can
        // still show or dismiss the dialog, and its finish still restores the selection and
        // publishes whatever list is current at that moment.
        itemService.startLoadOfItemsForList(new ItemsLoadListener() {
            @Override
            public void onItemsLoadBegin() {
                ActivityItemsNew.this.onItemsLoadBegin();
            }

            @Override
            public void onItemsLoaded(final List<Item> itemsLoaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread, where a reload replaces the list.
                        if (loadItems == items)
                            ActivityItemsNew.this.onItemsLoaded(itemsLoaded);
                    }
                });
            }

            @Override
            public void onItemsLoadFinished() {
                ActivityItemsNew.this.onItemsLoadFinished();
            }
        }, currentSection, currentItemGroup, task, TaskExecutionManager.getInstance());
        // The adapter is returned while still empty; it grows as batches are appended and
        // notifyDataSetChanged is called.
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                closeDrawer();
                // The cast relies on the drawer holding the TaskListAdapterNew built in
                // getAdapterForNavigationDrawer.
                new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew)adapterView.getAdapter()).getItem(position), false).execute();
            }
        };
    }

    // 0 = list view, 1 = grid view
    protected AbsListView getListView() {
        switch(systemParametersService.getSystemParameters().getTypeViewListItems()){
            case 0:
                return listView;
            case 1:
                return gridView;
        }
        // Any parameter value other than 0 or 1 yields null.
        return null;
    }

    /**
     * invoked to load items in the screen (ITEMS SCREEN)
     */
    public void loadListOrGridView(Task task) {
        // The show-all menu option is turned off when the section lets items be executed only
        // through search.
        boolean showAllItemsMenuIsVisible = !TaskExecutionManager.getInstance().getCurrentSection().isExecuteItemOnlyBySearch();
        ExecutionState executionState = new ExecutionStateService(this).getExecutionState();
        manageTypeViewImageButtons(systemParametersService.getSystemParameters().getTypeViewListItems());

        // Only the visible view keeps an adapter; the hidden one is cleared. A parameter other
        // than 0 or 1 leaves both views as they are and starts no load, since
        // getItemListAdapterNew is then not called.
        switch(systemParametersService.getSystemParameters().getTypeViewListItems()){
            case 0:
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                gridView.setAdapter(null);
                listView.setAdapter(getItemListAdapterNew(showAllItemsMenuIsVisible, executionState, false, task));
                break;
            case 1:
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listView.setAdapter(null);
                gridView.setAdapter(getItemListAdapterNew(showAllItemsMenuIsVisible, executionState, true, task));
         }

        // Asks for a collection after the old adapter and list were let go; the runtime may ignore
        // the request.
        System.gc();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // The services and views assigned here are used by the load in onStart, so they must be
        // set before it.
        setContentView(R.layout.activity_items_new);
        setBackAction(new ActionActivityItemsBack(this));

        this.systemParametersService = new SystemParametersService(this);
        this.listView = findViewById(R.id.activity_items_new_list);
        this.gridView = findViewById(R.id.activity_items_new_grid);
        this.showAsList = findViewById(R.id.showAsList);
        this.showAsGrid = findViewById(R.id.showAsGrid);
        this.sectionService = new SectionService(this);
        this.itemService = new ItemService(this);
        this.customThemeService = new CustomThemeService(this);
        currentTaskExecutionManager = TaskExecutionManager.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates this screen's entries before the base class adds its own; returning true keeps
        // the menu shown.
        getMenuInflater().inflate(R.menu.menu_activity_items_new, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onItemsLoadBegin() {
        // Dialog work is posted to the UI thread because the loader may report from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void onItemsLoadFinished(){
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dismissLoadingDialog();
                // After the last batch the list scrolls to the remembered index and the full list
                // is handed to TaskExecutionManager.
                setLastSelectedIndex();
                TaskExecutionManager.getInstance().setItems(items);
            }
        });
    }

    @Override
    public void onItemsLoaded(final List<Item> itemsLoaded) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Appends each batch to the current list; dismissing after the first batch lets
                // the user see items while later batches load, and later dismiss calls find no
                // dialog and do nothing.
                items.addAll(itemsLoaded);
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer is in use, the drawer toggle gets the tap first and consumes the home
        // button.
        if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        super.onOptionsItemSelected(item);

        // Show items order suggestion reloads with the current task, and show all items reloads
        // with a new, empty Task instead. Every id, handled or not, makes the method return true.
        switch(item.getItemId()){
            case R.id.menu_activity_items_new_show_items_order_suggestion:
                loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
                break;
            case R.id.menu_activity_items_new_show_all_items:
                loadListOrGridView(new Task());
                break;
            case R.id.menu_activity_items_new_next_section:
                new ActionGoToNextMandatorySection(ActivityItemsNew.this).executeSafety();
                break;
            case R.id.menu_activity_items_new_finalize_activity:
                new ActionFinalizeSection(ActivityItemsNew.this).execute();
                break;
            case R.id.menu_activity_items_new_cancel_activity:
                new ActionCancelActivityTask(this, true).executeSafety();
                break;
            case R.id.menu_activity_items_new_collected_items:
                new ActionManageCollectedItemsViewMode(ActivityItemsNew.this, null, 1).execute();
                break;
            case R.id.menu_activity_items_keyboard_settings:
                getSearchBar().showPopupMenuKeyboardType(this);
                break;
        }
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Must run first because the next-section visibility below reads the three fields it sets.
        loadRulesToShowAndExecuteActivityFinalization();

        //Main search item
        final MenuItem searchItem = menu.findItem(R.id.menu_activity_items_new_search);
        searchItem.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
        searchItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));

        //Finalize menu item
        MenuItem itemFinalizeActivity = menu.findItem(R.id.menu_activity_items_new_finalize_activity);
        // Label and icon depend on whether finishing this section also finishes the activity:
        // double check for the activity, single check for the section.
        if(sectionService.mustFinalizeActivityAfterFinalizeSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())){
            itemFinalizeActivity.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
            itemFinalizeActivity.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
        }else{
            itemFinalizeActivity.setTitle(super.customThemeService.getTextWithThemePrimaryColor(getResources().getString(R.string.finalize_section)));
            itemFinalizeActivity.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
        }

        //Next section menu item
        MenuItem itemNextSection = menu.findItem(R.id.menu_activity_items_new_next_section);
        itemNextSection.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "criteriaSectionActivity.action.go")));
        itemNextSection.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_next"));
        // For example, an accelerated task with a next section shows the entry, but if the current
        // section is an activity finisher it stays hidden.
        itemNextSection.setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

        //Cancel activity menu item
        MenuItem cancelActivityItem = menu.findItem(R.id.menu_activity_items_new_cancel_activity);
        cancelActivityItem.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

        MenuItem itemCollectedItems = menu.findItem(R.id.menu_activity_items_new_collected_items);
        itemCollectedItems.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
        itemCollectedItems.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
        // Hidden when a subclass returns false from showCollectedItemsMenuItem or when there is a
        // single section whose items need just one completion.
        itemCollectedItems.setVisible(showCollectedItemsMenuItem() && !sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(currentTaskExecutionManager.getCurrentSections()));

        // Because the menu is rebuilt on every resume, the search bar is expanded again each time
        // the section asks for it.
        if(sectionService.mustFocusSearchTextFieldWhenStartSection(currentTaskExecutionManager.getCurrentSection(), TaskExecutionManager.getInstance().getCurrentActivityTask())){
            getSearchBar().getActionBarSearchExpandListener().expandSearchBar(searchItem);
        }

        //Settings menu item
        if(getSearchBar() != null && getSearchBar().getInputField() != null && getSearchBar().getInputField().hasFocus()){
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setVisible(true);
        }else{
            menu.findItem(R.id.menu_activity_items_keyboard_settings).setVisible(false);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // forces to recreate the options menu
        supportInvalidateOptionsMenu();
        getSearchBar().requestFocus();
        // Restores the last search text kept in TaskExecutionManager, so it survives leaving and
        // returning to the screen.
        getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
    }

    @Override
    protected void onStart(){
        super.onStart();
        createSearchBar();
        createHeader();
        // Runs on every start, so coming back to this screen always reloads the items.
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloads once when the static flag is set, then clears it so later focus changes do not
        // reload again.
        if (hasFocus && refreshListItemsAfterDismissListHistoricalsDuplicates) {
            loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
            setRefreshListItemsAfterDismissListHistoricalsDuplicates(false);
        }
    }

    protected void setLastSelectedIndex(){
        // The index is kept by TaskExecutionManager; ActivityItemsSearchResult overrides this to
        // always use 0.
        getListView().setSelection(TaskExecutionManager.getInstance().getIndexOfLastSelectedItem());
    }

    private void updateTypeViewListItems(int typeView){
        // Persists the choice because loadListOrGridView reads the mode again from the stored
        // parameters.
        systemParametersService.getSystemParameters().setTypeViewListItems(typeView);
        this.systemParametersService.update(systemParametersService.getSystemParameters());
    }

    private void manageTypeViewImageButtons(int typeView){
        // The active mode's button is disabled and shows its enabled icon, while the other stays
        // clickable to switch; other values change nothing.
        switch(typeView){
            case 0:
                showAsList.setEnabled(false);
                showAsList.setImageResource(R.drawable.icon_list_enabled);

                showAsGrid.setEnabled(true);
                showAsGrid.setImageResource(R.drawable.icon_gallery_disabled);
                break;
            case 1:
                showAsGrid.setEnabled(false);
                showAsGrid.setImageResource(R.drawable.icon_gallery_enabled);

                showAsList.setEnabled(true);
                showAsList.setImageResource(R.drawable.icon_list_disabled);
                break;
        }
    }


    /**
     * Saves list mode, updates the buttons and reloads; loadListOrGridView sets the buttons again
     * from the saved value.
     */
    public void showAsList(View view){
        updateTypeViewListItems(0);
        manageTypeViewImageButtons(0);
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    public void showAsGrid(View view){
        updateTypeViewListItems(1);
        manageTypeViewImageButtons(1);
        loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
    }

    public static void setRefreshListItemsAfterDismissListHistoricalsDuplicates(boolean refresh) {
        ActivityItemsNew.refreshListItemsAfterDismissListHistoricalsDuplicates = refresh;
    }

    /**
     * Default level for the main items screen; the search result screen reads its level from the
     * intent.
     */
    protected int getSearchLevel(){
        return 3;
    }

    /**
     * Hook for subclasses to hide the collected items entry.
     */
    protected boolean showCollectedItemsMenuItem(){
        return true;
    }

    private void showLoadingDialog(){
        // Clearing any old dialog first keeps repeated load begins from stacking dialogs.
        dismissLoadingDialog();
        processingDialog = new ProcessingDialog(this);
        processingDialog.show();
    }

    /**
     * Clearing the field makes a second call a no-op, so batches and load finish can all call it.
     */
    private synchronized void dismissLoadingDialog(){
        if(processingDialog != null){
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    private void loadRulesToShowAndExecuteActivityFinalization(){
        // Reads through the manager captured in onCreateBusiness.
        isExecutionAccelerated = currentTaskExecutionManager.getCurrentActivityTask().isAccelerated();
        hasNextSection = sectionService.hasNextSection(currentTaskExecutionManager.getCurrentSection(), currentTaskExecutionManager.getCurrentSections());
        isActivityFinisherSection = currentTaskExecutionManager.getCurrentSection().isActivityFinisher();
    }

}
