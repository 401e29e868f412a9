/*
 * Pairs one section id with a collapsible view and its arrow icon, and switches the view between
 * GONE and VISIBLE while swapping the arrow drawable to match. The overloads that take an id act
 * only when it equals the stored one, so a caller can pass the same id to many relationships and
 * only the matching one changes.
 */
package com.cyvavik.umovandroid.model.larepublica;

import android.view.View;
import android.widget.ImageView;

import com.cyvavik.reatop.R;

/**
 * Utility created to save relationship and define which view must be expanded when user press the arrow
 */
public class ExpandableViewRelationship {

    /** section identifier */
    private long sectionId;
    /** internal view element */
    private View sectionView;
    /** arrow image */
    private ImageView arrowImage;

    public ExpandableViewRelationship(long sectionId, View sectionView, ImageView arrowImage) {
        this.sectionId = sectionId;
        this.sectionView = sectionView;
        this.arrowImage = arrowImage;
    }

    /**
     * Only GONE counts as collapsed; an INVISIBLE view goes to hideView, which leaves it untouched
     * because it is not VISIBLE.
     */
    public void expandOrHide() {
        if (sectionView.getVisibility() == View.GONE) {
            expandView();
        } else {
            hideView();
        }
    }

    public void expandView(long sectionId) {
        if (sectionId == this.sectionId) {
            expandView();
        }
    }

    public long getSectionId() {
        return sectionId;
    }

    public void hideView(long sectionId) {
        if (sectionId == this.sectionId) {
            hideView();
        }
    }

    public void expandView() {
        if (sectionView.getVisibility() == View.GONE) {
            sectionView.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(R.drawable.icon_item_hide);
        }
    }

    public void hideView() {
        if (sectionView.getVisibility() == View.VISIBLE) {
            sectionView.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.icon_item_expand);
        }
    }
}
