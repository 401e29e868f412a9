package com.cyvavik.umovandroid.view.larepublica;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Holds the view of a section footer row
public class FooterViewHolder extends RecyclerView.ViewHolder {

    /**
     * The row view given to the holder; it is the same view as itemView.
     */
    public final View rootView;

    public FooterViewHolder(View rootView) {
        super(rootView);

        this.rootView = rootView;
    }
}
