/*
 * Runs one synchronization round with the server for a given header and options. sync() runs
 * beforeSync, doSync and afterSync inside the application's executeSynchronized runnable, and
 * skips the round while an extraction is already running. doSync builds the outgoing data, sends
 * it as numbered packages through executeConnections, extracts the reply, confirms conference
 * tasks, and then starts geo-position, media and working-journey uploads depending on the header's
 * stat value. The shared fields serverSyncSucceeded, syncResult, messageList and receivedData
 * carry the outcome to afterSync and finishProcessAfterSync, which notify the listener or post
 * messages and toasts to the main looper. Subclasses supply the progress and message callbacks and
 * the media controller.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.service.SyncService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.WorkingJourneyReadyToBeSentService;
import com.cyvavik.umovandroid.service.downloadimagesentity.DownloadImagesEntityExecutor;
import com.cyvavik.umovandroid.sslpinning.SSLPinningService;
import com.cyvavik.umovandroid.sync.extraction.ExtractionListener;
import com.cyvavik.umovandroid.sync.extraction.ExtractionManager;
import com.cyvavik.umovandroid.sync.historical.HistoricalManager;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.onlinequery.ActivityOnlineQueryListNew;

import java.util.Date;
import java.util.Vector;

/**
 * Implements ExtractionListener so the extraction service, which receives this instance in
 * extractReceivedData, can report per-package progress through onBeginExtractPackage.
 */
public abstract class SyncController implements ExtractionListener {

    private final HistoricalManager historicalManager;
    /**
     * Set at the start of doSync and cleared by releaseCurrentSyncController on each of doSync's
     * three outcome branches; isSynchronizing and getCurrentSyncController read it statically.
     */
    private static SyncController currentSyncController;
    /**
     * Stays null until addMessageToNewTasks fills it; playBeepOnConferenceTask hands it to
     * SyncAudibleAlert.
     */
    private String newTasksMessage;
    protected Context context;
    protected SyncHeader header;
    protected SyncOptions options;
    private SyncListener listener;
    /**
     * Written by onServerSyncResult and by the stat 24 extraction path, and for stat 21 it is
     * ANDed with the result of the immediate follow-up uploads.
     */
    private boolean serverSyncSucceeded;
    /**
     * Replaced wholesale by onServerSyncResult; the extraction and package-count services write
     * into whichever instance is current.
     */
    protected SyncResult syncResult = new SyncResult(false);
    /**
     * Filled only when the reply is taken straight from the connection (stat 10 or 23 with a
     * process type other than 21); every other reply goes into stored sync packages instead.
     */
    private String receivedData;
    private boolean hasOnlineQuery;
    private ResultTypeOnlineQuery onlineQueryResult;
    private final SyncPackageService syncPackageService;
    private final SyncService syncService;
    protected SystemParameters systemParameters;
    private SyncUrlBuilder urlBuilder = null;
    private Vector<String> messageList = new Vector<String>();
    /**
     * Non-null only while connect is running, so getCurrentConnector exposes the request in flight
     * and returns null between requests.
     */
    private CancelableHttpConnector currentConnector;
    private boolean wasCanceled;
    /**
     * Set by executeConnections when the final connection reports a pinning error; afterSync
     * checks it before any other outcome.
     */
    private boolean sslPinningError;
    protected final FeatureToggle featureToggle;
    private final MobileParametersService mobileParametersService;
    private final MediaHistoricalReadyToBeSentService mediaHistoricalService;

    public SyncController(Context context, SyncHeader header, SyncOptions options, SyncListener listener) {
        this.context = context;
        this.header = header;
        this.options = options;
        this.listener = listener;
        this.systemParameters = new SystemParametersService(context).getSystemParameters();
        this.historicalManager = new HistoricalManager(context);
        this.urlBuilder = new SyncUrlBuilder(context);
        syncPackageService = new SyncPackageService(context);
        syncService = new SyncService();
        featureToggle = new FeatureToggleService().getFeatureToggle();
        mobileParametersService = new MobileParametersService(context);
        mediaHistoricalService = new MediaHistoricalReadyToBeSentService(context);
    }

    /**
     * Queues the new-tasks text only when both system parameters are set and getMessages() is
     * still empty. Because onServerSyncResult has usually queued the server message by the time
     * confirmTasks calls this, the alert is mostly added when that message was empty.
     */
    private void addMessageToNewTasks() {
        boolean showAlertForNewTasks = systemParameters.isShowAlertForNewTasks();
        boolean hasCreateLeastOneTask = systemParameters.isHasCreateLeastOneTask();
        if (showAlertForNewTasks && hasCreateLeastOneTask && getMessages().length() == 0) {
            messageList.add(LanguageService.getValue(context, "message.sync.newTasks"));
            newTasksMessage = LanguageService.getValue(context, "message.sync.newTasks");
        }
    }

    /**
     * Stat 0 gets the login variant of the transfer error text; every other stat gets the in-app
     * variant.
     */
    private void addTransferErrorMessages() {
        if (header.getStat() != 0) {
            messageList.add(getContext().getResources().getString(R.string.transferDataErrorFromInsideApp));
        } else {
            messageList.add(getContext().getResources().getString(R.string.transferDataErrorFromLogin));
        }
    }

    /**
     * Notifications are stopped first on every path. A pinning error wins over a deprecated
     * device, and for any other stat than 0 the finishing step runs only when a listener exists;
     * stat 0 also downloads entity images before finishing.
     */
    private void afterSync() {
        disableSyncPendingAndStopGetmoNotifications();
        if (sslPinningError)
            new SSLPinningService(context).mustAppGoOutWhenHasSslError(syncResult);
        else if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEPRECATED_DEVICE)
            onDeprecatedDeviceDetected(syncResult.getDeviceChangedStatus());
        else if (header.getStat() == 0) {
            // sincronização de login
            downloadImagesEntityAfterSync();
            finishProcessAfterSync();
        } else if (listener != null) {
            finishProcessAfterSync();
        }
    }

    /**
     * Stored packages from an earlier round are cleared before transferring, except for stat 10,
     * whose replies are never stored as packages.
     */
    private void beforeSync() {
        if (header.getStat() != 10) {
            this.syncPackageService.deleteAll();
        }
    }

    /**
     * Every stat except 24 increments the shared sync counter before the listener hears
     * onSyncBegin.
     */
    private void beforeTransferData() {
        if (header.getStat() != 24) {
            SyncCounterAndVerbasService.getInstance().incrementSyncCounter();
        }

        if (listener != null) {
            listener.onSyncBegin();
        }
    }

    /**
     * Begin, commit and end share the same test (process type 21, or stat 23 or 24, means no
     * transaction), so a transaction opened here is always marked and ended by the matching
     * helpers.
     */
    private void beginDatabaseTransactionOnlyForForegroundSync(DataBaseManager occurrenceDB, int processType) {
        if (processType != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    return;
                default:
                    break;
            }

            occurrenceDB.beginDatabaseTransaction();
        }
    }

    /**
     * The token request property is added only for a non-empty SSO token. Stat 23 and 24 call
     * connectWithoutThread, all others connect. The finally block clears currentConnector even
     * when the call throws.
     */
    private HttpConnectorResult connect(String action, String message, int timeOutInSeconds, boolean mustCompactData) {
        currentConnector = new CancelableHttpConnector(context);
        try {
            String ssoToken = header.getSsoToken();
            if (!TextUtils.isEmpty(ssoToken))
                currentConnector.addRequestProperty("token", ssoToken);

            switch (header.getStat()) {
                case 23:
                case 24:
                    return currentConnector.connectWithoutThread(action, message, timeOutInSeconds, 0, mustCompactData);
                default:
                    return currentConnector.connect(action, message, timeOutInSeconds, 0, mustCompactData);
            }
        } finally {
            currentConnector = null;
        }
    }

    private boolean connectionAndExtractionResultsAreOk() {
        return serverSyncSucceeded && syncResult.isStatusOk();
    }

    private void commitDatabaseTransactionOnlyForForegroundSync(DataBaseManager occurrenceDB, int processType) {
        if (processType != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    return;
                default:
                    break;
            }
            occurrenceDB.setTransactionSuccessful();
        }
    }

    /**
     * Only stat 24 discards its stored packages after a failed, canceled or pinning-error
     * transfer; other stats keep them until the next beforeSync.
     */
    private void deleteAllReceivedPackagesOnBackgroundSyncOnlyReceiveData() {
        if (header.getStat() == 24) {
            syncPackageService.deleteAll();
        }
    }

    /**
     * Returns true when afterSync should run: after a successful extraction and also after a
     * failed transfer, so the error messages reach the user. Returns false only when extraction
     * fails, in which case notifications are stopped here instead.
     */
    private boolean doSync() {
        currentSyncController = this;

        beforeTransferData();

        startForegroundServiceOnLogin();

        if (transferData()) {
            if (extractReceivedData()) {
                // The last sync date is written only when the server result was marked successful
                // by extraction.
                setLastSyncDateAndTime(serverSyncSucceeded);
                confirmTasks();
                releaseCurrentSyncController();
                boolean connectionAndExtractionResultsAreOk = connectionAndExtractionResultsAreOk();
                // Stat 23 starts the follow-up uploads without downloading images, stats 24 and 10
                // start none, and all others download images first.
                switch (header.getStat()) {
                    case 23:
                        if (connectionAndExtractionResultsAreOk) {
                            startMediaSyncService();
                            doGeoPositionSync();
                            doWorkingJourneysAndTimeWorkIntervalsSync();
                        }
                        break;

                    case 24:
                        break;

                    case 10:
                        break;

                    default:
                        if (connectionAndExtractionResultsAreOk) {
                            new ImageSync(this.context).downloadImages();
                            if (header.getStat() != 21) {
                                startMediaSyncService();
                                doGeoPositionSync();
                                doWorkingJourneysAndTimeWorkIntervalsSync();
                            } else {
                                // Stat 21 sends the follow-up data now and folds the outcome in;
                                // for example, if one geo-position record is still pending
                                // afterwards, serverSyncSucceeded becomes false.
                                serverSyncSucceeded &= doGeoPositionSyncMediaSyncAndWorkingJourneysSyncNow();
                            }
                        }
                        break;
                }
                return true;
            } else {
                releaseCurrentSyncController();
                SystemParametersService.releaseInstanceSystemParameters();
                disableSyncPendingAndStopGetmoNotifications();
                return false;
            }
        } else {
            addTransferErrorMessages();
            releaseCurrentSyncController();
            SystemParametersService.releaseInstanceSystemParameters();
            // A failed transfer is recorded as an unsuccessful empty result, yet the last sync
            // date and time is still saved through syncService.
            onServerSyncResult(false, new SyncResult(false));
            syncService.saveLastSyncDateTime(context);
            return true;
        }
    }

    /**
     * Each queue is counted right after its own send; the result is true only when geo-positions,
     * medias and working journeys all have zero records left.
     */
    private boolean doGeoPositionSyncMediaSyncAndWorkingJourneysSyncNow() {
        doGeoPositionSync();
        int geoPositionSyncCount = new GeoPositionHistoricalService(context).getRecordsCount();

        boolean mediaSyncCount = doMediaSyncNow();

        doWorkingJourneysAndTimeWorkIntervalsSync();
        int workingJourneySyncCount = new WorkingJourneyReadyToBeSentService(context).getRecordsCount();

        return (geoPositionSyncCount == 0) && (mediaSyncCount) && (workingJourneySyncCount == 0);
    }

    /**
     * Uses the subclass's controller rather than the shared MediaSyncController instance used by
     * startMediaSyncService, and judges success by the media historical record count read right
     * after sendMediasAsynchronously returns.
     */
    private boolean doMediaSyncNow() {
        MediaSyncController mediaSyncController = createMediaSyncController();

        mediaSyncController.sendMediasAsynchronously();

        return mediaHistoricalService.getRecordsCount() == 0;
    }

    private void doGeoPositionSync() {
        onStartSendingData();

        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(context);
        // Completed activities are marked synchronized before the geo-position controller sends
        // its data.
        geoPositionHistoricalService.markCompletedActivitiesAsSynchronized();

        GeoPositionSyncController geoPositionSyncController = new GeoPositionSyncController(context);
        geoPositionSyncController.sync();
    }

    private void disableSyncPendingAndStopGetmoNotifications() {
        // Notification id 444 with empty text identifies the pending-sync notification being
        // stopped.
        LocalNotificationService localNotificationService = new LocalNotificationService(context, "", 444);
        localNotificationService.stopNotification();
    }

    private void doWorkingJourneysAndTimeWorkIntervalsSync() {
        WorkingJourneySyncController workingJourneySyncController = WorkingJourneySyncController.getInstance(context);
        workingJourneySyncController.sendData();

        TimeWorkIntervalsSyncController timeWorkIntervalsSyncController = TimeWorkIntervalsSyncController.getInstance(context);
        timeWorkIntervalsSyncController.sendData();
    }

    private void downloadImagesEntityAfterSync() {
        new DownloadImagesEntityExecutor(context).processDownload();
    }

    private void endDatabaseTransactionOnlyForForegroundSync(DataBaseManager occurrenceDB, int processType) {
        if (processType != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    return;
                default:
                    break;
            }
            occurrenceDB.endDataBaseTransaction();
        }
    }

    /**
     * Sends the message and requests reply packages until the loop decides to stop; the outcome is
     * decided by the last connection result. transferOk is true only when that result succeeded
     * and had no pinning error or cancel.
     */
    private boolean executeConnections(String message, int processType) {
        boolean transferOk = false;
        wasCanceled = false;
        syncResult.setPackagesCount(0);

        int timeOutInMs = systemParameters.getTimeTimeOutConnection();
        // Package 1 gets the full configured timeout, later packages and the count request a third
        // of it; for example, 90 gives 30 through integer division.
        int packageTimeoutInMs = timeOutInMs / 3;
        boolean mustCompactData = isDataCompressionEnable(systemParameters, processType);
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(context);

        beginDatabaseTransactionOnlyForForegroundSync(dataBaseManager, processType);
        try {
            onStartSendingData();
            HttpConnectorResult connectionResult = null;
            int activePackage = 1;
            for (boolean mustSendData = true; mustSendData; ) {
                onSendingPackage(activePackage);

                // The message body is sent only with package 1; later package requests go out with
                // a null message.
                if (!mustSendData(activePackage, message))
                    message = null;
                connectionResult =
                        connect(urlBuilder.buildUrl(activePackage, processType, header), message, activePackage == 1 ? timeOutInMs : packageTimeoutInMs, mustCompactData);
                // Stat 10 and 23 take the first successful reply as receivedData and stop, without
                // storing packages or counting them.
                if (!connectionResult.isSslPinningError() && !connectionResult.wasCanceled() && connectionResult.isSuccess() && processType != 21 && mustExtractDataFromDataConnection()) {
                    receivedData = connectionResult.getReceivedDataAsString();
                    mustSendData = false;
                } else if (connectionResult.isSslPinningError() || connectionResult.wasCanceled() || !connectionResult.isSuccess() ||
                        processType == 21 ||
                        !storeReceivedDataAndVerifyIfNeedMorePackages(connectionResult.getReceivedDataAsString()) ||
                        (activePackage + 1 == 2 && !requestPackagesCount(packageTimeoutInMs)))
                    mustSendData = false;
                else
                    activePackage++;
            }

            // The pinning-error and cancel flags are recorded here so afterSync and
            // finishProcessAfterSync can react; only a successful final result marks the
            // transaction successful.
            if (connectionResult.isSslPinningError()) {
                this.sslPinningError = true;
                this.deleteAllReceivedPackagesOnBackgroundSyncOnlyReceiveData();
            } else if (connectionResult.wasCanceled()) {
                wasCanceled = true;
                this.deleteAllReceivedPackagesOnBackgroundSyncOnlyReceiveData();
            } else if (connectionResult.isSuccess()) {
                playBeepOnConferenceTask(processType);
                commitDatabaseTransactionOnlyForForegroundSync(dataBaseManager, processType);
                transferOk = true;
            } else {
                this.deleteAllReceivedPackagesOnBackgroundSyncOnlyReceiveData();
            }

        } finally {
            // Runs on every path, including exceptions, so a transaction begun above is always
            // ended.
            endDatabaseTransactionOnlyForForegroundSync(dataBaseManager, processType);
        }
        return transferOk;
    }

    /**
     * Unlike finishProcessAfterSync, this passes true as the third argument of onSyncEnd, then
     * finishes the listener's activity when it has an action behavior.
     */
    final void executeOnSyncEnd(final SyncListener listener, final boolean succeeded, final SyncResult syncResult) {
        if (listener != null) {
            listener.onSyncEnd(succeeded, syncResult, true);
            if (listener.getActionBehavior() != null)
                listener.getActionBehavior().finishActivity();
        }
    }

    /**
     * Progress is reset to package 0 before extracting. Stat 10 turns any extraction exception
     * into a transfer error message and still returns true; stat 24 extracts nothing and counts as
     * success.
     */
    private boolean extractReceivedData() {
        onExtractingData(0);

        switch (header.getStat()) {
            case 10:
                try {
                    finishOnlineQuery(true, new ExtractionManager(context, false).extractDataOnlineQuery(receivedData));
                } catch (Exception exception) {
                    finishOnlineQuery(false, null);
                }
                return true;
            case 24:
                // background sync that only receives data: nothing is extracted here
                this.historicalManager.clearHistoricalsForBackgroundSyncOnlyReceiveData();
                serverSyncSucceeded = true;
                return true;
            default:
                // This controller is passed as the extraction listener, and the service writes its
                // outcome into syncResult.
                new ExtractionService(getContext()).startExtraction(historicalManager, header, syncResult, this, receivedData);
                // An invalid login during stat 21 counts as a finished round so afterSync runs,
                // but onServerSyncResult then queues no message; other extraction errors or an
                // in-app invalid login return false.
                if (invalidLoginOnChangeUser()) {
                    onServerSyncResult(true, syncResult);
                    return true;
                } else if (syncResult.isExtractionError() || syncResult.isInvalidLoginFromInsideApplication())
                    return false;
                else {
                    onServerSyncResult(true, syncResult);
                    return true;
                }
        }
    }

    /**
     * A successful query that carries an extractor exception only queues that exception's message
     * and leaves hasOnlineQuery false, so the message path is taken later.
     */
    private void finishOnlineQuery(boolean succeeded, ResultTypeOnlineQuery resultTypeOnlineQuery) {
        if (succeeded) {
            if (resultTypeOnlineQuery.hasEntityExtractorException()) {
                messageList.add(resultTypeOnlineQuery.getEntityExtractorException().getMessage());
            } else {
                hasOnlineQuery = true;
                onlineQueryResult = resultTypeOnlineQuery;
            }
        } else {
            addTransferErrorMessages();
        }
    }

    /**
     * Queued messages are dropped when the transfer was canceled. Stat 23 and 24 only notify the
     * listener, while the default path shows a message dialog when any non-blank text is queued
     * and otherwise ends directly.
     */
    private void finishProcessAfterSync() {
        String formattedMessage = "";

        switch (header.getStat()) {
            case 10:
                if (!wasCanceled)
                    formattedMessage = getMessages();
                // With a result, startOnlineQueryFlow opens the result; without one, the joined
                // messages are shown instead.
                if (hasOnlineQuery)
                    startOnlineQueryFlow();
                else
                    showOnlineQueryMessage(formattedMessage);
                showToastWithSuccessConnectionMessage(false);
                break;

            case 23:
            case 24:
                listener.onSyncEnd(serverSyncSucceeded, syncResult, false);
                break;

            default:
                if (!wasCanceled)
                    formattedMessage = getMessages();

                if (TextUtils.isEmpty(formattedMessage.trim())) {
                    listener.onSyncEnd(serverSyncSucceeded, syncResult, false);
                    if (listener.getActionBehavior() != null)
                        listener.getActionBehavior().finishActivity();
                } else {
                    showSyncMessage(formattedMessage, this.listener, serverSyncSucceeded, syncResult, header.getStat());
                }
                // The success toast is suppressed for stat 19.
                showToastWithSuccessConnectionMessage(header.getStat() == 19);
                break;
        }
    }

    public static SyncController getCurrentSyncController() {
        return currentSyncController;
    }

    private boolean invalidLoginOnChangeUser() {
        return header.getStat() == 21 && syncResult.isInvalidLoginFromInsideApplication();
    }

    /**
     * Process type 30 is never compressed, whatever the system parameter says.
     */
    private boolean isDataCompressionEnable(SystemParameters systemParameters, int processType) {
        return systemParameters.isDataCompressionEnable() && processType != 30;
    }

    public static boolean isSynchronizing() {
        return currentSyncController != null;
    }

    /**
     * True for stats 10 and 23, the stats whose reply is read straight from the connection.
     */
    private boolean mustExtractDataFromDataConnection() {
        return header.getStat() == 10 || (header.getStat() == 23);
    }

    /**
     * True only for package 1 with a non-null, non-empty message; otherwise the caller sends a
     * null body.
     */
    private boolean mustSendData(int currentPackage, String message) {
        return (currentPackage == 1 && message != null && message.length() > 0);
    }

    /**
     * Every stat but 0 shows the error dialog; stat 0 shows it only when the login screen is not
     * disabled in settings.
     */
    final boolean mustShowErrorDialog() {
        return header.getStat() != 0 || !new SettingsPropertiesService(context).isNotShowLoginScreen();
    }

    /**
     * Replaces both the success flag and syncResult; the server message is queued only for stats
     * other than 23 and 24, on success, and not for an invalid change-user login.
     */
    private void onServerSyncResult(boolean succeeded,  SyncResult result) {
        serverSyncSucceeded = succeeded;
        syncResult = result;
        switch (header.getStat()) {
            case 23:
                break;

            case 24:
                break;

            default:
                if (succeeded && !invalidLoginOnChangeUser())
                    messageList.add(syncResult.getMessage());
                break;
        }
    }

    /**
     * Only process type 21 plays the alert, and any exception from it is printed and ignored so
     * the transfer result is unaffected.
     */
    private void playBeepOnConferenceTask(int processType) {
        if (processType == 21) {
            try {
                SyncAudibleAlert syncAudibleAlert = new SyncAudibleAlert(this.context, newTasksMessage);
                syncAudibleAlert.executeAudibleAlert();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void releaseCurrentSyncController() {
        currentSyncController = null;
    }

    /**
     * Stat 23 and 24 skip the request and continue. Others fetch package 1 with process type 60,
     * no body and no compression, and extract it as a single package into syncResult. A canceled
     * request returns true, a failed one false, and otherwise the result status decides.
     */
    private boolean requestPackagesCount(int packageTimeoutInMs) {
        switch (header.getStat()) {
            case 23:
            case 24:
                return true;
            default:
                HttpConnectorResult connectionResult = connect(urlBuilder.buildUrl(1, 60, header), null, packageTimeoutInMs, false);
                if (!connectionResult.wasCanceled()) {
                    if (connectionResult.isSuccess()) {
                        SyncPackage syncPackage = new SyncPackage();
                        syncPackage.setData(connectionResult.getReceivedDataAsString());
                        new ExtractionService(context).extractSinglePackage(syncPackage, header, syncResult);
                        return syncResult.isStatusOk();
                    } else {
                        return false;
                    }
                }
                return true;
        }
    }

    /**
     * Stores the current date and time in the internal string format, persists it, and hands the
     * updated parameters to TaskExecutionManager.
     */
    private void setLastSyncDateAndTime(boolean serverSucceeded) {
        if (serverSucceeded) {
            MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
            DateFormatter dateFormatterInternalFormat = new DateFormatter();
            mobileParameters.setLastSyncDateAndTime(dateFormatterInternalFormat.convertDateAndTimeToStringInternalFormat(new Date()));
            mobileParametersService.update(mobileParameters);
            TaskExecutionManager.getInstance().setMobileParameters(mobileParameters);
        }
    }

    private void showOnlineQueryMessage(final String formattedMessage) {
        if (!TextUtils.isEmpty(formattedMessage)) {
            // force the message to execute in Main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onMessage(formattedMessage);
                }
            });

        }
    }

    private void showSyncMessage(String formattedMessage, SyncListener listener,
                                 boolean serverSyncSucceeded, SyncResult syncResult, final int stat) {

        // force the message to execute in Main thread
        new Handler(Looper.getMainLooper()).post(new SyncMessageRunnable(this, stat, formattedMessage, listener, serverSyncSucceeded, syncResult));

    }

    /**
     * Shown only when the server sync succeeded, the result status is ok and showMsg is false. At
     * stat 0, with a current activity, the toast is skipped while the location permission
     * disclosure still has to be shown.
     */
    private void showToastWithSuccessConnectionMessage(final boolean showMsg) {
        if (serverSyncSucceeded && syncResult.isStatusOk() && !showMsg) {
            // force the toast to execute in Main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (header.getStat() == 0 && ViewController.getCurrentActivity() != null) {

                        MarshmallowOrHigherVersionDangerousPermissionsService oSService =
                                new MarshmallowOrHigherVersionDangerousPermissionsService(ViewController.getCurrentActivity());

                        if (!oSService.mustShowLocationPermissionDisclosureBeforeShowTasks()) {
                            onToastMessage(LanguageService.getValue(context, "general.messageSyncSuccessfully"));
                        }

                    } else {
                        onToastMessage(LanguageService.getValue(context, "general.messageSyncSuccessfully"));
                    }
                }
            });
        }
    }

    /**
     * Only stat 0 manages the empty foreground service; the settings flag picks false when
     * disabled and true otherwise.
     */
    private void startForegroundServiceOnLogin() {
        if (header.getStat() == 0) {
            if (new SettingsPropertiesService(getContext()).getSettingsProperties().isDisableUMovForegroundService()) {
                new UMovForegroundService().manageEmptyForegroundService(context, false);
            } else {
                new UMovForegroundService().manageEmptyForegroundService(context, true);
            }
        }
    }

    /**
     * Used only by doMediaSyncNow for the immediate media upload of stat 21.
     */
    protected abstract MediaSyncController createMediaSyncController();

    private void startMediaSyncService() {
        MediaSyncController mediaSyncController = MediaSyncController.getInstance(context);
        mediaSyncController.sendMediasAsynchronously();
    }

    /**
     * Type 1 shows the form data as a message, type 0 opens the list activity with the whole
     * result as an extra, and any other type does nothing.
     */
    private void startOnlineQueryFlow() {
        switch (onlineQueryResult.getTypeOnlineQuery()) {
            case 1:
                showOnlineQueryMessage(onlineQueryResult.getFormOnlineQuery().getData());
                break;
            case 0:
                Intent intent = new Intent(context, ActivityOnlineQueryListNew.class);
                intent.putExtra("ID_EXTRA_RESULT_TYPE_ONLINE_QUERY", onlineQueryResult);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * An empty reply stops the loop without storing anything. The last character is always removed
     * before storing, and a trailing '+' asks for another package; for example "abc+" stores "abc"
     * and returns true.
     */
    private boolean storeReceivedDataAndVerifyIfNeedMorePackages(String receivedData) {
        if (TextUtils.isEmpty(receivedData))
            return false;
        boolean needMorePackages = receivedData.endsWith("+");
        String dataWithoutEndChar = receivedData.substring(0, receivedData.length() - 1);
        SyncPackage syncPackage = new SyncPackage();
        syncPackage.setData(dataWithoutEndChar);
        syncPackageService.create(syncPackage);
        System.gc();
        return needMorePackages;
    }

    /**
     * Stat 10 sends the listener's online-query data with process type 30 (null without a
     * listener), and stat 24 sends basic data with type 50. Every other stat sends the full
     * historical data with type 50, and stat 2 first removes the saved task list state.
     */
    private boolean transferData() {
        String message;
        int processType;
        switch (header.getStat()) {
            case 10:
                processType = 30;
                message = listener != null ? listener.getDataOnlineQuery() : null;
                break;
            case 24:
                processType = 50;
                message = historicalManager.generateBasicDataForBackgroundSyncOnlyReceiveData(header);
                break;
            default:
                if (header.getStat() == 2) {
                    new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
                }

                processType = 50;
                message = historicalManager.generateData(header, options);
                break;
        }

        return executeConnections(message, processType);
    }

    /**
     * Runs only when there is conference data. The conference upload uses process type 21, which
     * skips transactions and extraction, and it clears the historical data only when the upload
     * succeeds.
     */
    public void confirmTasks() {
        final String conferenceData = historicalManager.generateConferenceData();
        if (!TextUtils.isEmpty(conferenceData.trim())) {
            // The new-tasks message and the onEnding callback happen before the upload is handed
            // to executeSynchronized.
            addMessageToNewTasks();
            onEnding();
            UMovApplication.getInstance()
                    .executeSynchronized(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (executeConnections(conferenceData, 21))
                                    historicalManager.clearHistoricalTaskConference();
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    public Context getContext() {
        return context;
    }

    public CancelableHttpConnector getCurrentConnector() {
        return currentConnector;
    }

    /**
     * Joins queued messages with a blank line between them and none at the start; an empty list
     * gives an empty string.
     */
    public String getMessages() {
        StringBuffer buffer = new StringBuffer();
        for (String msg : messageList) {
            if (buffer.length() > 0)
                buffer.append("\n\n");
            buffer.append(msg);
        }
        return buffer.toString();
    }

    protected abstract void onDeprecatedDeviceDetected(DeviceChangedStatus deviceChangedStatus);

    protected abstract void onMessage(String formattedMessage);

    protected abstract void onMessage(String formattedMessage, String type, Runnable runnable);

    protected abstract void onToastMessage(String formattedMessage);

    protected abstract void onSendingPackage(int currentPackage);

    protected abstract void onStartSendingData();

    protected abstract void onEnding();

    /**
     * Forwards each package number reported by the extraction service to the subclass progress
     * hook.
     */
    @Override
    public void onBeginExtractPackage(int currentPackage) {
        onExtractingData(currentPackage);
    }

    protected abstract void onExtractingData(int currentPackage);

    /**
     * Does nothing while ExtractionService reports an extraction in progress. afterSync runs only
     * when doSync returns true.
     */
    public void sync() {
        if (!ExtractionService.isExtracting()) {
            UMovApplication.getInstance()
                    .executeSynchronized(new Runnable() {
                        @Override
                        public void run() {
                            beforeSync();

                            if (doSync()) {
                                afterSync();
                            }
                        }
                    });
        }
    }
}
