/*
 * Opens the web router for activity types that have routing. When more than one such type exists,
 * it builds a SimpleOptionAdapter with one option per type and sets it on the action result under
 * a title. Each option carries an ActionShowWebRouter for its type. With zero, one or a null list,
 * it runs ActionShowWebRouter straight away with a null type.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.service.ActivityTypeService;

import java.util.ArrayList;
import java.util.List;

public class ActionSelectActivityTypeForRouting extends LinkedAction {
    private final ActivityTypeService activityTypeService;
    /**
     * Filled by doAction and read when building the option list.
     */
    private List<ActivityType> activityTypes;

    public ActionSelectActivityTypeForRouting(Activity activity) {
        super(activity);
        this.activityTypeService = new ActivityTypeService(getActivity());
    }

    private SimpleOptionModel buildOptionModel(ActivityType type) {
        SimpleOptionModel model = new SimpleOptionModel();
        model.setDescription(type.getDescription());
        // Each option's action opens the router for that specific type when chosen.
        model.setAction(new ActionShowWebRouter(getActivity(), type));
        model.setResourceImageId(-10);
        return model;
    }

    private void executeActionShowWebRouter() {
        // Runs on the current thread instead of being set as a next action.
        new ActionShowWebRouter(getActivity(), null).executeOnCurrentThread();
    }

    private void showListForSelectActivityTypeForRouting() {

        List<SimpleOptionModel> optionModels = new ArrayList<>();
        for (ActivityType type : activityTypes) {
            optionModels.add(buildOptionModel(type));
        }

        SimpleOptionAdapter adapter = new SimpleOptionAdapter(getActivity(), optionModels);

        getResult().setSimpleOptionAdapter(adapter,
                getActivity().getResources().getString(R.string.selectActivytTypeForRouting),
                true);
    }

    @Override
    public void doAction() {

        activityTypes = activityTypeService.retrieveAllActivityTypesHasRouting().getQueryResult();

        // A null list or one with at most one type bypasses the selection list.
        if (activityTypes != null && activityTypes.size() > 1) {
            showListForSelectActivityTypeForRouting();
        } else {
            executeActionShowWebRouter();
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

}
