/*
 * Builds and caches one process-wide FeatureToggle object from the feature rows stored in the
 * database, and exposes it to the rest of the app. getFeatureToggle loads lazily under the class
 * lock: it creates an empty FeatureToggle, then passes each stored row to loadFeatureToggle, which
 * maps a known feature id to one boolean setter. The cache stays until releaseFeatureToogle clears
 * it, after which the next read rebuilds it from the database. getCrashlyticsUIVersion derives a
 * UI label from the cached flags, and retrieveAllFeatureIds reads the stored ids directly.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.dao.FeatureToggleDAO;
import com.cyvavik.umovandroid.model.FeatureToggle;

import java.util.HashSet;

public class FeatureToggleService extends CrudService<FeatureToggle>{
    private final FeatureToggleDAO featureToggleDAO;
    /**
     * Static cache shared by every instance; null means not loaded yet or released. Both the lazy
     * load and the release guard it with the FeatureToggleService class lock.
     */
    private static FeatureToggle featureToggle;


    public FeatureToggleService() {
        // Uses the application context, so it can be built where no other Context is at hand.
        this(UMovApplication.getInstance().getApplicationContext());
    }

    public FeatureToggleService(Context context) {
        super(new FeatureToggleDAO(context));

        // Keeps getDAO's result typed as FeatureToggleDAO so retrieveAllFeatureIds can call
        // retrieveAllIds.
        this.featureToggleDAO = (FeatureToggleDAO)getDAO();
    }

    /**
     * The checks run in a fixed priority order, so the first enabled flag wins. For example, if
     * ids 1008 and 1003 are both stored, the 4.0 label is returned; with neither, the 2.0 label is
     * returned.
     */
    public String getCrashlyticsUIVersion() {
        String result = "";

        // Goes through getFeatureToggle, so calling this can trigger the database load when the
        // cache is empty.
        FeatureToggle featureToggle = this.getFeatureToggle();

        if(featureToggle.isEnableLaRepublicaInterface()) {
            result = "Interface 4.0 (LaRepublica)";
        } else if(featureToggle.isEnableMaterialDesignInterface()) {
            result = "Interface 3.0 (MaterialDesign)";
        } else {
            result = "Interface 2.0 (OldUI)";
        }

        return result;
    }

    /**
     * Each call sets at most one flag to true and never sets any to false, so flags not matched by
     * a stored row keep the value they had in the new FeatureToggle. Ids not listed here are
     * ignored. The parameter shadows the static field, which is why the qualified name is used to
     * reach the cache.
     */
    private void loadFeatureToggle(FeatureToggle featureToggle) {
        if(featureToggle.getFeatureId() == 83L) {
            // Writes into the shared cache, not into the row object that was passed in.
            FeatureToggleService.this.featureToggle.setDisableBlockActivityTaskExecutionEdit(true);
        }

        // The checks are independent ifs rather than else-ifs; each id appears once, so a row
        // still matches one branch at most.
        if(featureToggle.getFeatureId() == 997L) {
            FeatureToggleService.this.featureToggle.setLegacyModeOnListExpressions(true);
        }

        if(featureToggle.getFeatureId() == 1000L) {
            FeatureToggleService.this.featureToggle.setShowMenuTaskInExecutionActivity(true);
        }

        if(featureToggle.getFeatureId() == 1002L) {
            FeatureToggleService.this.featureToggle.setEnableMessaging(true);
        }

        if(featureToggle.getFeatureId() == 1003L) {
            // This flag is the second one getCrashlyticsUIVersion checks.
            FeatureToggleService.this.featureToggle.setEnableMaterialDesignInterface(true);
        }

        if(featureToggle.getFeatureId() == 1008L) {
            // This flag is the first one getCrashlyticsUIVersion checks, and ExtractionService
            // tests it before changing activity-task closure confirmation.
            FeatureToggleService.this.featureToggle.setEnableLaRepublicaInterface(true);
        }

        if(featureToggle.getFeatureId() == 1010L) {
            FeatureToggleService.this.featureToggle.setEnableBlockTaskExecutionByActivityType(true);
        }

        if(featureToggle.getFeatureId() == 1011L) {
            FeatureToggleService.this.featureToggle.setEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup(true);
        }

        if(featureToggle.getFeatureId() == 1014L) {
            FeatureToggleService.this.featureToggle.setEnableLogoOnActivityTasks(true);
        }

        if(featureToggle.getFeatureId() == 1015L) {
            FeatureToggleService.this.featureToggle.setEnableSoftTransitionOnImages(true);
        }

        if(featureToggle.getFeatureId() == 1017L) {
            FeatureToggleService.this.featureToggle.setEnableTaskCreationAccordingToTheAgent(true);
        }

        if(featureToggle.getFeatureId() == 1018L) {
            FeatureToggleService.this.featureToggle.setShowMediaSyncStatusOnTasksScreen(true);
        }

        if(featureToggle.getFeatureId() == 1019L) {
            FeatureToggleService.this.featureToggle.setEnableChoiceImageViewer(true);
        }

        if(featureToggle.getFeatureId() == 1021L) {
            FeatureToggleService.this.featureToggle.setHideSyncMenu(true);
        }

        if(featureToggle.getFeatureId() == 1022L) {
            FeatureToggleService.this.featureToggle.setHideTrashIconFromFieldsScreen(true);
        }

        // The ids are not in numeric order here: 1004 comes after 1022. Search the whole method
        // before adding an id, so that no branch is added twice.
        if(featureToggle.getFeatureId() == 1004L) {
            FeatureToggleService.this.featureToggle.setEnableEmptyForegroundService(true);
        }

        if(featureToggle.getFeatureId() == 1024L) {
            FeatureToggleService.this.featureToggle.setEnableLoadAndCaptureBigImages(true);
        }

        if(featureToggle.getFeatureId() == 1025L) {
            FeatureToggleService.this.featureToggle.setForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser(true);
        }

        if(featureToggle.getFeatureId() == 1026L) {
            FeatureToggleService.this.featureToggle.setDontAllowExitFromFieldsScreenWhileHasGpsOnGoing(true);
        }

        if(featureToggle.getFeatureId() == 1027L) {
            FeatureToggleService.this.featureToggle.setUseQRDroidAppToReadQRCode(true);
        }

        if(featureToggle.getFeatureId() == 1028L) {
            FeatureToggleService.this.featureToggle.setDisableValidationOfDeleteOrInsertSectionWithDependSection(true);
        }

        if(featureToggle.getFeatureId() == 1031L) {
            FeatureToggleService.this.featureToggle.setEnableManagementPanel(true);
        }

        if(featureToggle.getFeatureId() == 1032L) {
            FeatureToggleService.this.featureToggle.setShowThumbnailImageWithMoreQuality(true);
        }

        if(featureToggle.getFeatureId() == 1033L) {
            FeatureToggleService.this.featureToggle.setShowLogoffButtonInSettingsMenu(true);
        }

        if(featureToggle.getFeatureId() == 1034L) {
            FeatureToggleService.this.featureToggle.setEnableSaveAndRestoreAndroidContext(true);
        }

        if(featureToggle.getFeatureId() == 1035L) {
            FeatureToggleService.this.featureToggle.setUseEmbeddedCamera(true);
        }

        if(featureToggle.getFeatureId() == 1036L) {
            FeatureToggleService.this.featureToggle.setEnableValidationExpressionOnShowItemsBySql(true);
        }

        if(featureToggle.getFeatureId() == 1037L) {
            FeatureToggleService.this.featureToggle.setShowItemsWithLimitedHeightOnMobileCommerceMode(true);
        }

        if(featureToggle.getFeatureId() == 1038L) {
            FeatureToggleService.this.featureToggle.setDisableCropFromDrawField(true);
        }

        if(featureToggle.getFeatureId() == 1039L) {
            FeatureToggleService.this.featureToggle.setEnableReceiveCustomFieldItemAsJson(true);
        }

        if(featureToggle.getFeatureId() == 1040L) {
            FeatureToggleService.this.featureToggle.setUseCoordinatesBeforeAddressOnShowMap(true);
        }

        if(featureToggle.getFeatureId() == 1041L) {
            FeatureToggleService.this.featureToggle.setEnableValidationExpressionOnShowListByCustomEntityBySql(true);
        }

        if(featureToggle.getFeatureId() == 1042L) {
            FeatureToggleService.this.featureToggle.setEnableFinalizeActivityTaskOnFieldsScreenMenuItem(true);
        }

        if(featureToggle.getFeatureId() == 1044L) {
            FeatureToggleService.this.featureToggle.setDisableCountItemsWhenGroupingMasterAndItemGroup(true);
        }

        if(featureToggle.getFeatureId() == 1047L) {
            FeatureToggleService.this.featureToggle.setDisableQuantityItemsValidationOnOldUi(true);
        }

        if(featureToggle.getFeatureId() == 1048L) {
            FeatureToggleService.this.featureToggle.setEnableDownloadOriginalEntityImages(true);
        }

        if(featureToggle.getFeatureId() == 1050L) {
            FeatureToggleService.this.featureToggle.setDisableMultimediaUrlSectionFieldAsFullScreenMode(true);
        }

        if(featureToggle.getFeatureId() == 1051L) {
            FeatureToggleService.this.featureToggle.setDisableDateFormatOnConcatenationExpressionValue(true);
        }

        if(featureToggle.getFeatureId() == 1052L) {
            FeatureToggleService.this.featureToggle.setHideSettingsMenu(true);
        }

        if(featureToggle.getFeatureId() == 1053L) {
            FeatureToggleService.this.featureToggle.setHideAppStatusMenu(true);
        }

        if(featureToggle.getFeatureId() == 1054L) {
            FeatureToggleService.this.featureToggle.setEnableLoadManagementPanelByWebview(true);
        }

        if(featureToggle.getFeatureId() == 1055L) {
            FeatureToggleService.this.featureToggle.setEnableScanditAsBarcodeReader(true);
        }

        if(featureToggle.getFeatureId() == 1056L) {
            FeatureToggleService.this.featureToggle.setUseReadBarcodeWithBarcodeTypeEAN13(true);
        }

        if(featureToggle.getFeatureId() == 1057L) {
            FeatureToggleService.this.featureToggle.setCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction(true);
        }

        if(featureToggle.getFeatureId() == 1059L) {
            FeatureToggleService.this.featureToggle.setEnableRemoveDuplicateDataOnCustomEntityListField(true);
        }

        if(featureToggle.getFeatureId() == 1060L) {
            FeatureToggleService.this.featureToggle.setEnableWorkingJourney(true);
        }

        // Ids 1061 and 1062 are separate rows, so storing one does not enable the other.
        if(featureToggle.getFeatureId() == 1061L) {
            FeatureToggleService.this.featureToggle.setEnableSolvilioAsBarcodeReader(true);
        }

        if(featureToggle.getFeatureId() == 1062L) {
            FeatureToggleService.this.featureToggle.setEnableSolvilioHighResolution(true);
        }

        if(featureToggle.getFeatureId() == 1063L) {
            FeatureToggleService.this.featureToggle.setAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem(true);
        }

        if(featureToggle.getFeatureId() == 1064L) {
            FeatureToggleService.this.featureToggle.setEnableContainsLegacyMode(true);
        }

        if(featureToggle.getFeatureId() == 1065L) {
            FeatureToggleService.this.featureToggle.setMustRetryGetGeocoordinatesWithAnotherProvider(true);
        }

        if(featureToggle.getFeatureId() == 1066L) {
            FeatureToggleService.this.featureToggle.setEnableSyncGpsUsingLoginRoute(true);
        }

        if(featureToggle.getFeatureId() == 1067L) {
            FeatureToggleService.this.featureToggle.setEnableSyncPhotoUsingLoginRoute(true);
        }

        if(featureToggle.getFeatureId() == 1069L) {
            FeatureToggleService.this.featureToggle.setEnableOldResizePhotosStrategy(true);
        }

        if(featureToggle.getFeatureId() == 1070L) {
            FeatureToggleService.this.featureToggle.setEnableFastestIntervalOnGooglePlayServicesGpsTracking(true);
        }

        if(featureToggle.getFeatureId() == 1071L) {
            FeatureToggleService.this.featureToggle.setEnableWorkingJourneyLog(true);
        }

        if(featureToggle.getFeatureId() == 1072L) {
            FeatureToggleService.this.featureToggle.setDisableCounterFooterOnGridSectionField(true);
        }

        // Also out of numeric order: 1068 sits after 1072.
        if(featureToggle.getFeatureId() == 1068L) {
            FeatureToggleService.this.featureToggle.setEnableValidateMandatoryFieldsOnActivityTask(true);
        }

        if(featureToggle.getFeatureId() == 1074L) {
            FeatureToggleService.this.featureToggle.setIgnoreTrackingGpsPrecisionOnTraveledDistanceCalculation(true);
        }

        if(featureToggle.getFeatureId() == 1075L) {
            FeatureToggleService.this.featureToggle.setEnableValidatePreviousSectionAllItemsFilledWhenMandatory(true);
        }

        if(featureToggle.getFeatureId() == 1077L) {
            FeatureToggleService.this.featureToggle.setEnableQuickModeOfCreateViews(true);
        }

        if(featureToggle.getFeatureId() == 1078L) {
            FeatureToggleService.this.featureToggle.setDisableHighQualityAudioRecording(true);
        }

        if(featureToggle.getFeatureId() == 1079L) {
            FeatureToggleService.this.featureToggle.setEnableOptimizedDistanceAndTimeCaptureOnWorkingJourney(true);
        }

        if(featureToggle.getFeatureId() == 1080L) {
            FeatureToggleService.this.featureToggle.setEnablePhotoEditor(true);
        }

        if(featureToggle.getFeatureId() == 1082L) {
            FeatureToggleService.this.featureToggle.setEnableControlOverOnAndOffZebraBarcodeReader(true);
        }

        if(featureToggle.getFeatureId() == 1083L) {
            FeatureToggleService.this.featureToggle.setEnableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection(true);
        }

        if(featureToggle.getFeatureId() == 1084L) {
            FeatureToggleService.this.featureToggle.setEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps(true);
        }

        if(featureToggle.getFeatureId() == 1086L) {
            FeatureToggleService.this.featureToggle.setEnableDarcyPachecoRules(true);
        }

        if(featureToggle.getFeatureId() == 1087L) {
            FeatureToggleService.this.featureToggle.setEnableKeyboardImeActionNextOnSectionFields(true);
        }

        if(featureToggle.getFeatureId() == 1089L) {
            FeatureToggleService.this.featureToggle.setEnableAutomaticFowardAfterBarcodeReader(true);
        }

        if(featureToggle.getFeatureId() == 1091L) {
            FeatureToggleService.this.featureToggle.setEnableNewNumericSectionFieldBehavior(true);
        }

        if(featureToggle.getFeatureId() == 1092L) {
            FeatureToggleService.this.featureToggle.setDisableResetVerbasAndDataOnChangeVersion(true);
        }

        if(featureToggle.getFeatureId() == 1093L) {
            FeatureToggleService.this.featureToggle.setEnableOpenSignatureFieldOnLandscapeMode(true);
        }

        // Like every branch, this only sets the flag in the cache; any effect depends on code that
        // reads it.
        if(featureToggle.getFeatureId() == 1094L) {
            FeatureToggleService.this.featureToggle.setDisableDataCheckIntegrityAfterSync(true);
        }

        if(featureToggle.getFeatureId() == 1095L) {
            FeatureToggleService.this.featureToggle.setEnableTimeStampCameraFreeAppAsDefaultCameraApp(true);
        }

        if(featureToggle.getFeatureId() == 1096L) {
            FeatureToggleService.this.featureToggle.setEnableDeleteMediaFromMediaGalleryAfterPhotoTaken(true);
        }

        if(featureToggle.getFeatureId() == 1097L) {
            FeatureToggleService.this.featureToggle.setEnableDistanceCalculationThroughManhattanMode(true);
        }

        if(featureToggle.getFeatureId() == 1098L) {
            FeatureToggleService.this.featureToggle.setEnableGetOnlyOneRecordOnCustomEntityOperand(true);
        }

        if(featureToggle.getFeatureId() == 1100L) {
            FeatureToggleService.this.featureToggle.setEnableOpenCameraThroughStartActivityForResult(true);
        }

        if(featureToggle.getFeatureId() == 1101L) {
            FeatureToggleService.this.featureToggle.setGetExecutionRadiusFieldsFromLocation(true);
        }

        if(featureToggle.getFeatureId() == 1102L) {
            FeatureToggleService.this.featureToggle.setUseDeprecatedLocationRequestConstructor(true);
        }

        if(featureToggle.getFeatureId() == 1103L) {
            FeatureToggleService.this.featureToggle.setEnableImageManagerForExternalCameraAppWithUri(true);
        }

        if(featureToggle.getFeatureId() == 1104L) {
            FeatureToggleService.this.featureToggle.setDisableWaitForAccurateLocationOnGooglePlayServicesTracking(true);
        }

        // Adding a toggle means adding a branch here and a matching setter on FeatureToggle;
        // without a branch, a stored row for the new id has no effect.
        if(featureToggle.getFeatureId() == 1105L) {
            FeatureToggleService.this.featureToggle.setIgnoreTrackingGpsPrecisionOnExecutionRadius(true);
        }
    }

    /**
     * The method lock only serializes calls on the same instance; the inner class lock serializes
     * all instances and releaseFeatureToogle. Once built, the same object is returned on every
     * call until it is released.
     */
    public synchronized FeatureToggle getFeatureToggle() {
        synchronized (FeatureToggleService.class) {
            if(FeatureToggleService.featureToggle == null) {
                // Assigned before the loop so loadFeatureToggle fills this object. Other callers
                // wait on the class lock, so they do not read the cache while it is being filled.
                FeatureToggleService.featureToggle = new FeatureToggle();

                // With no stored rows, the cache keeps the default values of a new FeatureToggle
                // and is not reloaded on the next call.
                for (FeatureToggle feature : retrieveAll().getQueryResult()) {
                    loadFeatureToggle(feature);
                }
            }

            return FeatureToggleService.featureToggle;
        }
    }

    /**
     * Takes the same class lock as getFeatureToggle. The next getFeatureToggle call reloads from the database.
     */
    public void releaseFeatureToogle() {
        synchronized (FeatureToggleService.class) {
            FeatureToggleService.featureToggle = null;
        }
    }

    public HashSet<Long> retrieveAllFeatureIds() {
        // Returns the distinct values of the featureId column, since a HashSet keeps each id once.
        return this.featureToggleDAO.retrieveAllIds("featureId");
    }
}
