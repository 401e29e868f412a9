/*
 * Reads activity types and decorates the task grouping tabs with each type's icon and optional
 * task count. getActivitiesTypes loads the types outside the lateral-menu structural function and
 * marks each with whether it has tasks; tab setup keeps only types with tasks and fills the tab at
 * the same position with a custom view.
 */
package com.cyvavik.umovandroid.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.ActivityTypeDAO;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeService extends CrudService<ActivityType>{
    private final ActivityTypeDAO dao;
    private final MultimediaLinksService multimediaLinksService;
    private final TaskService taskService;

    public ActivityTypeService(Context context) {
        super(new ActivityTypeDAO(context));
        this.dao = (ActivityTypeDAO) getDAO();
        multimediaLinksService = new MultimediaLinksService(context);
        taskService = new TaskService(context);
    }

    /**
     * Goes through getActivitiesTypes, so every call queries task presence for each type again.
     */
    private List<ActivityType> getActivitiesTypesWithTasks(){
        List<ActivityType> activityTypeHaveTasks = new ArrayList<>();

        for (ActivityType activityType : this.getActivitiesTypes()) {
            if(activityType.isHasTasks()){
                activityTypeHaveTasks.add(activityType);
            }
        }

        return activityTypeHaveTasks;
    }

    /**
     * Shows the count in parentheses padded by spaces: 3 tasks give " (3) ". The view stays hidden
     * otherwise.
     */
    private void setCountTasksWhenTaskViewTabType(ActivityType activityType, View activityTasksTab) {
        if(activityType.isShowCountTasksByActivityType()){
            TextView countTasksText = activityTasksTab.findViewById(R.id.countTasksText);
            countTasksText.setVisibility(View.VISIBLE);
            countTasksText.setText(" (" + this.taskService.getTasksToShowOnActivityTasks(activityType).size() + ") ");
        }
    }

    /**
     * Flags each type through one task query per type and returns the same list from the query
     * result.
     */
    public List<ActivityType> getActivitiesTypes() {
        DataResult<ActivityType> dataResult = this.retrieveAllWithoutMenuLateralStructuralFunction();
        List<ActivityType> activitiesTypes = dataResult.getQueryResult();

        TaskService taskService = new TaskService(this.getContext());
        for(ActivityType activityType : activitiesTypes){
            activityType.setHasTasks(taskService.hasTasksOnActivityType(activityType.getId()));
        }

        return activitiesTypes;
    }

    public DataResult<ActivityType> retrieveAllActivityTypeFromTask(String taskIdentifier) {
        return dao.retrieveAllActivityTypeFromTask(taskIdentifier);
    }

    public DataResult<ActivityType> retrieveAllActivityTypesHasRouting() {
        return dao.retrieveAllActivityTypesHasRouting();
    }

    public DataResult<ActivityType> retrieveAllWithoutMenuLateralStructuralFunction() {
        return dao.retrieveAllWithoutMenuLateralStructuralFunction();
    }

    /**
     * Returns early when activity types are hidden, or when the La Republica interface is on and
     * tasks are shown without tabs. Tab i is paired with the i-th type that has tasks, so the
     * layout needs at least that many tabs in the same order. A custom view is inflated only once
     * per tab and reused on later calls, which refresh the icon and count.
     */
    @SuppressLint("InflateParams")
    public void setActivityTypeIconsOnGroupingTasksTab(SystemParameters systemParameters,  TabLayout tabLayout){

        boolean showActivityType = systemParameters.isShowActivityType();
        if (showActivityType){

            boolean isLaRepublicaInterface = new FeatureToggleService().getFeatureToggle().isEnableLaRepublicaInterface();
            if (isLaRepublicaInterface) {
                if (systemParameters.getTaskExhibitionType() == TasksExhibitionType.WITHOUT_TABS)
                    return;
            }

            Resources res = getContext().getResources();
            // The dimension is cast to int, dropping any fraction, and used for both width and
            // height of the icon.
            final int imageIconDimenSize = (int) res.getDimension(R.dimen.imageIconSizeForListViewItem);

            View activityTasksTab;
            List<ActivityType> activityTypes = this.getActivitiesTypesWithTasks();
            TabLayout.Tab tab;

            for (int i = 0; i < activityTypes.size(); i++) {
                ActivityType activityType = activityTypes.get(i);

                if (activityType.isHasTasks()) {
                    if (tabLayout.getTabAt(i).getCustomView() == null) {
                        activityTasksTab = LayoutInflater.from(getContext()).inflate(R.layout.activity_type_tab, null);
                        tab = tabLayout.getTabAt(i);
                        tab.setCustomView(activityTasksTab);
                    } else {
                        activityTasksTab = tabLayout.getTabAt(i).getCustomView();
                    }

                    ImageView activittyTypeImageView = activityTasksTab.findViewById(R.id.activityTypeIcon);

                    // Passes the system default image URL and the type's icon URL, with the same
                    // size for both sides.
                    multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlActivityTypeImageDefault(),
                            activityType.getUrlIconDownload(), activittyTypeImageView,
                            false, 0,
                            imageIconDimenSize, imageIconDimenSize
                    );

                    setCountTasksWhenTaskViewTabType(activityType, activityTasksTab);
                }
            }
        }
    }

    public boolean thereAreActivitiesTypesWithTraveledDistance() {
        return dao.thereAreActivitiesTypesWithTraveledDistance();
    }

}
