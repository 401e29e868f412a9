/*
 * Shows the task list as one pager page per activity type that has tasks, or as a single page,
 * with a tab strip and a side drawer menu. loadTasks rebuilds the pages and tabs, restores the tab
 * index saved in AppRuntime, and passes the showActivitiesTasksForSelectedTask flag to the visible
 * page. It runs on creation and again after data extraction. Drawer clicks only record a pending
 * action, which runs once the drawer has closed. One indefinite snackbar is shared by the media
 * upload status and the data extraction state. Intent extras trigger follow-up actions once the
 * tasks are loaded.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionShowNotificationDialog;
import com.cyvavik.umovandroid.action.ActionShowPublicLinkUrlFromTask;
import com.cyvavik.umovandroid.action.ActionVerifyIfThereAreDataToExtract;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.MenuAdapter;
import com.cyvavik.umovandroid.adapter.materialdesign.TaskFragmentStatePagerAdapter;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.fragment.materialdesign.FragmentInterface;
import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.ExecutePrintLabelStructuralFunctionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MenuItemService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.sync.MediaCallbackToShowStatusOnTasksScreen;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Acts as the drawer list click listener through getListItemClickListener. It also receives media
 * sync progress, because onStart registers it with MediaSyncController.
 */
public class ActivityTasksMD extends TTActionBarActivity implements AdapterView.OnItemClickListener, MediaCallbackToShowStatusOnTasksScreen {

    /**
     * Each extra is read only in this class: the task id, the initial flag for the first page, and
     * the notification and public link actions triggered in onCreateBusiness.
     */
    public static final String EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID = "mandatoryAsFirstExecutionSideMenuActivityTaskId";
    public static final String EXTRA_SHOW_ACTIVITIES_TASKS_FOR_SELECTED_TASK = "showActivitiesTasksForSelectedTask";
    public static final String EXTRA_SHOW_PUSH_NOTIFICATION_MESSAGE_AFTER_SHOW_TASKS = "showPushNotificationMessageAfterShowTasks";
    public static final String EXTRA_SHOW_PUBLIC_LINK_URL_FROM_TASK = "showPublicLinkUrlFromTask";

    /**
     * MENU_SEARCH_TASK and MENU_SYNC are passed to menu.getItem as positions, so they must match
     * the item order in menu_activity_tasks_md. MENU_SEARCH_TASK is also the component id given to
     * the search manager.
     */
    public static final int MENU_EXPAND_ALL_TASKS = 2;
    public static final int MENU_COLLAPSE_ALL_TASKS = 3;
    private static final int MENU_SEARCH_TASK = 0;
    private static final int MENU_SYNC = 1;
    private ViewPager viewPager;

    /**
     * Replaced by a new adapter on each groupingTasks call. updateChatMessageStatusTaskList reads
     * page 0 from whichever adapter is current.
     */
    private TaskFragmentStatePagerAdapter fragmentStatePagerAdapterTasks;
    private TabLayout activitiesTypeTabLayout;
    private ActivityTypeService activityTypeService;
    private AppRuntime appRuntime;
    /**
     * Starts from the intent extra. It becomes false once the user switches page or the tasks are
     * reloaded after extraction, so it reaches at most the page shown first.
     */
    private boolean showActivitiesTasksForSelectedTask;
    private AppBarLayout appBarLayout;
    private Snackbar snackbar;
    private ImageView logo;
    private MenuAdapter menuAdapter;
    private TextView activityTypeDescription;
    /**
     * Pending drawer action set by onItemClick. The drawer listener runs it once after the drawer
     * closes, then clears it.
     */
    private LinkedAction menuAction;
    /**
     * Read once in onCreateBusiness and used by onPrepareOptionsMenu. loadHeaderLogo instead asks
     * featureToggleService on each call.
     */
    private FeatureToggle featureToggle;

    public ActivityTasksMD() {
        super(true);
    }

    private void expandAppBar(){
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Assumes the pager's adapter is a TaskFragmentStatePagerAdapter and that each page implements
     * FragmentInterface. Callers pass a pager position.
     */
    private FragmentInterface getCurrentFragment(int currentTabIndex) {
        return (FragmentInterface) (((TaskFragmentStatePagerAdapter)viewPager.getAdapter()).getItem(currentTabIndex));
    }

    /**
     * Always leaves at least one page. A single untabbed page is used when activity types are off,
     * when grouping without tabs applies, when there are no activity types, or when no type has
     * tasks. Otherwise there is one page per type that has tasks. The adapter must be set before
     * setupWithViewPager so the tabs are built from these pages.
     */
    private void groupingTasks(){

        fragmentStatePagerAdapterTasks = new TaskFragmentStatePagerAdapter(getSupportFragmentManager());


        if(systemParametersService.getSystemParameters().isShowActivityType()){

            if(showActivityTypeGroupingWithoutTabs()){
                showTasksWithoutTabs();
            }else{

                // Shown only in the tabbed branch. The fallback below hides it again through
                // showTasksWithoutTabs.
                activityTypeDescription.setVisibility(View.VISIBLE);
                List<ActivityType> activityTypes = activityTypeService.getActivitiesTypes();

                if(activityTypes.isEmpty()){
                    showTasksWithoutTabs();
                }else{

                    // Stays false when every type reports no tasks. That case falls back to the
                    // single page.
                    boolean fragmentTaskAdded = false;

                    for (int i = 0; i < activityTypes.size(); i++) {

                        ActivityType activityType = activityTypes.get(i);

                        if(activityType.isHasTasks()){

                            TaskFragmentMD taskFragmentMD = new TaskFragmentMD();
                            taskFragmentMD.setActivityTasks(this);
                            // The tab index is the position in the full type list, not the page
                            // position. With types [A without tasks, B, C], page 0 holds B with
                            // index 1 and page 1 holds C with index 2.
                            taskFragmentMD.setTabIndex(i);
                            taskFragmentMD.setTabDescription(activityType.getDescription());
                            taskFragmentMD.setActivityType(activityType);
                            fragmentStatePagerAdapterTasks.addFragment(taskFragmentMD);

                            fragmentTaskAdded = true;
                        }
                    }

                    if(!fragmentTaskAdded){
                        showTasksWithoutTabs();
                    }
                }
            }

        }else{
            showTasksWithoutTabs();
        }

        viewPager.setAdapter(fragmentStatePagerAdapterTasks);

        activitiesTypeTabLayout.setupWithViewPager(viewPager);

        // A single page needs no tab strip. Several pages show it again, so a later reload with
        // several pages brings the strip back.
        if (viewPager.getAdapter().getCount() == 1)
            activitiesTypeTabLayout.setVisibility(View.GONE);
        else
            activitiesTypeTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * itemsAndTasksSearchManagerMD is inherited. It is created here before loadTasks, so fragments
     * can be handed to it through setTaskFragmentForItemsAndTasksSearchManagerMD.
     */
    private void initializeConfiguratorSearch(){
        itemsAndTasksSearchManagerMD = new ItemsAndTasksSearchManagerMD(this, findViewById(R.id.searchLayoutMaterialDesign), MENU_SEARCH_TASK, null);
        itemsAndTasksSearchManagerMD.doConfiguration();
    }

    /**
     * The logo is hidden only when the interface toggle is on and the logo toggle is off.
     * Otherwise the image comes from the multimedia link keyed "LOGO_2".
     */
    private void loadHeaderLogo(){

        if(featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface() &&
                !featureToggleService.getFeatureToggle().isEnableLogoOnActivityTasks())
            logo.setVisibility(View.GONE);
        else
            logo.setImageBitmap(getMultimediaLinksService().getLogo("LOGO_2"));
    }

    /**
     * A saved index with no matching tab is reset to 0. For example, a saved 3 with only two tabs
     * becomes 0. Tab 0 always exists because groupingTasks adds at least one page. Selecting a tab
     * other than the pager's current page moves the pager, which runs the onPageSelected listener.
     */
    private void selectTab(){

        TabLayout.Tab tab = activitiesTypeTabLayout.getTabAt(appRuntime.getSelectedTabIndexTasksScreen());
        if(tab == null){
            appRuntime.setSelectedTabIndexTasksScreen(0);
            tab = activitiesTypeTabLayout.getTabAt(appRuntime.getSelectedTabIndexTasksScreen());
        }
        tab.select();
    }

    private void setActivityTypeIcons(){
        activityTypeService.setActivityTypeIconsOnGroupingTasksTab(systemParametersService.getSystemParameters(), activitiesTypeTabLayout);
    }

    /**
     * Only type 0 pages record their index. Type 0 is the type this class casts to TaskFragmentMD.
     */
    private void setCurrentTabIndex(int currentTabIndex){
        FragmentInterface currentFragment = getCurrentFragment(currentTabIndex);
        if(currentFragment.getFragmentType() == 0)
            appRuntime.setSelectedTabIndexTasksScreen(currentTabIndex);
    }

    /**
     * Passes the flag only to the page at the pager's current position.
     */
    private void setShowActivitiesTasksForSelectedTaskForCurrentFragment(){
        FragmentInterface currentFragment = getCurrentFragment(viewPager.getCurrentItem());
        if(currentFragment.getFragmentType() == 0)
            ((TaskFragmentMD)currentFragment).setShowActivitiesTasksForSelectedTask(showActivitiesTasksForSelectedTask);
    }

    private boolean showActivityTypeGroupingWithoutTabs(){
        return new UMovUtils(this).showActivityTypeGroupingWithoutTabs(featureToggleService.getFeatureToggle(), systemParametersService.getSystemParameters());
    }

    /**
     * The action runs only when the extra is present, so the default id of 0 is not used when the
     * extra is absent.
     */
    private void showMandatoryAsFirstExecutionSideMenuActivityTaskMessage(){
        if(getIntent().hasExtra(EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID)){
            long id = getIntent().getLongExtra(EXTRA_MANDATORY_AS_FIRST_EXECUTION_SIDE_MENU_ACTIVITY_TASK_ID, 0);
            new ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(ActivityTasksMD.this, id).execute();
        }
    }

    /**
     * An empty or missing URL does nothing. Otherwise the action runs on the calling thread.
     */
    private void showPublicLinkUrlFromTask() {
        String url = getIntent().getStringExtra(EXTRA_SHOW_PUBLIC_LINK_URL_FROM_TASK);
        if(!TextUtils.isEmpty(url))
            new ActionShowPublicLinkUrlFromTask(this, url).executeOnCurrentThread();
    }

    private void showPushNotificationMessage() {
        boolean showNotification = getIntent().getBooleanExtra(EXTRA_SHOW_PUSH_NOTIFICATION_MESSAGE_AFTER_SHOW_TASKS, false);
        if(showNotification)
            new ActionShowNotificationDialog(this).executeOnCurrentThread();
    }

    /**
     * The single page gets tab index 0 and no activity type.
     */
    private void showTasksWithoutTabs(){
        activityTypeDescription.setVisibility(View.GONE);

        TaskFragmentMD taskFragmentMD = new TaskFragmentMD();
        taskFragmentMD.setActivityTasks(this);
        taskFragmentMD.setTabIndex(0);

        fragmentStatePagerAdapterTasks.addFragment(taskFragmentMD);
    }

    /**
     * The View argument is not read, which is why onKeyDown can pass null to clearTasksSearch.
     */
    public void clearFilterByRouteRadius(View view) {
        FragmentInterface currentFragment = getCurrentFragment(viewPager.getCurrentItem());
        if(currentFragment.getFragmentType() == 0)
            ((TaskFragmentMD)currentFragment).clearFilterByRouteRadius();
    }

    public void clearTasksSearch(View view) {
        FragmentInterface currentFragment = getCurrentFragment(viewPager.getCurrentItem());
        if(currentFragment.getFragmentType() == 0)
            ((TaskFragmentMD)currentFragment).clearTasksSearch();
    }

    /**
     * The search text is cleared before the layout closes, so the next search starts empty.
     */
    public void closeAndClearMaterialDesignSearchLayout(){
        itemsAndTasksSearchManagerMD.setValue("");
        super.closeMaterialDesignSearchLayout();
    }

    @Override
    public void dismissMediaStatus() {
        snackbar.dismiss();
    }

    /**
     * Undoes showExtractionSnackBarAndDisableUserInteraction. Dismissing the shared snackbar also
     * hides any media status it was showing.
     */
    public void enableUserInteraction() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        snackbar.dismiss();
    }

    @Override
    public BaseAdapter getAdapterForNavigationDrawer() {
        return menuAdapter;
    }

    /**
     * Returns the same runnable whatever componentId is given.
     */
    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int componentId) {

        return new Runnable() {
            @Override
            public void run() {
                itemsAndTasksSearchManagerMD.executeAdditionalSearch();
            }
        };
    }

    /**
     * The order matters: icons need the tabs built by groupingTasks, selectTab needs those tabs,
     * and the flag goes to the page selectTab leaves current.
     */
    public void loadTasks() {
        groupingTasks();
        setActivityTypeIcons();
        selectTab();
        setShowActivitiesTasksForSelectedTaskForCurrentFragment();
    }

    /**
     * The content view must be set before the findViewById calls. The page listener is added
     * before loadTasks, so tab selection during loading passes through it. The intent-driven
     * actions run after the tasks exist.
     */
    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasks_md);

        activityTypeService = new ActivityTypeService(this);

        logo = (ImageView) findViewById(R.id.logo);
        activityTypeDescription = (TextView) findViewById(R.id.activityTypeDescription);
        activitiesTypeTabLayout = (TabLayout) findViewById(R.id.tasksGroupingTabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        showActivitiesTasksForSelectedTask = getIntent().getBooleanExtra(EXTRA_SHOW_ACTIVITIES_TASKS_FOR_SELECTED_TASK, false);
        MenuItemService menuItemService = new MenuItemService(this);

        featureToggle = new FeatureToggleService().getFeatureToggle();
        appRuntime = new AppRuntime(this);
        // One indefinite snackbar, reused by showMediaStatus and the extraction methods. It stays
        // until dismissed.
        snackbar = createSnackBar("", Snackbar.LENGTH_INDEFINITE);

        menuAdapter = new MenuAdapter(this, menuItemService.getMenuItems());
        // onItemClick only stores the action and closes the drawer. The action runs here after the
        // close and is then cleared, so it runs once. Sliding refreshes the menu adapter.
        super.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                if (menuAction != null)
                    menuAction.execute();
                menuAction = null;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The superclass listener keeps the tab strip in step with swipes, so every override calls
        // super.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(activitiesTypeTabLayout) {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // A manual page change saves the index, clears the flag, and pushes false to the newly
            // shown page.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setCurrentTabIndex(position);
                showActivitiesTasksForSelectedTask = false;
                setShowActivitiesTasksForSelectedTaskForCurrentFragment();
            }
        });

        initializeConfiguratorSearch();
        loadHeaderLogo();
        loadTasks();
        showMandatoryAsFirstExecutionSideMenuActivityTaskMessage();

        super.verifyAndroidPermissions();

        new ExecutePrintLabelStructuralFunctionService(this).callUmovPrinterLabelIfNecessary();

        showPushNotificationMessage();
        showPublicLinkUrlFromTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_tasks_md, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Position 0 never sets an action or closes the drawer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            closeDrawer();
            menuAction = ((MenuItem) parent.getAdapter().getItem(position)).getAction();
        }
    }

    /**
     * Only the first back press of a repeat is handled. It closes the drawer, then the search
     * layout, then clears the task search while TaskExecutionManager reports mode 1, each time
     * staying on this screen. Otherwise it either exits or moves the app to the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(isDrawerOpened()){
                closeDrawer();
                return false;
            }else if(materialDesignSearchLayoutOpenned){
                super.closeMaterialDesignSearchLayout();
                return false;
            }else if(TaskExecutionManager.getModeShowTasks() == 1){
                clearTasksSearch(null);
                return false;
            }else{
                SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(this);

                // When the login screen is not shown, ActionExit runs. Otherwise the app only
                // moves to the background, keeping this activity.
                if(settingsPropertiesService.isNotShowLoginScreen()){
                    new ActionExit(this).execute();
                    return true;
                }else{
                    moveTaskToBack(true);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The drawer toggle gets the first chance. Expand and collapse return false, leaving the item
     * unconsumed for other option handlers. Search and sync return true.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (isShowNavigationDrawer()) {
            if (getActionBarDrawerToggle().onOptionsItemSelected(item)) return true;
        }
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menuSearchTask:
                expandAppBar();
                if(materialDesignSearchLayoutOpenned)
                    super.closeMaterialDesignSearchLayout();
                else
                    super.openMaterialDesignSearchLayout();
                break;

            case R.id.menuExpandAllTasks:
            case R.id.menuCollapseAllTasks:
                return false;
            case R.id.menuSync:
                // The search layout is closed and, in mode 1, the current task page's search is
                // cleared before the manual sync starts.
                super.closeMaterialDesignSearchLayout();
                if(TaskExecutionManager.getModeShowTasks() == 1){
                    FragmentInterface fragmentInterface = getCurrentFragment(viewPager.getCurrentItem());
                    if(fragmentInterface.getFragmentType() == 0)
                        ((TaskFragmentMD) fragmentInterface).clearTasksSearch();
                }
                new ActionManualSync(this, true).execute(true);
                break;
        }
        return true;
    }

    /**
     * Items are addressed by position, so this depends on the menu layout order. Titles and icons
     * come from the theme and language services on each preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(MENU_SEARCH_TASK).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.searchTasks")));
        menu.getItem(MENU_SEARCH_TASK).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
        if(systemParametersService.getSystemParameters().isDisableSearchTasks()){
            menu.getItem(MENU_SEARCH_TASK).setVisible(false);
        }else{
            menu.getItem(MENU_SEARCH_TASK).setVisible(true);
        }

        if(featureToggle.isHideSyncMenu()){
            menu.getItem(MENU_SYNC).setVisible(false);
        }else{
            menu.getItem(MENU_SYNC).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.sync")));
            menu.getItem(MENU_SYNC).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_sync"));
            menu.getItem(MENU_SYNC).setVisible(true);
        }
        return true;
    }

    /**
     * The extraction check runs only with automatic background sync enabled. The GPS radius alert
     * check runs on every resume with the current intent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(systemParametersService.getSystemParameters().hasAutomaticBackgroundSync())
            new ActionVerifyIfThereAreDataToExtract(this).execute(true);

        new TaskGPSExecutionService(this).checkMissingAlertsForTasksInsideOrOutsideExecutionRadius(getIntent());
    }

    /**
     * Registers this screen as the media status callback on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        MediaSyncController.getInstance(this).setMediaCallbackToShowStatusOnTasksScreen(this);
    }

    /**
     * The flag is cleared first so the rebuilt page does not reopen the selected task's
     * activities. Touch is restored only after loadTasks finishes.
     */
    public void reloadTasksAfterDataExtraction(){
        showActivitiesTasksForSelectedTask = false;
        loadTasks();
        enableUserInteraction();
    }

    public void setActivityTypeDescription(String activityTypeDescription) {
        this.activityTypeDescription.setText(activityTypeDescription);
        customThemeParser.applyTextColorByButtonsGroup(this.activityTypeDescription, false);
    }

    public void setTaskFragmentForItemsAndTasksSearchManagerMD(TaskFragmentMD taskFragmentMD){
        itemsAndTasksSearchManagerMD.setTaskFragment(taskFragmentMD);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches until enableUserInteraction clears it.
     * show is skipped when the snackbar is already visible.
     */
    public void showExtractionSnackBarAndDisableUserInteraction(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        snackbar.setText(getResources().getString(R.string.updatingAppData));
        if(!snackbar.isShown())
            snackbar.show();
    }

    /**
     * Replaces the shared text in place. With 3 pending medias, the message is the sendingMedias
     * string followed by " (3)".
     */
    @Override
    public void showMediaStatus(int numberOfMediasToSend) {
        snackbar.setText(getResources().getString(R.string.sendingMedias) + " (" + numberOfMediasToSend + ")");
        if(!snackbar.isShown())
            snackbar.show();
    }

    /**
     * Always targets page 0 of the current adapter. The cast holds because groupingTasks only adds
     * TaskFragmentMD pages.
     */
    public void updateChatMessageStatusTaskList(String taskPrimaryKey, boolean isMsgNotLidaTemMaisParaLer){
        ((TaskFragmentMD)fragmentStatePagerAdapterTasks.getItem(0)).updateChatMessageStatusOnTaskList(taskPrimaryKey, isMsgNotLidaTemMaisParaLer);
    }

    /**
     * Returning this routes drawer item clicks to onItemClick.
     */
    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return this;
    }
}
