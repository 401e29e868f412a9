package com.cyvavik.umovandroid.model.eca.binder;

import android.os.Environment;

import java.io.File;

/**
 * Where multimedia images handed to the printer app are saved: a folder on the shared storage
 * that the printer app reads, one PNG file per multimedia id.
 */
public class ActivityHistoryItemBinder {

	private static final String PRINTER_DIRECTORY = "uMovPrinter";

	public static String mountRootPath() {
		// Built on every call from the current external storage root. The folder is not created
		// here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + PRINTER_DIRECTORY;
	}

	/**
	 * For example, multimedia id "abc" gives &lt;root&gt;/abc.png.
	 */
	public static String mountFilePath(String multimediaId) {
		return mountRootPath() + File.separator + multimediaId + ".png";
	}
}
