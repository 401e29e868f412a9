package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.imagegallery.MediaGallery;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.view.draw.ActivityDrawNew;

import java.io.File;

/**
 * Buttons of an image field. An image already taken opens (in the photo editor when the field edits
 * photos); otherwise the camera takes the photo, the drawing screen draws it (drawing fields), or
 * the gallery gives it. The fields screen gets the result under the field's order index and reads
 * it by the option chosen here (0 camera, 1 gallery, 2 drawing).
 */
public class ActionTTImagePhotoOrDrawButton extends ActionBehavior {

	private static final int OPTION_CAMERA = 0;
	private static final int OPTION_GALLERY = 1;
	private static final int OPTION_DRAW = 2;

	/**
	 * The gallery of MediaGallery.openGallery for images.
	 */
	private static final int IMAGE_GALLERY = 0;

	private final TTImage image;
	private final int option;

	/**
	 * The option is the one the field's buttons recorded on the field.
	 */
	public ActionTTImagePhotoOrDrawButton(Activity activity, TTImage image, boolean withoutLabelAndTip) {
		// Reuses the option last recorded on the field, so a repeat tap repeats that option.
		this(activity, image, withoutLabelAndTip, image.getLastSelectedImageOption());
	}

	/**
	 * Button 0 is the image button, which takes or draws the image as the field's input method
	 * asks; button 1 is the gallery button.
	 */
	public ActionTTImagePhotoOrDrawButton(Activity activity, TTImage image, boolean withoutLabelAndTip, int button) {
		super(activity, false);
		this.image = image;
		// Any button but the gallery becomes drawing when asked or when the field's input method
		// is 3, otherwise camera. For example, button 0 with input method 3 gives drawing, and
		// button 5 with another method gives camera.
		this.option = button == OPTION_GALLERY ? OPTION_GALLERY
				: (button == OPTION_DRAW || image.getSectionField().getInputMethod() == 3 ? OPTION_DRAW : OPTION_CAMERA);
	}

	private void draw(Field field) {
		Intent intent = new Intent(getActivity(), ActivityDrawNew.class);
		intent.putExtra(ActivityDrawNew.Companion.getINTENT_FIELD_ID(), field.getId());
		intent.putExtra(ActivityDrawNew.Companion.getINTENT_TEXT_TO_DRAW_ON_CANVAS(), image.getTextToDrawOverImage());
		getResult().setStartActivityForResult(true);
		getResult().setIntent(intent);
		// The order index is the request code, so each image field on a screen gets its own
		// result.
		getResult().setRequestCode(field.getOrderIndex());
	}

	private void pickFromGallery(final Field field) {
		// The gallery is opened on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MediaGallery(getActivity()).openGallery(field, IMAGE_GALLERY);
			}
		});
	}

	private void showImage(Field field) {
		// Fields that edit photos open the image in the editor; others open the answer's file path
		// in the device's viewer.
		if (field.isHasEditPhoto())
			executeProxyAction(new ActionShowImageOnEditImageViewer(getActivity(), image));
		else
			executeProxyAction(new ActionShowImageOnAndroidImageViewer(getActivity(), new File(image.getAnswer())));
	}

	@Override
	public void run() {
		Field field = image.getSectionField();

		// The gallery always picks a new image; the other options show an existing answer instead
		// of replacing it.
		if (option != OPTION_GALLERY && !TextUtils.isEmpty(image.getAnswer())) {
			showImage(field);
			return;
		}

		// Recorded before the switch, so the fields screen knows which option the coming result
		// belongs to.
		image.setLastSelectedImageOption(option);

		switch (option) {
			case OPTION_GALLERY:
				pickFromGallery(field);
				break;
			case OPTION_DRAW:
				draw(field);
				break;
			// Only the camera option is left here.
			default:
				executeProxyAction(new ActionOpenCamera(getActivity(), field));
				break;
		}
	}
}
