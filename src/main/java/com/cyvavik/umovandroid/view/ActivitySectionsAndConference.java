/*
 * Reads the task, activity and mode settings from the launching intent in onCreateBusiness, then
 * rebuilds the section-and-conference views in onStart each time the screen starts.
 * loadSectionsAndConference chooses which sections to show and has SectionsAndConferenceService
 * turn them into conference data for a new adapter. It then takes hasCollectedData from that
 * adapter. onPrepareOptionsMenu combines that flag with the read-only and consultation flags to
 * decide which menu items appear. A selected item goes either to the adapter or to one of the
 * share, finalize and cancel actions. onStart invalidates the menu after loading, so visibility
 * follows the freshly loaded data.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionManageSharingConferenceData;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionsAndConferenceService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of an activity together with the data collected in each one, item by item. While the
 * activity is executed a section or an item can be opened, edited or deleted from here, and the
 * activity finalized, cancelled or its data shared. In read-only mode it shows a finished
 * execution, whose data waits to be sent, and allows nothing but looking.
 */
public class ActivitySectionsAndConference extends TTActionBarActivity {

	/**
	 * Intent extra keys; absent booleans default to false and absent ids to 0, so a caller passing
	 * only the descriptions gets an executing, non-consultation screen that does not allow
	 * sharing.
	 */
	public static final String EXTRA_ACTIVITY_TASK_DESCRIPTION = "ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION";
	public static final String EXTRA_IS_CONSULTATION_ACTIVITY_TASK = "ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK";
	public static final String EXTRA_HAS_COLLECTED_DATA = "ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA";
	public static final String EXTRA_CURRENT_SECTIONS = "ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS";
	public static final String EXTRA_TASK_DESCRIPTION = "ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION";
	public static final String EXTRA_TASK_ID = "ActivitySectionsAndConference.EXTRA_TASK_ID";
	public static final String EXTRA_ACTIVITY_HISTORICAL_ID = "ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID";
	public static final String EXTRA_READ_ONLY_MODE = "ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE";
	public static final String EXTRA_ALLOWS_SHARE_DATA = "ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA";

	/**
	 * Menu ids, also used as the items' order, so expand and collapse come first and cancel last.
	 */
	private static final int MENU_EXPAND_ALL = 1;
	private static final int MENU_COLLAPSE_ALL = 2;
	private static final int MENU_SHARE = 3;
	private static final int MENU_FINALIZE_ACTIVITY_TASK = 4;
	private static final int MENU_CANCEL_ACTIVITY_TASK = 5;

	private String activityTaskDescription;
	private String taskDescription;
	private boolean consultationActivityTask;
	/**
	 * Starts with the intent's value and is replaced by the adapter's answer on each load.
	 */
	private boolean hasCollectedData;
	private boolean readOnlyMode;
	private boolean allowsShareData;
	private long taskId;
	private long activityHistoricalId;
	/**
	 * Sections handed in through the intent; getSerializableExtra gives null here when the caller
	 * sent none.
	 */
	private List<Section> sections;

	private LinearLayout sectionsContainer;
	private SectionsAndConferenceAdapter sectionsAndConferenceAdapter;

	/**
	 * While executing, the sections of the execution manager carry the status changed by the
	 * edits; in read-only mode the sections handed in are shown.
	 */
	private List<Section> getSectionsToShow() {
		// Even while executing, the intent's sections are the fallback whenever the manager has no
		// current sections.
		if (!readOnlyMode && TaskExecutionManager.getInstance().getCurrentSections() != null) {
			return TaskExecutionManager.getInstance().getCurrentSections();
		}
		return sections;
	}

	private void loadSectionsAndConference() {
		// Clearing the container first keeps repeated starts from adding a second copy of the
		// views.
		sectionsContainer.removeAllViews();

		// The adapter is replaced on every load, and the menu actions read this field, so they act
		// on the adapter of the latest load.
		sectionsAndConferenceAdapter = new SectionsAndConferenceAdapter(this, sectionsContainer, taskDescription,
				activityTaskDescription, taskId, readOnlyMode);

		// A finished execution keeps its data with what waits to be sent.
		SectionsAndConferenceService sectionsAndConferenceService = new SectionsAndConferenceService(this, activityHistoricalId, getSectionsToShow(), readOnlyMode);
		sectionsAndConferenceAdapter.addSectionsAndConference(sectionsAndConferenceService.getSectionsConference());
		// Read after the views are added, so the flag reflects the data the adapter actually
		// received.
		hasCollectedData = sectionsAndConferenceAdapter.hasCollectedData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sections_and_conference);

		activityTaskDescription = getIntent().getStringExtra(EXTRA_ACTIVITY_TASK_DESCRIPTION);
		taskDescription = getIntent().getStringExtra(EXTRA_TASK_DESCRIPTION);
		consultationActivityTask = getIntent().getBooleanExtra(EXTRA_IS_CONSULTATION_ACTIVITY_TASK, false);
		hasCollectedData = getIntent().getBooleanExtra(EXTRA_HAS_COLLECTED_DATA, false);
		readOnlyMode = getIntent().getBooleanExtra(EXTRA_READ_ONLY_MODE, false);
		allowsShareData = getIntent().getBooleanExtra(EXTRA_ALLOWS_SHARE_DATA, false);
		taskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
		activityHistoricalId = getIntent().getLongExtra(EXTRA_ACTIVITY_HISTORICAL_ID, 0);
		// Unchecked cast: the extra must hold an ArrayList of Section for the cast to succeed.
		sections = (ArrayList<Section>) getIntent().getSerializableExtra(EXTRA_CURRENT_SECTIONS);

		TextView taskDescriptionView = (TextView) findViewById(R.id.activity_sections_and_conference_task_description);
		taskDescriptionView.setText(taskDescription);

		sectionsContainer = (LinearLayout) findViewById(R.id.activity_sections_and_conference_container);

		// In read-only mode there is no execution to leave: back only closes the screen.
		LinkedAction backAction = readOnlyMode ? new ActionBack(this) : new ActionBackToActivities(this);
		setActionBarBackButton(activityTaskDescription, backAction);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_EXPAND_ALL, MENU_EXPAND_ALL, getString(R.string.expandAll));
		menu.add(Menu.NONE, MENU_COLLAPSE_ALL, MENU_COLLAPSE_ALL, getString(R.string.collapseAll));
		menu.add(Menu.NONE, MENU_SHARE, MENU_SHARE, getString(R.string.share));
		menu.add(Menu.NONE, MENU_FINALIZE_ACTIVITY_TASK, MENU_FINALIZE_ACTIVITY_TASK, LanguageService.getValue(this, "general.finalizeActivity"));
		menu.add(Menu.NONE, MENU_CANCEL_ACTIVITY_TASK, MENU_CANCEL_ACTIVITY_TASK, LanguageService.getValue(this, "general.cancelActivity"));
		// Items are only added here; titles, icons and visibility are set in onPrepareOptionsMenu.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base handling runs first for every item; expand, collapse and share use the adapter
		// built by the last onStart.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case MENU_EXPAND_ALL:
				sectionsAndConferenceAdapter.expandAll();
				break;
			case MENU_COLLAPSE_ALL:
				sectionsAndConferenceAdapter.collapseAll();
				break;
			case MENU_SHARE:
				new ActionManageSharingConferenceData(this, sectionsContainer, sectionsAndConferenceAdapter, allowsShareData).execute();
				break;
			case MENU_FINALIZE_ACTIVITY_TASK:
				new ActionFinalizeActivityTask1PrePhotos(this).execute();
				break;
			case MENU_CANCEL_ACTIVITY_TASK:
				new ActionCancelActivityTask(this, true).executeSafety();
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem share = menu.findItem(MENU_SHARE);
		// Titles take the theme's primary colour and icons come from the theme's button icon
		// group.
		share.setTitle(customThemeService.getTextWithThemePrimaryColor(getString(R.string.share)));
		share.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_share"));
		share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem finalizeActivity = menu.findItem(MENU_FINALIZE_ACTIVITY_TASK);
		finalizeActivity.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
		finalizeActivity.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		finalizeActivity.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem cancelActivity = menu.findItem(MENU_CANCEL_ACTIVITY_TASK);
		// Cancel gets a themed title but no icon or show-as-action setting, so it stays in the
		// overflow menu.
		cancelActivity.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

		// Sharing needs data; finalizing and cancelling need an execution, and a consultation has
		// nothing to finalize.
		share.setVisible(!readOnlyMode && hasCollectedData);
		// For example, an execution with no collected data in a non-consultation activity shows
		// finalize and cancel but not share, while read-only mode hides all three and leaves only
		// expand and collapse.
		finalizeActivity.setVisible(!readOnlyMode && !consultationActivityTask);
		cancelActivity.setVisible(!readOnlyMode);

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on each start, so what was edited in a section shows when coming back.
		loadSectionsAndConference();
		// Invalidation makes onPrepareOptionsMenu run again with the hasCollectedData value just
		// loaded.
		supportInvalidateOptionsMenu();
	}
}
