package com.cyvavik.umovandroid.component.materialdesign;

import android.widget.TextView;

/**
 * An action bound to one entry of a UMovHorizontalScrollView that updates the strip when it runs
 * (for example marking its entry as selected): the strip hands it the entry's description and
 * itself.
 */
public interface UpdateViewFromHorizontalScrollViewInterface {

    /**
     * The description view of the entry this action is bound to.
     */
    void setDescriptionTextView(TextView descriptionTextView);

    /**
     * A wildcard, so one action works with a strip of any item type.
     */
    void setUMovHorizontalScrollView(UMovHorizontalScrollView<?> uMovHorizontalScrollView);
}
