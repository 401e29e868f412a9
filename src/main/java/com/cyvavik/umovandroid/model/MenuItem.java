/*
 * One entry type serves several roles, told apart by the divider and menuHeader flags or by a
 * description, icon and action. Both flags start false and the references start null, and no
 * setter clears the others. Each value is simply stored and returned.
 */
package com.cyvavik.umovandroid.model;

import android.graphics.Bitmap;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * An entry of the side menu: an action with its icon and description, a header or a divider. The
 * entries of an activity type or a side menu activity task keep it.
 */
public class MenuItem {

	private String description;
	/**
	 * The Bitmap reference is kept as given; this class neither copies it nor releases it.
	 */
	private Bitmap icon;
	private LinkedAction action;
	/**
	 * Both links default to null, so an entry built without them carries neither an activity type
	 * nor an activity task.
	 */
	private ActivityType activityType;
	private ActivityTask activityTask;
	private boolean divider;
	private boolean menuHeader;
	/**
	 * These two flags only ask for a counter to be shown next to the entry. The counts themselves
	 * are not stored here.
	 */
	private boolean showCountMessagesPending;
	private boolean showCountHistoricalsPendingSync;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public LinkedAction getAction() {
		return action;
	}

	public void setAction(LinkedAction action) {
		this.action = action;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public ActivityTask getActivityTask() {
		return activityTask;
	}

	public void setActivityTask(ActivityTask activityTask) {
		this.activityTask = activityTask;
	}

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}

	public boolean isMenuHeader() {
		return menuHeader;
	}

	public void setMenuHeader(boolean menuHeader) {
		this.menuHeader = menuHeader;
	}

	public boolean isShowCountMessagesPending() {
		return showCountMessagesPending;
	}

	public void setShowCountMessagesPending(boolean showCountMessagesPending) {
		this.showCountMessagesPending = showCountMessagesPending;
	}

	public boolean isShowCountHistoricalsPendingSync() {
		return showCountHistoricalsPendingSync;
	}

	public void setShowCountHistoricalsPendingSync(boolean showCountHistoricalsPendingSync) {
		this.showCountHistoricalsPendingSync = showCountHistoricalsPendingSync;
	}
}
