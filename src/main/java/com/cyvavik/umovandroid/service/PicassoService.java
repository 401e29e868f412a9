package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

import java.io.File;

/**
 * Picasso's side of the image loading: the callback that hides a row's progress bar, and its
 * disk cache.
 */
public class PicassoService extends Service {

	/**
	 * Folder Picasso keeps its downloads in, inside the app's cache folder.
	 */
	private static final String PICASSO_CACHE = "picasso-cache";

	public PicassoService(Context context) {
		super(context);
	}

	/**
	 * Hides the progress bar once the image has loaded or failed to load.
	 */
	public static Callback createPicassoCallback(final ProgressBar progressBar) {
		// Both outcomes hide the bar, so a failed load does not leave it showing; a null bar is
		// allowed.
		return new Callback() {
			@Override
			public void onSuccess() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};
	}

	public void clearImageDiskCache() {
		// The application context's cache folder is the same whichever context this service was
		// built with.
		deleteRecursively(new File(getContext().getApplicationContext().getCacheDir(), PICASSO_CACHE));
	}

	private void deleteRecursively(File file) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first
		// because a folder must be empty to be deleted; a failed delete is ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
