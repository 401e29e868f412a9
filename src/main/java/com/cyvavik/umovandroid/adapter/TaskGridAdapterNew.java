/*
 * Grid version of the task list that groups tasks under sticky headers, each group starting at a
 * task flagged as a header. manageHeadersTasks converts a list holding separate header entries
 * into one where the first task after each header carries the grouping text and the header flag.
 * getHeaderId then gives every task the position of the latest flagged task seen. Each grid cell
 * shows task data through the parent's manageView, and its icons open the task or a dialog of task
 * options.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromListOldUiVersion;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Listable;
import com.cyvavik.umovandroid.model.Task;

import java.util.Iterator;
import java.util.List;

public class TaskGridAdapterNew extends TaskListAdapterNew implements StickyGridHeadersSimpleAdapter {

	/**
	 * Position of the most recent header task seen by getHeaderId, kept between calls.
	 */
	private long lastHeaderId;

	public TaskGridAdapterNew(Activity activity, List<Task> tasks, boolean configMenuAlertDialog, boolean showTaskAutomaticallyAbleToExecuteOnlyInLocationMessage, ActivityType activityType) {
		super(activity, null, tasks, configMenuAlertDialog, showTaskAutomaticallyAbleToExecuteOnlyInLocationMessage, activityType, false, true);
	}


	@Override
	public long getHeaderId(int position) {
		// Example: flags at positions 0 and 2 over items 0 to 3 give ids 0, 0, 2 and 2 when
		// positions are asked in ascending order; a position asked out of order gets whichever
		// header was seen last.
		if (getItem(position).isOnlyHeader()) {
			lastHeaderId = position;
		}
		return lastHeaderId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.task_grid_header, null);	
		TextView textView = (TextView) ll.findViewById(R.id.taskGridHeaderDescription);
		Task task = getItem(position);
		// The header text is the grouping field of the task at the given position.
		textView.setText(task.getGroupingField());
		setHeaderView (textView, task);
		return ll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		final Task task = getItem(position);

		GridItemViewHolder holder; 
		// A convertView is reused only if it carries a GridItemViewHolder tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (GridItemViewHolder)convertView.getTag();
		} else {
			holder = new GridItemViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.task_list_view_item_as_grid, null);
			holder.taskIcon = (ImageView)convertView.findViewById(R.id.task_icon);
			holder.taskOverIcon = (ImageView)convertView.findViewById(R.id.task_over_icon);
			holder.locationDescription = (TextView)convertView.findViewById(R.id.locationDescription);
			holder.locationAddress = (TextView)convertView.findViewById(R.id.locationAddress);
			holder.observation = (TextView)convertView.findViewById(R.id.taskObservation);
			holder.dateAndHour = (TextView)convertView.findViewById(R.id.taskDateAndHour);
			holder.optionsIcon = (ImageView)convertView.findViewById(R.id.task_options); 
			convertView.setTag(holder);
		}	
		manageView(task, holder.taskIcon, holder.taskOverIcon, holder.locationDescription, holder.locationAddress, holder.observation, holder.dateAndHour, true);
		setMainExhibition(holder.locationDescription, holder.locationAddress, holder.observation, holder.dateAndHour);
		// Listeners are set on every bind so that a recycled cell acts on the task now at its
		// position, not the task it was built for.
		holder.taskIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionSelectTaskFromListOldUiVersion(activity, task).execute();
			}
		});
		holder.optionsIcon.setOnClickListener(getTaskOptionsClickListener(task));
		return convertView;
	}	

	private View.OnClickListener getTaskOptionsClickListener(Task task) {
		return new TaskOptionsClickListener(this, task);
	}


	@Override
	protected void manageHeadersTasks() {		
		// Runs only while the list view type parameter is 0; the parameter is then set to 1 and
		// saved, so the conversion does not repeat while the stored value stays 1.
		if (systemParameters.getTypeViewListTasks() == 0) {			
			String groupingField = null;
			// Example: header A, t1, t2, header B, t3 becomes t1 flagged with A, t2 with no
			// grouping, and t3 flagged with B. Removal goes through the iterator so that entries
			// can be removed during the loop.
			for (Iterator<Task> i = tasks.iterator(); i.hasNext();) {				
				Task task = i.next();
				if (task.isOnlyHeader()) {
					groupingField = task.getGroupingField();
					i.remove();
				} else if (groupingField != null) {
					task.setOnlyHeader(true);
					task.setGroupingField(groupingField);
					// only the first task after a header receives its grouping
					groupingField = null;
				} else {
					// Tasks that do not directly follow a header lose any grouping field they
					// carried.
					task.setGroupingField(null);
				}
			}

			systemParameters.setTypeViewListTasks(1);
			systemParametersService.update(systemParameters);
		} 
	}

	/**
	 * Option entry for the task options dialog, holding the text shown through toString, a
	 * drawable id and an optional icon URL.
	 */
	class TaskGridOptionItem implements Listable {

		private String text;
		private int iconResourceId;
		private String iconUrl;

		public TaskGridOptionItem (String text, int iconResourceId, String iconUrl) {
			this.text = text;
			this.iconResourceId = iconResourceId;
			this.iconUrl = iconUrl;
		}
		public String getIconUrl() {
			return iconUrl;
		}

		@Override
		public int getDrawableResourceId() {
			return iconResourceId;
		}

		@Override
		public String getUrlIconDownloadForAlertDialogList() {
			return getIconUrl();
		}

		@Override
		public boolean mustLoadIconByRecordOnAlertDialogList() {
			// The icon is loaded by URL only when a non-empty URL is present; the execute entry
			// passes an empty URL, so this returns false for it.
			return !TextUtils.isEmpty(getIconUrl());
		}

		@Override
		public String toString() {
			return text;
		}

		@Override
		public boolean mustReturnIconThroughGetDrawableResourceId() {
			return true;
		}	
	}

	private static class GridItemViewHolder {
		ImageView taskIcon;
		ImageView taskOverIcon;
		TextView locationDescription;
		TextView locationAddress; 
		TextView observation; 
		TextView dateAndHour; 
		ImageView optionsIcon;
	}
}
