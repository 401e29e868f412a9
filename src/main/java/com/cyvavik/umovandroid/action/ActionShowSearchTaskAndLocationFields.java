/*
 * Loads the saved search fields for tasks and locations, lists them in a themed dialog and saves
 * them when the apply button is pressed. doAction loads the list on the calling thread and posts
 * all view work to the UI thread, where the layout is inflated, titled, filled, wired and shown.
 * The field list and the dialog are shared with the button's click listener, which hands both to
 * ActionSaveSearchTaskAndLocationFields. The theme is read once in the constructor and colours
 * both the title and the button.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SearchTaskAndLocationFieldsAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;

import java.util.List;

public class ActionShowSearchTaskAndLocationFields extends LinkedAction {

    /**
     * The same list object backs the adapter and is later passed to the save action.
     */
    private List<SearchTaskAndLocationField> searchTaskAndLocationFields;

    /**
     * Assigned in showFields; the click listener reads it when clicked, and the dialog has already
     * been created by then.
     */
    private Dialog dialog;

    private CustomTheme customTheme;

    public ActionShowSearchTaskAndLocationFields(Activity activity) {
        super(activity);
        customTheme = new CustomThemeService(getActivity()).getCustomTheme();
    }

    private void addFields(View dialogLayout, SearchTaskAndLocationFieldsAdapter adapter) {
        RecyclerView searchTaskAndLocationFieldsRecyclerView =  dialogLayout.findViewById(R.id.searchTaskFields);
        // A plain vertical LinearLayoutManager, built from the RecyclerView's own context.
        searchTaskAndLocationFieldsRecyclerView.setLayoutManager(new LinearLayoutManager(searchTaskAndLocationFieldsRecyclerView.getContext()));
        searchTaskAndLocationFieldsRecyclerView.setAdapter(adapter);
    }

    private void manageApplySettingsAdditional(View dialogLayout) {
        Button applySettings = dialogLayout.findViewById(R.id.applySettings);
        applySettings.setText(getActivity().getString(R.string.navigationPageFieldsSave));
        setPaintedDrawable(applySettings);

        // The field list and dialog are read at click time, so the save action receives the list
        // as it is when the button is pressed.
        applySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSaveSearchTaskAndLocationFields actionSaveSearchTaskAndLocationFields = new ActionSaveSearchTaskAndLocationFields(getActivity(), searchTaskAndLocationFields, dialog);
                actionSaveSearchTaskAndLocationFields.execute();
            }
        });
    }

    private void setPaintedDrawable(Button applySettings) {
        // SRC_ATOP paints the theme colour only where the drawable already has pixels, so the
        // rounded corners keep their shape.
        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.button_with_round_corners, null);
        drawable.setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        applySettings.setBackground(drawable);
    }

    private void setTitle(View dialogLayout) {
        TextView title =  dialogLayout.findViewById(R.id.title);
        title.setText(getActivity().getString(R.string.searchSettingsHeader));

        title.setTextColor(customTheme.getComponentsPrimaryColor());
    }

    private void showFields(View dialogLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(dialogLayout);
        dialog = builder.create();
        // A touch outside the dialog closes it without saving.
        dialog.setCanceledOnTouchOutside(true);
        // Requested before show() so the dialog is displayed without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Loading and adapter creation happen on the caller's thread; only the view work below is
        // posted to the UI thread.
        searchTaskAndLocationFields = new SearchTaskAndLocationFieldsService(getActivity()).loadSearchTaskAndLocationFields();
        SearchTaskAndLocationFieldsAdapter adapter = new SearchTaskAndLocationFieldsAdapter(searchTaskAndLocationFields);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is inflated with no parent because the dialog becomes its host
                // through setView.
                View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.search_task_fields, null);
                setTitle(dialogLayout);
                addFields(dialogLayout, adapter);
                manageApplySettingsAdditional(dialogLayout);
                // Runs last, so dialog is assigned before anyone can press the apply button.
                showFields(dialogLayout);
            }
        });
    }

    @Override
    public void saveStateForRestore() {
        //No state to save.
    }

}
