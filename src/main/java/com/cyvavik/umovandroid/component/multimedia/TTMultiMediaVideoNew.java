/*
 * Video variant of the other-media-types component: after the parent builds the view, it reveals
 * the button layout, tints the button with the theme's primary color and shows the static video
 * icon.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaVideoNew extends TTMultimediaOthersMediaTypes {

    public TTMultiMediaVideoNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean needFocus){
        View view =  super.createView(activity,needFocus);

        if(isComponentViewCreated()) {
            buttonLayout = view.findViewById(R.id.ttMultimediaButtonLayout);
            buttonLayout.setVisibility(View.VISIBLE);
            // This relies on hostActivity, which the base createView call above sets.
            configureIconColor();
        }

        return view;
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.videoIcon;
    }
}
