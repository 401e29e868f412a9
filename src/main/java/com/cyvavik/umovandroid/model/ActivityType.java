/*
 * Carries one activity type's settings as a plain bean: every field has one getter and one setter
 * that read or write it unchanged, with no checks and no links between fields. The enum-typed view
 * settings start from fixed defaults instead of null, while the strings start null and the numbers
 * and flags start at 0 or false. The only computed answer, isStructuralFunctionMenuLateral,
 * compares structuralFunction with the side-menu constant declared above the fields. Whatever sets
 * structuralFunction therefore decides whether the type counts as a side-menu one.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * A type of activity, grouping the tasks on the tasks screen (ACTIVITYTYPE table), with how its
 * tasks are shown. hasTasks is worked out on the device and not stored.
 */
public class ActivityType extends BaseEntity {

	/**
	 * Value of structuralFunction for the types shown in the side menu.
	 */
	public static final String STRUCTURAL_FUNCTION_MENU_LATERAL = "menu_lateral";

	/**
	 * Strings here, including the icon URL and structuralFunction, are stored as given and are
	 * null until set; nothing trims or validates them.
	 */
	private String description;
	/**
	 * Starts at 0 when never set; no range is enforced, so a negative order is kept as given.
	 */
	private int exhibitionOrder;
	private String urlIconDownload;
	private String structuralFunction;
	private boolean showTaskList;
	/**
	 * Four separate string slots rather than a list; each is set on its own and stays null until
	 * its setter runs.
	 */
	private String taskExhibitionField1;
	private String taskExhibitionField2;
	private String taskExhibitionField3;
	private String taskExhibitionField4;
	private boolean showHeaderDataLocationAndTask;
	/**
	 * Starts as LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE, so a type built without calling the setter
	 * still has a layout; passing null to the setter replaces that default with null.
	 */
	private ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid = ViewTaskOnListOrGridType.LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;
	/**
	 * Plain int with no named values in this class, starting at 0; no setter keeps it in step with
	 * viewTypeTaskOnListOrGrid.
	 */
	private int viewTasksByListGridOrDefinedByUser;
	/**
	 * Both view types start as NOT_DEFINED rather than null, so reading them needs no null check
	 * unless a setter has stored null.
	 */
	private TaskViewType taskViewType = TaskViewType.NOT_DEFINED;
	private ActivityTaskViewType activityTaskViewType = ActivityTaskViewType.NOT_DEFINED;
	/**
	 * These flags, like showTaskList and showHeaderDataLocationAndTask above, start false, so a
	 * flag that is never set reads as off.
	 */
	private boolean tasksCanBeScripted;
	private boolean showCountTasksByActivityType;
	private boolean calculateTraveledDistance;
	private boolean showMapOptionInTask;
	private boolean showAnaliticalQueryOptionInTask;
	private boolean hasTasks;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public String getStructuralFunction() {
		return structuralFunction;
	}

	public void setStructuralFunction(String structuralFunction) {
		this.structuralFunction = structuralFunction;
	}

	public boolean isShowTaskList() {
		return showTaskList;
	}

	public void setShowTaskList(boolean showTaskList) {
		this.showTaskList = showTaskList;
	}

	public String getTaskExhibitionField1() {
		return taskExhibitionField1;
	}

	public void setTaskExhibitionField1(String taskExhibitionField1) {
		this.taskExhibitionField1 = taskExhibitionField1;
	}

	public String getTaskExhibitionField2() {
		return taskExhibitionField2;
	}

	public void setTaskExhibitionField2(String taskExhibitionField2) {
		this.taskExhibitionField2 = taskExhibitionField2;
	}

	public String getTaskExhibitionField3() {
		return taskExhibitionField3;
	}

	public void setTaskExhibitionField3(String taskExhibitionField3) {
		this.taskExhibitionField3 = taskExhibitionField3;
	}

	public String getTaskExhibitionField4() {
		return taskExhibitionField4;
	}

	public void setTaskExhibitionField4(String taskExhibitionField4) {
		this.taskExhibitionField4 = taskExhibitionField4;
	}

	public boolean isShowHeaderDataLocationAndTask() {
		return showHeaderDataLocationAndTask;
	}

	public void setShowHeaderDataLocationAndTask(boolean showHeaderDataLocationAndTask) {
		this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
	}

	public ViewTaskOnListOrGridType getViewTypeTaskOnListOrGrid() {
		return viewTypeTaskOnListOrGrid;
	}

	public void setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid) {
		this.viewTypeTaskOnListOrGrid = viewTypeTaskOnListOrGrid;
	}

	public int getViewTasksByListGridOrDefinedByUser() {
		return viewTasksByListGridOrDefinedByUser;
	}

	public void setViewTasksByListGridOrDefinedByUser(int viewTasksByListGridOrDefinedByUser) {
		this.viewTasksByListGridOrDefinedByUser = viewTasksByListGridOrDefinedByUser;
	}

	public TaskViewType getTaskViewType() {
		return taskViewType;
	}

	public void setTaskViewType(TaskViewType taskViewType) {
		this.taskViewType = taskViewType;
	}

	public ActivityTaskViewType getActivityTaskViewType() {
		return activityTaskViewType;
	}

	public void setActivityTaskViewType(ActivityTaskViewType activityTaskViewType) {
		this.activityTaskViewType = activityTaskViewType;
	}

	public boolean isTasksCanBeScripted() {
		return tasksCanBeScripted;
	}

	public void setTasksCanBeScripted(boolean tasksCanBeScripted) {
		this.tasksCanBeScripted = tasksCanBeScripted;
	}

	public boolean isShowCountTasksByActivityType() {
		return showCountTasksByActivityType;
	}

	public void setShowCountTasksByActivityType(boolean showCountTasksByActivityType) {
		this.showCountTasksByActivityType = showCountTasksByActivityType;
	}

	public boolean isCalculateTraveledDistance() {
		return calculateTraveledDistance;
	}

	public void setCalculateTraveledDistance(boolean calculateTraveledDistance) {
		this.calculateTraveledDistance = calculateTraveledDistance;
	}

	public boolean isShowMapOptionInTask() {
		return showMapOptionInTask;
	}

	public void setShowMapOptionInTask(boolean showMapOptionInTask) {
		this.showMapOptionInTask = showMapOptionInTask;
	}

	public boolean isShowAnaliticalQueryOptionInTask() {
		return showAnaliticalQueryOptionInTask;
	}

	public void setShowAnaliticalQueryOptionInTask(boolean showAnaliticalQueryOptionInTask) {
		this.showAnaliticalQueryOptionInTask = showAnaliticalQueryOptionInTask;
	}

	public boolean isHasTasks() {
		return hasTasks;
	}

	public void setHasTasks(boolean hasTasks) {
		this.hasTasks = hasTasks;
	}

	/**
	 * True for the types whose activities are run from the side menu rather than from a task.
	 */
	public boolean isStructuralFunctionMenuLateral() {
		// The constant comes first, so a null structuralFunction gives false instead of a
		// NullPointerException; the match is exact and case-sensitive, so "Menu_Lateral" or "
		// menu_lateral" gives false.
		return STRUCTURAL_FUNCTION_MENU_LATERAL.equals(structuralFunction);
	}
}
