/*
 * Maps one SystemParameters object to and from a row of the SYSTEMPARAMETERS table. readFromCursor
 * builds a new object from the cursor's current row, one column at a time.
 * setContentValuesToCreateOrUpdate does the reverse and fills a ContentValues with the same
 * columns for an insert or update. getDefaultCriteriaToCompare picks out the stored row by id.
 * Both mapping methods must use one shared set of column names, and several of those differ from
 * the property names. Booleans are kept as integers, and the five enum-typed settings are kept as
 * their integer identifiers.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * Ties the generic DAO to SystemParameters. All table-specific behaviour sits in the three
 * overridden methods below. Their column names must agree with each other and with the
 * SYSTEMPARAMETERS table, or a value written by one side cannot be found by the other.
 */
public class SystemParametersDAO extends DAO<SystemParameters> {

	/**
	 * Needs an Android Context, which is handed to DAO unchanged together with the table name.
	 */
	public SystemParametersDAO(Context context) {
		// The table name given here has to be the table that holds every column named in both
		// mapping methods below; nothing in this class checks that.
		super("SYSTEMPARAMETERS", context);
	}

	/**
	 * Decides which stored row an object corresponds to when it is added or updated.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(SystemParameters objectToAddOrUpdate) {
		// The match uses the id column alone, so no other setting takes part. An object whose id
		// is still 0 yields a criteria on id 0, while setContentValuesToCreateOrUpdate leaves the
		// id out of the values for that same case.
		return new Criteria("id", objectToAddOrUpdate.getId());
	}
	
	/**
	 * Converts the cursor's current row into a new SystemParameters. The method neither moves the
	 * cursor nor closes it, so the caller must position it on a row first and close it afterwards.
	 */
	@Override
	protected SystemParameters readFromCursor(Cursor cursor){
		// A fresh object is built on each call, so an object returned earlier is never changed by
		// a later read.
		SystemParameters systemParameters = new SystemParameters();
		// Each column is looked up by name, so the column order in the query does not matter.
		// Every name used here must be present in the cursor, though: getColumnIndex returns -1
		// for a missing column, and the getter then throws instead of giving a default. The id is
		// one of only three columns read with getLong.
		systemParameters.setId(cursor.getLong(cursor.getColumnIndex("id")));
		// The three url, port and complement slots are read as independent siblings. Nothing here
		// checks that a slot is filled or that currentUrlIndex points at a filled one.
		systemParameters.setUrl1(cursor.getString(cursor.getColumnIndex("url1")));
		systemParameters.setUrl2(cursor.getString(cursor.getColumnIndex("url2")));
		systemParameters.setUrl3(cursor.getString(cursor.getColumnIndex("url3")));
		// The numbered ports and servletPort are integers. geoPositionPort, further down, is
		// stored and read as text.
		systemParameters.setPort1(cursor.getInt(cursor.getColumnIndex("port1")));
		systemParameters.setPort2(cursor.getInt(cursor.getColumnIndex("port2")));
		systemParameters.setPort3(cursor.getInt(cursor.getColumnIndex("port3")));
		// Complement columns are plain strings and may come back null if the row holds NULL.
		systemParameters.setComplement1(cursor.getString(cursor.getColumnIndex("complement1")));
		systemParameters.setComplement2(cursor.getString(cursor.getColumnIndex("complement2")));
		systemParameters.setComplement3(cursor.getString(cursor.getColumnIndex("complement3")));
		// The column showsTaskDetailsScreen feeds the property ShowHeaderDataLocationAndTask. The
		// write side uses the same column name, so renaming only the property or only the column
		// would break the round trip.
		systemParameters.setShowHeaderDataLocationAndTask(cursor.getInt(cursor.getColumnIndex("showsTaskDetailsScreen")) == 1);
		// The stored integer is handed to the setter unchanged, with no range check against the
		// three url slots.
		systemParameters.setCurrentUrlIndex(cursor.getInt(cursor.getColumnIndex("currentUrlIndex")));
		systemParameters.setSizePackageSync(cursor.getInt(cursor.getColumnIndex("sizePackageSync")));
		systemParameters.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
		// Only a stored 1 gives true, so 0, 2 and -1 all read as false. The ternary yields the
		// same value as the bare comparison used for showsTaskDetailsScreen. The same rule holds
		// for every flag in this method.
		systemParameters.setIncompleteExtraction(cursor.getInt(cursor.getColumnIndex("incompleteExtraction"))==1 ? true: false);
		// Servlet address parts are read separately from the numbered url slots. urlServlet and
		// servletComplement are strings, and servletPort is an integer.
		systemParameters.setUrlServlet(cursor.getString(cursor.getColumnIndex("urlServlet")));
		systemParameters.setServletPort(cursor.getInt(cursor.getColumnIndex("servletPort")));
		systemParameters.setEnableTimeOutConnection(cursor.getInt(cursor.getColumnIndex("enableTimeOutConnection"))==1 ? true: false);
		systemParameters.setTimeTimeOutConnection(cursor.getInt(cursor.getColumnIndex("timeTimeOutConnection")));
		systemParameters.setServletComplement(cursor.getString(cursor.getColumnIndex("servletComplement")));
		systemParameters.setUrlGeoPosition(cursor.getString(cursor.getColumnIndex("urlGeoPosition")));
		systemParameters.setAlternativeIdLocationOnlineQuery(cursor.getString(cursor.getColumnIndex("alternativeIdLocationOnlineQuery")));
		// These numeric settings are read as raw integers. Any meaning given to particular values
		// is left to SystemParameters and its users.
		systemParameters.setActivitiesSourceForNewTasks(cursor.getInt(cursor.getColumnIndex("activitiesSourceForNewTasks")));
		systemParameters.setTransactionControlCompleteHistorical(cursor.getInt(cursor.getColumnIndex("transactionControlCompleteHistorical")));
		systemParameters.setExpirationDaysForInactivatedActivities(cursor.getInt(cursor.getColumnIndex("expirationDaysForInactivatedActivities")));
		systemParameters.setExhibitionWayTask(cursor.getInt(cursor.getColumnIndex("exhibitionWayTask")));
		systemParameters.setOrdinationWayTask(cursor.getInt(cursor.getColumnIndex("ordinationWayTask")));
		systemParameters.setShowFilterPeopleAnaliticalQuery(cursor.getInt(cursor.getColumnIndex("showFilterPeopleAnaliticalQuery"))==1 ? true: false);
		systemParameters.setTimeOutGps(cursor.getInt(cursor.getColumnIndex("timeOutGps")));
		// defaultItemId is read with getLong, like id and greatestTaskId. Every other numeric
		// column here goes through getInt, which returns a 32-bit int, so values outside the int
		// range cannot round-trip through those columns.
		systemParameters.setDefaultItemId(cursor.getLong(cursor.getColumnIndex("defaultItemId")));
		systemParameters.setCanEditLocation(cursor.getInt(cursor.getColumnIndex("canEditLocation"))==1 ? true: false);
		systemParameters.setCanCreateLocation(cursor.getInt(cursor.getColumnIndex("canCreateLocation"))==1 ? true: false);
		systemParameters.setCanCreateTask(cursor.getInt(cursor.getColumnIndex("canCreateTask"))==1 ? true: false);
		// The first logo URL lives in the column urlLogoImage, while the second uses urlLogo2. The
		// write side uses the same pair of names.
		systemParameters.setUrlLogo1(cursor.getString(cursor.getColumnIndex("urlLogoImage")));
		systemParameters.setSyncModeTaskBeginHistorical(cursor.getInt(cursor.getColumnIndex("syncModeTaskBeginHistorical")));
		systemParameters.setImageSize(cursor.getInt(cursor.getColumnIndex("imageSize")));
		systemParameters.setAutomaticSyncPeriod(cursor.getInt(cursor.getColumnIndex("automaticSyncPeriod")));
		systemParameters.setUrlLogo2(cursor.getString(cursor.getColumnIndex("urlLogo2")));
		systemParameters.setGpsRetryAfterFinishActivityTimeInSeconds(cursor.getInt(cursor.getColumnIndex("gpsRetryAfterFinishActivityTimeInSeconds")));
		systemParameters.setShowRoutesButton(cursor.getInt(cursor.getColumnIndex("showRoutesButton")) == 1 ? true : false);
		systemParameters.setPhotoSyncInBackground(cursor.getInt(cursor.getColumnIndex("photoSyncInBackground")) == 1 ? true : false);
		// The column photoPartMaxSize feeds the property MediaPartMaxSize.
		systemParameters.setMediaPartMaxSize(cursor.getInt(cursor.getColumnIndex("photoPartMaxSize")));
		systemParameters.setDataCompressionEnable(cursor.getInt(cursor.getColumnIndex("dataCompressionEnable")) == 1 ? true : false);
		systemParameters.setUrlEmptyMedia(cursor.getString(cursor.getColumnIndex("urlEmptyMedia")));
		// greatestTaskId is the third and last column read as a long.
		systemParameters.setGreatestTaskId(cursor.getLong(cursor.getColumnIndex("greatestTaskId")));
		// Three separate download flags, each true only when its column holds 1.
		systemParameters.setMustDownloadLogo1(cursor.getInt(cursor.getColumnIndex("mustDownloadLogo1")) == 1 ? true : false);
		systemParameters.setMustDownloadLogo2(cursor.getInt(cursor.getColumnIndex("mustDownloadLogo2")) == 1 ? true : false);
		systemParameters.setMustDownloadBackgroundImage(cursor.getInt(cursor.getColumnIndex("mustDownloadBackgroundImage")) == 1 ? true : false);
		systemParameters.setUrlToDownloadBarcodeScannerAPK(cursor.getString(cursor.getColumnIndex("urlToDownloadBarcodeScannerAPK")));
		systemParameters.setLimitListItems(cursor.getInt(cursor.getColumnIndex("limitListItems")));
		// The column photoMaxSize feeds PhotoSectionFieldMaxSize. The document and video limits
		// further down have columns named like their properties.
		systemParameters.setPhotoSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("photoMaxSize")));
		systemParameters.setMaxPercentageExternalStorageUsage(cursor.getInt(cursor.getColumnIndex("maxPercentageExternalStorageUsage")));
		systemParameters.setMustExecuteTaskByPriority(cursor.getInt(cursor.getColumnIndex("mustExecuteTaskByPriority")) == 1 ? true : false);
		systemParameters.setShowAlertForNewTasks(cursor.getInt(cursor.getColumnIndex("showAlertForNewTasks")) == 1 ? true : false);
		systemParameters.setImageQuality(cursor.getInt(cursor.getColumnIndex("imageQuality")));
		// The grouping field is kept as a string and passed through unparsed.
		systemParameters.setTaskListGroupingField(cursor.getString(cursor.getColumnIndex("taskListGroupingField")));
		systemParameters.setShowQueriesButton(cursor.getInt(cursor.getColumnIndex("showQueriesButton")) == 1 ? true : false);
		systemParameters.setBarcodeScannerModeTaskSearch(cursor.getInt(cursor.getColumnIndex("barcodeScannerModeTaskSearch")));
		systemParameters.setBarcodeScannerModeItemSearch(cursor.getInt(cursor.getColumnIndex("barcodeScannerModeItemSearch")));
		systemParameters.setShowActivityType(cursor.getInt(cursor.getColumnIndex("showActivityType")) == 1 ? true : false);
		// The column is spelled createSytemLog while the property is CreateSystemLog. Both methods
		// use that spelling, so changing it on only one side would make the lookup or the write
		// miss the column.
		systemParameters.setCreateSystemLog(cursor.getInt(cursor.getColumnIndex("createSytemLog")) == 1 ? true : false);
		systemParameters.setSystemLogLimit(cursor.getInt(cursor.getColumnIndex("systemLogLimit")));
		systemParameters.setBackupPhotosLimit(cursor.getInt(cursor.getColumnIndex("backupPhotosLimit")));
		systemParameters.setCreateOperationLog(cursor.getInt(cursor.getColumnIndex("createOperationLog")) == 1 ? true : false);
		systemParameters.setOperationLogLimit(cursor.getInt(cursor.getColumnIndex("operationLogLimit")));
		systemParameters.setShowDashboards(cursor.getInt(cursor.getColumnIndex("showDashboards")) == 1 ? true : false);
		systemParameters.setSecureConnection(cursor.getInt(cursor.getColumnIndex("secureConnection")) == 1 ? true : false);
		systemParameters.setGeoPositionUrl(cursor.getString(cursor.getColumnIndex("geoPositionUrl")));
		// geoPositionPort is read as a string, unlike the integer ports above. The write side also
		// puts it as a string.
		systemParameters.setGeoPositionPort(cursor.getString(cursor.getColumnIndex("geoPositionPort")));
		systemParameters.setGeoPositionComplement(cursor.getString(cursor.getColumnIndex("geoPositionComplement")));
		systemParameters.setLocale(cursor.getString(cursor.getColumnIndex("locale")));
		systemParameters.setUrlItemImageDefault(cursor.getString(cursor.getColumnIndex("urlItemImageDefault")));
		systemParameters.setUrlSubgroupImageDefault(cursor.getString(cursor.getColumnIndex("urlSubgroupImageDefault")));
		// The column urlItemGroupImageDefault feeds UrlMasterGroupImageDefault. The subgroup image
		// has its own column just above.
		systemParameters.setUrlMasterGroupImageDefault(cursor.getString(cursor.getColumnIndex("urlItemGroupImageDefault")));
		systemParameters.setUrlLocationImageDefault(cursor.getString(cursor.getColumnIndex("urlLocationImageDefault")));
		systemParameters.setUrlActivityImageDefault(cursor.getString(cursor.getColumnIndex("urlActivityImageDefault")));
		systemParameters.setUrlSectionImageDefault(cursor.getString(cursor.getColumnIndex("urlSectionImageDefault")));
		systemParameters.setUrlActivityTypeImageDefault(cursor.getString(cursor.getColumnIndex("urlActivityTypeImageDefault")));
		systemParameters.setUrlToDownloadUmovPrinterApk(cursor.getString(cursor.getColumnIndex("urlToDownloadUmovPrinterApk")));
		systemParameters.setTypeViewListItems(cursor.getInt(cursor.getColumnIndex("typeViewListItems")));
		systemParameters.setShowEndDateInCreateTask(cursor.getInt(cursor.getColumnIndex("showEndDateInCreateTask")) == 1 ? true : false);
		systemParameters.setAutomaticDateTimeSettings(cursor.getInt(cursor.getColumnIndex("automaticDateTimeSettings")) == 1 ? true : false);
		// The provider is stored as its integer identifier and turned back into a GPSProviderType
		// by parseByIdentifier. The write side stores getIdentifier(), so the two have to be
		// inverse for the setting to survive a save and reload.
		systemParameters.setGpsProviderType(GPSProviderType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("gpsProviderType"))));
		// Column and property share the spelling loadItensBatchSize, which must stay the same on
		// both sides.
		systemParameters.setLoadItensBatchSize(cursor.getInt(cursor.getColumnIndex("loadItensBatchSize")));
 		systemParameters.setShowPendingHistoricalsToDelete(cursor.getInt(cursor.getColumnIndex("showPendingHistoricalsToDelete")) == 1 ? true : false);
 		systemParameters.setUsesSmallSizeForIconDownloads(cursor.getInt(cursor.getColumnIndex("usesSmallSizeForIconDownloads")) == 1 ? true : false);
		systemParameters.setTypeViewListTasks(cursor.getInt(cursor.getColumnIndex("typeViewListTasks")));
		systemParameters.setLimitListTasks(cursor.getInt(cursor.getColumnIndex("limitListTasks")));
		systemParameters.setImageLoaderThreadPoolSize(cursor.getInt(cursor.getColumnIndex("imageLoaderThreadPoolSize")));
		systemParameters.setImageMemoryCacheSize(cursor.getInt(cursor.getColumnIndex("imageMemoryCacheSize")));
		systemParameters.setImageDownloadMode(cursor.getInt(cursor.getColumnIndex("imageDownloadMode")));
		// Stored as an integer identifier and converted with parseByIdentifier, mirrored by
		// getIdentifier() on write.
		systemParameters.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTypeTaskOnListOrGrid"))));
		systemParameters.setUrlToDownloadScanAPK(cursor.getString(cursor.getColumnIndex("urlToDownloadScanAPK")));
		systemParameters.setDontExecuteSimultaneousTask(cursor.getInt(cursor.getColumnIndex("dontExecuteSimultaneousTask")) == 1 ? true : false);
		// The four task exhibition fields are independent string columns read without any parsing.
		systemParameters.setTaskExhibitionField1(cursor.getString(cursor.getColumnIndex("taskExhibitionField1")));
		systemParameters.setTaskExhibitionField2(cursor.getString(cursor.getColumnIndex("taskExhibitionField2")));
		systemParameters.setTaskExhibitionField3(cursor.getString(cursor.getColumnIndex("taskExhibitionField3")));
		systemParameters.setTaskExhibitionField4(cursor.getString(cursor.getColumnIndex("taskExhibitionField4")));
		systemParameters.setMaxRecordTimeForActivityTaskInMinutes(cursor.getInt(cursor.getColumnIndex("maxRecordTimeForActivityTaskInMinutes")));
		systemParameters.setConvertKilometersToMiles(cursor.getInt(cursor.getColumnIndex("convertKilometersToMiles")) == 1 ? true : false);
		systemParameters.setEnablePushNotification(cursor.getInt(cursor.getColumnIndex("enablePushNotification")) == 1 ? true : false);
		systemParameters.setUrlMapImageDefault(cursor.getString(cursor.getColumnIndex("urlMapImageDefault")));
		systemParameters.setUrlLocationDataImageDefault(cursor.getString(cursor.getColumnIndex("urlLocationDataImageDefault")));
		systemParameters.setUrlToDownloadSendSMSServiceApk(cursor.getString(cursor.getColumnIndex("urlToDownloadSendSMSServiceApk")));
		systemParameters.setApplicationDescription(cursor.getString(cursor.getColumnIndex("applicationDescription")));
		systemParameters.setValidateUserDisponibility(cursor.getInt(cursor.getColumnIndex("validateUserDisponibility")) == 1 ? true : false);
		// The column viewTaskType feeds the property ViewTaskTypeLR through
		// TaskViewType.parseByIdentifier.
		systemParameters.setViewTaskTypeLR(TaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTaskType"))));
		// The same identifier round trip is used for TasksExhibitionType.
		systemParameters.setTaskExhibitionType(TasksExhibitionType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("taskExhibitionType"))));
		systemParameters.setDisableSearchTasks(cursor.getInt(cursor.getColumnIndex("disableSearchTasks")) == 1 ? true : false);
		systemParameters.setPaymentApiUrl(cursor.getString(cursor.getColumnIndex("paymentApiUrl")));
		systemParameters.setPaymentWebUrl(cursor.getString(cursor.getColumnIndex("paymentWebUrl")));
		systemParameters.setOrderByTasksForDesc(cursor.getInt(cursor.getColumnIndex("orderByTasksForDesc")) == 1 ? true : false);
		// ActivityTaskViewType is the fifth and last enum read through parseByIdentifier.
		systemParameters.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("activityTaskViewType"))));
		// Read as an int, so it is subject to the same 32-bit limit as the other getInt columns.
		systemParameters.setAvailableSpaceInSdCard(cursor.getInt(cursor.getColumnIndex("availableSpaceInSdCard")));
		systemParameters.setWebRouterUrl(cursor.getString(cursor.getColumnIndex("webRouterUrl")));
		systemParameters.setManagementPanelUrl(cursor.getString(cursor.getColumnIndex("managementPanelUrl")));
		systemParameters.setShowWebRouter(cursor.getInt(cursor.getColumnIndex("showWebRouter")) == 1 ? true : false);
		systemParameters.setAllowsManualRouting(cursor.getInt(cursor.getColumnIndex("allowsManualRouting")) == 1 ? true : false);
		systemParameters.setAllowsGoogleRouting(cursor.getInt(cursor.getColumnIndex("allowsGoogleRouting")) == 1 ? true : false);
		systemParameters.setDocumentSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("documentSectionFieldMaxSize")));
		systemParameters.setVideoSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("videoSectionFieldMaxSize")));
		systemParameters.setUrlToDownloadUMovMeLabelPrinter(cursor.getString(cursor.getColumnIndex("urlToDownloadUMovMeLabelPrinter")));
		systemParameters.setMandatorySyncOnFirstDayOperation(cursor.getInt(cursor.getColumnIndex("mandatorySyncOnFirstDayOperation")) == 1 ? true : false);
		// The spelling lastGecoordinatesTimeToLiveInMinutes is used on both sides and has to match
		// the table column.
		systemParameters.setLastGecoordinatesTimeToLiveInMinutes(cursor.getInt(cursor.getColumnIndex("lastGecoordinatesTimeToLiveInMinutes")));
		systemParameters.setGpsTrackingTimeInterval(cursor.getInt(cursor.getColumnIndex("gpsTrackingTimeInterval")));
		systemParameters.setGpsTrackingDistanceInterval(cursor.getInt(cursor.getColumnIndex("gpsTrackingDistanceInterval")));
		// The tracking properties here come from columns without the word Tracking:
		// gpsMinimalDistanceBetweenTwoCoordinates, gpsMinimalCoordinatePrecision and
		// gpsCaptureAccuracy. The execution counterparts below use full names.
		systemParameters.setGpsTrackingMinimalDistanceBetweenTwoCoordinates(cursor.getInt(cursor.getColumnIndex("gpsMinimalDistanceBetweenTwoCoordinates")));
		// The column gpsMinimalCoordinatePrecision feeds GpsTrackingMinimalCoordinatePrecision.
		systemParameters.setGpsTrackingMinimalCoordinatePrecision(cursor.getInt(cursor.getColumnIndex("gpsMinimalCoordinatePrecision")));
		// The column gpsCaptureAccuracy feeds GpsTrackingNativeCaptureAccuracy.
		systemParameters.setGpsTrackingNativeCaptureAccuracy(cursor.getInt(cursor.getColumnIndex("gpsCaptureAccuracy")));
		systemParameters.setBackupPhotosInPublicDirectory(cursor.getInt(cursor.getColumnIndex("backupPhotosInPublicDirectory")) == 1 ? true : false);
		systemParameters.setUrlBaseFromHistoricals(cursor.getString(cursor.getColumnIndex("urlBaseFromHistoricals")));
		systemParameters.setShowMapOptionInTask(cursor.getInt(cursor.getColumnIndex("showMapOptionInTask")) == 1 ? true : false);
		systemParameters.setShowAnaliticalQueryOptionInTask(cursor.getInt(cursor.getColumnIndex("showAnaliticalQueryOptionInTask")) == 1 ? true : false);
		// This run of download flags applies the same rule as every other boolean: only a stored 1
		// gives true.
		systemParameters.setDownloadAfterExtractionDefaultImageTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageTask")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionCustomImageTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageTask")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageLocation(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageLocation")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionCustomImageLocation(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageLocation")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageItem(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageItem")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionCustomImageItem(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageItem")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionCustomImageAgent(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageAgent")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageActivityTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageActivityTask")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageSection(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageSection")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageItemGroup(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageItemGroup")) == 1 ? true : false);
		systemParameters.setDownloadAfterExtractionDefaultImageMasterGroup(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageMasterGroup")) == 1 ? true : false);
		systemParameters.setDisableShowInitialDateWhenCreateNewTask(cursor.getInt(cursor.getColumnIndex("disableShowInitialDateWhenCreateNewTask")) == 1 ? true : false);
		// authenticationTypes is read as a single integer. Any combining of several types into it
		// is left to the model.
		systemParameters.setAuthenticationTypes(cursor.getInt(cursor.getColumnIndex("authenticationTypes")));
		systemParameters.setUrlBusiness(cursor.getString(cursor.getColumnIndex("urlBusiness")));
		systemParameters.setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(cursor.getInt(cursor.getColumnIndex("onlyDoAutomaticSyncWhenAgentIsActiveToWork")) == 1 ? true : false);
		systemParameters.setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(cursor.getInt(cursor.getColumnIndex("onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork")) == 1 ? true : false);
		systemParameters.setShowAlertIconOnTaskWithSomeExecution(cursor.getInt(cursor.getColumnIndex("showAlertIconOnTaskWithSomeExecution")) == 1 ? true : false);
		systemParameters.setShowFirstTaskOnlyData(cursor.getInt(cursor.getColumnIndex("showFirstTaskOnlyData")) == 1 ? true : false);
		systemParameters.setGpsTrackingUsesGooglePlayService(cursor.getInt(cursor.getColumnIndex("gpsTrackingUsesGooglePlayService")) == 1 ? true : false);
		systemParameters.setGpsExecutionUsesGooglePlayService(cursor.getInt(cursor.getColumnIndex("gpsExecutionUsesGooglePlayService")) == 1 ? true : false);
		// The execution GPS settings use column names that match their properties, unlike the
		// tracking ones above.
		systemParameters.setGpsExecutionMinimalCoordinatePrecision(cursor.getInt(cursor.getColumnIndex("gpsExecutionMinimalCoordinatePrecision")));
		systemParameters.setGpsExecutionNativeCaptureAccuracy(cursor.getInt(cursor.getColumnIndex("gpsExecutionNativeCaptureAccuracy")));
		systemParameters.setShouldDoRoutingWithRadius(cursor.getInt(cursor.getColumnIndex("shouldDoRoutingWithRadius")) == 1 ? true : false);
		systemParameters.setRadiusKmForRouting(cursor.getInt(cursor.getColumnIndex("radiusKmForRouting")));
		systemParameters.setRoutingOfFormType(cursor.getInt(cursor.getColumnIndex("routingOfFormType")));
		// The minimal supported version is stored as text and passed on as-is, with no parsing or
		// comparison here.
		systemParameters.setMinimalVersionSupported(cursor.getString(cursor.getColumnIndex("minimalVersionSupported")));
		systemParameters.setGroupingActivityTaskByActivityType(cursor.getInt(cursor.getColumnIndex("groupingActivityTaskByActivityType")) == 1 ? true : false);
		systemParameters.setUpdateTaskDateTimeOnRouting(cursor.getInt(cursor.getColumnIndex("updateTaskDateTimeOnRouting")) == 1 ? true : false);
		systemParameters.setRoutingMachineUrl(cursor.getString(cursor.getColumnIndex("routingMachineUrl")));
		// This is the last mapped column. A new setting needs a line here, a matching put in
		// setContentValuesToCreateOrUpdate and the column in the table, or the lookup fails on
		// read.
		systemParameters.setEnableLockWithRoot(cursor.getInt(cursor.getColumnIndex("enableLockWithRoot")) == 1 ? true : false);

		// Only the built object is returned, and nothing from the cursor is kept by this class.
		return systemParameters;
	}

	/**
	 * Writes each setting into the ContentValues it is given instead of creating a new one. put
	 * replaces any value already held under the same key, so the final content is this object's
	 * settings plus any other keys the caller put there.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(SystemParameters systemParametersToCreateOrUpdate, ContentValues contentValues) {
		// An id of 0 counts as not yet assigned, so the id key is left out and the values never
		// set the row's id to 0. For id 5 the values carry id=5 next to all the other columns.
		// Which id a row gets when the key is absent depends on the table definition.
		if (systemParametersToCreateOrUpdate.getId() != 0){
			contentValues.put("id", systemParametersToCreateOrUpdate.getId());
		}
		// A null string is put as a null value, which becomes NULL in the row and comes back as
		// null from getString.
		contentValues.put("url1", systemParametersToCreateOrUpdate.getUrl1());
		contentValues.put("url2", systemParametersToCreateOrUpdate.getUrl2());
		contentValues.put("url3", systemParametersToCreateOrUpdate.getUrl3());
		// Integer settings are boxed and stored as they are, with no range or sign checks.
		contentValues.put("port1", systemParametersToCreateOrUpdate.getPort1());
		contentValues.put("port2", systemParametersToCreateOrUpdate.getPort2());
		contentValues.put("port3", systemParametersToCreateOrUpdate.getPort3());
		contentValues.put("complement1", systemParametersToCreateOrUpdate.getComplement1());
		contentValues.put("complement2", systemParametersToCreateOrUpdate.getComplement2());
		contentValues.put("complement3", systemParametersToCreateOrUpdate.getComplement3());
		// Booleans are put as Boolean, which SQLite binding stores as 1 for true and 0 for false.
		// readFromCursor's == 1 test therefore gives true back for true and false for false.
		contentValues.put("showsTaskDetailsScreen", systemParametersToCreateOrUpdate.isShowHeaderDataLocationAndTask());
		contentValues.put("currentUrlIndex", systemParametersToCreateOrUpdate.getCurrentUrlIndex());
		contentValues.put("sizePackageSync", systemParametersToCreateOrUpdate.getSizePackageSync());
		contentValues.put("serverType", systemParametersToCreateOrUpdate.getServerType());
		// Same boolean round trip: true is stored as 1 and read back as true.
		contentValues.put("incompleteExtraction", systemParametersToCreateOrUpdate.isIncompleteExtraction());
		contentValues.put("urlServlet", systemParametersToCreateOrUpdate.getUrlServlet());
		contentValues.put("servletPort", systemParametersToCreateOrUpdate.getServletPort());
		contentValues.put("enableTimeOutConnection", systemParametersToCreateOrUpdate.isEnableTimeOutConnection());
		contentValues.put("timeTimeOutConnection", systemParametersToCreateOrUpdate.getTimeTimeOutConnection());
		contentValues.put("servletComplement", systemParametersToCreateOrUpdate.getServletComplement());
		contentValues.put("urlGeoPosition", systemParametersToCreateOrUpdate.getUrlGeoPosition());
		contentValues.put("alternativeIdLocationOnlineQuery", systemParametersToCreateOrUpdate.getAlternativeIdLocationOnlineQuery());
		contentValues.put("activitiesSourceForNewTasks", systemParametersToCreateOrUpdate.getActivitiesSourceForNewTasks());
		contentValues.put("transactionControlCompleteHistorical", systemParametersToCreateOrUpdate.getTransactionControlCompleteHistorical());
		contentValues.put("expirationDaysForInactivatedActivities", systemParametersToCreateOrUpdate.getExpirationDaysForInactivatedActivities());
		contentValues.put("exhibitionWayTask", systemParametersToCreateOrUpdate.getExhibitionWayTask());
		contentValues.put("ordinationWayTask", systemParametersToCreateOrUpdate.getOrdinationWayTask());
		contentValues.put("showFilterPeopleAnaliticalQuery", systemParametersToCreateOrUpdate.isShowFilterPeopleAnaliticalQuery());
		contentValues.put("timeOutGps", systemParametersToCreateOrUpdate.getTimeOutGps());
		// defaultItemId is put as a long, matching the getLong read.
		contentValues.put("defaultItemId", systemParametersToCreateOrUpdate.getDefaultItemId());
		contentValues.put("canEditLocation", systemParametersToCreateOrUpdate.canEditLocation());
		contentValues.put("canCreateLocation", systemParametersToCreateOrUpdate.canCreateLocation());
		contentValues.put("canCreateTask", systemParametersToCreateOrUpdate.canCreateTask());
		// The first logo URL goes under urlLogoImage, the column readFromCursor reads for
		// UrlLogo1.
		contentValues.put("urlLogoImage", systemParametersToCreateOrUpdate.getUrlLogo1());
		contentValues.put("syncModeTaskBeginHistorical", systemParametersToCreateOrUpdate.getSyncModeTaskBeginHistorical());
		contentValues.put("imageSize", systemParametersToCreateOrUpdate.getImageSize());
		contentValues.put("automaticSyncPeriod", systemParametersToCreateOrUpdate.getAutomaticSyncPeriod());
		contentValues.put("urlLogo2", systemParametersToCreateOrUpdate.getUrlLogo2());
		contentValues.put("gpsRetryAfterFinishActivityTimeInSeconds", systemParametersToCreateOrUpdate.getGpsRetryAfterFinishActivityTimeInSeconds());
		contentValues.put("showRoutesButton", systemParametersToCreateOrUpdate.mustShowRoutesButton());
		contentValues.put("photoSyncInBackground", systemParametersToCreateOrUpdate.isPhotoSyncInBackground());
		// MediaPartMaxSize is written under photoPartMaxSize, as on the read side.
		contentValues.put("photoPartMaxSize", systemParametersToCreateOrUpdate.getMediaPartMaxSize());
		contentValues.put("dataCompressionEnable", systemParametersToCreateOrUpdate.isDataCompressionEnable());
		contentValues.put("urlEmptyMedia", systemParametersToCreateOrUpdate.getUrlEmptyMedia());
		// greatestTaskId is put as a long, matching the read.
		contentValues.put("greatestTaskId", systemParametersToCreateOrUpdate.getGreatestTaskId());
		contentValues.put("mustDownloadLogo1", systemParametersToCreateOrUpdate.mustDownloadLogo1());
		contentValues.put("mustDownloadLogo2", systemParametersToCreateOrUpdate.mustDownloadLogo2());
		contentValues.put("mustDownloadBackgroundImage", systemParametersToCreateOrUpdate.isMustDownloadBackgroundImage());
		contentValues.put("urlToDownloadBarcodeScannerAPK", systemParametersToCreateOrUpdate.getUrlToDownloadBarcodeScannerAPK());
		contentValues.put("limitListItems", systemParametersToCreateOrUpdate.getLimitListItems());
		// PhotoSectionFieldMaxSize is written under photoMaxSize, as on the read side.
		contentValues.put("photoMaxSize", systemParametersToCreateOrUpdate.getPhotoSectionFieldMaxSize());
		contentValues.put("maxPercentageExternalStorageUsage", systemParametersToCreateOrUpdate.getMaxPercentageExternalStorageUsage());
		contentValues.put("mustExecuteTaskByPriority", systemParametersToCreateOrUpdate.isMustExecuteTaskByPriority());
		contentValues.put("showAlertForNewTasks", systemParametersToCreateOrUpdate.isShowAlertForNewTasks());
		contentValues.put("imageQuality", systemParametersToCreateOrUpdate.getImageQuality());
		contentValues.put("taskListGroupingField", systemParametersToCreateOrUpdate.getTaskListGroupingField());
		contentValues.put("showQueriesButton", systemParametersToCreateOrUpdate.isShowQueriesButton());
		contentValues.put("barcodeScannerModeTaskSearch", systemParametersToCreateOrUpdate.getBarcodeScannerModeTaskSearch());
		contentValues.put("barcodeScannerModeItemSearch", systemParametersToCreateOrUpdate.getBarcodeScannerModeItemSearch());
		contentValues.put("showActivityType", systemParametersToCreateOrUpdate.isShowActivityType());
		// Written under createSytemLog, the same spelling the read uses.
		contentValues.put("createSytemLog", systemParametersToCreateOrUpdate.isCreateSystemLog());
		contentValues.put("systemLogLimit", systemParametersToCreateOrUpdate.getSystemLogLimit());
		contentValues.put("backupPhotosLimit", systemParametersToCreateOrUpdate.getBackupPhotosLimit());
		contentValues.put("createOperationLog", systemParametersToCreateOrUpdate.isCreateOperationLog());
		contentValues.put("operationLogLimit", systemParametersToCreateOrUpdate.getOperationLogLimit());
		contentValues.put("showDashboards", systemParametersToCreateOrUpdate.isShowDashboards());
		contentValues.put("secureConnection", systemParametersToCreateOrUpdate.isSecureConnection());
		contentValues.put("geoPositionUrl", systemParametersToCreateOrUpdate.getGeoPositionUrl());
		// The geo position port is put as a string, matching the getString read.
		contentValues.put("geoPositionPort", systemParametersToCreateOrUpdate.getGeoPositionPort());
		contentValues.put("geoPositionComplement", systemParametersToCreateOrUpdate.getGeoPositionComplement());
		contentValues.put("locale", systemParametersToCreateOrUpdate.getLocale());
		contentValues.put("urlItemImageDefault", systemParametersToCreateOrUpdate.getUrlItemImageDefault());
		contentValues.put("urlSubgroupImageDefault", systemParametersToCreateOrUpdate.getUrlSubgroupImageDefault());
		// UrlMasterGroupImageDefault is written under urlItemGroupImageDefault, as on the read
		// side.
		contentValues.put("urlItemGroupImageDefault", systemParametersToCreateOrUpdate.getUrlMasterGroupImageDefault());
		contentValues.put("urlLocationImageDefault", systemParametersToCreateOrUpdate.getUrlLocationImageDefault());
		contentValues.put("urlActivityImageDefault", systemParametersToCreateOrUpdate.getUrlActivityImageDefault());
		contentValues.put("urlSectionImageDefault", systemParametersToCreateOrUpdate.getUrlSectionImageDefault());
		contentValues.put("urlActivityTypeImageDefault", systemParametersToCreateOrUpdate.getUrlActivityTypeImageDefault());
		contentValues.put("urlToDownloadUmovPrinterApk", systemParametersToCreateOrUpdate.getUrlToDownloadUmovPrinterApk());
		contentValues.put("typeViewListItems", systemParametersToCreateOrUpdate.getTypeViewListItems());
		contentValues.put("showEndDateInCreateTask", systemParametersToCreateOrUpdate.isShowEndDateInCreateTask());
		contentValues.put("automaticDateTimeSettings", systemParametersToCreateOrUpdate.isAutomaticDateTimeSettings());
		// The enum is written as its identifier, so getGpsProviderType() must not be null. A null
		// here throws NullPointerException, the remaining puts do not run, and the keys added
		// before it stay in the ContentValues.
		contentValues.put("gpsProviderType", systemParametersToCreateOrUpdate.getGpsProviderType().getIdentifier());
		contentValues.put("loadItensBatchSize", systemParametersToCreateOrUpdate.getLoadItensBatchSize());
		contentValues.put("showPendingHistoricalsToDelete", systemParametersToCreateOrUpdate.isShowPendingHistoricalsToDelete());
		contentValues.put("usesSmallSizeForIconDownloads", systemParametersToCreateOrUpdate.isUsesSmallSizeForIconDownloads());
		contentValues.put("typeViewListTasks", systemParametersToCreateOrUpdate.getTypeViewListTasks());
		contentValues.put("limitListTasks", systemParametersToCreateOrUpdate.getLimitListTasks());
		contentValues.put("imageLoaderThreadPoolSize", systemParametersToCreateOrUpdate.getImageLoaderThreadPoolSize());
		contentValues.put("imageMemoryCacheSize", systemParametersToCreateOrUpdate.getImageMemoryCacheSize());
		contentValues.put("imageDownloadMode", systemParametersToCreateOrUpdate.getImageDownloadMode());
		// The same non-null rule applies to the grid or list view type.
		contentValues.put("viewTypeTaskOnListOrGrid", systemParametersToCreateOrUpdate.getViewTypeTaskOnListOrGrid().getIdentifier());
		contentValues.put("urlToDownloadScanAPK", systemParametersToCreateOrUpdate.getUrlToDownloadScanAPK());
		contentValues.put("dontExecuteSimultaneousTask", systemParametersToCreateOrUpdate.isDontExecuteSimultaneousTask());
		contentValues.put("taskExhibitionField1", systemParametersToCreateOrUpdate.getTaskExhibitionField1());
		contentValues.put("taskExhibitionField2", systemParametersToCreateOrUpdate.getTaskExhibitionField2());
		contentValues.put("taskExhibitionField3", systemParametersToCreateOrUpdate.getTaskExhibitionField3());
		contentValues.put("taskExhibitionField4", systemParametersToCreateOrUpdate.getTaskExhibitionField4());
		contentValues.put("maxRecordTimeForActivityTaskInMinutes", systemParametersToCreateOrUpdate.getMaxRecordTimeForActivityTaskInMinutes());
		contentValues.put("convertKilometersToMiles", systemParametersToCreateOrUpdate.isConvertKilometersToMiles());
		contentValues.put("enablePushNotification", systemParametersToCreateOrUpdate.isEnablePushNotification());
		contentValues.put("urlMapImageDefault", systemParametersToCreateOrUpdate.getUrlMapImageDefault());
		contentValues.put("urlLocationDataImageDefault", systemParametersToCreateOrUpdate.getUrlLocationDataImageDefault());
		contentValues.put("urlToDownloadSendSMSServiceApk", systemParametersToCreateOrUpdate.getUrlToDownloadSendSMSServiceApk());
		contentValues.put("applicationDescription", systemParametersToCreateOrUpdate.getApplicationDescription());
		contentValues.put("validateUserDisponibility", systemParametersToCreateOrUpdate.isValidateUserDisponibility());
		// ViewTaskTypeLR is written under viewTaskType as its identifier, and it must not be null.
		contentValues.put("viewTaskType", systemParametersToCreateOrUpdate.getViewTaskTypeLR().getIdentifier());
		// The task exhibition type is written as its identifier and must not be null.
		contentValues.put("taskExhibitionType", systemParametersToCreateOrUpdate.getTaskExhibitionType().getIdentifier());
		contentValues.put("disableSearchTasks", systemParametersToCreateOrUpdate.isDisableSearchTasks());
		contentValues.put("paymentApiUrl", systemParametersToCreateOrUpdate.getPaymentApiUrl());
		contentValues.put("paymentWebUrl", systemParametersToCreateOrUpdate.getPaymentWebUrl());
		contentValues.put("orderByTasksForDesc", systemParametersToCreateOrUpdate.isOrderByTasksForDesc());
		// The last of the five enum settings is written as its identifier and must not be null.
		contentValues.put("activityTaskViewType", systemParametersToCreateOrUpdate.getActivityTaskViewType().getIdentifier());
		contentValues.put("availableSpaceInSdCard", systemParametersToCreateOrUpdate.getAvailableSpaceInSdCard());
		contentValues.put("webRouterUrl", systemParametersToCreateOrUpdate.getWebRouterUrl());
		contentValues.put("managementPanelUrl", systemParametersToCreateOrUpdate.getManagementPanelUrl());
		contentValues.put("showWebRouter", systemParametersToCreateOrUpdate.isShowWebRouter());
		contentValues.put("allowsManualRouting", systemParametersToCreateOrUpdate.isAllowsManualRouting());
		contentValues.put("allowsGoogleRouting", systemParametersToCreateOrUpdate.isAllowsGoogleRouting());
		contentValues.put("documentSectionFieldMaxSize", systemParametersToCreateOrUpdate.getDocumentSectionFieldMaxSize());
		contentValues.put("videoSectionFieldMaxSize", systemParametersToCreateOrUpdate.getVideoSectionFieldMaxSize());
		contentValues.put("urlToDownloadUMovMeLabelPrinter", systemParametersToCreateOrUpdate.getUrlToDownloadUMovMeLabelPrinter());
		contentValues.put("mandatorySyncOnFirstDayOperation", systemParametersToCreateOrUpdate.isMandatorySyncOnFirstDayOperation());
		contentValues.put("lastGecoordinatesTimeToLiveInMinutes", systemParametersToCreateOrUpdate.getLastGecoordinatesTimeToLiveInMinutes());
		contentValues.put("gpsTrackingTimeInterval", systemParametersToCreateOrUpdate.getGpsTrackingTimeInterval());
		contentValues.put("gpsTrackingDistanceInterval", systemParametersToCreateOrUpdate.getGpsTrackingDistanceInterval());
		// GpsTrackingMinimalDistanceBetweenTwoCoordinates is written under
		// gpsMinimalDistanceBetweenTwoCoordinates, as on the read side.
		contentValues.put("gpsMinimalDistanceBetweenTwoCoordinates", systemParametersToCreateOrUpdate.getGpsTrackingMinimalDistanceBetweenTwoCoordinates());
		// GpsTrackingMinimalCoordinatePrecision is written under gpsMinimalCoordinatePrecision.
		contentValues.put("gpsMinimalCoordinatePrecision", systemParametersToCreateOrUpdate.getGpsTrackingMinimalCoordinatePrecision());
		// GpsTrackingNativeCaptureAccuracy is written under gpsCaptureAccuracy.
		contentValues.put("gpsCaptureAccuracy", systemParametersToCreateOrUpdate.getGpsTrackingNativeCaptureAccuracy());
		contentValues.put("backupPhotosInPublicDirectory", systemParametersToCreateOrUpdate.isBackupPhotosInPublicDirectory());
		contentValues.put("urlBaseFromHistoricals", systemParametersToCreateOrUpdate.getUrlBaseFromHistoricals());
		contentValues.put("showMapOptionInTask", systemParametersToCreateOrUpdate.isShowMapOptionInTask());
		contentValues.put("showAnaliticalQueryOptionInTask", systemParametersToCreateOrUpdate.isShowAnaliticalQueryOptionInTask());
		contentValues.put("downloadAfterExtractionDefaultImageTask", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageTask());
		contentValues.put("downloadAfterExtractionCustomImageTask", systemParametersToCreateOrUpdate.isDownloadAfterExtractionCustomImageTask());
		contentValues.put("downloadAfterExtractionDefaultImageLocation", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageLocation());
		contentValues.put("downloadAfterExtractionCustomImageLocation", systemParametersToCreateOrUpdate.isDownloadAfterExtractionCustomImageLocation());
		contentValues.put("downloadAfterExtractionDefaultImageItem", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageItem());
		contentValues.put("downloadAfterExtractionCustomImageItem", systemParametersToCreateOrUpdate.isDownloadAfterExtractionCustomImageItem());
		contentValues.put("downloadAfterExtractionCustomImageAgent", systemParametersToCreateOrUpdate.isDownloadAfterExtractionCustomImageAgent());
		contentValues.put("downloadAfterExtractionDefaultImageActivityTask", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageActivityTask());
		contentValues.put("downloadAfterExtractionDefaultImageSection", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageSection());
		contentValues.put("downloadAfterExtractionDefaultImageItemGroup", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageItemGroup());
		contentValues.put("downloadAfterExtractionDefaultImageMasterGroup", systemParametersToCreateOrUpdate.isDownloadAfterExtractionDefaultImageMasterGroup());
		contentValues.put("disableShowInitialDateWhenCreateNewTask", systemParametersToCreateOrUpdate.isDisableShowInitialDateWhenCreateNewTask());
		// authenticationTypes is written as the same single integer that readFromCursor reads.
		contentValues.put("authenticationTypes", systemParametersToCreateOrUpdate.getAuthenticationTypes());
		contentValues.put("urlBusiness", systemParametersToCreateOrUpdate.getUrlBusiness());
		contentValues.put("onlyDoAutomaticSyncWhenAgentIsActiveToWork", systemParametersToCreateOrUpdate.isOnlyDoAutomaticSyncWhenAgentIsActiveToWork());
		contentValues.put("onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork", systemParametersToCreateOrUpdate.isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork());
		contentValues.put("showAlertIconOnTaskWithSomeExecution", systemParametersToCreateOrUpdate.isShowAlertIconOnTaskWithSomeExecution());
		contentValues.put("showFirstTaskOnlyData", systemParametersToCreateOrUpdate.isShowFirstTaskOnlyData());
		contentValues.put("gpsTrackingUsesGooglePlayService", systemParametersToCreateOrUpdate.isGpsTrackingUsesGooglePlayService());
		contentValues.put("gpsExecutionUsesGooglePlayService", systemParametersToCreateOrUpdate.isGpsExecutionUsesGooglePlayService());
		contentValues.put("gpsExecutionMinimalCoordinatePrecision", systemParametersToCreateOrUpdate.getGpsExecutionMinimalCoordinatePrecision());
		contentValues.put("gpsExecutionNativeCaptureAccuracy", systemParametersToCreateOrUpdate.getGpsExecutionNativeCaptureAccuracy());
		contentValues.put("shouldDoRoutingWithRadius", systemParametersToCreateOrUpdate.isShouldDoRoutingWithRadius());
		contentValues.put("radiusKmForRouting", systemParametersToCreateOrUpdate.getRadiusKmForRouting());
		contentValues.put("routingOfFormType", systemParametersToCreateOrUpdate.getRoutingOfFormType());
		contentValues.put("minimalVersionSupported", systemParametersToCreateOrUpdate.getMinimalVersionSupported());
		contentValues.put("groupingActivityTaskByActivityType", systemParametersToCreateOrUpdate.isGroupingActivityTaskByActivityType());
		contentValues.put("updateTaskDateTimeOnRouting", systemParametersToCreateOrUpdate.isUpdateTaskDateTimeOnRouting());
		contentValues.put("routingMachineUrl", systemParametersToCreateOrUpdate.getRoutingMachineUrl());
		// This is the last key. The set of keys written here must stay equal to the set of columns
		// read in readFromCursor, apart from id, which is left out when it is 0.
		contentValues.put("enableLockWithRoot", systemParametersToCreateOrUpdate.isEnableLockWithRoot());
	}

}
