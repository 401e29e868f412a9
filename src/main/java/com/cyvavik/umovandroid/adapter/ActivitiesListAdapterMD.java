/*
 * Extends the activity list for a flow shown inside a dialog. It can add two built-in entries,
 * task data and map, to the end of the list, and it gives each of them its own icon and action.
 * Every selection first dismisses the dialog, then either opens task data, shows the map, or
 * selects tasks for the chosen activity. Rows have no cancel icon and the list has no header.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionViewTaskDataMD;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivitiesListAdapterMD extends ActivitiesListAdapter {
	
	/**
	 * The dialog holding this list; it is dismissed on every selection.
	 */
	private Dialog dialog2;

	public ActivitiesListAdapterMD(TTActionBarActivity activity, List<ActivityTask> activityTasks,
								   Task currentTask, boolean showStaticActivities, Dialog dialog2) {
		super(activity, activityTasks, currentTask);
		this.dialog2 = dialog2;
		
		// The list is changed after super has received it, so the base adapter sees the added
		// entries through the same list object.
		if (showStaticActivities){
			createAndAddStaticsActivities(activityTasks);
		}		
	}
	
	/**
	 * Adds two entries at the end: type 0 for task data and type 1 for the map. Each gets a
	 * translated label, a bundled drawable, and a default image URL taken from the system
	 * parameters.
	 */
	private void createAndAddStaticsActivities(List<ActivityTask> activityTasks){
		
		ActivityTask activityTaskData = new com.cyvavik.umovandroid.model.ActivityTask();
		
		activityTaskData.setStaticActivityTask(true);
		activityTaskData.setDescription(LanguageService.getValue(this.activity, "general.data"));
		// This type number is what onSelectedFlow switches on to open task data.
		activityTaskData.setStaticActivityTaskType(0);
		activityTaskData.setStaticDrawableResource(R.drawable.location_data);
		activityTaskData.setStaticImageDefault(this.getSystemParamaeters().getUrlLocationDataImageDefault());
		
		activityTasks.add(activityTaskData);
		
		ActivityTask activityTaskMap = new com.cyvavik.umovandroid.model.ActivityTask();
		
		activityTaskMap.setStaticActivityTask(true);
		activityTaskMap.setDescription(LanguageService.getValue(this.activity, "general.map"));
		// Type 1 sends a selection to the map action.
		activityTaskMap.setStaticActivityTaskType(1);
		activityTaskMap.setStaticDrawableResource(R.drawable.location_map);
		activityTaskMap.setStaticImageDefault(this.getSystemParamaeters().getUrlMapImageDefault());
		
		activityTasks.add(activityTaskMap);
	}

	 @Override
	protected void onSelectedFlow(ActivityTask selectedActivityTask, int position) {
		
		// The dialog is closed before any action starts, static or not.
		this.dialog2.dismiss();
		
		if (selectedActivityTask.isStaticActivityTask()){
			
			// 0 = task data, 1 = map
			switch (selectedActivityTask.getStaticActivityTaskType()) {
			case 0:
				new ActionViewTaskDataMD(this.activity, this.task).execute();
				break;				
			case 1:
				new ActionShowGeocoordinatesOrAddressOnMap(this.activity, this.task).execute();
				break;
			}			
		}else{
			// Ordinary activities go to task selection instead of the parent's select action.
			new ActionSelectTasksFromSelectedActivityTask(this.activity, this.task, selectedActivityTask).execute();
		}
		
	}

	@Override
	protected void setActionIcon(ImageView actionIcon, ActivityTask activityTask) {
		 // Overrides the parent, so the cancel icon stays hidden even for incompleted activities.
		 actionIcon.setVisibility(View.GONE);
	}
	
	@Override
	protected void setIcon(ImageView icon, ImageView alertIcon, final ActivityTask activityTask, int position) {

		if (activityTask.isStaticActivityTask()){
			
			alertIcon.setVisibility(View.GONE);
			
			// When no default image URL is configured, the bundled drawable is used. Otherwise the
			// URL is loaded with an empty fallback URL.
			if (TextUtils.isEmpty(activityTask.getStaticImageDefault())){
				icon.setImageResource(activityTask.getStaticDrawableResource());
			}else{
				getMultimediaLinksService().setImageByUrlOrDefaultImage("", activityTask.getStaticImageDefault(), icon, false, 0, getImageViewDimension(), getImageViewDimension());
			}
			
		}else{
			super.setIcon(icon, alertIcon, activityTask, position);
		}
	}

	@Override
	protected View getListHeader() {
		// Returns null instead of the orientation header the parent builds.
		return null;
	}
}
