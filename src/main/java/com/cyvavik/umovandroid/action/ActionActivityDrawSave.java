/*
 * Saves what was drawn on the drawing screen, but only once the screen has been touched; otherwise
 * it shows a "draw something" message. When there is a drawing, it flags the activity to finish
 * and converts the bitmap to JPEG bytes. A fieldId of 0 means the task flow, which passes the
 * bytes to ActionConfirmPhotoYes. Any other fieldId stores the bytes in a static slot on one of
 * two fields screens, chosen by the old-UI feature toggle, and sets RESULT_OK for the caller.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.ImageUtils;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

public class ActionActivityDrawSave extends LinkedAction {

    private final Bitmap bitmap;
    private final FeatureToggle featureToggle;
    private final long fieldId;
    private final boolean screenTouched;

    public ActionActivityDrawSave(Activity activity, Bitmap bitmap, long fieldId, boolean retrySync, boolean screenTouched) {
        super(activity, retrySync);

        this.fieldId = fieldId;
        this.bitmap = bitmap;
        this.screenTouched = screenTouched;

        // Read once at construction, so a toggle change while this action exists is not seen.
        featureToggle = (new FeatureToggleService()).getFeatureToggle();
    }

    private boolean isTaskFlow() {
        // A zero fieldId means no image field is involved.
        return fieldId == 0l;
    }

    @Override
    public void doAction() {
        if (screenTouched) {
            // Closes only once something was drawn; otherwise the "draw something" message is
            // shown and the screen stays open to draw on.
            getResult().setFinishActivity(true);
            byte[] imageBinary = ImageUtils.convertBitmapToJpeg(getActivity(), bitmap);

            if (isTaskFlow()) {
                getResult().setNextAction(new ActionConfirmPhotoYes(getActivity(), false, imageBinary));
            }
            else {
                // The bytes go to the static holder of whichever fields screen matches the active
                // UI version.
                if (featureToggle.isOldUIVersion()) {
                    ActivityFieldsNew.setTempImageDrawnOnImageField(imageBinary);
                }
                else {
                    ActivityFieldsMD.setTempImageDrawnOnImageField(imageBinary);
                }

                // RESULT_OK is delivered to the activity that started this screen when it
                // finishes; the task-flow branch does not set a result.
                getActivity().setResult(Activity.RESULT_OK);
            }

        }
        else {
            getResult().setMessage(LanguageService.getValue(getActivity(), "general.drawSomethingToSave"));
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
