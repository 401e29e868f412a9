/*
 * Shows the sections of the current activity task, read from the TaskExecutionManager singleton,
 * as a list under a collapsed app bar with a location header. onCreateBusiness gets the views, the
 * ExecutionState extra and the sections, then fills the header, collapses the bar and builds the
 * adapter, in that order. The options menu offers a data summary and finalizing the activity, and
 * hides both when every section is a consultation section. onStart refreshes the adapter that
 * onCreateBusiness created.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.adapter.materialdesign.SectionsAdapterMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivitySectionsMD extends TTActionBarActivity {

	/**
	 * Intent extra key; its value is read as a Serializable ExecutionState and handed to the
	 * adapter.
	 */
	public static final String ID_EXTRA_EXECUTION_STATE = "com.cyvavik.umovandroid.view.ActivitySectionsMD.executionState";

	/**
	 * Shared by the adapter and isAllSectionsAreConsultation, so it must be set before
	 * showSections or menu preparation.
	 */
	private List<Section> currentSections;

	private RecyclerView recyclerViewSections;

	private ImageView locationIcon;

	private TextView locationDescription;

	private AppBarLayout appbar;
	
	private ExecutionState executionState;
	
	private MultimediaLinksService multimediaLinksService;
	
	private SectionsAdapterMD sectionsAdapter;
	
	/**
	 * Positions passed to menu.getItem, so they must match the item order in
	 * menu_activity_sections_md.
	 */
	private final static int MENU_CHECK_DATA = 0;
	private final static int MENU_FINALIZE_ACTIVITY_TASK = 1;

	/**
	 * Faz com que a toolbar inicie encolhida da primeira vez que for mostrada a tela
	 */
	private void collapseToolbar() {
		// First false collapses the bar, second false skips the animation.
		appbar.setExpanded(false, false);
	}
	
	private void loadHeaderData() {
		// Passes the system default location image URL, the current task's icon URL and the target
		// view to the service.
		multimediaLinksService.setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlLocationImageDefault(), TaskExecutionManager.getInstance().getCurrentTask().getUrlIconDownload(), locationIcon, false, 0, 0, 0);

		locationDescription.setText(TaskExecutionManager.getInstance().getCurrentTask().getLocation().getDescription());
		customThemeParser.applyTextColorByButtonsGroup(locationDescription, false);

		// The header is hidden only when this parameter is on, the type is found and its flag is
		// false; a null lookup keeps the header visible.
		if (systemParametersService.getSystemParameters().isShowActivityType()) {
			ActivityType currentActivityType = new ActivityTypeService(this).retrieveById(TaskExecutionManager.getInstance().getCurrentActivityTask().getActivityTypeId());
			if (currentActivityType != null && !currentActivityType.isShowHeaderDataLocationAndTask()) {
				locationIcon.setVisibility(View.GONE);
				locationDescription.setVisibility(View.GONE);
			}
		}

	}

	private void showSections() {
		// Kept in a field so onStart can refresh it.
		sectionsAdapter = new SectionsAdapterMD(this, this.currentSections, this.executionState);
		recyclerViewSections.setLayoutManager(new LinearLayoutManager(this));
		recyclerViewSections.setAdapter(sectionsAdapter);
	}
	
	/**
	 * An empty list returns true because the loop never runs; with sections [consultation, normal]
	 * it returns false at the second one.
	 */
	public boolean isAllSectionsAreConsultation() {
		for (Section section : this.currentSections) {
			if (!section.isConsultationSection()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sections_md);
		
		// The bar title is the current activity task's description, and back runs
		// ActionBackToActivities.
		setActionBarBackButton(TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription(), new ActionBackToActivities(this));

		this.multimediaLinksService = new MultimediaLinksService(this);
		
		this.locationIcon = (ImageView) findViewById(R.id.locationIcon);
		this.locationDescription = (TextView) findViewById(R.id.locationDescription);
		this.appbar = (AppBarLayout) findViewById(R.id.appbar);
				
		recyclerViewSections = (RecyclerView) findViewById(R.id.recyclerViewSections);
		
		// Null when the extra is absent; the value is passed on to the adapter unchanged.
		this.executionState = (ExecutionState) getIntent().getSerializableExtra(ID_EXTRA_EXECUTION_STATE);
		this.currentSections = TaskExecutionManager.getInstance().getCurrentSections();
		
		// Views and currentSections are assigned above because loadHeaderData and showSections
		// read them.
		loadHeaderData();
		
		collapseToolbar();
		
		showSections();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_sections_md, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; this method returns true for every item, handled or
		// not.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_activity_sections_md_check_data:
			ActionCheckData actionCheckData = new ActionCheckData(this, ActivityCheckDataPreviousFlow.UNSPECIFIED, false);
			actionCheckData.execute();
			break;
		case R.id.menu_activity_sections_md_finalize_activity_task:
			ActionFinalizeActivityTask1PrePhotos action = new ActionFinalizeActivityTask1PrePhotos(this);
			action.execute();
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles and icons are set again on each preparation, from language keys and the theme's
		// icon group.
		menu.getItem(MENU_CHECK_DATA).setTitle(LanguageService.getValue(this, "general.showSummaryOfInformedData"));
		menu.getItem(MENU_CHECK_DATA).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
		menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setTitle(LanguageService.getValue(this, "general.finalizeActivity"));
		menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		
		// With all sections as consultation, or no sections, both actions are hidden.
		menu.getItem(MENU_CHECK_DATA).setVisible(!this.isAllSectionsAreConsultation());
		menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setVisible(!this.isAllSectionsAreConsultation());

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Depends on the sectionsAdapter built in onCreateBusiness; every row is rebound each time
		// the screen starts.
		sectionsAdapter.notifyDataSetChanged();
	}

	
}
