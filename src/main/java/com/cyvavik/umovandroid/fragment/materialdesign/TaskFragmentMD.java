/*
 * Shows a list of tasks inside a host screen and keeps that list's widgets in step with shared
 * search, route-filter and selection state. onCreate builds the whole view once and then hands the
 * fragment to ActionCreateTaskFragment. The task list arrives through setTasks before showTasks is
 * called, and showTasks either shows an empty or no-result message or builds an adapter. The
 * adapter is a flat TasksAdapterMD or a sectioned, expandable adapter, chosen by a feature toggle.
 * Static TaskExecutionManager and WebRouterManager state decides the search mode and the filter
 * banners. A local broadcast receiver, registered by showTasks and removed in onStop, reloads the
 * list whenever a task finishes.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCreateTaskFragment;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.adapter.materialdesign.TasksAdapterMD;
import com.cyvavik.umovandroid.fragment.ITaskFragmentBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.manager.WebRouterManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.TaskExhibitionFieldType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.util.TaskExhibitionFieldUtils;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableSectionTaskFactory;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as a page of the task screen: the host reaches it through FragmentInterface and
 * ITaskFragmentBehavior and fills it in through the public setters before showTasks runs.
 */
public class TaskFragmentMD extends Fragment implements FragmentInterface, ITaskFragmentBehavior {

	/**
	 * Local broadcast action that triggers a reload; it must match, character for character, the
	 * action string the sender uses.
	 */
	private static final String EVENT_TASK_FINISHED = "com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction";	
	/**
	 * Rows to show as set by setTasks; it can mix real tasks with header-only rows (isOnlyHeader)
	 * that mark the start of a group.
	 */
	private List<Task> tasks;
	private RecyclerView recyclerView;
	private TextView noTasksText;
	private LinearLayout searchContainer;
    /**
     * Looked up from the same view id as routeFilterContainer, so both fields control one view.
     */
    private LinearLayout routeFilterSearchContainer;
	private TextView searchMessage;
    private TextView routeFilterMessage;
	private ActivityType activityType;
	/**
	 * Starts empty so getTabDescription never returns null before a setter runs.
	 */
	private String tabDescription = "";
	private int tabIndex;
	private BroadcastReceiver finishTaskReceiver;
	/**
	 * When true, showTasks scrolls to the current task and clicks it; clearTasksSearch resets it.
	 */
	private boolean showActivitiesTasksForSelectedTask;
	/**
	 * Inflated once in onCreate and returned from onCreateView, so widget lookups happen before
	 * the fragment has a view.
	 */
	private View rootView;
	private SwipeRefreshLayout swipeRefresh;
	private ActivityTasksMD activityTasks;
	/**
	 * Set only by configureAdapterLR; the flat adapter built in configureAdapterMD is a local
	 * variable and does not replace this field.
	 */
	private SectionedRecyclerViewAdapter adapter;
	private FeatureToggle featureToggle;
	private SystemParameters systemParameters;
	private LinearLayout routeFilterContainer;
	private View routeFilterDivider;

	public TaskFragmentMD() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A non-null saved state means the system rebuilt the fragment after killing the process;
		// its in-memory state is gone, so the app restarts instead of drawing.
		if(isActivityRestoredByAndroid(savedInstanceState)){
			restartApp();
		}else {
			// Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for the expand
			// and collapse items.
			setHasOptionsMenu(true);
			systemParameters = new SystemParametersService(getContext()).getSystemParameters();
			// Inflated with no parent; the layout params come from the container later, when
			// onCreateView hands the view over.
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.tasks_fragment_material_design, null);
			recyclerView = rootView.findViewById(R.id.recyclerViewTasks);
			noTasksText = rootView.findViewById(R.id.noTasksOnFragment);
			searchContainer = rootView.findViewById(R.id.searchContainer);
			searchMessage = rootView.findViewById(R.id.tasksSearchMessage);

			routeFilterSearchContainer = rootView.findViewById(R.id.searchContainerByRouteFiltered);
			routeFilterMessage = rootView.findViewById(R.id.tasksSearchMessageByRouteFiltered);
			routeFilterContainer = rootView.findViewById(R.id.searchContainerByRouteFiltered);
			routeFilterDivider = rootView.findViewById(R.id.searchDividerByRouteFiltered);

			featureToggle = new FeatureToggleService().getFeatureToggle();
			swipeRefresh = rootView.findViewById(R.id.swiperefresh);
			CustomThemeService customThemeService = new CustomThemeService(getActivity());
			swipeRefresh.setColorSchemeColors(customThemeService.getCustomTheme().getComponentsPrimaryColor());
			// A long pull is needed to start a manual sync; showTasks lowers this to 200 when
			// there are no tasks and no search is active.
			swipeRefresh.setDistanceToTriggerSync(500);
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pulling down starts a manual sync through the host activity.
					ActionManualSync syncAction = new ActionManualSync(getActivity(), true);
					syncAction.execute(true);
				}
			});


			// Shows the route banners before the list is built, because both read only static
			// WebRouterManager state.
			showFilterOfRoutingWhenNecessary();

			// Passes this fragment and its activity type, which a setter may have set before
			// onCreate; it may still be null here.
			ActionCreateTaskFragment act = new ActionCreateTaskFragment(getActivity(), this, activityType);
			act.executeOnCurrentThread();
		}
	}

	private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
		return savedInstanceState != null;
	}

	/**
	 * Builds the restart action from the agent stored through AgentService, then finishes the host
	 * activity so the restored screen is not shown.
	 */
	private void restartApp() {
		AgentService agentService = new AgentService(getActivity());
		Agent currentAgent = agentService.getCurrentAgent();
		ActionRestartAppAfterAndroidRestoreContext actionRestartAppAfterAndroidRestoreContext = new ActionRestartAppAfterAndroidRestoreContext(getActivity(), currentAgent);
		actionRestartAppAfterAndroidRestoreContext.executeOnCurrentThread();
		getActivity().finish();
	}


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // On the restore path rootView is never set, so this returns null while the activity
        // finishes.
        return rootView;
    }
    
    @Override
    public void setTasks(List<Task> tasks) {
    	this.tasks = tasks;
    }

    /**
     * Resets the shared search state to normal mode (0), clears the search text and the no-tabs
     * task list, and then rebuilds the list through ActionCreateTaskFragment.
     */
    public void clearTasksSearch() {
    	this.closeAndClearSearch();
    	TaskExecutionManager.clearValueToFindOnTasksSearch();
    	TaskExecutionManager.setModeShowTasks(0);
		TaskExecutionManager.getInstance().setTasksWhenHasNoTabs(null);
		searchContainer.setVisibility(View.GONE);
    	showActivitiesTasksForSelectedTask = false;
		ActionCreateTaskFragment act = new ActionCreateTaskFragment(getActivity(), this, activityType);
    	act.execute();
    }

    /**
     * Clears the route filter held by WebRouterManager, hides the banner and its divider, and
     * rebuilds the list.
     */
    public void clearFilterByRouteRadius() {
    	WebRouterManager.clear();
    	routeFilterDivider.setVisibility(View.GONE);
    	routeFilterContainer.setVisibility(View.GONE);
		ActionCreateTaskFragment act = new ActionCreateTaskFragment(getActivity(), this, activityType);
		act.execute();
    }

    @Override
	public void closeAndClearSearch() {
		getActivityTasks().closeAndClearMaterialDesignSearchLayout();
    }

    /**
     * The feature toggle read in onCreate chooses between the sectioned, expandable layout and the
     * flat list or grid.
     */
    protected void setAdapter() {
        if(featureToggle.isEnableLaRepublicaInterface()){
            configureAdapterLR();
        }else{
            configureAdapterMD();
        }
	}

    /**
     * Maps the configured layout type to 0 (list), 1 (grid) or 2 (a second list style), and passes
     * the same number to the adapter as its row style.
     */
    private void configureAdapterMD() {
        TasksAdapterMD adapter = new TasksAdapterMD(getActivity(), tasks, activityType, recyclerView);
        switch (ViewTaskOnListOrGridType.getListOrGridLayout(getViewTaskOnListOrGridType())) {
            case 0:
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                adapter.setTaskViewType(0);
                break;
            case 1:
                // Example: in portrait a grid has 2 columns; in any other orientation it has 3.
                int orientation = getActivity().getResources().getConfiguration().orientation;
                final int gridLayoutManagerSpanCount;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayoutManagerSpanCount = 2;
                } else {
                    gridLayoutManagerSpanCount = 3;
                }
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), gridLayoutManagerSpanCount);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header rows take the full width; for example, with 3 columns a header
                        // fills all 3 and the tasks below it fill one cell each, three to a row.
                        return tasks.get(position).isOnlyHeader() ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter.setTaskViewType(1);
                break;
            case 2:
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                adapter.setTaskViewType(2);
                break;
        }

        // For a layout value other than 0, 1 or 2, no layout manager is set in this method, but
        // the adapter is still attached.
        recyclerView.setAdapter(adapter);
    }

    @Override
	public void showTasks() {
		// Mode 0 is the normal list and mode 1 is a search result; for any other mode only the
		// generic visibility steps below run.
		if(tasks.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			switch (TaskExecutionManager.getModeShowTasks()) {
				case 0:
					noTasksText.setVisibility(View.VISIBLE);
					noTasksText.setText(LanguageService.getValue(getActivity(), "screen.tasks.no.tasks"));
					swipeRefresh.setDistanceToTriggerSync(200);
					searchContainer.setVisibility(View.GONE);
					break;
				case 1:
					searchContainer.setVisibility(View.VISIBLE);
					// Shows the no-result text followed by the search term in single quotes.
					searchMessage.setText(getActivity().getResources().getString(R.string.noSearchResults) + " '" + TaskExecutionManager.getValueToFindOnTasksSearch() + "'");
					noTasksText.setVisibility(View.GONE);
					break;
			}
		}else{
			noTasksText.setVisibility(View.GONE);
			switch (TaskExecutionManager.getModeShowTasks()) {
				case 0:
					searchContainer.setVisibility(View.GONE);
					break;
				case 1:
					searchContainer.setVisibility(View.VISIBLE);
					searchMessage.setText(getActivity().getResources().getString(R.string.searchResultMessage) + " '" + TaskExecutionManager.getValueToFindOnTasksSearch() + "'");
					break;
			}
			recyclerView.setVisibility(View.VISIBLE);
			// Keeps no off-screen view holders in the extra cache, so rows that scroll back in are
			// bound again with current data.
			recyclerView.setHasFixedSize(true);
			recyclerView.setItemViewCacheSize(0);
			setAdapter();
			// Must run after setAdapter, because it looks up rows from the adapter it just
			// attached.
			showActivitiesTasksForSelectedTask();
		}
		// Runs on both the empty and the non-empty path, so a finished task reloads even an empty
		// list; the null check inside stops a second registration.
		registerToFinishTaskEventBroadcastReceiver();
	}

	public void setActivityTasks(ActivityTasksMD activityTasks) {
		this.activityTasks = activityTasks;
	}

	public void setShowActivitiesTasksForSelectedTask(
			boolean showActivitiesTasksForSelectedTask) {
		this.showActivitiesTasksForSelectedTask = showActivitiesTasksForSelectedTask;
	}

	/**
	 * Only the flat adapter has ViewHolderTask rows, so the sectioned interface skips this step.
	 */
	private void showActivitiesTasksForSelectedTask() {
		if(showActivitiesTasksForSelectedTask && !featureToggle.isEnableLaRepublicaInterface()){
			recyclerView.scrollToPosition(getSelectedTaskPositionAtList());
			// Posted to the main looper so the click runs after the scroll has laid out the target
			// row; the holder is found through the adapter's item id at that position and clicked
			// as if the user tapped it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					RecyclerView.ViewHolder viewHolderForItemId = recyclerView.findViewHolderForItemId(recyclerView.getAdapter().getItemId(getSelectedTaskPositionAtList()));
					TasksAdapterMD.ViewHolderTask tvh = (TasksAdapterMD.ViewHolderTask) viewHolderForItemId;
					tvh.itemView.performClick();
				}
			});
		}
	}


	/**
	 * Linear search by id for the task TaskExecutionManager holds as current; if no task matches,
	 * it returns 0, the first row.
	 */
	private int getSelectedTaskPositionAtList() {
		int position = 0;
		for(int i = 0; i < tasks.size(); i++) {
			Task currentTask = tasks.get(i);
			if(currentTask.getId() == TaskExecutionManager.getInstance().getCurrentTask().getId()) {
				position = i;
				break;
			}
		}
		return position;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	/**
	 * Registers at most one receiver; each finished-task broadcast then runs ActionShowTasks
	 * forward on the host activity.
	 */
	private void registerToFinishTaskEventBroadcastReceiver() {
		if(finishTaskReceiver == null) {
			finishTaskReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActionShowTasks act = new ActionShowTasks(getActivityTasks(), true, ActionShowTasks.FLOW_FORWARD);
					act.execute();
				}
			};
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(finishTaskReceiver, new IntentFilter(EVENT_TASK_FINISHED));
		}		
	}

	/**
	 * Clearing the field lets a later showTasks register again after the fragment has stopped.
	 */
	private void unregisterToFinishTaskEventBroadcastReceiver() {
		if(finishTaskReceiver != null) {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(finishTaskReceiver);
			finishTaskReceiver = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterToFinishTaskEventBroadcastReceiver();
	}

	@Override
	public String getTabDescription() {
		return tabDescription;
	}

	public void setTabDescription(String tabDescription) {
		this.tabDescription = tabDescription;
	}

	@Override
	public int getFragmentType() {
		// Always 0 for this fragment; the host reads this value through FragmentInterface.
		return 0;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			getActivityTasks().setTaskFragmentForItemsAndTasksSearchManagerMD(this);
			setActivityTypeDescriptionOnActivityTasks();
		}
	}
	
	private void setActivityTypeDescriptionOnActivityTasks() {
		if(activityType != null) {
			getActivityTasks().setActivityTypeDescription(activityType.getDescription());
		}		
	}

	/**
	 * Uses the injected activity when one was set; otherwise it casts the host activity, which
	 * fails if the host is not an ActivityTasksMD.
	 */
	private ActivityTasksMD getActivityTasks() {
		if(activityTasks == null) {
			return (ActivityTasksMD)getActivity();
		}
		return activityTasks;
	}


	/**
	 * Builds a new sectioned adapter and stores it in the field, so
	 * updateChatMessageStatusOnTaskList can find its sections later.
	 */
	private void configureAdapterLR() {
		adapter = new SectionedRecyclerViewAdapter();
		// In search mode (1) all results go in one section with an empty header; the exhibition
		// fields are resolved from the result list and the view type comes from
		// getViewTypeWhenModeSearch.
		if( TaskExecutionManager.getModeShowTasks() == 1){
			boolean isShowEndDateInCreateTask = systemParameters.isShowEndDateInCreateTask();
			String taskExhibitionField1 = TaskExhibitionFieldUtils.getTaskExhibitionField(getContext(), getActivityType(), systemParameters, tasks, TaskExhibitionFieldType.TASK_EXHIBITION_ONE);
			String taskExhibitionField2 = TaskExhibitionFieldUtils.getTaskExhibitionField(getContext(), getActivityType(), systemParameters, tasks, TaskExhibitionFieldType.TASK_EXHIBITION_TWO);
			String taskExhibitionField3 = TaskExhibitionFieldUtils.getTaskExhibitionField(getContext(), getActivityType(), systemParameters, tasks, TaskExhibitionFieldType.TASK_EXHIBITION_THREE);
			String taskExhibitionField4 = TaskExhibitionFieldUtils.getTaskExhibitionField(getContext(), getActivityType(), systemParameters, tasks, TaskExhibitionFieldType.TASK_EXHIBITION_FOUR);
			TaskViewType viewTaskTypeLR = getViewTypeWhenModeSearch();

			ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(0),getActivity(),getActivityType(),tasks,adapter,"",viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3,taskExhibitionField4, systemParameters);
			adapter.addSection(mTaskFactory.makeSection());
		}else {
			// With no activity type set and activity types shown, there is one section for each
			// type that has tasks, plus one for tasks without a type; these lists come from
			// TaskService, not from the tasks field.
			if(getActivityType() == null){
				if(systemParameters.isShowActivityType()) {
					ActivityTypeService activityTypeService = new ActivityTypeService(getActivity());
					List<ActivityType> activityTypes = activityTypeService.getActivitiesTypes();
					TaskActivityTaskRelationshipService taskActivityTaskRelationShipService = new TaskActivityTaskRelationshipService(getActivity());
					List<TaskActivityTaskRelationship> taskActivityTaskRelationshipList = taskActivityTaskRelationShipService.retrieveAll().getQueryResult();

					// Section keys grow only when a section is added, so they stay in a row.
					// Example: types A (3 tasks), B (0) and C (2) plus untyped tasks give keys
					// "0"=A, "1"=C and "2"=untyped.
					int sectionValue = -1;
					for (ActivityType actType : activityTypes) {
						List<Task> tasksFiltered = filterTasksByActivityType(actType);
						// Marks tasks in this group whose activity tasks are already run, using
						// the relationship list loaded once before the loop.
						taskActivityTaskRelationShipService.setSomeActivityTaskAsExecutedOnTask(tasksFiltered, taskActivityTaskRelationshipList);
						if (tasksFiltered.size() > 0) {
							String header = actType.getDescription();
							header = getTaskHeaderDescriptionText(header, actType, tasksFiltered);
							TaskViewType viewTaskTypeLR = actType.getTaskViewType();
							boolean isShowEndDateInCreateTask = actType.isShowHeaderDataLocationAndTask();
							String taskExhibitionField1 = actType.getTaskExhibitionField1();
							String taskExhibitionField2 = actType.getTaskExhibitionField2();
							String taskExhibitionField3 = actType.getTaskExhibitionField3();
							String taskExhibitionField4 = actType.getTaskExhibitionField4();

							sectionValue++;

							ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(sectionValue), getActivity(), actType, tasksFiltered, adapter, header.toUpperCase(), viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4, systemParameters);
							adapter.addSection(String.valueOf(sectionValue), mTaskFactory.makeSection());
						}

					}
					TaskService taskService = new TaskService(getActivity());
					List<Task> tasksWithoutActivityType = taskService.getListTaskWithoutActivityType();
					if (tasksWithoutActivityType.size() > 0) {
						TaskViewType viewTaskTypeLR = systemParameters.getViewTaskTypeLR();
						boolean isShowEndDateInCreateTask = systemParameters.isShowEndDateInCreateTask();
						String taskExhibitionField1 = systemParameters.getTaskExhibitionField1();
						String taskExhibitionField2 = systemParameters.getTaskExhibitionField2();
						String taskExhibitionField3 = systemParameters.getTaskExhibitionField3();
						String taskExhibitionField4 = systemParameters.getTaskExhibitionField4();

						sectionValue++;
						ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(sectionValue), getActivity(), null, tasksWithoutActivityType, adapter, getString(R.string.activityTaskGroupTitlekWithoutType).toUpperCase(), viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4, systemParameters);
						adapter.addSection(String.valueOf(sectionValue), mTaskFactory.makeSection());
					}
				}else{
					// Without activity types, sections follow the header rows inside the tasks
					// field and use the system-wide display settings.
					TaskViewType viewTaskTypeLR = systemParameters.getViewTaskTypeLR();
					boolean isShowEndDateInCreateTask = systemParameters.isShowEndDateInCreateTask();
					String taskExhibitionField1 = systemParameters.getTaskExhibitionField1();
					String taskExhibitionField2 = systemParameters.getTaskExhibitionField2();
					String taskExhibitionField3 = systemParameters.getTaskExhibitionField3();
					String taskExhibitionField4 = systemParameters.getTaskExhibitionField4();

					List<String> listGrouper = createListGrouperFromTasksGroupingField();
					if(listGrouper.size() > 0){
						int position = -1;
						for(String groupingField : listGrouper){
							List<Task> listFiltered = getFilteredTasksToGrouper(groupingField);
							if(listFiltered.size() > 0){
								// The counter grows only for groups with tasks, so section ids
								// stay in a row even when a header has no tasks below it.
								position++;
								ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(position),getActivity(),null,listFiltered,adapter,groupingField.toUpperCase(),viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3,taskExhibitionField4, systemParameters);
								adapter.addSection(mTaskFactory.makeSection());
							}
						}
					}else{
						// No header rows means one section with an empty title that holds every
						// task.
						ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(0),getActivity(),null,tasks,adapter,"",viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3,taskExhibitionField4, systemParameters);
						adapter.addSection(mTaskFactory.makeSection());
					}
				}
			}else{
				// A fragment tied to one activity type shows a single section titled with its
				// description in upper case and uses that type's display settings.
				String header = activityType.getDescription();

				TaskViewType viewTaskTypeLR = this.activityType.getTaskViewType();
				boolean isShowEndDateInCreateTask = this.activityType.isShowHeaderDataLocationAndTask();
				String taskExhibitionField1 = this.activityType.getTaskExhibitionField1();
				String taskExhibitionField2 = this.activityType.getTaskExhibitionField2();
				String taskExhibitionField3 = this.activityType.getTaskExhibitionField3();
				String taskExhibitionField4 = this.activityType.getTaskExhibitionField4();


				ExpandableSectionTaskFactory mTaskFactory = new ExpandableSectionTaskFactory(String.valueOf(0),getActivity(),this.activityType,tasks,adapter,header.toUpperCase(),viewTaskTypeLR, isShowEndDateInCreateTask, taskExhibitionField1, taskExhibitionField2,taskExhibitionField3,taskExhibitionField4, systemParameters);
				adapter.addSection(mTaskFactory.makeSection());
			}
		}

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);

		try {
			// With activity types shown as tabs, the saved scroll position is left alone;
			// otherwise the shared saved position is restored.
			if (systemParameters.isShowActivityType() && systemParameters.getTaskExhibitionType() == TasksExhibitionType.WITH_TABS) {

			} else {
				ExpandableTaskSection.TaskListState taskListState = new ExpandableTaskSection.TaskListState(getActivity());
				int selectedPosition = taskListState.getTaskListGlobalSelectedPosition();
				// A saved position of 1 becomes 0, for example 1 -> 0, while any other value, such
				// as 5, is used as it is.
				int taskListGlobalSelectedPosition = (selectedPosition == 1) ? (selectedPosition - 1) : selectedPosition;
				recyclerView.scrollToPosition(taskListGlobalSelectedPosition);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Asks each section in order to update the unread-chat flag for taskCode; the first section
	 * that returns a position (-1 means not found) gets its row refreshed and shows a snackbar,
	 * and the search stops. Nothing happens unless the sectioned adapter was built.
	 */
	public void updateChatMessageStatusOnTaskList(String taskCode, boolean hasUnreadMessage){
		if(adapter != null) {
			int position;
			LinkedHashMap<String, io.github.luizgrp.sectionedrecyclerviewadapter.Section> sections = adapter.getSectionsMap();
			if (sections != null && sections.size() > 0) {
				for (io.github.luizgrp.sectionedrecyclerviewadapter.Section section : sections.values()) {
					position = ((ExpandableTaskSection) section).updateTaskChatMessageStatus(taskCode, hasUnreadMessage);
					if (position > -1) {
						adapter.notifyItemChanged(position);
						adapter.notifyDataSetChanged();
						((TTActionBarActivity) getActivity()).showSnackBarNewChatMessage();

						break;
					}
				}
			}
		}
	}

	/**
	 * Collects the rows after the first header whose grouping field matches, ignoring case, up to
	 * the next header. Example: [H North, t1, t2, H South, t3] gives [t1, t2] for "north" and [t3]
	 * for "South"; a name that matches no header gives an empty list.
	 */
	public List<Task> getFilteredTasksToGrouper(String groupingField){
		List<Task> listTasks = new ArrayList<>();
		for(int i=0; i < tasks.size(); i++){
			Task tempTask = tasks.get(i);
			if(tempTask.isOnlyHeader()){
				if(tempTask.getGroupingField().equalsIgnoreCase(groupingField)){
					for(int p=(i+1); p < tasks.size(); p++){
						tempTask = tasks.get(p);
						if(tempTask.isOnlyHeader()){
							return listTasks;
						}else{
							listTasks.add(tempTask);
						}
					}
				}
			}
		}
		return listTasks;
	}

	/**
	 * Returns the grouping field of every header row in list order, keeping duplicates; its size
	 * decides both the sections and whether expand and collapse are offered.
	 */
	public List<String> createListGrouperFromTasksGroupingField(){
		List<String> listGrouper = new ArrayList<>();
		for(Task task : tasks){
			if(task.isOnlyHeader()){
				listGrouper.add(task.getGroupingField());
			}
		}
		return listGrouper;
	}


	/**
	 * Can show two banners, but both write to the same message view, so when both filters are on
	 * the date text replaces the radius text; this method only shows banners and never hides them.
	 */
	public void showFilterOfRoutingWhenNecessary(){
		if(WebRouterManager.getInstance().isFilterTasksByRadiusRoute()){
			showFilterByRouteRadius();
		}
		if(WebRouterManager.getInstance().isFilterTasksByCurrentDate()){
			showFilterByCurrentDate();
		}
	}

	private void showFilterByCurrentDate(){
		// Example result: the filterBy string, a space, then today's date as day/month/year.
		String filterByToday = getActivity().getResources().getString(R.string.filterBy)+" "+getCurrentDate();
		buildViewForApplyFilterOfRouting(filterByToday);
	}

	private void showFilterByRouteRadius(){
		// Appends the radius from system parameters and " KM", for example "<filterBy> 5 KM".
		String filterByRadiusKm = getActivity().getResources().getString(R.string.filterBy)+" "+systemParameters.getRadiusKmForRouting()+" KM";
		buildViewForApplyFilterOfRouting(filterByRadiusKm);
	}

    private String getCurrentDate() {
        String date = DateTimeFormat.forPattern("dd/MM/YYYY").print(new LocalDate());
        return date;
    }

	private void buildViewForApplyFilterOfRouting(String message){
		routeFilterSearchContainer.setVisibility(View.VISIBLE);
		routeFilterContainer.setVisibility(View.VISIBLE);
		routeFilterDivider.setVisibility(View.VISIBLE);
		routeFilterMessage.setText(message);
	}

	/**
	 * Adds the group's task count in brackets when the activity type asks for it; for example
	 * "Visits" with 4 tasks becomes "Visits (4)", and the caller then upper-cases it.
	 */
	public String getTaskHeaderDescriptionText(String header, ActivityType actType, List<Task> tasksFiltered){
		if(actType.isShowCountTasksByActivityType()) {
			return header + " (" + tasksFiltered.size() + ")";
		}else{
			return header;
		}
	}


	/**
	 * Uses the activity type's view style only when this fragment has a type and types are shown;
	 * otherwise it uses the system-wide style.
	 */
	public TaskViewType getViewTypeWhenModeSearch(){
		if(getActivityType() != null && systemParameters.isShowActivityType()){
			return getActivityType().getTaskViewType();
		}else{
			return systemParameters.getViewTaskTypeLR();
		}
	}


	/**
	 * The fragment's own activity type, when set, overrides the system-wide list or grid choice.
	 */
	public ViewTaskOnListOrGridType getViewTaskOnListOrGridType(){
		if(activityType == null){
			return systemParameters.getViewTypeTaskOnListOrGrid();
		}else{
			return activityType.getViewTypeTaskOnListOrGrid();
		}
	}


	/**
	 * Queries TaskService for the tasks of one type instead of filtering the tasks field, so
	 * sections can hold tasks that are not in the current list.
	 */
	private List<Task> filterTasksByActivityType(ActivityType activityType) {
		TaskService taskService = new TaskService(getContext());
		return taskService.getTasksToShowOnActivityTasks(activityType);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Expanding or collapsing changes a shared state and redraws every row. This uses the
			// adapter currently set on the list, whichever interface built it.
			case R.id.menuExpandAllTasks:
				ExpandOrCollapseAllTasksModel.Companion.expandedOrCollapseAllTasks(true);
				recyclerView.getAdapter().notifyDataSetChanged();
				return true;
			case R.id.menuCollapseAllTasks:
				ExpandOrCollapseAllTasksModel.Companion.expandedOrCollapseAllTasks(false);
				recyclerView.getAdapter().notifyDataSetChanged();
				return true;
			// Any other menu item goes to the default handling.
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Expand and collapse appear only when the list has more than one group; for example, one
		// header hides both items and two headers show them.
		List<String> listGrouper = createListGrouperFromTasksGroupingField();
		boolean isShowExpandAndCollapseMenuOptions = listGrouper.size() > 1;
		// Finds the items by position, so the menu must have at least four items, with expand at
		// index 2 and collapse at index 3.
		menu.getItem(2).setVisible(isShowExpandAndCollapseMenuOptions);
		menu.getItem(2).setTitle(getTextByExpandOrCollapseAll(R.string.expandAll));
		menu.getItem(3).setVisible(isShowExpandAndCollapseMenuOptions);
		menu.getItem(3).setTitle(getTextByExpandOrCollapseAll(R.string.collapseAll));
	}

	/**
	 * Paints the whole title in the gray_5 color by applying one span from index 0 to the end of
	 * the text.
	 */
	private SpannableString getTextByExpandOrCollapseAll(int idResource){
		SpannableString s = new SpannableString(getContext().getResources().getString(idResource));
		s.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.gray_5)), 0, s.length(), 0);
		return s;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the route and date banners again when the fragment comes back, in case a filter
		// was turned on while it was in the background.
		showFilterOfRoutingWhenNecessary();
	}
}
