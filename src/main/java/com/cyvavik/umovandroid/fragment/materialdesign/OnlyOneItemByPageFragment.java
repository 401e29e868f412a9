/*
 * A view pager page that shows a single item and hands all of the binding work to its adapter. The
 * layout is inflated once in onCreate, and onCreateView returns that same view. When the page
 * becomes the visible one, the fragment registers itself as the adapter's current fragment and
 * fills its image, progress bar, status, description and action icon through adapter calls. The
 * adapter, item and position must be set through the setters before the page becomes visible,
 * because updateView dereferences adapter.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForViewPagerMD;
import com.cyvavik.umovandroid.model.Item;

public class OnlyOneItemByPageFragment extends Fragment {

    private ItemsAdapterForViewPagerMD adapter;
    private Item item;
    private int position;

    private ImageView image;
    private TextView description;
    private ImageView actionIcon;
    private ImageView statusIcon;
    private ProgressBar progressBar;

    private View itemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView means the child views exist as soon as the
        // fragment is created. The setters and updateView can therefore reach them before the view
        // is attached.
        itemView = LayoutInflater.from(getActivity()).inflate(com.cyvavik.reatop.R.layout.view_pager_item, null);
        image = (ImageView) itemView.findViewById(R.id.image);
        progressBar = (ProgressBar) itemView.findViewById(com.cyvavik.reatop.R.id.progressBarImageDownload);
        statusIcon = (ImageView) itemView.findViewById(com.cyvavik.reatop.R.id.status);
        description = (TextView) itemView.findViewById(com.cyvavik.reatop.R.id.itemDescription);
        actionIcon = (ImageView) itemView.findViewById(com.cyvavik.reatop.R.id.action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores inflater and container and hands back the view built in onCreate.
        return itemView;
    }

    public void setAdapter(ItemsAdapterForViewPagerMD adapter) {
        this.adapter = adapter;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Method called when is defined current tab
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the transition to visible does work; becoming hidden just records the hint.
        if (isVisibleToUser) {
            adapter.setCurrentFragment(this);
            updateView();
        }
    }

    public void updateView() {
        // The progress bar is prepared before setImage, which receives it alongside the image
        // view.
        adapter.paintProgressBar(progressBar);
        adapter.setImage(image, progressBar, item);

        adapter.setOnSelectedClickListener(itemView, item, position);
        adapter.setItemStatus(statusIcon, item);
        adapter.setDescription(description, item);
        adapter.setActionIcon(actionIcon, item);
        adapter.setOnActionClickListener(actionIcon, item);
    }
}
