/*
 * URL variant of the web component. Only in web opening mode "B" does it reveal a themed button,
 * which opens the answer through ActionTTMultiMediaURLButton; answers with document extensions are
 * first given the embedded-viewer prefix. It offers sharing of the answer when the field is marked
 * as a share field, and has no long-press action.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShareContentField;
import com.cyvavik.umovandroid.action.ActionTTMultiMediaURLButton;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.type.ShareContentFieldType;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaURLNew extends TTMultiMediaWebNew {

    public TTMultiMediaURLNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean needFocus){
        View componentView =  super.createView(activity, needFocus);

        if(isComponentViewCreated() && getSectionField().getWebOpeningMode().equals("B")) {
            buttonLayout = componentView.findViewById(R.id.ttMultimediaButtonLayout);
            buttonLayout.setVisibility(View.VISIBLE);
            configureIconColor();

            // Simulates a tap through the listener set by the base createView, so a focused
            // component opens its URL at once.
            if(needFocus)
                multimediaButton.callOnClick();
        }

        return componentView;
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.externalLinkSecondaryIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        // With no answer there is no action, so the base onClick does nothing.
        if(TextUtils.isEmpty(getAnswer()))
            return null;

        return new ActionTTMultiMediaURLButton(hostActivity, addPrefixForOpenUrlWithDriveEmbedded(getAnswer()));
    }

    @Override
    public boolean isShareContent() {
        return getField().isShareField();
    }

    @Override
    public View.OnClickListener onClickShareContent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares the answer as it is, without the viewer prefix that tapping adds.
                new ActionShareContentField(hostActivity,getAnswer(), ShareContentFieldType.SHARE_MULTIMEDIA_URL).doAction();

            }
        };
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        // With no action, the base onLongClick returns false and the press is not consumed.
        return null;
    }
}
