package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.File;

/**
 * Opens a downloaded media of the app in full: an image (types "I" and the carousel's "C") in the
 * device's image viewer, in its original size when that was downloaded; a PDF, audio or video in
 * the app the agent picks.
 */
public class ActionShowMedia extends LinkedAction {

	private final String multimediaId;
	private final String title;
	private final String mediaType;

	public ActionShowMedia(Activity activity, String multimediaId, String title, String mediaType) {
		super(activity, false);
		this.multimediaId = multimediaId;
		this.title = title;
		this.mediaType = mediaType;
	}

	private boolean isImage() {
		// Case is ignored, so "i" and "c" count as images too.
		return "I".equalsIgnoreCase(mediaType) || "C".equalsIgnoreCase(mediaType);
	}

	@Override
	public void doAction() {
		final MultimediaLinksService multimediaLinksService = new MultimediaLinksService(getActivity());

		if (isImage()) {
			// The original-size file is tried first; the other file is the fallback.
			File image = multimediaLinksService.getFile(multimediaId, true, null);
			if (!image.exists())
				image = multimediaLinksService.getFile(multimediaId, false, null);

			if (image.exists())
				getResult().setNextAction(new ActionShowImageOnAndroidImageViewer(getActivity(), image));
			else
				getResult().setMessage(LanguageService.getValue(getActivity(), "message.downloadingImage"));
		} else {
			final File media = multimediaLinksService.getFile(multimediaId, false, mediaType);
			// Unlike an image, this media opens directly rather than through a next action, and on
			// the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Upper-cased, so the service gets the same type whatever case it came in.
					multimediaLinksService.openMultimediaFile(media, title, mediaType.toUpperCase());
				}
			});
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
