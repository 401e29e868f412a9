/*
 * Saves the search criteria the user picked in a dialog, but only when at least one criterion is
 * selected. On save the dialog is dismissed on the UI thread. Otherwise a message is set on the
 * result and the dialog stays open, so the user can choose again.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;

import java.util.List;

public class ActionSaveSearchTaskAndLocationFields extends LinkedAction {

    private List<SearchTaskAndLocationField> searchTaskAndLocationFields;
    private SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService;
    private Dialog dialog;

    public ActionSaveSearchTaskAndLocationFields(Activity activity, List<SearchTaskAndLocationField> searchTaskAndLocationFields, Dialog dialog) {
        super(activity);
        this.searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(getActivity());
        this.searchTaskAndLocationFields = searchTaskAndLocationFields;
        this.dialog = dialog;
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void doAction() {
        if (checkAtLeastOneFieldWasSelected()) {
            searchTaskAndLocationFieldsService.saveSelectedSearchTaskAndLocationFields(searchTaskAndLocationFields);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        } else {
            // Nothing is saved in this branch, and the dialog is not dismissed.
            getResult().setMessage(getActivity().getString(R.string.atLeastOneCriteriaMustBeSelectedMessage));
        }
    }

    @Override
    public void saveStateForRestore() {
    }

    /**
     * Stops at the first selected entry; an empty list returns false, so nothing is saved.
     */
    private boolean checkAtLeastOneFieldWasSelected() {
        boolean result = false;
        for (SearchTaskAndLocationField searchTaskAndLocationField : searchTaskAndLocationFields) {
            if (searchTaskAndLocationField.isSelected()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
