/*
 * Holds a section header row's views for a RecyclerView and wires its sort spinner to the
 * order_options string array. Picking any entry other than the first shows a short toast naming it
 * and then puts the spinner back on the first entry. Only that toast and the reset result from a
 * pick; the holder stores no chosen order.
 */
package com.cyvavik.umovandroid.view.larepublica;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

// Holds the views of a section header row
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final View line;
    public final TextView tvTitle;
    public final ImageView imgArrow;
    public final Spinner orderOptions;

    /**
     * The activity is used both to build the spinner adapter and as the toast context inside the
     * listener.
     */
    public HeaderViewHolder(Activity activity, View rootView) {
        super(rootView);

        this.rootView = rootView;

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
        orderOptions = (Spinner) rootView.findViewById(R.id.orderOptions);
        line = rootView.findViewById(R.id.sectionHeaderLine);

        // Initialize Sort Options
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.order_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderOptions.setAdapter(adapter);
        orderOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored. That covers the selection a Spinner reports on its first
                // layout and the one caused by setSelection(0) below, so the reset does not loop.
                if (position > 0) {
                    Toast.makeText(activity, "selected " + parent.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
                    // Resets to the first entry so the same option can be chosen again and fire
                    // onItemSelected once more.
                    orderOptions.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
