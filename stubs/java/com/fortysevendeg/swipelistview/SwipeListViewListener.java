package com.fortysevendeg.swipelistview;

import android.view.ViewGroup;

/**
 * Stand-in for SwipeListView's listener (com.fortysevendeg.swipelistview, not served by Maven
 * Central), in the form the app's copy of the library had: the opened and closed callbacks also
 * receive the row's view.
 */
public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight, ViewGroup view);

    void onClosed(int position, boolean fromRight, ViewGroup view);

    void onClickFrontView(int position);

    int onChangeSwipeMode(int position);
}
