/*
 * Base for horizontally scrolling item strips. Each call to
 * addViewOnUMovHorizontalScrollViewAndActionForEachView inflates one item, tags it with the item
 * id and appends it to itemContainer. It also repoints the shared icon, progressBar, alertIcon and
 * descriptionView fields to that item's views. Subclass rendering methods therefore act on the
 * latest item, so callers add and then render one item at a time. Every description view is kept
 * so that all labels can be reset to the unselected color, and release empties the container, the
 * list and that collection.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;

public abstract class UMovHorizontalScrollView<Model> extends HorizontalScrollView {

    protected LinearLayout itemContainer;
    protected MultimediaLinksService multimediaLinksService;
    protected TextView descriptionView;
    protected ImageView icon;
    protected ImageView alertIcon;
    protected SystemParameters systemParameters;
    protected List<Model> list;
    protected ProgressBar progressBar;
    /**
     * Holds every description view added since the last release, in insertion order.
     */
    private List<TextView> descriptionViews;
    private int imageIconSize;

    public UMovHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemParameters = new SystemParametersService(getContext()).getSystemParameters();
        multimediaLinksService = new MultimediaLinksService(getContext());
        descriptionViews = new ArrayList<>();
        imageIconSize = (int) context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
    }

    /**
     * Looked up once, on the first add, and reused afterwards.
     */
    private void loaduMovHorizontalScrollViewItemContainer() {
        if (itemContainer == null) {
            itemContainer = (LinearLayout) findViewById(R.id.uMovHorizontalScrollViewItemContainer);
        }
    }

    @SuppressLint("InflateParams")
    public void addViewOnUMovHorizontalScrollViewAndActionForEachView(LinkedAction action, long itemId) {
        loaduMovHorizontalScrollViewItemContainer();
        // Inflated with no parent, which the lint suppression accepts; the view is attached to
        // itemContainer a few lines later.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.horizontal_scroll_view_item, null);
        // The long id is boxed into a Long tag, which SubgroupsHorizontalScrollView.onMeasure uses
        // to find the current item.
        view.setTag(itemId);
        icon = (ImageView) view.findViewById(R.id.horizontalScrollViewItemImage);
        progressBar = (ProgressBar) view.findViewById(R.id.itemGroupProgressBar);
        alertIcon = (ImageView) view.findViewById(R.id.horizontalScrollViewItemAlertImage);
        TextView descriptionView = (TextView) view.findViewById(R.id.horizontalScrollViewItemDescription);
        this.descriptionViews.add(descriptionView);
        this.descriptionView = descriptionView;
        itemContainer.addView(view);
        view.setOnClickListener(action);
        // Actions that implement this interface receive this item's label and the strip, so they
        // can update the view when clicked.
        if (action instanceof UpdateViewFromHorizontalScrollViewInterface) {
            UpdateViewFromHorizontalScrollViewInterface updateViewAction = (UpdateViewFromHorizontalScrollViewInterface) action;
            updateViewAction.setDescriptionTextView(this.descriptionView);
            updateViewAction.setUMovHorizontalScrollView(this);
        }
    }

    protected abstract int getDefaultDescriptionColor();

    protected abstract Bitmap getDefaultImage();

    protected int getImageViewDimension() {
        return imageIconSize;
    }

    public List<Model> getList() {
        return list;
    }

    /**
     * Finds the container directly, so it works even if nothing was added yet. Afterwards getList
     * returns null until setList is called.
     */
    public void release() {
        LinearLayout view = (LinearLayout) findViewById(R.id.uMovHorizontalScrollViewItemContainer);
        view.removeAllViews();
        list = null;
        descriptionViews.clear();
    }

    /**
     * Uses the subclass's default color, so any selected-state color on a label is replaced.
     */
    public void restoreAllDescriptionsToUnselectedState() {
        for (TextView descriptionView : descriptionViews) {
            descriptionView.setTextColor(getDefaultDescriptionColor());
        }
    }

    protected abstract void setIcon(Model model);

    public void setList(List<Model> list) {
        this.list = list;
    }

}
