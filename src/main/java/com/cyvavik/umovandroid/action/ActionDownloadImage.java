package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

/**
 * Loads the image at the url into the image view in its original size, reporting start, success
 * and failure to the listener; run again to retry a failed download.
 */
public class ActionDownloadImage extends LinkedAction {

	/**
	 * Everything the load needs is kept in fields, so running this action again retries with the
	 * same view, listener and callback.
	 */
	private final String url;
	private final ImageView imageView;
	private final ImageLoaderListener imageLoaderListener;
	private final MultimediaLinksService multimediaLinksService;
	private final Callback callback;

	public ActionDownloadImage(Activity activity, String url, ImageView imageView, ImageLoaderListener imageLoaderListener,
			MultimediaLinksService multimediaLinksService, Callback callback) {
		// No processing dialog; progress is reported to the listener instead.
		super(activity, false);
		this.url = url;
		this.imageView = imageView;
		this.imageLoaderListener = imageLoaderListener;
		this.multimediaLinksService = multimediaLinksService;
		this.callback = callback;
	}

	@Override
	public void doAction() {
		multimediaLinksService.setImageByUrlOrDefaultImage("", url, imageView, true, imageLoaderListener, 0, 0, 0, callback);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
