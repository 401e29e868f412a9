/*
 * Reads device facts for the rest of the app: brand and model, a persistent device id, screen
 * density and size buckets, network and location-provider state, free external storage, NFC,
 * battery level, and the automatic date/time and mock-location settings. Most methods query the
 * Context from the Service base class on each call and keep no state of their own. The device id
 * differs: it is built once from the Android ID and build serial and then cached in private
 * SharedPreferences. The storage and date/time checks compare device values against settings read
 * from SystemParametersService.
 */
package com.cyvavik.umovandroid.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

public class PhoneParametersService extends Service {

	public PhoneParametersService(Context context) {
		super(context);
	}

	public String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * Returns the saved id when one exists; otherwise it builds one with getuMovDeviceId and saves
	 * it, so later calls return the stored value instead of recomputing it.
	 */
	public String getDeviceId() {

		String deviceId = this.getSavedPreferences(R.string.device_preferences, R.string.device_id);

		if (StringUtils.isEmpty(deviceId)) {

			deviceId = getuMovDeviceId();

			this.savePreferences(deviceId, R.string.device_preferences, R.string.device_id);

		}

		return deviceId;
	}

	/**
	 * Writes the value under the key named by the string resource deviceId2, in the preferences
	 * file named by preferencesId; commit writes synchronously.
	 */
	private void savePreferences(String deviceId, int preferencesId, int deviceId2) {
		SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(preferencesId), Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(this.getContext().getString(deviceId2), deviceId);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Any exception while reading is treated as a missing value and returns an empty string, which
	 * makes getDeviceId build and save a new id.
	 */
	private String getSavedPreferences(int preferencesId, int deviceId) {
		try {
			SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(preferencesId), Activity.MODE_PRIVATE);
			return sharedPreferences.getString(this.getContext().getString(deviceId), "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Concatenates the secure Android ID with Build.SERIAL, with no separator between them, adding
	 * the serial only when it is not null.
	 */
	public String getuMovDeviceId() {

		String deviceId = android.provider.Settings.Secure.getString(
				this.getContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		final String buildSerial = Build.SERIAL;

		if (buildSerial != null) {
			deviceId += buildSerial;
		}

		return deviceId;
	}

	public String getBuildModel() {
		return android.os.Build.MODEL;
	}

	public int getAPILevel() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Uses exact matches on the density factor: 0.75, 1, 1.5 and 2 map to ldpi through xhdpi, and
	 * every other value, such as 3 or 1.33, falls through to xxhdpi.
	 */
	public String getScreenDensity() {
		java.lang.String resultado;
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		double density = metrics.density;

		if (density == 0.75D)
			resultado = "ldpi";
		else if (density == 1D)
			resultado = "mdpi";
		else if (density == 1.5D)
			resultado = "hdpi";
		else if (density == 2D)
			resultado = "xhdpi";
		else
			resultado = "xxhdpi";

		return resultado;
	}

	/**
	 * Masks the size bits of screenLayout and maps each of the five size constants to a lowercase
	 * label; any other value gets the fallback string.
	 */
	public String getScreenSize() {

		if ((this.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return "xlarge";

		} else if ((this.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE) {

			return "large";

		} else if ((this.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_NORMAL) {

			return "normal";

		} else if ((this.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL) {

			return "small";

		} else if ((this.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {

			return "undefined";

		} else {

			return "i do not know";
		}
	}

	/**
	 * Relies on getNetworkInterface returning exactly "NoNetwork" when neither interface is
	 * connected.
	 */
	public boolean isConnectedOnNetwork() {
		return !this.getNetworkInterface().equals("NoNetwork");
	}

	/**
	 * Wi-Fi is checked before mobile, so with both connected the result is "WiFi"; any exception
	 * leaves "NoNetwork".
	 */
	public String getNetworkInterface() {
		String retorno = "NoNetwork";

		try {
			ConnectivityManager cm = (ConnectivityManager) this.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo.isConnected()) {
				retorno = "WiFi";
			} else if (mobInfo.isConnected()) {
				retorno = "3G";
			}
		} catch (Exception e) {

		}

		return retorno;
	}

	/**
	 * True only when the device lists a GPS provider and that provider is currently among the
	 * enabled ones.
	 */
	public boolean isGPSEnabled() {
		LocationManager locationManager = getLocationManager();
		boolean hasGps = hasGpsProvider(locationManager);

		return hasGps && hasEnabledGpsProvider(locationManager);
	}

	public boolean hasGPS() {
		LocationManager locationManager = getLocationManager();

		return hasGpsProvider(locationManager);
	}

	private boolean hasGpsProvider(LocationManager locationManager) {
		List<String> allProviders = locationManager.getAllProviders();
		return allProviders.contains(LocationManager.GPS_PROVIDER);
	}

	private boolean hasEnabledGpsProvider(LocationManager locationManager) {
		List<String> providers = locationManager.getProviders(true);

		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) this.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Free space, in whole megabytes, on the volume that holds the app's external files directory.
	 * Block size times available blocks is divided by 1,048,576 with integer division, so
	 * 5,000,000 bytes gives 4. Both factors are widened to long before multiplying so that large
	 * volumes do not overflow int.
	 */
	public long getAvailableSpaceInSdCard() {
		@SuppressWarnings("deprecation")
		StatFs stat = new StatFs(this.getContext().getExternalFilesDir(null).getPath());
		@SuppressWarnings({"deprecation", "UnnecessaryLocalVariable"})
		long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		long megAvailable = bytesAvailable / (1024 * 1024);

		return megAvailable;
	}

	public boolean isAvailableSpaceInSDCard() {
		// The megabyte figure is compared with the minimum from the system parameters; an equal
		// value counts as enough.
		long result = getAvailableSpaceInSdCard();
		SystemParametersService systemParametersService = new SystemParametersService(this.getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		return result >= systemParameters.getAvailableSpaceInSdCard();
	}

	public String getCurrentVersionInstalled(Activity activity) throws PackageManager.NameNotFoundException {
		String versionName = activity.getPackageManager().getPackageInfo(
				activity.getPackageName(), 0).versionName;
		return versionName;
	}

	public boolean isLowProfile() {
		// Matches this model and brand case-sensitively, unlike the ignore-case comparison in
		// isMotoG.
		return getBuildModel().equals("i867")
				&& getBrand().equals("motorola");
	}

	public boolean isNetworkEnabled() {
		final LocationManager manager = getLocationManager();
		final List<String> enabledProvidersList = manager.getProviders(true);

		return enabledProvidersList.contains(LocationManager.NETWORK_PROVIDER);
	}

	@TargetApi(10)
	public boolean isNFCEnabled() {
		NfcManager nfcManager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
		NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

		// A null default adapter means the device has no NFC hardware, which is reported as not
		// enabled.
		if(nfcAdapter != null) {
			return nfcAdapter.isEnabled();
		}

		return false;
	}

	public int retrievePhoneBateryLevel() {
		// Registering a null receiver only returns the last sticky battery broadcast. The result
		// is the raw EXTRA_LEVEL value, or -1 if absent, and it is not scaled by EXTRA_SCALE.
		Intent batteryStatus = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		return batteryLevel;
	}

	public int getImageMaxSizeIconByScreenDensity(SystemParameters systemParameters) {
		int imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.imageMaxSizeIconByScreenDensity);

		// Integer division halves the pixel size when small icon downloads are configured, so 75
		// px becomes 37.
		if (systemParameters.isUsesSmallSizeForIconDownloads()) {
			imageSize /= 2;
		}

		return imageSize;
	}

	public boolean isMotoG() {
		return getBrand().equalsIgnoreCase("motorola") && getBuildModel().equalsIgnoreCase("XT1032");
	}

	public boolean hasValidaDateAndTimeSettings() {
		SystemParametersService systemParametersService = new SystemParametersService(this.getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		// When the parameters require automatic date/time, both the automatic time and the
		// automatic time zone global settings must read "1"; otherwise any device setting passes.
		if(systemParameters.isAutomaticDateTimeSettings()){
			String autoTime= android.provider.Settings.Global.getString(getContext().getContentResolver(), Settings.Global.AUTO_TIME);
			String autoTimezone = android.provider.Settings.Global.getString(getContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

			return autoTime.equals("1") && autoTimezone.equals("1");
		}

		return true;
	}

	public boolean mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings() {
		SystemParametersService systemParametersService = new SystemParametersService(this.getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		// True only when automatic date/time is required and either global setting reads "0".
		if(systemParameters.isAutomaticDateTimeSettings()){
			String autoTime= android.provider.Settings.Global.getString(getContext().getContentResolver(), Settings.Global.AUTO_TIME);
			String autoTimezone = android.provider.Settings.Global.getString(getContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

			return autoTime.contentEquals("0") || autoTimezone.contentEquals("0");
		}

		return false;
	}

	public boolean mockGpsIsEnable(boolean fakeGps) {
		// With the flag false the answer is false and no setting is read.
		if(fakeGps) {
			return verifyMockLocationEnable();
		}

		return false;
	}

	private boolean verifyMockLocationEnable() {
		// On Marshmallow or later this reports false; on older versions the ALLOW_MOCK_LOCATION
		// secure setting must read "1".
		if(UMovUtils.isMarshmallowOrHigherVersion()) {
			return false;
		}

		String mockLocation = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);

		return mockLocation.contentEquals("1");
	}

	public boolean platformVersionNeedsNotificationIcon() {
		// True from API 16 upward, because ICE_CREAM_SANDWICH_MR1 is API 15.
		return getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	/**
	 * Returns a fixed constant string; no hardware is queried.
	 */
	public String getChipId() {
		return "UNAVAILABLE_CHIP_ID";
	}
}
