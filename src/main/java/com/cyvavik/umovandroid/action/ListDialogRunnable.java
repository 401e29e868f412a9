/*
 * Builds and shows the default ActionList dialog and routes the user's pick back to the executer.
 * run inflates the shared list layout, hides the title and its separator when the title is empty,
 * fills a ListView from the list's items and shows the add button only when the list asks for it.
 * A row click passes the matching list element to ActionExecuter.onSelectItem, the add button
 * passes an empty string, and both then close the dialog.
 */
package com.cyvavik.umovandroid.action;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;

class ListDialogRunnable implements Runnable {

    final ActionExecuter actionExecuter;

    final ActionList list;

    final LinkedAction action;

    ListDialogRunnable(ActionExecuter actionExecuter, ActionList list, LinkedAction action) {
        this.actionExecuter = actionExecuter;
        this.list = list;
        this.action = action;
    }


    @Override
    public void run() {
        final CustomTheme customTheme = new CustomThemeService(actionExecuter.getActivity()).getCustomTheme();

        // Wrapping the activity in customDialogTheme styles the AlertDialog built from it.
        final android.view.ContextThemeWrapper wrapper = new android.view.ContextThemeWrapper(actionExecuter.getActivity(), R.style.customDialogTheme);
        AlertDialog.Builder actionListDialogBuilder = new AlertDialog.Builder(wrapper);
        actionListDialogBuilder.setInverseBackgroundForced(true);

        View viewLayout = actionExecuter.getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_list_new, null);
        viewLayout.setBackgroundColor(actionExecuter.getActivity().getResources().getColor(R.color.white_1));

        TextView textViewTitle = viewLayout.findViewById(R.id.layoutAlertDialogListTextViewTitle);

        if (TextUtils.isEmpty(list.getTitle())){
            textViewTitle.setVisibility(View.GONE);
            viewLayout.findViewById(R.id.dialogListTitleSeparator).setVisibility(View.GONE);
        }
        else {
            textViewTitle.setTextColor(customTheme.getComponentsPrimaryColor());
            textViewTitle.setText(list.getTitle());
        }

        ImageButton iconDialogAdd = viewLayout.findViewById(R.id.dialogTitleAction);
        iconDialogAdd.setImageResource(R.drawable.icon_add_black);

        ListView listView = viewLayout.findViewById(R.id.layoutAlertDialogList_listView_list);

        AlertDialogListAdapter listAdapter = new AlertDialogListAdapter(list.getList(), actionExecuter.getActivity());
        listView.setAdapter(listAdapter);

        actionListDialogBuilder.setView(viewLayout);

        final Dialog dialogContainer = actionListDialogBuilder.create();

        dialogContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cancelability comes from the list, so a non-cancelable list can only be closed by
        // picking a row or the add button.
        dialogContainer.setCancelable(list.isCancelable());
        listView.setOnItemClickListener(new ItemClickListener(dialogContainer));

        if (list.isShowAddButton()) {
            iconDialogAdd.setVisibility(View.VISIBLE);
            iconDialogAdd.setOnClickListener(new AddButtonClickListener(dialogContainer));
        }
        else
            iconDialogAdd.setVisibility(View.GONE);

        dialogContainer.show();
    }

    // <editor-fold desc="Subclasses">
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        final Dialog dialogContainer;

        ItemClickListener(Dialog dialogContainer) {
            this.dialogContainer = dialogContainer;
        }


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Position indexes the same list given to the adapter, so the clicked row maps to its
            // element; the selection is forwarded before the dialog closes.
            actionExecuter.onSelectItem(list, action, list.getList().get(position));

            dialogContainer.dismiss();
            dialogContainer.cancel();
        }
    }

    private class AddButtonClickListener implements View.OnClickListener {

        final Dialog dialogContainer;

        AddButtonClickListener(Dialog dialogContainer) {
            this.dialogContainer = dialogContainer;
        }


        @Override
        public void onClick(View view) {
            // Passes an empty string in place of a list element, so the callback can tell the add
            // button from a row pick.
            actionExecuter.onSelectItem(list, action, "");

            dialogContainer.dismiss();
            dialogContainer.cancel();
        }
    }
    // </editor-fold>
}
