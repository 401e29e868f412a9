package com.synnapps.carouselview;

import android.view.View;

/**
 * Stand-in for CarouselView's ViewListener (not served by Maven Central): supplies the view of
 * each carousel page.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
