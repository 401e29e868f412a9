/*
 * Applies downloaded sync data to the local database and then refreshes app state that depends on
 * it. startExtraction is the main path. It raises a static extracting flag, stores an
 * incomplete-extraction marker and opens one database transaction. ExtractionManager then applies
 * either a single checksum-identified package (header status 23) or all stored packages, and on a
 * good result feature toggles, expressions, background services and GPS tracking are reloaded.
 * Exceptions are caught, flagged on the SyncResult and reported through ClearDataService, while
 * finally ends the transaction and lowers the flag.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.extraction.ExtractionListener;
import com.cyvavik.umovandroid.sync.extraction.ExtractionManager;
import com.cyvavik.umovandroid.sync.historical.HistoricalManager;

import java.util.Arrays;

public class ExtractionService extends Service {

    /**
     * Static, so it is shared by every instance; isExtracting reports it to callers.
     * startExtraction sets it true and its finally block resets it, even when extraction throws.
     */
    private static boolean extracting;
    private final SystemParametersService systemParametersService;
    /**
     * Read once at construction; setIncompletedExtraction changes this same object and writes it
     * back, and mustAppGoOutWhenHasRootAccess reads its root-lock setting.
     */
    private final SystemParameters systemParameters;
    private final SyncPackageService syncPackageService;
    private final TaskService taskService;
    private final FeatureToggleService featureToggleService;
    private final ActivityTaskService activityTaskService;
    private final DowntimeService downtimeService;

    public ExtractionService(Context context) {
        super(context);

        this.systemParametersService = new SystemParametersService(getContext());
        this.systemParameters = this.systemParametersService.getSystemParameters();
        this.syncPackageService = new SyncPackageService(getContext());
        this.taskService = new TaskService(getContext());
        this.featureToggleService = new FeatureToggleService(getContext());
        this.activityTaskService = new ActivityTaskService(getContext());
        this.downtimeService = new DowntimeService(getContext());
    }


    private void changeActivityTaskConfirmClosureForLaRepublicaUIVersion() {
        // The toggle cache may have just been rebuilt, because startExtraction calls
        // releaseFeatureToogle before reaching this method.
        if(this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
            this.activityTaskService.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();
        }
    }

    /**
     * Faz uma verificação da integridade dos dados após realizar o sincronismo.
     */
    private void checkDataIntegrityAfterSync(SyncHeader syncHeader) {
        // Skipped for status 23, the background-only send request.
        if (syncHeader.getStat() != 23) {
            DataService dataService = new DataService(getContext());
            dataService.checkDataIntegrityAfterSync();
        }
    }

    private void clearHistoricalData(HistoricalManager historical) {
        if (historical != null) {
            historical.clearHistoricalData();
        }
    }

    public static boolean isExtracting() {
        return extracting;
    }

    /**
     * Status 23 picks the background-only mode in both startExtraction and extractSinglePackage,
     * and is also what the data-integrity check and finalized-task deletion skip on.
     */
    private boolean isExtractionFromOnlySendBackgroundDataRequest(SyncHeader syncHeader) {
        return (syncHeader.getStat() == 23);
    }

    private boolean mustAppGoOutWhenHasRootAccess() {
        // When the root-lock parameter is off, the result is false without creating a RootBeer
        // instance.
        if (systemParameters.isEnableLockWithRoot()) {
            RootBeer rootBeer = new RootBeer(getContext());

            return rootBeer.isRooted();
        }

        return false;
    }

    public static void setExtracting(boolean extracting) {
        ExtractionService.extracting = extracting;
    }


    private void setIncompletedExtraction(boolean incompletedExtraction) {
        // Changes the cached parameters object and persists it straight away, so the marker is
        // stored, not just held in memory.
        this.systemParameters.setIncompleteExtraction(incompletedExtraction);

        this.systemParametersService.update(systemParameters);
    }
    /**
     * DELETA TAREFAS JA FINALIZADAS
     */
    public void deleteAlreadyFinalizedTasks(SyncHeader syncHeader) {
        if (syncHeader.getStat() != 23) {
            taskService.deleteAlreadyFinalizedTasks();
        }
    }

    public void extractSinglePackage(SyncPackage syncPackage, SyncHeader syncHeader, SyncResult syncResult) {
        // Same status rule as startExtraction decides which ExtractionManager mode is used.
        boolean sendingOnlyBackground = isExtractionFromOnlySendBackgroundDataRequest(syncHeader);
        ExtractionManager extractionManager = new ExtractionManager(getContext(), sendingOnlyBackground);
        // The single package is wrapped in a one-element list.
        extractionManager.extractPackagesData(Arrays.asList(syncPackage), syncResult, false, null);
    }

    public boolean invalidLoginFromInsideApplication(SyncHeader syncHeader, SyncResult syncResult) {
        // Status 0 clears the flag and always answers false; for example a result flagged invalid
        // with status 0 comes back false and is reset. Any other status returns the flag
        // unchanged.
        if (syncHeader.getStat() == 0) {
            syncResult.setInvalidLoginFromInsideApplication(false);

            return false;
        }

        return syncResult.isInvalidLoginFromInsideApplication();
    }

    public void startExtraction(HistoricalManager historical, SyncHeader syncHeader, SyncResult syncResult, ExtractionListener listener, String checksumString) {
                ClearDataService clearDataService = getServiceProvider().getService(ClearDataService.class);
                // Both markers are set before the transaction opens; the incomplete marker is
                // written through systemParametersService outside the try block.
                setExtracting(true);
                setIncompletedExtraction(true);

                DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());
                dataBaseManager.beginDatabaseTransaction();

                boolean sendingOnlyBackground = this.isExtractionFromOnlySendBackgroundDataRequest(syncHeader);

                try {
                    ExtractionManager extractionManager = new ExtractionManager(getContext(), sendingOnlyBackground);

                    if (sendingOnlyBackground) {
                        // Background-only mode extracts just the package named by the checksum and
                        // leaves the stored package list alone.
                        extractionManager.extractSinglePackage(checksumString, syncResult);
                    } else {
                        extractionManager.extractData(syncPackageService, syncResult, listener);
                        //limpeza dos pacotes de dados
                        syncPackageService.deleteAll();
                    }

                    // Cleared inside the try, before the result is checked, so it is lowered even
                    // for a non-ok status but not when an exception is thrown.
                    setIncompletedExtraction(false);

                    if (syncResult.isStatusOk()) {
                        if (sendingOnlyBackground) {
                            this.clearHistoricalData(historical);
                        } else {
                            // Dropping the cache makes the next getFeatureToggle call, including
                            // the one at the end of this branch, rebuild toggles from the database
                            // after extraction.
                            this.featureToggleService.releaseFeatureToogle();
                            ExpressionsController.getInstance(getContext()).loadExpressions();

                            FieldService fieldService = new FieldService(getContext());
                            fieldService.transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType();
                            this.clearHistoricalData(historical);

                            if(extractionManager.isWithoutGeocoordinateCapturePolicyRecordsOnExtraction()) {
                                GeocoordinateCapturePolicyService geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(getContext());
                                geocoordinateCapturePolicyService.deleteAll();
                            }

                            this.deleteAlreadyFinalizedTasks(syncHeader);
                            new BackgroundSyncDataService().manageService(UMovApplication.getInstance().getApplicationContext());
                            this.checkDataIntegrityAfterSync(syncHeader);

                            this.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();

                            new UMovForegroundService().manageEmptyForegroundService(getContext(), false);
                            GpsTrackingProviderFactory.getInstance().manageGpsTrackingService(getContext());

                            // Runs last in the success path, after the services are set up; a
                            // rooted device then flags the result as an invalid login and returns
                            // to the login screen.
                            if (mustAppGoOutWhenHasRootAccess()) {
                                String message = this.getContext().getResources().getString(R.string.rootErrorMessage);
                                syncResult.setInvalidLoginFromInsideApplication(true);
                                clearDataService.showMessageAndBackToLoginScreen(message, true);
                            }
                        }
                    } else {
                        // Shows the invalid-login message only if the flag survived
                        // invalidLoginFromInsideApplication and the status is not 21; status 0
                        // never reaches the message because that call resets the flag.
                        if (invalidLoginFromInsideApplication(syncHeader, syncResult) && syncHeader.getStat() != 21) {
                            String message = getContext().getResources().getString(R.string.invalidLoginFromInsideApplication);
                            clearDataService.showMessageAndBackToLoginScreen(message, false);
                        }
                    }

                    // Last statement of the try, so any exception above skips it.
                    dataBaseManager.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is consumed here, so the caller learns of the failure through
                    // the SyncResult flag.
                    syncResult.setExtractionError(true);
                    clearDataService.showMessageAndBackToStartAfterExtractionError(e.getMessage(), syncHeader);
                } finally {
                    dataBaseManager.endDataBaseTransaction();
                    setExtracting(false);
                }

                // Runs after the transaction has ended, also after a caught error, but never in
                // background-only mode.
                if (!sendingOnlyBackground) {
                    this.downtimeService.loadDowntime();
                }
            }
}
