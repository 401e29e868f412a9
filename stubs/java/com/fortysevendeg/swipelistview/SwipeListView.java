package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview, not served by Maven Central): a
 * ListView whose rows open with a horizontal swipe (or openAnimate) and close again, reporting
 * each change and each tap on a row to its SwipeListViewListener. Showing the row's back view is
 * left to the listener, as the app does.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;

    /**
     * Kept across adapter changes here; the library resets its opened rows when the adapter's data
     * changes.
     */
    private final List<Integer> openedPositions = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private SwipeListViewListener swipeListViewListener;
    private boolean swipeOpenOnLongPress = true;
    private int viewWidth;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < viewWidth / 4f) {
                    return false;
                }
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (position == INVALID_POSITION || !isSwipeEnabled(position)) {
                    return false;
                }
                boolean toRight = velocityX > 0;
                if (openedPositions.contains(position)) {
                    close(position, toRight);
                } else {
                    open(position, toRight);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (swipeOpenOnLongPress && position != INVALID_POSITION && isSwipeEnabled(position)
                        && !openedPositions.contains(position)) {
                    open(position, false);
                }
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onClickFrontView(position);
                }
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /**
     * Width of the rows, in pixels, that a swipe moves across.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Opens the row at the given position, as a swipe to the left would.
     */
    public void openAnimate(int position) {
        if (!openedPositions.contains(position)) {
            open(position, false);
        }
    }

    /**
     * Closes every opened row.
     */
    public void closeOpenedItems() {
        for (Integer position : new ArrayList<>(openedPositions)) {
            close(position, false);
        }
    }

    /**
     * As the library's touch listener does, a tap on a row's front view (id "front") is reported
     * as a tap on that row: the front view is clickable and takes the tap from the list.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int frontId = getResources().getIdentifier("front", "id", getContext().getPackageName());
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontId == 0 ? null : getChildAt(i).findViewById(frontId);
            if (front != null) {
                final int position = getFirstVisiblePosition() + i;
                front.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onClickFrontView(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipeEnabled(int position) {
        return swipeListViewListener == null || swipeListViewListener.onChangeSwipeMode(position) != SWIPE_MODE_NONE;
    }

    /**
     * Marks the row open at once and moves no view, unlike the library, which slides the row's
     * front view aside.
     */
    private void open(int position, boolean toRight) {
        openedPositions.add(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, toRight, rowAt(position));
        }
    }

    private void close(int position, boolean fromRight) {
        openedPositions.remove(Integer.valueOf(position));
        if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, fromRight, rowAt(position));
        }
    }

    /**
     * The row's view: the one on screen, or a freshly bound one when the row is scrolled away.
     */
    private ViewGroup rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            child = getAdapter().getView(position, null, this);
        }
        return (ViewGroup) child;
    }
}
