/*
 * Runs a data extraction from the tasks screen, then confirms tasks and refreshes that screen.
 * doAction does nothing while a sync is in progress. Otherwise it disables interaction behind a
 * snack bar and runs ExtractionService with a fresh header and result. On success it confirms
 * tasks on a background thread and either reloads the tasks in place or chains ActionShowTasks
 * when the interface setting changed. On failure it re-enables interaction and chains the
 * deprecated-device flow or sets the sync message, and any exception is handed to
 * ClearDataService. The action saves no state and has no undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

public class ActionExtractRecordsFromActivityTasks extends LinkedAction {

    private final TaskService taskService;

    private final FeatureToggleService featureToggleService;

    /**
     * Captured in the constructor so uiVersionWasChanged can tell whether the extraction switched
     * the Material Design setting.
     */
    private final boolean uiVersionBeforeExtraction;

    private final ClearDataService clearDataService;

    public ActionExtractRecordsFromActivityTasks(Activity context) {
        super(context, false);

        taskService = new TaskService(getActivity());
        featureToggleService = new FeatureToggleService();
        uiVersionBeforeExtraction = featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface();
        clearDataService = new ClearDataService(getActivity());
    }

    /**
     * Confirmation runs on a new plain thread, so doAction returns without waiting for it.
     */
    private void confirmTasksAfterExtraction() {
        SyncHeader extractionSyncHeader = new SyncHeaderService(getActivity()).createHeader(24, true);

        final BackgroundSyncController backgroundSyncController = new BackgroundSyncController(getActivity(), extractionSyncHeader, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                backgroundSyncController.confirmTasks();
            }
        }).start();
    }

    /**
     * Screen calls are posted to the UI thread and only act on the two tasks-screen types; any
     * other activity is left alone.
     */
    private void enableUserInteraction() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof ActivityTasksNew) {
                    ((ActivityTasksNew) getActivity()).enableUserInteraction();
                }
                else if (getActivity() instanceof ActivityTasksMD) {
                    ((ActivityTasksMD) getActivity()).enableUserInteraction();
                }
            }
        });
    }

    /**
     * If the interface flag changed, the screen is rebuilt by chaining ActionShowTasks. Otherwise
     * task data is prepared for the old or new layout on the current thread, and the screen reload
     * is then posted to the UI thread. A reload error is only printed.
     */
    private void reloadActivityTasksAndEnableUserInteraction() {
        if (uiVersionWasChanged()) {
            getResult().setNextAction(new ActionShowTasks(getActivity(), false));
        } else {
            if (featureToggleService.getFeatureToggle().isOldUIVersion())
                taskService.prepareDataForShowTasks(null);
            else
                taskService.loadTasksToShowOnTasksScreenWhenHasNoTabs(featureToggleService.getFeatureToggle());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof ActivityTasksNew) {
                        try {
                            ((ActivityTasksNew) getActivity()).reloadTasksAfterDataExtraction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() instanceof ActivityTasksMD) {
                        try {
                            ((ActivityTasksMD) getActivity()).reloadTasksAfterDataExtraction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void showExtractionSnackBarAndDisableUserInteraction() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof ActivityTasksNew) {
                    ((ActivityTasksNew) getActivity()).showExtractionSnackBarAndDisableUserInteraction();
                }
                else if (getActivity() instanceof ActivityTasksMD) {
                    ((ActivityTasksMD) getActivity()).showExtractionSnackBarAndDisableUserInteraction();
                }

            }
        });
    }

    /**
     * Compares the flag read now with the value captured at construction.
     */
    private boolean uiVersionWasChanged() {
        boolean currentUI = featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface();

        return uiVersionBeforeExtraction != currentUI;
    }

    @Override
    public void doAction() {
        // While a sync runs, the action returns with its empty result, so the executer shows
        // nothing and chains nothing.
        if (!SyncController.isSynchronizing()) {
            showExtractionSnackBarAndDisableUserInteraction();

            try {
                SyncHeader syncHeaderResponse = new SyncHeader();

                syncHeaderResponse.setStat(-1);

                SyncResult syncResult = new SyncResult();
                ExtractionService extractionService = new ExtractionService(getActivity());
                extractionService.startExtraction(null, syncHeaderResponse, syncResult, null, null);

                if (syncResult.isStatusOk()) {
                    confirmTasksAfterExtraction();

                    reloadActivityTasksAndEnableUserInteraction();
                } else {
                    // An invalid-login failure leaves interaction disabled and sets neither a
                    // message nor a next action here.
                    if (!syncResult.isInvalidLoginFromInsideApplication()) {
                        enableUserInteraction();

                        if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEPRECATED_DEVICE) {
                            LinkedAction deprecatedDevice = new ActionDeprecatedDeviceFlow(getActivity(), syncResult.getDeviceChangedStatus().getMessage());

                            getResult().setNextAction(deprecatedDevice);
                        } else {
                            getResult().setMessage(syncResult.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during extraction ends in the clear-data error path with the
                // exception's message.
                clearDataService.showMessageAndBackToStartAfterExtractionError(e.getMessage(), null);
            }
        }
    }

    @Override
    public void saveStateForRestore() {
        // do nothing
    }

    @Override
    public void undoAction() {
        // do nothing: this action doesn´t have undo
    }
}
