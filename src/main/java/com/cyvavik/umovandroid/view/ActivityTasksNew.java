/*
 * Shows the tasks of the current activity type either as a swipeable list or as a grid with sticky
 * headers, and rebuilds the chosen view on every resume, on a view-mode button and after data
 * extraction. onCreateBusiness wires services, views, the drawer menu and one indefinite snackbar.
 * That snackbar is shared by the extraction status, which also blocks touches, and by the
 * media-sending status driven through the MediaSyncController callback. Between onStart and onStop
 * a local broadcast receiver reruns ActionShowTasks whenever a task-finished event arrives.
 * Swipe-row state held in fields locks the navigation drawer while any list row is open.
 */
package com.cyvavik.umovandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.material.snackbar.Snackbar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionAddNewLocationOrNewTask;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromListOldUiVersion;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionVerifyIfThereAreDataToExtract;
import com.cyvavik.umovandroid.adapter.MenuAdapter;
import com.cyvavik.umovandroid.adapter.TaskGridAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutePrintLabelStructuralFunctionService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MenuItemService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.MediaCallbackToShowStatusOnTasksScreen;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.actionbar.TaskSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Serves both as the click listener for navigation drawer rows and as the media-status callback
 * that onStart hands to MediaSyncController.
 */
public class ActivityTasksNew extends TTActionBarActivity implements AdapterView.OnItemClickListener, MediaCallbackToShowStatusOnTasksScreen {

	/**
	 * Indexes passed to Menu.getItem, so they must follow the item order of the inflated
	 * menu_activity_tasks_new resource.
	 */
	private static final int MENU_SEARCH_TASK = 0;
	private static final int MENU_ADD_TASK_ADD_LOCATION = 1;
	private static final int MENU_SYNC = 2;
	private static final int MENU_KEYBOARD_TYPE = 3;

	private TextView noTasksNotification;
	private SwipeListView swipeListView;
	private StickyGridHeadersGridView gridView;
	private ImageView showAsList;
	private ImageView showAsGrid;
	private MenuAdapter menuAdapter;

	/**
	 * Single snackbar reused for extraction and media messages; only its text changes between
	 * uses.
	 */
	private Snackbar snackbar;
	private TaskService taskService;
	private CustomThemeService customThemeService;
	private SystemParametersService systemParametersService;
	private ActivityTypeService activityTypeService;
	private SystemParameters systemParameters;
	private FeatureToggle featureToggle;
	// 0 = list, 1 = grid
	private int typeViewTasks;
	/**
	 * Receives the current view mode after every load that finds tasks.
	 */
	private AppRuntime appRuntime;
	private ExecutePrintLabelStructuralFunctionService executePrintLabelStructuralFunctionService;
	/**
	 * Non-null only while registered, which lets register and unregister run safely more than
	 * once.
	 */
	private BroadcastReceiver taskFinishedEventReceiver;
	/**
	 * Position of the last swiped-open list row, or -1 when the last swipe event was a close.
	 */
	private int openedPosition = -1;
	/**
	 * Count of swipe rows currently open; the drawer stays locked while it is above zero.
	 */
	private int swipeListItemsOpened = 0;

	public ActivityTasksNew() {
		super(true);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return this;
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_tasks_new_drawer_layout);

		this.getSearchBar().setActionBarSearchExpandListener(new TaskSearchExpandableListener(this), R.id.menuSearchTask);

		systemParametersService = new SystemParametersService(this);
		// Parameters are read once here and reused by onPrepareOptionsMenu and onResume.
		systemParameters = systemParametersService.getSystemParameters();

		customThemeService = new CustomThemeService(this);

		taskService = new TaskService(getActivity());
		activityTypeService = new ActivityTypeService(getActivity());
		appRuntime = new AppRuntime(this);

		// featureToggleService is inherited from the base activity; the toggle is read once, like
		// the system parameters.
		this.featureToggle = this.featureToggleService.getFeatureToggle();

		executePrintLabelStructuralFunctionService = new ExecutePrintLabelStructuralFunctionService(this);

		noTasksNotification = findViewById(R.id.activity_tasks_new_content_fragment_no_tasks_notification);

		swipeListView = findViewById(R.id.activityTasks_listView);

		gridView = findViewById(R.id.activityTasks_gridView);

		// The same adapter is returned by getAdapterForNavigationDrawer and refreshed while the
		// drawer slides.
		menuAdapter = new MenuAdapter(this, new MenuItemService(this).getMenuItems());

		super.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerOpened(View view) {
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}

			@Override
			public void onDrawerSlide(View view, float v) {
				// Redraws the menu entries on every slide step, so they are current by the time
				// the drawer is fully open.
				menuAdapter.notifyDataSetChanged();
			}
		});

		showAsList = findViewById(R.id.showAsList);
		showAsGrid = findViewById(R.id.showAsGrid);

		// Created before anything else can show a status message.
		createSnackBar();

		// Every new instance starts in list mode.
		typeViewTasks = 0;

		super.verifyAndroidPermissions();

		executePrintLabelStructuralFunctionService.callUmovPrinterLabelIfNecessary();

	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		return menuAdapter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_tasks_new, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title is coloured with the theme's primary colour, and each icon comes from the
		// theme's button icon group.
		menu.getItem(MENU_SEARCH_TASK).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.searchTasks")));
		menu.getItem(MENU_SEARCH_TASK).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
		// The add item is hidden only when location creation, task creation and the agent-based
		// toggle are all off; any one of them keeps it visible.
		if (!systemParameters.canCreateLocation()
				&& !systemParameters.canCreateTask()
				&& !this.featureToggle.isEnableTaskCreationAccordingToTheAgent()) {
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setVisible(false);
		} else {
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setTitle(super.customThemeService.getTextWithThemePrimaryColor(
					LanguageService.getValue(this, "general.add")));
			menu.getItem(MENU_ADD_TASK_ADD_LOCATION).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("add"));
		}
		menu.getItem(MENU_SYNC).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.sync")));
		menu.getItem(MENU_SYNC).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_sync"));
		// The keyboard-settings item appears only while the search input has focus; the null
		// checks cover a search bar or input field that is not present.
		if (getSearchBar() != null &&
				getSearchBar().getInputField() != null &&
				getSearchBar().getInputField().hasFocus()) {
			menu.getItem(MENU_KEYBOARD_TYPE).setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
			menu.getItem(MENU_KEYBOARD_TYPE).setVisible(true);
		} else {
			menu.getItem(MENU_KEYBOARD_TYPE).setVisible(false);
		}
		// Returning true keeps the menu displayed.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so tasks changed on other screens appear when the user returns.
		loadListOrGridView();

		if (systemParameters.hasAutomaticBackgroundSync()) {
			new ActionVerifyIfThereAreDataToExtract(this).execute(true);
		}

		// Passes the launching intent so the GPS service can read what it carries.
		new TaskGPSExecutionService(this).checkMissingAlertsForTasksInsideOrOutsideExecutionRadius(getIntent());
	}

	public void loadListOrGridView() {
		// Tasks are filtered by the activity type held in the TaskExecutionManager singleton.
		List<Task> tasks = taskService.getTasksToShowOnActivityTasks(TaskExecutionManager.getInstance().getCurrentActivityType());
		// With no tasks, both views are hidden and the localized message is shown; appRuntime is
		// not updated in this branch.
		if (tasks.isEmpty()) {
			swipeListView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			noTasksNotification.setText(LanguageService.getValue(getActivity(), "screen.tasks.no.tasks"));
			noTasksNotification.setVisibility(View.VISIBLE);
		} else {
			noTasksNotification.setVisibility(View.GONE);

			this.manageTypeViewImageButtons();

			switch (typeViewTasks) {
				case 0: // list
					// A new adapter is built on each load and receives swipeListView directly.
					final TaskListAdapterNew taskListAdapterNew = new TaskListAdapterNew(this, swipeListView, tasks, true, true, TaskExecutionManager.getInstance().getCurrentActivityType(), false, true);

					swipeListView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					// The swipe listener is installed again before the new adapter is attached.
					this.configureSwipeListView(taskListAdapterNew);
					swipeListView.setAdapter(taskListAdapterNew);
					// Closing the rows here keeps a row opened before the reload from staying open
					// over the new data.
					swipeListView.closeOpenedItems(); // Close opened list items

					break;
				case 1: // grid
					gridView.setVisibility(View.VISIBLE);
					swipeListView.setVisibility(View.GONE);
					// Clearing the list adapter in grid mode releases the list's rows while the
					// list is hidden.
					swipeListView.setAdapter(null);
					gridView.setAdapter(new TaskGridAdapterNew(this, tasks, true, true, TaskExecutionManager.getInstance().getCurrentActivityType()));

					break;
				default:
					break;
			}

			appRuntime.setTypeViewTasks(typeViewTasks);
		}
		// Asks the VM for a collection after the old adapters have been replaced.
		System.gc();
	}

	/**
	 * Disables the button of the active mode, so tapping it again does nothing, and enables the
	 * other; a value other than 0 or 1 leaves both buttons unchanged.
	 */
	private void manageTypeViewImageButtons() {
		switch (typeViewTasks) {
			case 0: // list
				showAsList.setEnabled(false);
				showAsList.setImageResource(R.drawable.icon_list_enabled);
				showAsGrid.setEnabled(true);
				showAsGrid.setImageResource(R.drawable.icon_gallery_disabled);
				break;
			case 1: // grid
				showAsGrid.setEnabled(false);
				showAsGrid.setImageResource(R.drawable.icon_gallery_enabled);
				showAsList.setEnabled(true);
				showAsList.setImageResource(R.drawable.icon_list_disabled);
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered again on every start, so media sync updates drive this screen's snackbar.
		MediaSyncController.getInstance(this).setMediaCallbackToShowStatusOnTasksScreen(this);

		// Paired with the unregister in onStop, so refreshes happen only while the activity is
		// visible.
		this.registerToFinishTaskEventBroadcastReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();

		this.unregisterToFinishTaskEventBroadcastReceiver();
	}

	private void registerToFinishTaskEventBroadcastReceiver() {
		if (this.taskFinishedEventReceiver == null) {
			this.taskFinishedEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Refresh the task list when a task is finished
					new ActionShowTasks(ActivityTasksNew.this, true, ActionShowTasks.FLOW_FORWARD).execute();
				}
			};

			// A local broadcast; the action string must match the one the task-finished sender
			// uses.
			LocalBroadcastManager.getInstance(this).registerReceiver(this.taskFinishedEventReceiver, new IntentFilter("com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction"));
		}
	}

	private void unregisterToFinishTaskEventBroadcastReceiver() {
		if (this.taskFinishedEventReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(taskFinishedEventReceiver);
			// Clearing the field lets the next onStart register a new receiver.
			this.taskFinishedEventReceiver = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Any menu selection first closes open swipe rows.
		swipeListView.closeOpenedItems();

		// The drawer toggle gets the first chance to consume the item, such as the home button.
		if (isShowNavigationDrawer() && super.getActionBarDrawerToggle().onOptionsItemSelected(item)) {
			return true;
		}

		// The base handler runs, but its return value does not stop the switch below.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menuAddTaskAndAddLocation:
				new ActionAddNewLocationOrNewTask(this, systemParameters).execute();
				break;
			case R.id.menuSync:
				new ActionManualSync(this, true).execute();
				break;
			case R.id.menuKeyboardSettings:
				this.getSearchBar().showPopupMenuKeyboardType(this);
				break;
		}

		// Reports the item as handled for every id, including ids not matched above.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored; only other rows close the drawer and run their MenuItem action.
		if (position != 0) {
			super.closeDrawer();

			MenuItem menuItem = (MenuItem) parent.getAdapter().getItem(position);
			menuItem.getAction().execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats fall through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			// The collapse is tried before anything else, and its result later decides whether the
			// app goes to the background.
			boolean isSearchBarCollapsed = getSearchBar().getActionBarSearchExpandListener().collapseSearchBar();

			// When the drawer is open, the back press only closes it and returns false.
			if (super.isDrawerOpened()) {
				super.closeDrawer();
				return false;
			}

			// With the login screen disabled, back runs ActionExit. Otherwise the task moves to
			// the background, unless this press has just collapsed the search bar: the first back
			// collapses the search and the second hides the app.
			boolean notShowLoginScreen = new SettingsPropertiesService(this).isNotShowLoginScreen();
			if (notShowLoginScreen) {
				new ActionExit(this).execute();
				return true;
			} else {
				if (!isSearchBarCollapsed) {
					this.moveTaskToBack(true);
				}
				return true;
			}
		}

		// Other keys and repeated back presses keep the base behaviour.
		return super.onKeyDown(keyCode, event);
	}

	private void createSnackBar() {
		// Empty text and an indefinite duration; each caller sets its own text, and the bar stays
		// up until it is dismissed.
		this.snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);

		TextView textView = this.snackbar.getView().findViewById(R.id.snackbar_text);
		// Text alignment exists from API 17; older devices centre the text with gravity instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		} else {
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	public void showExtractionSnackBarAndDisableUserInteraction() {
		// FLAG_NOT_TOUCHABLE blocks every touch on the window until enableUserInteraction clears
		// it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		snackbar.setText(this.getResources().getString(R.string.updatingAppData));
		// Showing only when hidden means repeated calls just replace the text.
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}

	public void reloadTasksAfterDataExtraction() {
		// Reloads before touches come back, so the user never taps a stale list.
		this.loadListOrGridView();

		this.enableUserInteraction();
	}

	public void enableUserInteraction() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// Dismisses the shared snackbar whichever message it was showing.
		snackbar.dismiss();
	}

	@SuppressWarnings("unused")
	public void showAsList(View view) {
		typeViewTasks = 0;
		manageTypeViewImageButtons();
		loadListOrGridView();
	}

	@SuppressWarnings("unused")
	public void showAsGrid(View view) {
		typeViewTasks = 1;
		manageTypeViewImageButtons();
		loadListOrGridView();
	}

	@Override
	public void showMediaStatus(int totalMediasNotSent) {
		// For example, 3 unsent media files give the sendingMedias string followed by " (3)...".
		snackbar.setText(this.getResources().getString(R.string.sendingMedias) + " (" + totalMediasNotSent + ")...");
		if (!snackbar.isShown()) {
			snackbar.show();
		}
	}

	@Override
	public void dismissMediaStatus() {
		snackbar.dismiss();
	}

	/**
	 * The anonymous listener reads openedPosition and swipeListItemsOpened. Those fields are not
	 * reset when a new adapter is set, so the count depends on closeOpenedItems() closing the rows and firing the
	 * close callback.
	 */
	private void configureSwipeListView(final TaskListAdapterNew trade) {
		// getViewWidth comes from the base activity.
		swipeListView.setViewWidth(getViewWidth());

		// Long press does not open the swipe
		swipeListView.setSwipeOpenOnLongPress(false);

		/*
		  This sets the swipe listview listener such as
		  back view opened, back view closed, list item clicked, etc.
		  */
		swipeListView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {

			@Override
			public int onChangeSwipeMode(int position) {
				return super.onChangeSwipeMode(position);
			}


			@Override
			public void onOpened(int position, boolean selected, ViewGroup view) {
				// The counter grows once per opened row, and the drawer is locked on every open.
				openedPosition = position;
				swipeListItemsOpened++;
				// Disable navigation drawer while the swipe listview has opened items
				lockActivityTasksDrawerLayout();
				// Show the back view of the opened item
				view.findViewById(R.id.back).setVisibility(View.VISIBLE);
			}

			/**
			 * While another list item is opened, a tap only closes the opened items
			 * instead of selecting the tapped task.
			 */
			@Override
			public void onClickFrontView(int position) {
				// If row 2 is open and row 5 is tapped, the open rows close. Tapping row 2 itself,
				// or any row when openedPosition is -1, selects that row's task from the adapter.
				if (openedPosition > -1 && openedPosition != position) {
					swipeListView.closeOpenedItems();
				} else {
					new ActionSelectTaskFromListOldUiVersion(getActivity(), trade.getItem(position)).execute();
				}
			}

			@Override
			public void onClosed(int position, boolean selected, ViewGroup view) {
				// The position is reset to -1 on any close, even if other rows are still open.
				openedPosition = -1;
				swipeListItemsOpened--;
				// The drawer unlocks only when the count returns to zero.
				if (swipeListItemsOpened == 0) {
					// Reenable navigation drawer when no more swipe listview list items are opened
					unlockActivityTasksDrawerLayout();
				}
				view.findViewById(R.id.back).setVisibility(View.GONE);
			}

		});

	}
}
