/*
 * Starts creating a new task from a location, either by creating a new location or by searching
 * existing ones. CREATE_NEW_LOCATION hands off straight to the location editor. The search path
 * rejects an empty description with a message; otherwise it stores the query in
 * LocationQueryForNewTaskService and runs a foreground sync with this object as its listener. When
 * the sync ends successfully, onSyncEnd reads the stored query results. Exactly one result goes
 * straight to the confirm-add action; any other count is shown as a list of options, each wired to
 * its own confirm-add action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.LocationQueryForNewTask;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.LocationSearchMode;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;
import com.cyvavik.umovandroid.service.LocationQueryResultService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class ActionActivityCreateNewTask extends LinkedAction implements SyncListener {

    /**
     * Values for locationOrigin; any other value takes the search path in doAction.
     */
    public static final int SEARCH_LOCATION = 1;
    public static final int CREATE_NEW_LOCATION = 2;

    /**
     * Set once at construction and never changed; doAction branches on it.
     */
    private final int locationOrigin;
    private String locationDescription;
    private LocationSearchMode locationSearchMode;

    public ActionActivityCreateNewTask(Activity activity, int locationOrigin, String locationDescription, LocationSearchMode locationSearchMode) {
        super(activity, true);

        this.locationOrigin = locationOrigin;

        // Description and search mode are kept only when searching. For any other origin they stay
        // null, and that matters only if the origin is neither constant, in which case the
        // empty-description message is shown.
        if (locationOrigin == SEARCH_LOCATION) {
            this.locationDescription = locationDescription;
            this.locationSearchMode = locationSearchMode;
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    /**
     * Each result becomes one option with the new-task icon, its description, its address as
     * details, and a confirm action bound to that result.
     */
    private SimpleOptionAdapter getSimpleOptionAdapter(List<LocationQueryResult> locationQueryResults) {
        List<SimpleOptionModel> options = new ArrayList<SimpleOptionModel>();

        for (LocationQueryResult locationQueryResult : locationQueryResults) {
            SimpleOptionModel simpleOptionModel = new SimpleOptionModel();

            simpleOptionModel.setResourceImageId(R.drawable.new_task);
            simpleOptionModel.setDescription(locationQueryResult.getDescription());
            simpleOptionModel.setDetails(locationQueryResult.getLocationAddress());
            simpleOptionModel.setAction(new ActionConfirmAddNewTask(getActivity(), locationQueryResult, true, null, false));

            options.add(simpleOptionModel);
        }

        return new SimpleOptionAdapter(getActivity(), options);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case sets the message and stops
     * the search.
     */
    private boolean validateEmptyValue() {
        boolean hasDescription = true;

        if (TextUtils.isEmpty(locationDescription)) {
            hasDescription = false;
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.locationSearchEmptyDescription"));
        }

        return hasDescription;
    }

    @Override
    public void doAction() {
        if (locationOrigin == CREATE_NEW_LOCATION) {
            getResult().setNextAction(ActionEditLocation.createActionForCreateLocation(getActivity(), false));
        }
        else {
            if (validateEmptyValue()) {
                LocationQueryForNewTask locationQueryForNewTask = new LocationQueryForNewTask();

                if (locationDescription != null) {
                    locationQueryForNewTask.setSearchMode(locationSearchMode);
                    // Together with the search mode, this is the query stored before the sync
                    // starts.
                    locationQueryForNewTask.setLocalDescription(locationDescription);

                    (new LocationQueryForNewTaskService()).setLocationQueryForNewTask(locationQueryForNewTask);

                    // This object is passed as the listener, so the results are handled in
                    // onSyncEnd and not here; the sync runs with the action's processing dialog.
                    new ForegroundSyncController(getActivity(), getProcessingDialog(), 20, this).sync();
                }
            }
        }
    }

    @Override
    public ActionBehavior getActionBehavior() {
        return null;
    }

    @Override
    public String getDataOnlineQuery() {
        return null;
    }

    @Override
    public void onSyncBegin() {

    }

    @Override
    public void onSyncEnd(boolean notCanceled, SyncResult syncResult, boolean errorWasTreated) {
        // A cancelled sync or a non-OK status sets neither a next action nor an option list.
        if (notCanceled && syncResult.isStatusOk()) {
            LocationQueryResultService locationQueryResultService = new LocationQueryResultService();

            List<LocationQueryResult> locationQueryResults = locationQueryResultService.retrieveLocationQueryResults();

            // For example, one result skips the chooser; zero results still take the list branch
            // and give an empty option list.
            if (locationQueryResults.size() == 1) {
                getResult().setNextAction(new ActionConfirmAddNewTask(getActivity(), locationQueryResults.get(0), true, null, false));
            }
            else {
                // The option list is titled with the localized "menu.locals" value.
                getResult().setSimpleOptionAdapter(getSimpleOptionAdapter(locationQueryResults), LanguageService.getValue(getActivity(), "menu.locals"), true);
            }
        }
    }


}
