/*
 * Shows a public link from a task in a confirmation message with share, copy and close buttons,
 * then acts on the user's choice. doAction builds the ActionMessage with this object as its
 * callback and places it on the result. onMessageDismissed either puts a share chooser intent on
 * the result or copies the link to the clipboard, then sets the same message on the result again.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowPublicLinkUrlFromTask extends LinkedAction implements ActionMessage.ActionMessageCallback {

    private final String publicLinkUrlFromTask;
    /**
     * Kept after doAction so onMessageDismissed can set the same message instance on the result
     * once the choice is handled.
     */
    private ActionMessage actionMessage;

    public ActionShowPublicLinkUrlFromTask(Activity activity, String publicLinkUrlFromTask) {
        super(activity, false);
        this.publicLinkUrlFromTask = publicLinkUrlFromTask;
    }

    private void copyLink() {
        // Toast.makeText needs a thread with a Looper, so posting to the UI thread lets copyLink
        // be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", publicLinkUrlFromTask));
                Toast.makeText(getActivity(), getActivity().getString(R.string.linkCopiedSuccessfully), Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void shareLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, publicLinkUrlFromTask);
        // The chooser, titled with the share string, is handed to the result instead of being
        // started here.
        getResult().setIntent(Intent.createChooser(sendIntent, getActivity().getString(R.string.share)));
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        actionMessage = new ActionMessage(getActivity().getString(R.string.publicLinkFromTaskExecutionTitle),
                publicLinkUrlFromTask, ActionMessageType.CONFIRMATION, this);
        actionMessage.setCustomYesButton(getActivity().getString(R.string.share));
        actionMessage.setCustomNoButton(getActivity().getString(R.string.copyLink));
        actionMessage.setCustomNeutralButton(getActivity().getString(R.string.close));
        getResult().setMessage(actionMessage);
    }

    @Override
    public void onMessageDismissed(boolean pressedButtonPositive) {
        // True comes from the custom yes button, labelled share; any false value leads to copying
        // the link.
        if (pressedButtonPositive) {
            shareLink();
        } else {
            copyLink();
        }
        getResult().setMessage(actionMessage);
    }

    @Override
    public void saveStateForRestore() {

    }


}
