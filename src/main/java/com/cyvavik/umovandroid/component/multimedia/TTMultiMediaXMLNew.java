/*
 * Shows a multimedia field whose click action opens the answer through
 * ActionTTMultiMediaXMLButton, using the external-link icon. createView chooses between the
 * default button layout and a text button described by the section field's additional settings.
 * The default layout is used when the settings are empty, cannot be parsed or are not in button
 * mode. In button mode with focus, the button clicks itself once, so the action starts without
 * user input.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTTMultiMediaXMLButton;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsMultimediaXMLField;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaXMLNew extends TTMultiMediaNew {

    public TTMultiMediaXMLNew(Field field, TaskExecutionManager manager) {
        super(field, manager);
    }

    /**
     * automaticallySelectionMode receives createView's focus flag. Posting the click to the main
     * looper defers it to a later message instead of running it while the view is still being
     * built.
     */
    private void loadAdditionalSettingsButtonViewMode(String buttonText, boolean automaticallySelectionMode) {
        xmlButton.setText(buttonText);
        xmlButton.setVisibility(View.VISIBLE);
        if (automaticallySelectionMode) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    xmlButton.performClick();
                }
            });
        }
    }

    private void loadDefaultViewMode(View view) {
        buttonLayout = (LinearLayout) view.findViewById(R.id.ttMultimediaButtonLayout);
        buttonLayout.setVisibility(View.VISIBLE);
        configureIconColor();
    }

    @Override
    public View createView(Activity activity, boolean focus) {
        View view = super.createView(activity, focus);
        if (isComponentViewCreated()) {
            if (TextUtils.isEmpty(getSectionField().getAdditionalSettings())) {
                loadDefaultViewMode(view);
            } else {
                // Any exception while reading the settings, not just a format error, ends in the
                // default layout rather than a failed view creation.
                try {
                    AdditionalSettingsMultimediaXMLField xmlAdditionalSettings = AdditionalSettingsFactory.INSTANCE
                            .createAdditionalSettings(AdditionalSettingsMultimediaXMLField.class, getSectionField().getAdditionalSettings());
                    if (xmlAdditionalSettings.isButtonMode()) {
                        loadAdditionalSettingsButtonViewMode(xmlAdditionalSettings.getButtonText(), focus);
                    } else {
                        loadDefaultViewMode(view);
                    }
                } catch (Exception e) {
                    loadDefaultViewMode(view);
                }
            }
        }
        return view;
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.externalLinkIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        // A new action is built on each request, so it carries the answer current at that moment.
        return new ActionTTMultiMediaXMLButton(activity, this.field, this.getAnswer());
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        return null;
    }

}
