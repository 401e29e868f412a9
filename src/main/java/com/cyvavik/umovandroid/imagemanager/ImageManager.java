/*
 * Base for taking a photo and reading it back from a file path. Subclasses supply the capture
 * intent and say where the original file lies. decodeImage first loads EXIF attributes from
 * imagePath into the fields, then decodes a bitmap from the same path. The feature toggle read at
 * construction decides whether capture intents are pinned to one camera app.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public abstract class ImageManager {

	private final Context context;
	private String imagePath;
	private String isoSpeedRatings;
	private String flash;
	private String fNumber;
	private String dateTime;
	private String orientation;
	private String make;
	private String model;
	private String exposureTime;
	private String whiteBalance;
	private String focalLength;
	private ExifInterface exifInterface;
	private final FeatureToggle featureToggle;

	protected ImageManager(Context context) {
		this(context, null);
	}
	
	protected ImageManager(Context context, String imagePath) {
		super();
		this.context = context;
		this.imagePath = imagePath;
		this.featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}

	/**
	 * Builds decode options for button thumbnails. With inSampleSize 2, a 4000x3000 photo decodes
	 * at 2000x1500; with 4, it decodes at 1000x750, a sixteenth of the pixels.
	 */
	public static BitmapFactory.Options bitmapOptionToImageButton() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		FeatureToggleService featureToggleService = new FeatureToggleService();
		FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
		if(featureToggle.isShowThumbnailImageWithMoreQuality()){
			options.inSampleSize = 2;
		}else{
			options.inSampleSize = 4;
		}
		return options;
	}
	
	abstract public Intent getIntentForPhotoCapture();
	
	/**
	 * Opens EXIF from imagePath and copies ten attributes into fields. A failure is only printed:
	 * the fields keep their earlier values, and a failed open leaves exifInterface as it was.
	 */
	private void loadImageExif() {
		try {
			exifInterface = new ExifInterface(imagePath);
			fNumber = exifInterface.getAttribute("FNumber");
			dateTime = exifInterface.getAttribute("DateTime");
			exposureTime = exifInterface.getAttribute("ExposureTime");
			flash = exifInterface.getAttribute("Flash");
			focalLength = exifInterface.getAttribute("FocalLength");
			isoSpeedRatings = exifInterface.getAttribute("ISOSpeedRatings");
			make = exifInterface.getAttribute("Make");
			model = exifInterface.getAttribute("Model");
			orientation = exifInterface.getAttribute("Orientation");
			whiteBalance = exifInterface.getAttribute("WhiteBalance");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Reloads EXIF on every call before decoding, so the attributes match the current imagePath.
	 */
	public Bitmap decodeImage() {
		loadImageExif();
		return ImageUtils.createBitmapFromFile(getContext(), imagePath);
	}
	
	public void deleteTempImageFile(){
		try{
			File file = new File(getImagePath());
			if(file.exists()){
				file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Loads EXIF lazily on the first request; the result can still be null if loading failed.
	 */
	public ExifInterface getExifInterface() {
		if (exifInterface == null) {
			loadImageExif();
		}
		return exifInterface;
	}

	public String getImagePath() {
		return imagePath;
	}

	
	public abstract byte[] loadOriginalPhotoFile() throws IOException;

	/**
	 * Returns an empty array for a null, missing or directory file. Otherwise it reads into a
	 * buffer sized from the file length cast to int. Open and read errors reach the caller, while
	 * a failed close is only printed.
	 */
	public byte[] loadOriginalPhotoFile(File imageFile) throws IOException {
		if (imageFile == null) {
			return new byte[0];
		}
		if (!imageFile.exists()) {
			return new byte[0];
		}
		if (imageFile.isDirectory()) {
			return new byte[0];
		}
		int size = (int) imageFile.length();
		byte[] bytes = new byte[size];
		BufferedInputStream buf = null;
		try {
			buf = new BufferedInputStream(new FileInputStream(imageFile));
			buf.read(bytes, 0, bytes.length);
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * Turns a null bitmap from decodeImage into an IOException, so callers get either a bitmap or
	 * an exception.
	 */
	public Bitmap loadResizedImagePhotoFile() throws IOException {
		Bitmap resized = decodeImage();
		if (resized != null) {
			return resized;
		} else {
			throw new IOException();
		}
	}
	
	/**
	 * Grants read and write access on the uri to every package whose activity matches the intent
	 * as a default handler, so the app that handles it can use the uri. A null uri is skipped, and
	 * errors are printed.
	 */
	public void resolveIntentPermissionFromFileProvider(Intent intent, Uri bmpUri) {
		if(bmpUri == null){
			return;
		}
		try{
			List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				getContext().grantUriPermission(packageName, bmpUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public void setIntentToUseTimeStampCameraFreeAsDefaultCameraApp(Intent intent) {
		// When the toggle is on, the intent is restricted to one fixed camera app package, so only
		// that app can handle it.
		if(featureToggle.isEnableTimeStampCameraFreeAppAsDefaultCameraApp()){
			intent.setPackage("com.jeyluta.timestampcamerafree");
		}
	}
	
}
