/*
 * Renders a multimedia image file to a PNG in the history storage folder, then sends the
 * multimedia id to the printer app in an ACTION_SEND intent of type text/umovme. If that app is
 * not installed, it runs the download-printer action instead. The PNG is written before the app
 * check, so the file is created even when the printer app is missing. Any exception from writing
 * or sending is printed and swallowed, so the caller sees no failure.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvavik.umovandroid.model.eca.binder.ActivityHistoryItemBinder;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActionGetAndShareMultimediaImage extends LinkedAction {


	/**
	 * Extra key, sent with Boolean.TRUE next to the multimedia id in the share intent.
	 */
	private final String IS_PRINT_MULTIMEDIA_IMAGE = "isPrintMultimediaImage";
	private final File image;
	private final String multimediaId;
	private final MultimediaLinksService multimediaLinksService;

	public ActionGetAndShareMultimediaImage(Activity activity, File image, String multimediaId) {
		super(activity, true);
		this.image = image;
		this.multimediaId = multimediaId;
		this.multimediaLinksService = new MultimediaLinksService(activity);
	}

	@Override
	public void doAction() {
		try {
			saveImageInStorage();
			if (UMovUtils.isAppInstalled(getActivity(), "me.zenromex.umovprinterandroid")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// Only the id goes into the intent; the image data is the PNG that
				// saveImageInStorage wrote at the path built from this same id.
				intent.putExtra(Intent.EXTRA_TEXT, multimediaId);
				intent.putExtra(IS_PRINT_MULTIMEDIA_IMAGE, Boolean.TRUE);
				intent.setType("text/umovme");
				getActivity().startActivity(intent);
			} else {
				ActionDownloadUmovPrinter actionDownloadUmovPrinter = new ActionDownloadUmovPrinter(getActivity());
				actionDownloadUmovPrinter.executeOnCurrentThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mkdir creates only the last folder level, so parent folders must already exist. If it fails,
	 * opening the stream throws FileNotFoundException, which doAction catches. A file already at
	 * the target path is overwritten.
	 */
	private void saveImageInStorage() throws FileNotFoundException, IOException {
		File file = new File(ActivityHistoryItemBinder.mountRootPath());
		if (file.exists() == false) {
			file.mkdir();
		}
		String path = ActivityHistoryItemBinder.mountFilePath(multimediaId);

		final File imageFile = new File(path);
		final Bitmap bitmap = multimediaLinksService.decodeBitmap(image, 0, 0);
		FileOutputStream fos = new FileOutputStream(imageFile);
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}
	
	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

}
