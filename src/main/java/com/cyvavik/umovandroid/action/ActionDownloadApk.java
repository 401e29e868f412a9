/*
 * Downloads an APK over HTTP into the app's external Downloads folder and prepares an install
 * intent for it, unless the URL points at Google Play, in which case it chains to an action that
 * opens the store instead. doAction deletes any earlier file with the same name, streams the
 * response to disk, and on success stores the install intent on the action result; on failure it
 * sets an error message on the result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActionDownloadApk extends LinkedAction {

    private final String downloadUrl;
	private final String apkName;
	private final String downloadDirectory;

	public ActionDownloadApk(Activity activity, String downloadUrl, String apkName) {
		super(activity);
		this.downloadUrl = downloadUrl;
		this.apkName = apkName;

		// Resolved once at construction; deleteCurrentFile, downloadApk and installApk all rebuild
		// the same path from this folder plus apkName.
		downloadDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	private void deleteCurrentFile() {
		new File(downloadDirectory, apkName).delete();
	}

	private boolean mustOpenGooglePlay() {
		return downloadUrl.startsWith("https://play.google.com");
	}

	private boolean downloadApk() {
		FileOutputStream fos = null;
		InputStream input = null;

		try {
			// Switches the shared processing dialog into APK-download mode before any network work
			// begins.
			getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(ProcessingDialog.MODE_DOWNLOADING_APK);

			URL url = new URL(downloadUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// Caching is turned off both per request and by default so the GET fetches fresh
			// content rather than a cached response.
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setUseCaches(false);
			urlConnection.connect();

			File myFile = new File(downloadDirectory, apkName);
			fos = new FileOutputStream(myFile);
			input = urlConnection.getInputStream();

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream; only bufferLength bytes are written because the
			// last chunk may fill just part of the 1024-byte buffer.
			while ((bufferLength = input.read(buffer)) != -1) {
				fos.write(buffer, 0, bufferLength);
			}

			// True is returned only after the whole body is copied; the finally block still closes
			// both streams.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ignored) {
			}

			try {
				if (input != null)
					input.close();
			} catch (Exception ignored) {
			}

		}
		// Reached after any exception, including one thrown partway through the copy, so a partial
		// file can be left on disk.
		return false;
	}

	private void installApk() {
        Intent intent;
		File downloadResult = new File(downloadDirectory, apkName);

		// From API 24 on, the file is shared through a FileProvider content URI with a read grant;
		// the authority string must match the provider the app declares.
		if (Build.VERSION.SDK_INT >= 24) {

            Uri uri = FileProvider.getUriForFile(getActivity(), "com.cyvavik.reatop.provider", downloadResult);

            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		} else {

			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(downloadResult), "application/vnd.android.package-archive");
		}
		// The intent is only stored on the result; launching it is left to whoever consumes the
		// result.
		getResult().setIntent(intent);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {
		if (mustOpenGooglePlay()) {
            getResult().setNextAction(new ActionOpenGooglePlay(getActivity(), downloadUrl));
		} else {
			// Clears any earlier copy under apkName before the new download starts.
			deleteCurrentFile();
			if (downloadApk())
				installApk();
			else
				getResult().setMessage(getActivity().getResources().getString(R.string.downloadApkError));
		}
	}
}
