/*
 * Builds the "add" menu for the task list from the system parameters and a feature toggle. It
 * offers up to two options, each carrying the action it starts: create a location and include a
 * task. The list goes to the result as a SimpleOptionAdapter titled with the localized
 * "general.add" text.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

public class ActionAddNewLocationOrNewTask extends LinkedAction {

    private final SystemParameters systemParameters;
    private final FeatureToggle featureToggle;

    public ActionAddNewLocationOrNewTask(Activity activity, SystemParameters systemParameters) {
        super(activity, false);

        this.systemParameters = systemParameters;
        // Read once at construction; a toggle changed later has no effect on this instance.
        featureToggle = new FeatureToggleService().getFeatureToggle();
    }

    @Override
    public void doAction() {
        List<SimpleOptionModel> options = new ArrayList<>();

        // Location creation depends only on the system parameter.
        if (systemParameters.canCreateLocation()) {
            final SimpleOptionModel createNewLocation = new SimpleOptionModel();
            createNewLocation.setResourceImageId(R.drawable.new_location);
            createNewLocation.setDescription(LanguageService.getValue(getActivity(), "listTasks.action.createNewLocal"));
            createNewLocation.setAction(new ActionCreationNewLocationByActivityTemplateOrNormalFlow(getActivity(), true));
            options.add(createNewLocation);
        }

        // Either the system parameter or the agent-based toggle alone is enough to offer task
        // creation.
        if (systemParameters.canCreateTask() || featureToggle.isEnableTaskCreationAccordingToTheAgent()) {
            final SimpleOptionModel includeTask = new SimpleOptionModel();
            includeTask.setResourceImageId(R.drawable.new_task);
            includeTask.setDescription(LanguageService.getValue(getActivity(), "listTasks.action.includeTask"));
            includeTask.setAction(new ActionActivityTasksAddNewTask(getActivity()));
            options.add(includeTask);
        }

        // If neither option qualifies, an adapter with an empty list is still set on the result.
        SimpleOptionAdapter optionAdapter = new SimpleOptionAdapter(getActivity(), options);
        getResult().setSimpleOptionAdapter(optionAdapter, LanguageService.getValue(getActivity(), "general.add"), true);
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
