/*
 * Passes a media URL and type to MultimediaLinksService for download, except that a PDF request
 * without a URL only yields a message on the result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

public class ActionDownloadOthersMediaTypes extends LinkedAction {

	private String url;
    private String mediaType;
    private MultimediaLinksService.MediaDownloadCallback mediaDownloadCallback;

	public ActionDownloadOthersMediaTypes(Activity activity, String url, String mediaType, MultimediaLinksService.MediaDownloadCallback mediaDownloadCallback) {
		super(activity, false);
		this.url = url;
        this.mediaType = mediaType;
        this.mediaDownloadCallback = mediaDownloadCallback;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {
		// The constant comes first, so a null mediaType does not throw; a null or empty URL for
		// any type other than "P" still reaches the service.
		if ("P".equals(mediaType) && TextUtils.isEmpty(url)) {
            getResult().setMessage(getActivity().getString(R.string.noPdfFile));
        } else {
            MultimediaLinksService multimediaLinksService = new MultimediaLinksService(getActivity());
            // The callback is handed through unchanged; this action sets no message or next action
            // on this path.
            multimediaLinksService.downloadOthersMediaTypes(url, mediaType, mediaDownloadCallback);
        }
    }
}
