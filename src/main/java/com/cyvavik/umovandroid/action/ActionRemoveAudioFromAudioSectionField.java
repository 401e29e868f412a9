/*
 * Asks the user to confirm deleting a recorded audio answer, and only after OK removes the file
 * and the answer tied to it. doAction deletes nothing itself: it attaches a confirmation
 * ActionMessage to the result, and the callback does the work when that message is dismissed. On
 * OK the callback stops playback, deletes the file, clears the answer and removes its field
 * historical from memory and database. It then flags the field pages as changed and switches the
 * component's layout. All view changes are posted with runOnUiThread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionRemoveAudioFromAudioSectionField extends LinkedAction {

    /**
     * Recorder component whose answer is the audio file path; it also supplies the player service
     * and the layout switch.
     */
    private TTAudioRecorder audioRecorderSectionField;

    public ActionRemoveAudioFromAudioSectionField(Activity activity, TTAudioRecorder audioRecorderSectionField) {
        super(activity);
        this.audioRecorderSectionField = audioRecorderSectionField;
    }

    @Override
    public void doAction() {
        ActionMessage.ActionMessageCallback actionMessageCallback = new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean okPressed) {
                // Dismissing without OK leaves the file, the answer and the historical untouched.
                if (okPressed) {
                    // The path is read before anything is cleared, because setAnswer("") below
                    // would lose it.
                    String audioFilePath = audioRecorderSectionField.getAnswer();
                    //stop and release player if any
                    audioRecorderSectionField.getAudioPlayerAndRecorderService().stopAudio();
                    // Playback is stopped and the player released before the file is deleted.
                    audioRecorderSectionField.getAudioPlayerAndRecorderService().releasePlayer();

                    UMovUtils umovUtils = new UMovUtils(getActivity());
                    boolean sucessOnDeleteFile = umovUtils.deleteFile(audioFilePath);

                    // If deletion fails, only a toast is shown; the answer and the historical stay
                    // as they were.
                    if (sucessOnDeleteFile) {
                        try {
                            // An exception from setAnswer is swallowed, so the historical is still
                            // removed even if clearing the answer throws.
                            audioRecorderSectionField.setAnswer("");
                        } catch (Exception e) {
                        }
                        //remove from memory and database
                        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
                        fieldHistoricalService.removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(audioRecorderSectionField, TaskExecutionManager.getInstance());

                        // Marks the value as changed by the user and records a manual page feed on
                        // the shared pages manager.
                        FieldsPagesManager.getInstance().onValueChangedByUser();
                        FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);

                        showRecorderOrPlayerLayout();

                    } else {
                        showDeleteFileErrorMessage();
                    }

                }
            }
        };

        // Empty title; the confirmation text comes from resources, and the callback above runs
        // when the message is dismissed.
        ActionMessage actionMessage = new ActionMessage("", getActivity().getResources().getString(R.string.deleteAudioConfirmation),
                ActionMessageType.CONFIRMATION, actionMessageCallback);
        getResult().setMessage(actionMessage);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    private void showDeleteFileErrorMessage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.mediaFileSystemDeleteErrorMessage), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs after the answer has been cleared, so the component switches its layout with an empty
     * answer.
     */
    private void showRecorderOrPlayerLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                audioRecorderSectionField.showRecorderOrPlayerLayout();
            }
        });

    }
}
