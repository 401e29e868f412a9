/*
 * Overwrites the stored system parameters object field by field from a single record, then lets
 * the service react to the changes. extractRecord first fetches the current object and saves its
 * two logo URLs. It then reads every field in a fixed order onto that object. Finally it calls
 * onImageUrlChanges with the saved old URLs, followed by afterExtraction with the updated object.
 * Any field this method never sets keeps its prior value, because the same object is modified in
 * place.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * Reads the system parameters record, in the column order of the SYSTEMPARAMETERS table, onto
 * the parameters in use. The server addresses (url, port, complement, secure connection and the
 * url in use) and the device's own flags stay as they are. Changed logo URLs are marked for
 * download, and the new locale and image settings are applied.
 */
public class SystemParametersExtractor extends EntityExtractor {
    /**
     * Supplies the current parameters, receives the old logo URLs and the updated object, and is
     * what getService returns.
     */
    private final SystemParametersService systemParametersService;

    public SystemParametersExtractor(Context context) {
        systemParametersService = new SystemParametersService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // The object is modified in place rather than built new, so a second record in the same
        // run would overwrite the first one's values again.
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        // Saved before the logo reads below overwrite them; a null URL becomes "", so
        // onImageUrlChanges never gets null as an old value. Example: with no logo stored yet and
        // a new URL in the record, the service receives "" as the old value while the object holds
        // the new URL.
        String oldUrlLogo1 = systemParameters.getUrlLogo1() == null ? "" : systemParameters.getUrlLogo1();
        String oldUrlLogo2 = systemParameters.getUrlLogo2() == null ? "" : systemParameters.getUrlLogo2();

        // Every getNext call consumes one field, so these reads must stay in the server's column
        // order. Example: dropping the server type read would give the servlet URL setter the
        // server type text. The port read would then take the URL text, which throws
        // EntityExtractorException unless that URL is empty or numeric.
        systemParameters.setShowHeaderDataLocationAndTask(record.getNextBooleanAs1Or0());
        // Numeric fields read as 0 when missing or empty. A record shorter than this list
        // therefore leaves every later number at 0, every boolean at false and every string at
        // null.
        systemParameters.setSizePackageSync(record.getNextInt());
        systemParameters.setServerType(record.getNextInt());
        systemParameters.setUrlServlet(record.getNextString());
        systemParameters.setServletPort(record.getNextInt());
        systemParameters.setEnableTimeOutConnection(record.getNextBooleanAs1Or0());
        systemParameters.setTimeTimeOutConnection(record.getNextInt());
        systemParameters.setServletComplement(record.getNextString());
        systemParameters.setUrlGeoPosition(record.getNextString());
        systemParameters.setAlternativeIdLocationOnlineQuery(record.getNextString());
        systemParameters.setActivitiesSourceForNewTasks(record.getNextInt());
        systemParameters.setTransactionControlCompleteHistorical(record.getNextInt());
        systemParameters.setExpirationDaysForInactivatedActivities(record.getNextInt());
        systemParameters.setExhibitionWayTask(record.getNextInt());
        systemParameters.setOrdinationWayTask(record.getNextInt());
        systemParameters.setShowFilterPeopleAnaliticalQuery(record.getNextBooleanAs1Or0());
        systemParameters.setTimeOutGps(record.getNextInt());
        // Long ids such as the default item id read as 0 when empty, not null.
        systemParameters.setDefaultItemId(record.getNextLong());
        systemParameters.setCanEditLocation(record.getNextBooleanAs1Or0());
        systemParameters.setCanCreateLocation(record.getNextBooleanAs1Or0());
        systemParameters.setCanCreateTask(record.getNextBooleanAs1Or0());
        // The first new logo URL replaces the old one here; the value saved above is the only copy
        // of what it was.
        systemParameters.setUrlLogo1(record.getNextString());
        systemParameters.setSyncModeTaskBeginHistorical(record.getNextInt());
        systemParameters.setImageSize(record.getNextInt());
        systemParameters.setAutomaticSyncPeriod(record.getNextInt());
        // The second logo URL sits between other fields rather than next to the first; its old
        // value was also saved above.
        systemParameters.setUrlLogo2(record.getNextString());
        systemParameters.setGpsRetryAfterFinishActivityTimeInSeconds(record.getNextInt());
        systemParameters.setShowRoutesButton(record.getNextBooleanAs1Or0());
        systemParameters.setPhotoSyncInBackground(record.getNextBooleanAs1Or0());
        systemParameters.setMediaPartMaxSize(record.getNextInt());
        systemParameters.setDataCompressionEnable(record.getNextBooleanAs1Or0());
        systemParameters.setUrlEmptyMedia(record.getNextString());
        // Read with getNextLong, so a value beyond the int range still parses.
        systemParameters.setGreatestTaskId(record.getNextLong());
        systemParameters.setUrlToDownloadBarcodeScannerAPK(record.getNextString());
        systemParameters.setLimitListItems(record.getNextInt());
        systemParameters.setPhotoSectionFieldMaxSize(record.getNextInt());
        systemParameters.setMaxPercentageExternalStorageUsage(record.getNextInt());
        systemParameters.setMustExecuteTaskByPriority(record.getNextBooleanAs1Or0());
        systemParameters.setShowAlertForNewTasks(record.getNextBooleanAs1Or0());
        systemParameters.setImageQuality(record.getNextInt());
        // The grouping field is kept as text; an empty field stays an empty string, not null.
        systemParameters.setTaskListGroupingField(record.getNextString());
        systemParameters.setShowQueriesButton(record.getNextBooleanAs1Or0());
        systemParameters.setBarcodeScannerModeTaskSearch(record.getNextInt());
        systemParameters.setBarcodeScannerModeItemSearch(record.getNextInt());
        systemParameters.setShowActivityType(record.getNextBooleanAs1Or0());
        systemParameters.setCreateSystemLog(record.getNextBooleanAs1Or0());
        systemParameters.setSystemLogLimit(record.getNextInt());
        systemParameters.setBackupPhotosLimit(record.getNextInt());
        systemParameters.setCreateOperationLog(record.getNextBooleanAs1Or0());
        systemParameters.setOperationLogLimit(record.getNextInt());
        systemParameters.setShowDashboards(record.getNextBooleanAs1Or0());
        systemParameters.setGeoPositionUrl(record.getNextString());
        // The geo position port is read as text, unlike the servlet port read as an int above, so
        // an empty field stays "" instead of becoming 0.
        systemParameters.setGeoPositionPort(record.getNextString());
        systemParameters.setGeoPositionComplement(record.getNextString());
        // Stored as received; a field missing from the record sets the locale to null.
        systemParameters.setLocale(record.getNextString());
        systemParameters.setUrlItemImageDefault(record.getNextString());
        systemParameters.setUrlSubgroupImageDefault(record.getNextString());
        systemParameters.setUrlMasterGroupImageDefault(record.getNextString());
        systemParameters.setUrlLocationImageDefault(record.getNextString());
        systemParameters.setUrlActivityImageDefault(record.getNextString());
        systemParameters.setUrlSectionImageDefault(record.getNextString());
        systemParameters.setUrlActivityTypeImageDefault(record.getNextString());
        systemParameters.setUrlToDownloadUmovPrinterApk(record.getNextString());
        systemParameters.setTypeViewListItems(record.getNextInt());
        systemParameters.setShowEndDateInCreateTask(record.getNextBooleanAs1Or0());
        systemParameters.setAutomaticDateTimeSettings(record.getNextBooleanAs1Or0());
        // The int identifier is mapped through GPSProviderType.parseByIdentifier; a missing or
        // empty field passes 0 to it.
        systemParameters.setGpsProviderType(GPSProviderType.parseByIdentifier(record.getNextInt()));
        systemParameters.setLoadItensBatchSize(record.getNextInt());
        systemParameters.setShowPendingHistoricalsToDelete(record.getNextBooleanAs1Or0());
        systemParameters.setUsesSmallSizeForIconDownloads(record.getNextBooleanAs1Or0());
        systemParameters.setTypeViewListTasks(record.getNextInt());
        systemParameters.setLimitListTasks(record.getNextInt());
        systemParameters.setImageLoaderThreadPoolSize(record.getNextInt());
        systemParameters.setImageMemoryCacheSize(record.getNextInt());
        systemParameters.setImageDownloadMode(record.getNextInt());
        // The same mapping from an int identifier, here for the list-or-grid task view; a missing
        // field passes 0.
        systemParameters.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(record.getNextInt()));
        systemParameters.setUrlToDownloadScanAPK(record.getNextString());
        systemParameters.setDontExecuteSimultaneousTask(record.getNextBooleanAs1Or0());
        systemParameters.setTaskExhibitionField1(record.getNextString());
        systemParameters.setTaskExhibitionField2(record.getNextString());
        systemParameters.setTaskExhibitionField3(record.getNextString());
        systemParameters.setTaskExhibitionField4(record.getNextString());
        systemParameters.setMaxRecordTimeForActivityTaskInMinutes(record.getNextInt());
        systemParameters.setConvertKilometersToMiles(record.getNextBooleanAs1Or0());
        systemParameters.setEnablePushNotification(record.getNextBooleanAs1Or0());
        systemParameters.setUrlMapImageDefault(record.getNextString());
        systemParameters.setUrlLocationDataImageDefault(record.getNextString());
        systemParameters.setUrlToDownloadSendSMSServiceApk(record.getNextString());
        systemParameters.setApplicationDescription(record.getNextString());
        systemParameters.setValidateUserDisponibility(record.getNextBooleanAs1Or0());
        // These two reads and the activity task view below map int identifiers through their own
        // type's parseByIdentifier, each taking its own field in order.
        systemParameters.setViewTaskTypeLR(TaskViewType.parseByIdentifier(record.getNextInt()));
        systemParameters.setTaskExhibitionType(TasksExhibitionType.parseByIdentifier(record.getNextInt()));
        systemParameters.setDisableSearchTasks(record.getNextBooleanAs1Or0());
        // URLs such as these are stored exactly as sent, including an empty string for an empty
        // field.
        systemParameters.setPaymentApiUrl(record.getNextString());
        systemParameters.setPaymentWebUrl(record.getNextString());
        systemParameters.setOrderByTasksForDesc(record.getNextBooleanAs1Or0());
        systemParameters.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(record.getNextInt()));
        systemParameters.setAvailableSpaceInSdCard(record.getNextInt());
        systemParameters.setWebRouterUrl(record.getNextString());
        systemParameters.setManagementPanelUrl(record.getNextString());
        systemParameters.setShowWebRouter(record.getNextBooleanAs1Or0());
        systemParameters.setAllowsManualRouting(record.getNextBooleanAs1Or0());
        systemParameters.setAllowsGoogleRouting(record.getNextBooleanAs1Or0());
        systemParameters.setDocumentSectionFieldMaxSize(record.getNextInt());
        systemParameters.setVideoSectionFieldMaxSize(record.getNextInt());
        systemParameters.setUrlToDownloadUMovMeLabelPrinter(record.getNextString());
        systemParameters.setMandatorySyncOnFirstDayOperation(record.getNextBooleanAs1Or0());
        systemParameters.setLastGecoordinatesTimeToLiveInMinutes(record.getNextInt());
        // The GPS tracking intervals, distances, precision and accuracy are plain ints read in
        // this order; any that are missing become 0.
        systemParameters.setGpsTrackingTimeInterval(record.getNextInt());
        systemParameters.setGpsTrackingDistanceInterval(record.getNextInt());
        systemParameters.setGpsTrackingMinimalDistanceBetweenTwoCoordinates(record.getNextInt());
        systemParameters.setGpsTrackingMinimalCoordinatePrecision(record.getNextInt());
        systemParameters.setGpsTrackingNativeCaptureAccuracy(record.getNextInt());
        systemParameters.setBackupPhotosInPublicDirectory(record.getNextBooleanAs1Or0());
        systemParameters.setUrlBaseFromHistoricals(record.getNextString());
        systemParameters.setShowMapOptionInTask(record.getNextBooleanAs1Or0());
        systemParameters.setShowAnaliticalQueryOptionInTask(record.getNextBooleanAs1Or0());
        // Eleven download-after-extraction flags follow in a fixed order. Each is true only for
        // the value 1, so a field sent as 2 or left empty sets that flag to false.
        systemParameters.setDownloadAfterExtractionDefaultImageTask(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionCustomImageTask(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageLocation(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionCustomImageLocation(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageItem(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionCustomImageItem(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionCustomImageAgent(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageActivityTask(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageSection(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageItemGroup(record.getNextBooleanAs1Or0());
        systemParameters.setDownloadAfterExtractionDefaultImageMasterGroup(record.getNextBooleanAs1Or0());
        systemParameters.setDisableShowInitialDateWhenCreateNewTask(record.getNextBooleanAs1Or0());
        systemParameters.setAuthenticationTypes(record.getNextInt());
        systemParameters.setUrlBusiness(record.getNextString());
        systemParameters.setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(record.getNextBooleanAs1Or0());
        systemParameters.setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(record.getNextBooleanAs1Or0());
        systemParameters.setShowAlertIconOnTaskWithSomeExecution(record.getNextBooleanAs1Or0());
        systemParameters.setShowFirstTaskOnlyData(record.getNextBooleanAs1Or0());
        systemParameters.setGpsTrackingUsesGooglePlayService(record.getNextBooleanAs1Or0());
        systemParameters.setGpsExecutionUsesGooglePlayService(record.getNextBooleanAs1Or0());
        systemParameters.setGpsExecutionMinimalCoordinatePrecision(record.getNextInt());
        systemParameters.setGpsExecutionNativeCaptureAccuracy(record.getNextInt());
        systemParameters.setShouldDoRoutingWithRadius(record.getNextBooleanAs1Or0());
        systemParameters.setRadiusKmForRouting(record.getNextInt());
        systemParameters.setRoutingOfFormType(record.getNextInt());
        // The minimal supported version is kept as text and is not compared with anything here.
        systemParameters.setMinimalVersionSupported(record.getNextString());
        systemParameters.setGroupingActivityTaskByActivityType(record.getNextBooleanAs1Or0());
        systemParameters.setUpdateTaskDateTimeOnRouting(record.getNextBooleanAs1Or0());
        systemParameters.setRoutingMachineUrl(record.getNextString());
        // Like every boolean here, the root lock flag is true only when the field holds 1.
        systemParameters.setEnableLockWithRoot(record.getNextBooleanAs1Or0());
        // "1" asks the agent to change the password.
        systemParameters.setChangePassword(record.getNextString());

        // Runs after both logo reads, so the object already holds the new URLs while the saved old
        // ones are passed in. It comes before afterExtraction.
        systemParametersService.onImageUrlChanges(oldUrlLogo1, oldUrlLogo2);
        // Receives the same object that getSystemParameters returned, now holding every value read
        // from the record.
        systemParametersService.afterExtraction(systemParameters);
    }

    @Override
    public CrudService getService() {
        return systemParametersService;
    }
}
