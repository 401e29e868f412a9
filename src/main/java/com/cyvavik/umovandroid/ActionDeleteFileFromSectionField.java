/*
 * Asks the user to confirm, then deletes the media file whose path is held as the component's
 * answer. After a successful delete it also removes the file's public-directory backup, clears the
 * answer, drops the field's historical from memory and the database, and tells the fields pages
 * manager that the value changed. All of this runs on the UI thread inside the confirmation
 * callback. If the file delete fails, only a toast is shown and the answer and historical stay as
 * they were.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.BackupPhotosInPublicDirectoryService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionDeleteFileFromSectionField extends LinkedAction {

    private TTComponent component;
    private UMovUtils utils;
    private BackupPhotosInPublicDirectoryService photoBackupService;

    public ActionDeleteFileFromSectionField(Activity activity, TTComponent component) {
        super(activity);

        this.component = component;
        utils = new UMovUtils(getActivity());
        photoBackupService = new BackupPhotosInPublicDirectoryService(getActivity());
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // The confirmation is attached to the action result rather than shown here, so nothing is
        // deleted until the callback reports a yes; a no leaves every piece of state untouched.
        getResult().setMessage(new ActionMessage("", getActivity().getString(R.string.confirmDeleteMedia), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean yes) {
                if (yes) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The answer is used as the file path for both the primary delete and
                            // the backup delete.
                            String answer = component.getAnswer();

                            if (utils.deleteFile(answer)) {
                                // The backup copy is removed only after the primary file was
                                // actually deleted.
                                photoBackupService.deleteBackupPhoto(answer);

                                try {
                                    // A FieldManipulationException is ignored here, so the
                                    // historical removal and page notifications below still run
                                    // even if the answer could not be cleared.
                                    component.setAnswer("");
                                } catch (FieldManipulationException e) {

                                }

                                FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
                                fieldHistoricalService.removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(component, TaskExecutionManager.getInstance());

                                FieldsPagesManager.getInstance().onValueChangedByUser();

                                // Set after the change notification, so the manager sees both the
                                // user edit and the manual feed flag.
                                FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);
                            }
                            else{
                                // Failure path: the component keeps its answer, so the user can
                                // retry the delete.
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.mediaFileSystemDeleteErrorMessage), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }
        }));
    }
}
