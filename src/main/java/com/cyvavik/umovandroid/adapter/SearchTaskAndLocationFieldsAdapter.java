/*
 * Binds SearchTaskAndLocationField entries to checkbox rows in a RecyclerView. Each row shows the
 * field's description and reflects its selected flag. Toggling a checkbox writes the new state
 * back into the same model objects the caller passed in, so the caller reads the chosen fields
 * from its own list afterwards.
 */
package com.cyvavik.umovandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;

import java.util.List;

public class SearchTaskAndLocationFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so selection changes land in the caller's field objects.
     */
    private List<SearchTaskAndLocationField> fields;

    public SearchTaskAndLocationFieldsAdapter(List<SearchTaskAndLocationField> fields) {
        this.fields = fields;
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchTaskAndLocationField field = this.fields.get(position);

        // The cast holds because onCreateViewHolder creates only CheckBoxViewHolder instances.
        CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) holder;
        // The checked state is set before the new listener is attached, so the old listener of a
        // recycled holder is removed first to keep it from firing with this row's value.
        checkBoxViewHolder.checkBox.setOnCheckedChangeListener(null);
        checkBoxViewHolder.checkBox.setChecked(field.isSelected());
        checkBoxViewHolder.checkBox.setText(field.getFieldDescription());
        checkBoxViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the model at the position captured when this row was bound.
                fields.get(position).setSelected(isChecked);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        return new CheckBoxViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.search_task_checkbox_field, parent, false));
    }

    /**
     * Holds the single checkbox of a row, looked up once when the holder is created.
     */
    private class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        private CheckBoxViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.taskField);
        }
    }
}
