package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvavik.umovandroid.adapter.PhotoHistoricalListAdapterNew;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.PhotoTip;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityCamera;
import com.cyvavik.umovandroid.view.draw.ActivityDrawNew;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo step of an activity that takes photos: while fewer photos than the maximum were taken, the
 * agent takes the next photo with the camera or draws it, sees the photos already taken, or, once
 * the minimum is reached, goes on finalizing the activity. Each kept photo comes back here
 * (ActionConfirmPhotoYes) from the camera or drawing screen, which closes once this step's
 * messages are answered; there the agent takes the next photo the same way or, once the minimum is
 * reached, goes on finalizing. The maximum ends the step.
 */
public class ActionPhotoFlow extends LinkedAction {

	/**
	 * Extra of the camera screen telling that the photo is the next photo of the activity, kept
	 * through ActionConfirmPhotoYes, and not the answer of an image field.
	 */
	private static final String EXTRA_ACTIVITY_TASK_PHOTO = "com.cyvavik.umovandroid.view.ActivityCamera.activityTaskPhoto";

	/**
	 * Set as the image resource of every option so that none shows an icon.
	 */
	private static final int NO_ICON = -10;

	public ActionPhotoFlow(Activity activity) {
		super(activity, true);
	}

	/**
	 * The photos of the activity kept for the current execution; photos of image fields are left
	 * out.
	 */
	private List<MediaHistorical> retrieveActivityTaskPhotos(MediaHistoricalService mediaHistoricalService) {
		List<MediaHistorical> photos = new ArrayList<MediaHistorical>();
		// Only the media of the current activity historical are read.
		List<MediaHistorical> medias = mediaHistoricalService.retrieveByActivityHistorical(
				TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId()).getQueryResult();
		// A null query result counts as no photos.
		if (medias != null) {
			for (MediaHistorical media : medias) {
				// Only media of type 0 not taken by a media field count toward the minimum and the
				// maximum.
				if (media.getMediaType() == 0 && !media.isMediaByMediaField())
					photos.add(media);
			}
		}
		return photos;
	}

	private String getPhotoTip(ActivityTask activityTask, int photoNumber) {
		// Tips are matched by the 1-based photo number; with no match the photo has no tip.
		for (PhotoTip photoTip : activityTask.getPhotoTipsByList()) {
			if (photoTip.getPhotoNumber() == photoNumber)
				return photoTip.getTip();
		}
		return null;
	}

	private SimpleOptionModel createOption(String description, LinkedAction action) {
		SimpleOptionModel option = new SimpleOptionModel();
		option.setDescription(description);
		option.setResourceImageId(NO_ICON);
		option.setAction(action);
		return option;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(getActivity(), ActivityCamera.class);
		cameraIntent.putExtra(EXTRA_ACTIVITY_TASK_PHOTO, true);
		return cameraIntent;
	}

	private Intent createDrawIntent(String photoTip) {
		Intent drawIntent = new Intent(getActivity(), ActivityDrawNew.class);
		// With no tip the drawing screen gets no text extra.
		if (!TextUtils.isEmpty(photoTip))
			drawIntent.putExtra(ActivityDrawNew.Companion.getINTENT_TEXT_TO_DRAW_ON_CANVAS(), photoTip);
		return drawIntent;
	}

	/**
	 * On the camera or drawing screen: below the minimum the next photo is taken the same way once
	 * the message is dismissed; from the minimum on the agent takes it or goes on finalizing.
	 */
	private void askForNextPhoto(String title, ActivityTask activityTask, int photosCount, String captureLabelKey, final Intent captureIntent) {
		// Below the minimum only the capture is offered: dismissing the message reopens the same
		// screen.
		if (photosCount < activityTask.getPhotosMinCount()) {
			getResult().setMessage(title, new ActionMessage.ActionMessageCallback() {
				@Override
				public void onMessageDismissed(boolean value) {
					getResult().setIntent(captureIntent);
				}
			});
		} else {
			// From the minimum on, yes reopens the capture screen and no goes on finalizing; the
			// buttons are relabeled to match.
			ActionMessage message = new ActionMessage(null, title, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
				@Override
				public void onMessageDismissed(boolean takeNextPhoto) {
					if (takeNextPhoto)
						getResult().setIntent(captureIntent);
					else
						goOnFinalizing();
				}
			});
			message.setCustomYesButton(LanguageService.getValue(getActivity(), captureLabelKey));
			message.setCustomNoButton(LanguageService.getValue(getActivity(), "general.finalizeActivity"));
			getResult().setMessage(message);
		}
	}

	private void goOnFinalizing() {
		getResult().setNextAction(new ActionFinalizeActivityTask2PreConfirmation(getActivity()));
	}

	@Override
	public void doAction() {
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getActivity());

		final List<MediaHistorical> photos = retrieveActivityTaskPhotos(mediaHistoricalService);
		// The service gets the photo list before any branch below returns.
		mediaHistoricalService.setPhotosHistoricals(photos);

		// A maximum of 0 sets no limit.
		if (activityTask.getPhotosMaxCount() > 0 && photos.size() >= activityTask.getPhotosMaxCount()) {
			// Example: a maximum of 3 with 3 photos taken goes straight to finalizing.
			goOnFinalizing();
			return;
		}

		// Example: with 2 photos taken the next is number 3, and the title is the picture label, "
		// 3", then " - " and the tip when there is one.
		int nextPhotoNumber = photos.size() + 1;
		String photoTip = getPhotoTip(activityTask, nextPhotoNumber);
		// Set on every pass, null when the next photo has no tip.
		TaskExecutionManager.getInstance().setCurrentPhotoTip(photoTip);

		String title = LanguageService.getValue(getActivity(), "general.picture") + " " + nextPhotoNumber;
		if (!TextUtils.isEmpty(photoTip))
			title = title + " - " + photoTip;

		Intent cameraIntent = createCameraIntent();
		Intent drawIntent = createDrawIntent(photoTip);

		// A dialog of options would close with the camera or drawing screen, which finishes once
		// the photo is kept, while a message keeps it open until answered.
		if (getActivity() instanceof ActivityCamera) {
			askForNextPhoto(title, activityTask, photos.size(), "component.image.camera", cameraIntent);
			return;
		}
		if (getActivity() instanceof ActivityDrawNew) {
			askForNextPhoto(title, activityTask, photos.size(), "component.image.signature", drawIntent);
			return;
		}

		List<SimpleOptionModel> options = new ArrayList<SimpleOptionModel>();
		// The camera and drawing options are always offered.
		options.add(createOption(LanguageService.getValue(getActivity(), "component.image.camera"), new ActionStartScreen(getActivity(), cameraIntent)));
		options.add(createOption(LanguageService.getValue(getActivity(), "component.image.signature"), new ActionStartScreen(getActivity(), drawIntent)));

		// The photos option shows only once a photo exists, with the count in its label.
		if (!photos.isEmpty())
			options.add(createOption(LanguageService.getValue(getActivity(), "general.pictures") + " (" + photos.size() + ")", new ActionShowPhotos(getActivity(), photos)));

		// Finalizing is offered from the minimum on; a minimum of 0 offers it before any photo is
		// taken.
		if (photos.size() >= activityTask.getPhotosMinCount())
			options.add(createOption(LanguageService.getValue(getActivity(), "general.finalizeActivity"), new ActionFinalizeActivityTask2PreConfirmation(getActivity())));

		// The options dialog is cancelable.
		getResult().setSimpleOptionAdapter(new SimpleOptionAdapter(getActivity(), options), title, true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	/**
	 * Opens the screen that takes or draws the next photo.
	 */
	private static class ActionStartScreen extends LinkedAction {

		private final Intent intent;

		ActionStartScreen(Activity activity, Intent intent) {
			super(activity, false);
			this.intent = intent;
		}

		@Override
		public void doAction() {
			getResult().setIntent(intent);
		}

		@Override
		public void saveStateForRestore() {
		}

		@Override
		public void undoAction() {
		}
	}

	/**
	 * Lists the photos already taken; a photo opens on touch and its action icon deletes it.
	 */
	private static class ActionShowPhotos extends LinkedAction {

		private final List<MediaHistorical> photos;

		ActionShowPhotos(Activity activity, List<MediaHistorical> photos) {
			super(activity, false);
			this.photos = photos;
		}

		@Override
		public void doAction() {
			// The activity is cast to TTActionBarActivity; any other activity throws
			// ClassCastException here.
			getResult().setBaseAdapter(new PhotoHistoricalListAdapterNew((TTActionBarActivity) getActivity(), photos),
					LanguageService.getValue(getActivity(), "general.pictures"), true);
		}

		@Override
		public void saveStateForRestore() {
		}

		@Override
		public void undoAction() {
		}
	}
}
