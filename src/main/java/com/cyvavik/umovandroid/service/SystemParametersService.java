/*
 * Serves the single SystemParameters row. On first use it inserts built-in defaults, overlaid by
 * values from the settings properties file. The row is cached in a static field shared by every
 * instance of the service, and a static lock guards both the lazy load and updates. The remaining
 * methods derive decisions from the cached row: the barcode reader icon, whether to show the web
 * router, whether a first-day sync is forced, and the logo download flags. afterExtraction applies
 * newly received parameters.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.Version;
import com.cyvavik.umovandroid.dao.SystemParametersDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;

import java.util.Calendar;
import java.util.Date;

public class SystemParametersService extends CrudService<SystemParameters> {

	public SystemParametersService(Context context) {
		super(new SystemParametersDAO(context));
	}
	
	/**
	 * Shared by all service instances. After releaseInstanceSystemParameters sets it to null, the
	 * next getSystemParameters reads the row from the database again.
	 */
	private static SystemParameters cachedParameters;
	private static Object lock = new Object();
	
	/**
	 * Builds the default row and inserts it. It is called only when the table has no records.
	 */
	private void createLoadedSystemParameters() {
		SystemParameters systemParameters = new SystemParameters();
		loadInitialSystemParameters(systemParameters);
		
		DataResult<SystemParameters> dataResult = create(systemParameters);
		if (!dataResult.isOk()){
			dataResult.getMessage();
		}
	}
	
	/**
	 * Método que define os valores default caso não exista o registro no banco.
	 * 
	 * @param systemParameters
	 */
	private void loadInitialSystemParameters(SystemParameters systemParameters) {
		// The development flag picks the built-in sync endpoint. A non-empty ip in the settings
		// file replaces it later.
		if (Version.isDevelopment) {
			systemParameters.setUrl1("dev-sync.example");
			systemParameters.setPort1(80);
			systemParameters.setComplement1("app");
		} else {
			systemParameters.setUrl1("sync.example");
			systemParameters.setPort1(80);
			systemParameters.setComplement1("app");
		}
		systemParameters.setSizePackageSync(200000);
		systemParameters.setTimeOutGps(60);
		systemParameters.setTimeTimeOutConnection(60000);
		systemParameters.setImageSize(2);
		systemParameters.setGpsRetryAfterFinishActivityTimeInSeconds(60);
		systemParameters.setDataCompressionEnable(true);
		systemParameters.setEnableTimeOutConnection(true);
		DateFormatter dateFormatter = new DateFormatter();
		// Both start times receive the same formatted timestamp.
		String dateAndTime = dateFormatter.convertDateAndTimeToStringInternalFormat(new Date());
		systemParameters.setAppStartTime(dateAndTime);
		systemParameters.setuMovActivityCreateTime(dateAndTime);
		systemParameters.setSecureConnection(true);
		// Runs last so that values from the settings file win over the built-in defaults above.
		loadInitialSystemParametersFromSettingsPropertiesFile(systemParameters);
	}
	
	private void loadInitialSystemParametersFromSettingsPropertiesFile(SystemParameters systemParameters){
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		
		String ip = settingsProperties.getIp();
		int port = settingsProperties.getPort();
		String complement = settingsProperties.getComplement();
		
		// An empty ip keeps the built-in url1 and leaves url2 unset. The port is copied whatever
		// its value, replacing the default 80. The complement is copied whenever it is non-null,
		// even if it is empty.
		if (!TextUtils.isEmpty(ip)) {
			systemParameters.setUrl1(ip);
			systemParameters.setUrl2(ip);
		}
		systemParameters.setPort1(port);
		systemParameters.setPort2(port);
		if (complement != null) {
			systemParameters.setComplement1(complement);
			systemParameters.setComplement2(complement);
		}
		
		systemParameters.setSecureConnection(settingsProperties.isSecureConnection());
		//Seta qual servico de GPS a ser utilizado pela app, de acordo com o ambiente informado no settings.properties.
		String environment = settingsProperties.getEnvironment();
		// The environment is matched case-insensitively: "dev" and "homo" get their own GPS
		// endpoints, and any other value gets the production one.
		if (environment.equalsIgnoreCase("dev")) {
			systemParameters.setGeoPositionUrl("https://dev-syncgps.example/ServerGPS/sync_gps");
		} else if(environment.equalsIgnoreCase("homo")) {
			systemParameters.setGeoPositionUrl("https://homo-syncgps.example/ServerGPS/sync_gps");
		} else {
			systemParameters.setGeoPositionUrl("https://syncgps.example/ServerGPS/sync_gps");
		}
	}
	
	/**
	 * libera instancia SystemParameters guardada
	 */
	public static void releaseInstanceSystemParameters() {
		cachedParameters = null;
	}

	/**
	 * Order of steps: set the new locale, persist the parameters through the locked update, then
	 * reconfigure the global image loader.
	 */
	public void afterExtraction(SystemParameters systemParameters) {
		LanguageService languageService = getServiceProvider().getService(LanguageService.class);
		MultimediaLinksService multimediaLinksService = getServiceProvider().getService(MultimediaLinksService.class);

		// Definir novo locale
		languageService.setDefaultLocale(systemParameters.getLocale());

		// Importar os dados no banco de dados
		update(systemParameters);
		
		// Reconfigurar o carregador global de imagens.
		multimediaLinksService.configureGlobalImageLoaderSettings();
	}

	/**
	 * screenType 1 uses the task-search mode and 0 the item-search mode; any other screen type
	 * leaves the mode at 0. Modes 1, 2 and 3 map to the barcode, QR code and Data Matrix icons.
	 * Every other mode, including 0, gets the all-readers icon.
	 */
	public int getResourceIDDefaultBarcodeScanner(int screenType) {
		int defaultReaderConfigured = 0;

		// 1 = busca de tarefas, 0 = busca de itens
		if (screenType == 1) {
			defaultReaderConfigured = this.getSystemParameters().getBarcodeScannerModeTaskSearch();
		} else if (screenType == 0) {
			defaultReaderConfigured = this.getSystemParameters().getBarcodeScannerModeItemSearch();
		}

		switch (defaultReaderConfigured) {
			case 2:
				return new CustomThemeService(getContext())
					.getDrawableIdByButtonsIconsGroup("icon_qrcode");
			case 1:
				return new CustomThemeService(getContext())
						.getDrawableIdByButtonsIconsGroup("icon_barcode");
			case 3:
				return new CustomThemeService(getContext())
					.getDrawableIdByButtonsIconsGroup("icon_datamatrix");
			default:
				return new CustomThemeService(getContext())
					.getDrawableIdByButtonsIconsGroup("icon_reader_all");
		}
	}

	public SystemParameters getSystemParameters() {
		synchronized (lock) {
			if (cachedParameters == null) {
				// The default row is inserted only when the table is empty, and under the lock, so
				// concurrent first calls do not insert it twice.
				if (getRecordsCount() == 0) {
					createLoadedSystemParameters();
				}

				// If the retrieval throws, the exception is discarded and null is returned. The
				// cache stays empty, so the next call tries again.
				try {
					cachedParameters = retrieveAll().getQueryResult().get(0);
				} catch (Exception ex) {
					ex.toString();
				}
			}
			return cachedParameters;
		}
	}

	@Override
	public DataResult<SystemParameters> update(SystemParameters systemParameters) {
		// Uses the same lock as the lazy load, so an update cannot interleave with reading the row
		// into the cache.
		synchronized (lock) {
			return super.update(systemParameters);
		}
	}

	/**
	 * True only when the web router is enabled and at least one of manual or Google routing is
	 * allowed.
	 */
	public boolean mustShowWebRouter() {
		SystemParameters systemParameters = getSystemParameters();
		return systemParameters.isShowWebRouter() &&
				(systemParameters.isAllowsManualRouting() || systemParameters.isAllowsGoogleRouting());
	}

	/**
	 * Returns true only when the mandatory first-day sync flag is on, a last sync date exists, and
	 * today's date is a later calendar day than the last sync. Example: last sync yesterday at
	 * 23:50 and now 00:10 gives true; last sync today at 08:00 gives false. A device that has
	 * never synced gives false. When the result is true, the login, if given, is forced online.
	 */
	public boolean mustSyncOnFirstDayOperation(Login login) {
		SystemParameters systemParameters = getSystemParameters();
		if (systemParameters.isMandatorySyncOnFirstDayOperation()) {
			MobileParametersService mobileParametersService = new MobileParametersService(getContext());
			MobileParameters mobileParameters = mobileParametersService.getMobileParameters();

			if (!TextUtils.isEmpty(mobileParameters.getLastSyncDateAndTime())) {
				Calendar now = Calendar.getInstance();
				DateFormatter dateFormatter = new DateFormatter();
				Calendar calendarLastSync = Calendar.getInstance();
				calendarLastSync.setTime(dateFormatter.convertStringInternalFormatToDate(mobileParameters
						.getLastSyncDateAndTime()));

				//Remove time components to ignore them while comparing
				calendarLastSync.set(Calendar.AM_PM, 0);
				// All hour fields are zeroed along with AM_PM, so whichever field Calendar
				// resolves the hour from, the result is midnight.
				calendarLastSync.set(Calendar.HOUR_OF_DAY, 0);
				calendarLastSync.set(Calendar.HOUR, 0);
				calendarLastSync.set(Calendar.MINUTE, 0);
				calendarLastSync.set(Calendar.SECOND, 0);
				calendarLastSync.set(Calendar.MILLISECOND, 0);
				Date beforeTime = calendarLastSync.getTime();

				now.setTime(new Date());

				//Remove time components to ignore them while comparing
				now.set(Calendar.AM_PM, 0);
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.HOUR, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);

				// A strict comparison, so the same day gives false, and so does a last sync dated
				// on a later day.
				boolean needSync = now.getTime().after(beforeTime);

				if (needSync && login != null) {
					login.setForceOnlineLogin(true);
				}

				return needSync;
			}
		}
		return false;
	}
	
	/**
	 * Compares each old logo URL with the current one; unchanged logos are left alone. A changed
	 * URL that is blank after trimming deletes the cached logo file and clears its download flag;
	 * any other change sets the flag. The flags are set only on the cached object and are not
	 * saved by this method.
	 */
	public void onImageUrlChanges(String oldUrlImage1, String oldUrlImage2) {
		SystemParameters systemParameters = getSystemParameters();
		MultimediaLinksService multimediaLinkService = new MultimediaLinksService(getContext());
	
		if (!oldUrlImage1.equals(systemParameters.getUrlLogo1())) {
			if (TextUtils.isEmpty(systemParameters.getUrlLogo1().trim())) {
				multimediaLinkService.getFile("LOGO_1").delete();
				systemParameters.setMustDownloadLogo1(false);
			} else {
				systemParameters.setMustDownloadLogo1(true);
			}
		}

		if (!oldUrlImage2.equals(systemParameters.getUrlLogo2())) {
			if (TextUtils.isEmpty(systemParameters.getUrlLogo2().trim())) {
				multimediaLinkService.getFile("LOGO_2").delete();
				systemParameters.setMustDownloadLogo2(false);
			} else {
				systemParameters.setMustDownloadLogo2(true);
			}
		}
	}

}
