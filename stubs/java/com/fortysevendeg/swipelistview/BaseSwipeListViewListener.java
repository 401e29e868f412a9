package com.fortysevendeg.swipelistview;

import android.view.ViewGroup;

/**
 * Stand-in for SwipeListView's BaseSwipeListViewListener (not served by Maven Central): a
 * listener that does nothing until overridden; onChangeSwipeMode keeps the list's swipe mode.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight, ViewGroup view) {
    }

    @Override
    public void onClosed(int position, boolean fromRight, ViewGroup view) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public int onChangeSwipeMode(int position) {
        return SwipeListView.SWIPE_MODE_DEFAULT;
    }
}
