package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * Deletes a photo of the activity's photo list, file and record, after the agent confirms, and
 * reopens the list without it.
 */
public class ActionDeletePhotoHistorical extends LinkedAction {

	private final MediaHistorical mediaHistorical;

	public ActionDeletePhotoHistorical(Activity activity, boolean showProcessingDialog, MediaHistorical mediaHistorical) {
		super(activity, showProcessingDialog);
		this.mediaHistorical = mediaHistorical;
	}

	@Override
	public void doAction() {
		// The delete happens only in the callback and only when the agent confirms; dismissing it
		// leaves the photo and the screen as they were.
		getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.confirmDelete),
				ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean confirmed) {
						if (confirmed) {
							deletePhoto();
						}
					}
				}));
	}

	private void deletePhoto() {
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getActivity());
		mediaHistoricalService.delete(mediaHistorical);

		// The photo list may be null; when it is not, the deleted record is also removed from it,
		// so the reopened screen does not list it.
		if (mediaHistoricalService.getPhotosHistoricals() != null) {
			mediaHistoricalService.getPhotosHistoricals().remove(mediaHistorical);
		}

		// The list screen is started again from its own intent, so it is rebuilt without the photo.
		getResult().setFinishActivity(true);
		getResult().setIntent(getActivity().getIntent());
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
