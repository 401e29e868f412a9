package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

/* Essa classe refere-se a um ViewHolder do sectionedRecyclerView para dentro do mesmo ter uma linha inteira com vários elementos de um recyclerView. */
public class ExpandableHorizontalTaskCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept only so the scroll container is resolved with the holder; it is not read anywhere in
     * this class.
     */
    private final HorizontalScrollView horizontalScrollView;

    /**
     * Cards are added to this container at bind time, so it must be a LinearLayout with id
     * elementsContainer.
     */
    public final LinearLayout elementsContainer;

    public ExpandableHorizontalTaskCardViewHolder(View view) {
        super(view);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        elementsContainer = (LinearLayout) view.findViewById(R.id.elementsContainer);
    }
}
