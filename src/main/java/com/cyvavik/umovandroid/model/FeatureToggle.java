/*
 * Holds a fixed set of boolean switches plus one long identifier, each in a private field that
 * starts false or 0 and changes only when its setter is called. Callers fill an instance through
 * setters and later read the switches back through getters, which mostly return the field as
 * stored. Only three readers add logic: isEnableMessaging and isLegacyModeOnListExpressions return
 * the negation of their field, and isOldUIVersion combines two interface switches. Nothing
 * validates, persists or synchronizes values, so sharing one instance across threads gives no
 * visibility guarantee beyond what callers arrange.
 */
package com.cyvavik.umovandroid.model;

/**
 * No constructor is declared, so the implicit one leaves every boolean field false and featureId
 * at 0. Even so, a fresh instance reports true from isEnableMessaging,
 * isLegacyModeOnListExpressions and isOldUIVersion, because of how those three readers derive
 * their results.
 */
public class FeatureToggle {

    /**
     * Starts false, is written by setDisableBlockActivityTaskExecutionEdit and is read back
     * unchanged by isDisableBlockActivityTaskExecutionEdit. Most fields below follow this same
     * one-setter, one-getter pattern with no side effects.
     */
    private boolean disableBlockActivityTaskExecutionEdit;

    /**
     * Independent of enableValidateMandatoryFieldsOnFinalizeActivityTask: the class lets both be
     * true, both be false or either one be true alone, and nothing here links their values.
     */
    private boolean enableValidatePreviousSectionAllItemsFilledWhenMandatory;

    /**
     * Kept apart from enableValidationExpressionOnShowListByCustomEntityBySql. Setting one through
     * its setter never changes the other, so callers that need both must set each.
     */
    private boolean enableValidationExpressionOnShowItemsBySql;

    private boolean disableValidationOfDeleteOrInsertSectionWithDependSection;

    private boolean enableNewNumericSectionFieldBehavior;

    /**
     * Stored independently of isOldUIVersion. Setting this does not change that method's result,
     * and changing the interface switches does not change this field.
     */
    private boolean disableQuantityItemsValidationOnOldUi;

    private boolean checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;

    private boolean enableTaskCreationAccordingToTheAgent;

    private boolean enableValidationExpressionOnShowListByCustomEntityBySql;

    /**
     * The only non-boolean field. As a primitive long it can never be null and it starts at 0.
     * With no equals or hashCode override, two instances that carry the same featureId are still
     * distinct objects to any collection.
     */
    private long featureId;

    private boolean allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;

    /**
     * Despite the verb-like name, this is a plain stored boolean. Its accessors are
     * isGetExecutionRadiusFieldsFromLocation and setGetExecutionRadiusFieldsFromLocation.
     */
    private boolean getExecutionRadiusFieldsFromLocation;

    private boolean enableManagementPanel;

    private boolean enableGetOnlyOneRecordOnCustomEntityOperand;

    private boolean enableImageManagerForExternalCameraAppWithUri;

    private boolean useCoordinatesBeforeAddressOnShowMap;

    private boolean useDeprecatedLocationRequestConstructor;

    /**
     * Stored separately from enableSearchItemsEverWithoutConsiderMasterGroupAndGroup. The class
     * allows both grouping-related switches to be true at once and applies no precedence between
     * them.
     */
    private boolean disableCountItemsWhenGroupingMasterAndItemGroup;

    private boolean enableSaveAndRestoreAndroidContext;

    private boolean showItemsWithLimitedHeightOnMobileCommerceMode;

    private boolean disableCropFromDrawField;

    private boolean enableReceiveCustomFieldItemAsJson;

    private boolean disableHighQualityAudioRecording;

    private boolean enableKeyboardImeActionNextOnSectionFields;

    private boolean enableOptimizedDistanceAndTimeCaptureOnWorkingJourney;

    private boolean enableEmptyForegroundService;

    private boolean enableWorkingJourneyLog;

    /**
     * The two login-route sync switches on this line and the next are separate fields with
     * separate setters, so one can be true while the other stays false.
     */
    private boolean enableSyncGpsUsingLoginRoute;
    private boolean enableSyncPhotoUsingLoginRoute;

    /**
     * Holds exactly what setEnableMessaging stored. Its getter negates it, so the field and the
     * getter disagree whenever a value has been read.
     */
    private boolean enableMessaging;

    private boolean forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;

    /**
     * One of several location-request switches kept side by side with the fastest-interval switch
     * and useDeprecatedLocationRequestConstructor. None of them constrains the others, so any
     * combination of the three can be reported.
     */
    private boolean disableWaitForAccurateLocationOnGooglePlayServicesTracking;

    private boolean enableChoiceImageViewer;

    /**
     * Independent of the other barcode-related switches. The class places no rule on which of them
     * may be true together.
     */
    private boolean useReadBarcodeWithBarcodeTypeEAN13;

    private boolean hideTrashIconFromFieldsScreen;

    private boolean showMenuTaskInExecutionActivity;

    private boolean enableFastestIntervalOnGooglePlayServicesGpsTracking;

    /**
     * Independent of enableOldResizePhotosStrategy and showThumbnailImageWithMoreQuality. Each
     * image-handling switch has its own setter, and the class allows any combination of them.
     */
    private boolean enableLoadAndCaptureBigImages;

    /**
     * Together with the field declared right after it, this feeds isOldUIVersion. The field itself
     * holds only what setEnableMaterialDesignInterface stored.
     */
    private boolean enableMaterialDesignInterface;

    /**
     * The second input to isOldUIVersion. Setting it true alone is enough to make that method
     * return false.
     */
    private boolean enableLaRepublicaInterface;

    private boolean enableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection;

    private boolean enableAutomaticFowardAfterBarcodeReader;

    private boolean enableControlOverOnAndOffZebraBarcodeReader;

    private boolean enableDownloadOriginalEntityImages;

    private boolean disableCounterFooterOnGridSectionField;

    private boolean enableFinalizeActivityTaskOnFieldsScreenMenuItem;

    private boolean enableRemoveDuplicateDataOnCustomEntityListField;

    private boolean enableTimeStampCameraFreeAppAsDefaultCameraApp;

    private boolean disableResetVerbasAndDataOnChangeVersion;

    private boolean mustRetryGetGeocoordinatesWithAnotherProvider;

    private boolean enableSoftTransitionOnImages;

    private boolean ignoreTrackingGpsPrecisionOnExecutionRadius;

    private boolean enableSolvilioHighResolution;

    private boolean enableLoadManagementPanelByWebview;

    private boolean enableOpenCameraThroughStartActivityForResult;

    /**
     * Read through mustUseEmbeddedCamera rather than an is-prefixed getter, and written by
     * setUseEmbeddedCamera.
     */
    private boolean useEmbeddedCamera;

    private boolean enableQuickModeOfCreateViews;

    private boolean enableOpenSignatureFieldOnLandscapeMode;

    private boolean disableDataCheckIntegrityAfterSync;

    private boolean disableDateFormatOnConcatenationExpressionValue;

    private boolean dontAllowExitFromFieldsScreenWhileHasGpsOnGoing;

    private boolean enableSolvilioAsBarcodeReader;

    private boolean disableMultimediaUrlSectionFieldAsFullScreenMode;

    private boolean enableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps;

    private boolean showThumbnailImageWithMoreQuality;

    private boolean useQRDroidAppToReadQRCode;

    private boolean enableDarcyPachecoRules;

    private boolean enableOldResizePhotosStrategy;

    private boolean enableBlockTaskExecutionByActivityType;

    /**
     * Separate from legacyModeOnListExpressions. Unlike that field, its getter returns it
     * unchanged, so the two legacy switches read back with opposite conventions.
     */
    private boolean enableContainsLegacyMode;

    private boolean enableDeleteMediaFromMediaGalleryAfterPhotoTaken;

    private boolean enableDistanceCalculationThroughManhattanMode;

    private boolean enableLogoOnActivityTasks;

    private boolean enablePhotoEditor;

    private boolean enableScanditAsBarcodeReader;

    private boolean enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;

    /**
     * Written by setEnableValidateMandatoryFieldsOnActivityTask, whose name differs from this
     * field's, and read by isEnableValidateMandatoryFieldsOnFinalizeActivityTask.
     */
    private boolean enableValidateMandatoryFieldsOnFinalizeActivityTask;

    private boolean enableWorkingJourney;

    /**
     * The three hide-menu switches here are separate fields. Hiding all three takes three setter
     * calls, and each getter reports only its own field.
     */
    private boolean hideAppStatusMenu;

    private boolean hideSettingsMenu;

    private boolean hideSyncMenu;

    private boolean ignoreTrackingGpsPrecisionOnTraveledDistanceCalculation;

    /**
     * Holds the raw setter value. Its getter returns the negation, so a stored true is reported as
     * false.
     */
    private boolean legacyModeOnListExpressions;

    private boolean showLogoffButtonInSettingsMenu;

    private boolean showMediaSyncStatusOnTasksScreen;

    /**
     * Returns the stored id as is. Before setFeatureId runs the value is 0, so a caller cannot
     * tell an unset id from one explicitly set to 0.
     */
    public long getFeatureId() {
        return featureId;
    }

    /**
     * Each is-getter from here on reads only state and has no side effects, so repeated calls
     * return the same value until a setter changes it. The readers that derive their value instead
     * of returning the field are noted where they occur.
     */
    public boolean isAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem() {
        return allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;
    }

    public boolean isCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction() {
        return checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;
    }

    public boolean isDisableBlockActivityTaskExecutionEdit() {
        return disableBlockActivityTaskExecutionEdit;
    }

    public boolean isDisableCountItemsWhenGroupingMasterAndItemGroup() {
        return disableCountItemsWhenGroupingMasterAndItemGroup;
    }

    public boolean isDisableCounterFooterOnGridSectionField() {
        return disableCounterFooterOnGridSectionField;
    }

    public boolean isDisableCropFromDrawField() {
        return disableCropFromDrawField;
    }

    public boolean isDisableDataCheckIntegrityAfterSync() {
        return disableDataCheckIntegrityAfterSync;
    }

    public boolean isDisableDateFormatOnConcatenationExpressionValue() {
        return disableDateFormatOnConcatenationExpressionValue;
    }

    public boolean isDisableHighQualityAudioRecording() {
        return disableHighQualityAudioRecording;
    }

    public boolean isDisableMultimediaUrlSectionFieldAsFullScreenMode() {
        return disableMultimediaUrlSectionFieldAsFullScreenMode;
    }

    public boolean isDisableQuantityItemsValidationOnOldUi() {
        return disableQuantityItemsValidationOnOldUi;
    }

    public boolean isDisableResetVerbasAndDataOnChangeVersion() {
        return disableResetVerbasAndDataOnChangeVersion;
    }

    public boolean isDisableValidationOfDeleteOrInsertSectionWithDependSection() {
        return disableValidationOfDeleteOrInsertSectionWithDependSection;
    }

    public boolean isDisableWaitForAccurateLocationOnGooglePlayServicesTracking() {
        return disableWaitForAccurateLocationOnGooglePlayServicesTracking;
    }

    public boolean isEnableAutomaticFowardAfterBarcodeReader() {
        return enableAutomaticFowardAfterBarcodeReader;
    }

    public boolean isEnableBlockTaskExecutionByActivityType() {
        return enableBlockTaskExecutionByActivityType;
    }

    public boolean isEnableChoiceImageViewer() {
        return enableChoiceImageViewer;
    }

    public boolean isEnableSolvilioAsBarcodeReader() {
        return enableSolvilioAsBarcodeReader;
    }

    public boolean isEnableSolvilioHighResolution() {
        return enableSolvilioHighResolution;
    }

    public boolean isEnableContainsLegacyMode() {
        return enableContainsLegacyMode;
    }

    public boolean isEnableControlOverOnAndOffZebraBarcodeReader() {
        return enableControlOverOnAndOffZebraBarcodeReader;
    }

    public boolean isEnableDarcyPachecoRules() {
        return enableDarcyPachecoRules;
    }

    public boolean isEnableDeleteMediaFromMediaGalleryAfterPhotoTaken() {
        return enableDeleteMediaFromMediaGalleryAfterPhotoTaken;
    }

    public boolean isEnableDistanceCalculationThroughManhattanMode() {
        return enableDistanceCalculationThroughManhattanMode;
    }

    public boolean isEnableDownloadOriginalEntityImages() {
        return enableDownloadOriginalEntityImages;
    }

    public boolean isEnableEmptyForegroundService() {
        return enableEmptyForegroundService;
    }

    public boolean isEnableFastestIntervalOnGooglePlayServicesGpsTracking() {
        return enableFastestIntervalOnGooglePlayServicesGpsTracking;
    }

    public boolean isEnableFinalizeActivityTaskOnFieldsScreenMenuItem() {
        return enableFinalizeActivityTaskOnFieldsScreenMenuItem;
    }

    public boolean isEnableGetOnlyOneRecordOnCustomEntityOperand() {
        return enableGetOnlyOneRecordOnCustomEntityOperand;
    }

    public boolean isEnableImageManagerForExternalCameraAppWithUri() {
        return enableImageManagerForExternalCameraAppWithUri;
    }

    public boolean isEnableKeyboardImeActionNextOnSectionFields() {
        return enableKeyboardImeActionNextOnSectionFields;
    }

    /**
     * Like the material-design getter, this is called by isOldUIVersion, so a subclass overriding
     * it would change that method's result as well.
     */
    public boolean isEnableLaRepublicaInterface() {
        return enableLaRepublicaInterface;
    }

    public boolean isEnableLoadAndCaptureBigImages() {
        return enableLoadAndCaptureBigImages;
    }

    public boolean isEnableLoadManagementPanelByWebview() {
        return enableLoadManagementPanelByWebview;
    }

    public boolean isEnableLogoOnActivityTasks() {
        return enableLogoOnActivityTasks;
    }

    /**
     * Returns only enableManagementPanel and never consults enableLoadManagementPanelByWebview. It
     * can therefore be false while that other getter returns true.
     */
    public boolean isEnableManagementPanel() {
        return enableManagementPanel;
    }

    /**
     * Returns the raw field. isOldUIVersion calls this getter rather than reading the field, so a
     * subclass override here also changes isOldUIVersion.
     */
    public boolean isEnableMaterialDesignInterface() {
        return enableMaterialDesignInterface;
    }

    // Retorna o inverso do valor armazenado pelo setter.
    public boolean isEnableMessaging() {
        // After setEnableMessaging(true) this returns false. After setEnableMessaging(false), or
        // on a fresh instance, it returns true. Code that compares against the field directly
        // would see the opposite value.
        return !enableMessaging;
    }

    public boolean isEnableNewNumericSectionFieldBehavior() {
        return enableNewNumericSectionFieldBehavior;
    }

    public boolean isEnableOldResizePhotosStrategy() {
        return enableOldResizePhotosStrategy;
    }

    public boolean isEnableOpenCameraThroughStartActivityForResult() {
        return enableOpenCameraThroughStartActivityForResult;
    }

    public boolean isEnableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection() {
        return enableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection;
    }

    public boolean isEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps() {
        return enableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps;
    }

    public boolean isEnableOpenSignatureFieldOnLandscapeMode() {
        return enableOpenSignatureFieldOnLandscapeMode;
    }

    /**
     * Returns its own field only, so it keeps whatever was set even while isEnableWorkingJourney
     * returns false; neither getter checks the other.
     */
    public boolean isEnableOptimizedDistanceAndTimeCaptureOnWorkingJourney() {
        return enableOptimizedDistanceAndTimeCaptureOnWorkingJourney;
    }

    public boolean isEnablePhotoEditor() {
        return enablePhotoEditor;
    }

    public boolean isEnableQuickModeOfCreateViews() {
        return enableQuickModeOfCreateViews;
    }

    public boolean isEnableReceiveCustomFieldItemAsJson() {
        return enableReceiveCustomFieldItemAsJson;
    }

    public boolean isEnableRemoveDuplicateDataOnCustomEntityListField() {
        return enableRemoveDuplicateDataOnCustomEntityListField;
    }

    public boolean isEnableSaveAndRestoreAndroidContext() {
        return enableSaveAndRestoreAndroidContext;
    }

    public boolean isEnableScanditAsBarcodeReader() {
        return enableScanditAsBarcodeReader;
    }

    public boolean isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup() {
        return enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;
    }

    public boolean isEnableSoftTransitionOnImages() {
        return enableSoftTransitionOnImages;
    }

    /**
     * Read independently of isEnableSyncPhotoUsingLoginRoute, because the two login-route switches
     * are set by separate setters and can differ.
     */
    public boolean isEnableSyncGpsUsingLoginRoute() {
        return enableSyncGpsUsingLoginRoute;
    }

    public boolean isEnableSyncPhotoUsingLoginRoute() {
        return enableSyncPhotoUsingLoginRoute;
    }

    public boolean isEnableTaskCreationAccordingToTheAgent() {
        return enableTaskCreationAccordingToTheAgent;
    }

    public boolean isEnableTimeStampCameraFreeAppAsDefaultCameraApp() {
        return enableTimeStampCameraFreeAppAsDefaultCameraApp;
    }

    /**
     * Backed by the field that setEnableValidateMandatoryFieldsOnActivityTask writes, so that is
     * the setter to call to change what this returns.
     */
    public boolean isEnableValidateMandatoryFieldsOnFinalizeActivityTask() {
        return enableValidateMandatoryFieldsOnFinalizeActivityTask;
    }

    public boolean isEnableValidatePreviousSectionAllItemsFilledWhenMandatory() {
        return enableValidatePreviousSectionAllItemsFilledWhenMandatory;
    }

    public boolean isEnableValidationExpressionOnShowItemsBySql() {
        return enableValidationExpressionOnShowItemsBySql;
    }

    public boolean isEnableValidationExpressionOnShowListByCustomEntityBySql() {
        return enableValidationExpressionOnShowListByCustomEntityBySql;
    }

    public boolean isEnableWorkingJourney() {
        return enableWorkingJourney;
    }

    public boolean isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser() {
        return forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;
    }

    /**
     * A plain boolean read of getExecutionRadiusFieldsFromLocation that fetches nothing, despite
     * the verb in its name.
     */
    public boolean isGetExecutionRadiusFieldsFromLocation() {
        return getExecutionRadiusFieldsFromLocation;
    }

    public boolean isHideAppStatusMenu() {
        return hideAppStatusMenu;
    }

    public boolean isHideSettingsMenu() {
        return hideSettingsMenu;
    }

    public boolean isHideSyncMenu() {
        return hideSyncMenu;
    }

    public boolean isHideTrashIconFromFieldsScreen() {
        return hideTrashIconFromFieldsScreen;
    }

    /**
     * This and isIgnoreTrackingGpsPrecisionOnTraveledDistanceCalculation each read their own
     * field. Setting one leaves the other false unless it is set too.
     */
    public boolean isIgnoreTrackingGpsPrecisionOnExecutionRadius() {
        return ignoreTrackingGpsPrecisionOnExecutionRadius;
    }

    public boolean isIgnoreTrackingGpsPrecisionOnTraveledDistanceCalculation() {
        return ignoreTrackingGpsPrecisionOnTraveledDistanceCalculation;
    }

    // Retorna o inverso do valor armazenado pelo setter.
    public boolean isLegacyModeOnListExpressions() {
        // Same inversion as isEnableMessaging: after setLegacyModeOnListExpressions(true) this
        // returns false, and a fresh instance returns true. In contrast,
        // isEnableContainsLegacyMode returns its field unchanged.
        return !legacyModeOnListExpressions;
    }

    public boolean isMustRetryGetGeocoordinatesWithAnotherProvider() {
        return mustRetryGetGeocoordinatesWithAnotherProvider;
    }

    /**
     * Derived, not stored: true only when both interface getters return false. With the
     * material-design switch true and the other false it returns false. With both false, as on a
     * fresh instance, it returns true. With both true it returns false.
     */
    public boolean isOldUIVersion() {
        // Recomputed on every call with no caching, so a later setter call on either interface
        // switch is reflected immediately.
        return !isEnableMaterialDesignInterface() && !isEnableLaRepublicaInterface();
    }

    public boolean isShowItemsWithLimitedHeightOnMobileCommerceMode() {
        return showItemsWithLimitedHeightOnMobileCommerceMode;
    }

    public boolean isShowLogoffButtonInSettingsMenu() {
        return showLogoffButtonInSettingsMenu;
    }

    public boolean isShowMediaSyncStatusOnTasksScreen() {
        return showMediaSyncStatusOnTasksScreen;
    }

    public boolean isShowMenuTaskInExecutionActivity() {
        return showMenuTaskInExecutionActivity;
    }

    public boolean isShowThumbnailImageWithMoreQuality() {
        return showThumbnailImageWithMoreQuality;
    }

    public boolean isUseCoordinatesBeforeAddressOnShowMap() {
        return useCoordinatesBeforeAddressOnShowMap;
    }

    public boolean isUseDeprecatedLocationRequestConstructor() {
        return useDeprecatedLocationRequestConstructor;
    }

    public boolean isUseQRDroidAppToReadQRCode() {
        return useQRDroidAppToReadQRCode;
    }

    public boolean isUseReadBarcodeWithBarcodeTypeEAN13() {
        return useReadBarcodeWithBarcodeTypeEAN13;
    }

    /**
     * The one reader that does not follow the is-prefix pattern. It returns useEmbeddedCamera as
     * stored, which setUseEmbeddedCamera writes.
     */
    public boolean mustUseEmbeddedCamera() {
        return useEmbeddedCamera;
    }

    /**
     * Setters from here on assign their argument directly, with no validation, notification or
     * return value. The last call wins, and calling one with the current value changes nothing
     * observable.
     */
    public void setAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem(
            boolean allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem) {
        this.allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem =
                allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;
    }

    public void setCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction(
            boolean checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction) {
        this.checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction =
                checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;
    }

    public void setDisableBlockActivityTaskExecutionEdit(boolean disableBlockActivityTaskExecutionEdit) {
        this.disableBlockActivityTaskExecutionEdit = disableBlockActivityTaskExecutionEdit;
    }

    public void setDisableCountItemsWhenGroupingMasterAndItemGroup(
            boolean disableCountItemsWhenGroupingMasterAndItemGroup) {
        this.disableCountItemsWhenGroupingMasterAndItemGroup = disableCountItemsWhenGroupingMasterAndItemGroup;
    }

    public void setDisableCounterFooterOnGridSectionField(boolean disableCounterFooterOnGridSectionField) {
        this.disableCounterFooterOnGridSectionField = disableCounterFooterOnGridSectionField;
    }

    public void setDisableCropFromDrawField(boolean disableCropFromDrawField) {
        this.disableCropFromDrawField = disableCropFromDrawField;
    }

    public void setDisableDataCheckIntegrityAfterSync(boolean disableDataCheckIntegrityAfterSync) {
        this.disableDataCheckIntegrityAfterSync = disableDataCheckIntegrityAfterSync;
    }

    public void setDisableDateFormatOnConcatenationExpressionValue(
            boolean disableDateFormatOnConcatenationExpressionValue) {
        this.disableDateFormatOnConcatenationExpressionValue = disableDateFormatOnConcatenationExpressionValue;
    }

    public void setDisableHighQualityAudioRecording(boolean disableHighQualityAudioRecording) {
        this.disableHighQualityAudioRecording = disableHighQualityAudioRecording;
    }

    public void setDisableMultimediaUrlSectionFieldAsFullScreenMode(
            boolean disableMultimediaUrlSectionFieldAsFullScreenMode) {
        this.disableMultimediaUrlSectionFieldAsFullScreenMode = disableMultimediaUrlSectionFieldAsFullScreenMode;
    }

    public void setDisableQuantityItemsValidationOnOldUi(boolean disableQuantityItemsValidationOnOldUi) {
        this.disableQuantityItemsValidationOnOldUi = disableQuantityItemsValidationOnOldUi;
    }

    public void setDisableResetVerbasAndDataOnChangeVersion(boolean disableResetVerbasAndDataOnChangeVersion) {
        this.disableResetVerbasAndDataOnChangeVersion = disableResetVerbasAndDataOnChangeVersion;
    }

    public void setDisableValidationOfDeleteOrInsertSectionWithDependSection(
            boolean disableValidationOfDeleteOrInsertSectionWithDependSection) {
        this.disableValidationOfDeleteOrInsertSectionWithDependSection =
                disableValidationOfDeleteOrInsertSectionWithDependSection;
    }

    public void setDisableWaitForAccurateLocationOnGooglePlayServicesTracking(
            boolean disableWaitForAccurateLocationOnGooglePlayServicesTracking) {
        this.disableWaitForAccurateLocationOnGooglePlayServicesTracking =
                disableWaitForAccurateLocationOnGooglePlayServicesTracking;
    }

    public void setDontAllowExitFromFieldsScreenWhileHasGpsOnGoing(
            boolean dontAllowExitFromFieldsScreenWhileHasGpsOnGoing) {
        this.dontAllowExitFromFieldsScreenWhileHasGpsOnGoing = dontAllowExitFromFieldsScreenWhileHasGpsOnGoing;
    }

    public void setEnableAutomaticFowardAfterBarcodeReader(boolean enableAutomaticFowardAfterBarcodeReader) {
        this.enableAutomaticFowardAfterBarcodeReader = enableAutomaticFowardAfterBarcodeReader;
    }

    public void setEnableBlockTaskExecutionByActivityType(boolean enableBlockTaskExecutionByActivityType) {
        this.enableBlockTaskExecutionByActivityType = enableBlockTaskExecutionByActivityType;
    }

    public void setEnableChoiceImageViewer(boolean enableChoiceImageViewer) {
        this.enableChoiceImageViewer = enableChoiceImageViewer;
    }

    public void setEnableSolvilioAsBarcodeReader(boolean enableSolvilioAsBarcodeReader) {
        this.enableSolvilioAsBarcodeReader = enableSolvilioAsBarcodeReader;
    }

    public void setEnableSolvilioHighResolution(boolean enableSolvilioHighResolution) {
        this.enableSolvilioHighResolution = enableSolvilioHighResolution;
    }

    /**
     * Stores the value as is. Unlike setLegacyModeOnListExpressions, what is passed here is
     * exactly what its getter later returns.
     */
    public void setEnableContainsLegacyMode(boolean enableContainsLegacyMode) {
        this.enableContainsLegacyMode = enableContainsLegacyMode;
    }

    public void setEnableControlOverOnAndOffZebraBarcodeReader(boolean enableControlOverOnAndOffZebraBarcodeReader) {
        this.enableControlOverOnAndOffZebraBarcodeReader = enableControlOverOnAndOffZebraBarcodeReader;
    }

    public void setEnableDarcyPachecoRules(boolean enableDarcyPachecoRules) {
        this.enableDarcyPachecoRules = enableDarcyPachecoRules;
    }

    public void setEnableDeleteMediaFromMediaGalleryAfterPhotoTaken(
            boolean enableDeleteMediaFromMediaGalleryAfterPhotoTaken) {
        this.enableDeleteMediaFromMediaGalleryAfterPhotoTaken = enableDeleteMediaFromMediaGalleryAfterPhotoTaken;
    }

    public void setEnableDistanceCalculationThroughManhattanMode(
            boolean enableDistanceCalculationThroughManhattanMode) {
        this.enableDistanceCalculationThroughManhattanMode = enableDistanceCalculationThroughManhattanMode;
    }

    public void setEnableDownloadOriginalEntityImages(boolean enableDownloadOriginalEntityImages) {
        this.enableDownloadOriginalEntityImages = enableDownloadOriginalEntityImages;
    }

    public void setEnableEmptyForegroundService(boolean enableEmptyForegroundService) {
        this.enableEmptyForegroundService = enableEmptyForegroundService;
    }

    public void setEnableFastestIntervalOnGooglePlayServicesGpsTracking(
            boolean enableFastestIntervalOnGooglePlayServicesGpsTracking) {
        this.enableFastestIntervalOnGooglePlayServicesGpsTracking =
                enableFastestIntervalOnGooglePlayServicesGpsTracking;
    }

    public void setEnableFinalizeActivityTaskOnFieldsScreenMenuItem(
            boolean enableFinalizeActivityTaskOnFieldsScreenMenuItem) {
        this.enableFinalizeActivityTaskOnFieldsScreenMenuItem = enableFinalizeActivityTaskOnFieldsScreenMenuItem;
    }

    public void setEnableGetOnlyOneRecordOnCustomEntityOperand(boolean enableGetOnlyOneRecordOnCustomEntityOperand) {
        this.enableGetOnlyOneRecordOnCustomEntityOperand = enableGetOnlyOneRecordOnCustomEntityOperand;
    }

    public void setEnableImageManagerForExternalCameraAppWithUri(
            boolean enableImageManagerForExternalCameraAppWithUri) {
        this.enableImageManagerForExternalCameraAppWithUri = enableImageManagerForExternalCameraAppWithUri;
    }

    public void setEnableKeyboardImeActionNextOnSectionFields(boolean enableKeyboardImeActionNextOnSectionFields) {
        this.enableKeyboardImeActionNextOnSectionFields = enableKeyboardImeActionNextOnSectionFields;
    }

    /**
     * Passing true makes isOldUIVersion return false whatever the material-design switch holds.
     * Passing false leaves that result to the material-design switch alone.
     */
    public void setEnableLaRepublicaInterface(boolean enableLaRepublicaInterface) {
        this.enableLaRepublicaInterface = enableLaRepublicaInterface;
    }

    public void setEnableLoadAndCaptureBigImages(boolean enableLoadAndCaptureBigImages) {
        this.enableLoadAndCaptureBigImages = enableLoadAndCaptureBigImages;
    }

    public void setEnableLoadManagementPanelByWebview(boolean enableLoadManagementPanelByWebview) {
        this.enableLoadManagementPanelByWebview = enableLoadManagementPanelByWebview;
    }

    public void setEnableLogoOnActivityTasks(boolean enableLogoOnActivityTasks) {
        this.enableLogoOnActivityTasks = enableLogoOnActivityTasks;
    }

    public void setEnableManagementPanel(boolean enableManagementPanel) {
        this.enableManagementPanel = enableManagementPanel;
    }

    /**
     * Also drives isOldUIVersion. For example, with both interface switches false the result is
     * true; calling this with true then gives false even while the other switch stays false.
     */
    public void setEnableMaterialDesignInterface(boolean enableMaterialDesignInterface) {
        this.enableMaterialDesignInterface = enableMaterialDesignInterface;
    }

    /**
     * Stores the argument unchanged even though isEnableMessaging negates it, so to make that
     * getter return true, pass false here.
     */
    public void setEnableMessaging(boolean enableMessaging) {
        this.enableMessaging = enableMessaging;
    }

    public void setEnableNewNumericSectionFieldBehavior(boolean enableNewNumericSectionFieldBehavior) {
        this.enableNewNumericSectionFieldBehavior = enableNewNumericSectionFieldBehavior;
    }

    public void setEnableOldResizePhotosStrategy(boolean enableOldResizePhotosStrategy) {
        this.enableOldResizePhotosStrategy = enableOldResizePhotosStrategy;
    }

    public void setEnableOpenCameraThroughStartActivityForResult(
            boolean enableOpenCameraThroughStartActivityForResult) {
        this.enableOpenCameraThroughStartActivityForResult = enableOpenCameraThroughStartActivityForResult;
    }

    public void setEnableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection(
            boolean enableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection) {
        this.enableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection =
                enableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection;
    }

    public void setEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps(
            boolean enableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps) {
        this.enableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps = enableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps;
    }

    public void setEnableOpenSignatureFieldOnLandscapeMode(boolean enableOpenSignatureFieldOnLandscapeMode) {

        this.enableOpenSignatureFieldOnLandscapeMode = enableOpenSignatureFieldOnLandscapeMode;
    }

    public void setEnableOptimizedDistanceAndTimeCaptureOnWorkingJourney(
            boolean enableOptimizedDistanceAndTimeCaptureOnWorkingJourney) {
        this.enableOptimizedDistanceAndTimeCaptureOnWorkingJourney =
                enableOptimizedDistanceAndTimeCaptureOnWorkingJourney;
    }

    public void setEnablePhotoEditor(boolean enablePhotoEditor) {
        this.enablePhotoEditor = enablePhotoEditor;
    }

    public void setEnableQuickModeOfCreateViews(boolean enableQuickModeOfCreateViews) {
        this.enableQuickModeOfCreateViews = enableQuickModeOfCreateViews;
    }

    public void setEnableReceiveCustomFieldItemAsJson(boolean enableReceiveCustomFieldItemAsJson) {
        this.enableReceiveCustomFieldItemAsJson = enableReceiveCustomFieldItemAsJson;
    }

    public void setEnableRemoveDuplicateDataOnCustomEntityListField(
            boolean enableRemoveDuplicateDataOnCustomEntityListField) {
        this.enableRemoveDuplicateDataOnCustomEntityListField = enableRemoveDuplicateDataOnCustomEntityListField;
    }

    public void setEnableSaveAndRestoreAndroidContext(boolean enableSaveAndRestoreAndroidContext) {
        this.enableSaveAndRestoreAndroidContext = enableSaveAndRestoreAndroidContext;
    }

    public void setEnableScanditAsBarcodeReader(boolean enableScanditAsBarcodeReader) {
        this.enableScanditAsBarcodeReader = enableScanditAsBarcodeReader;
    }

    public void setEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup(
            boolean enableSearchItemsEverWithoutConsiderMasterGroupAndGroup) {
        this.enableSearchItemsEverWithoutConsiderMasterGroupAndGroup =
                enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;
    }

    public void setEnableSoftTransitionOnImages(boolean enableSoftTransitionOnImages) {
        this.enableSoftTransitionOnImages = enableSoftTransitionOnImages;
    }

    public void setEnableSyncGpsUsingLoginRoute(boolean enableSyncGpsUsingLoginRoute) {
        this.enableSyncGpsUsingLoginRoute = enableSyncGpsUsingLoginRoute;
    }

    public void setEnableSyncPhotoUsingLoginRoute(boolean enableSyncPhotoUsingLoginRoute) {
        this.enableSyncPhotoUsingLoginRoute = enableSyncPhotoUsingLoginRoute;
    }

    public void setEnableTaskCreationAccordingToTheAgent(boolean enableTaskCreationAccordingToTheAgent) {
        this.enableTaskCreationAccordingToTheAgent = enableTaskCreationAccordingToTheAgent;
    }

    public void setEnableTimeStampCameraFreeAppAsDefaultCameraApp(
            boolean enableTimeStampCameraFreeAppAsDefaultCameraApp) {
        this.enableTimeStampCameraFreeAppAsDefaultCameraApp = enableTimeStampCameraFreeAppAsDefaultCameraApp;
    }

    /**
     * Writes enableValidateMandatoryFieldsOnFinalizeActivityTask even though its own name omits
     * Finalize. isEnableValidateMandatoryFieldsOnFinalizeActivityTask reads what this stores.
     */
    public void setEnableValidateMandatoryFieldsOnActivityTask(
            boolean enableValidateMandatoryFieldsOnFinalizeActivityTask) {
        this.enableValidateMandatoryFieldsOnFinalizeActivityTask = enableValidateMandatoryFieldsOnFinalizeActivityTask;
    }

    public void setEnableValidatePreviousSectionAllItemsFilledWhenMandatory(
            boolean enableValidatePreviousSectionAllItemsFilledWhenMandatory) {
        this.enableValidatePreviousSectionAllItemsFilledWhenMandatory =
                enableValidatePreviousSectionAllItemsFilledWhenMandatory;
    }

    public void setEnableValidationExpressionOnShowItemsBySql(boolean enableValidationExpressionOnShowItemsBySql) {
        this.enableValidationExpressionOnShowItemsBySql = enableValidationExpressionOnShowItemsBySql;
    }

    public void setEnableValidationExpressionOnShowListByCustomEntityBySql(
            boolean enableValidationExpressionOnShowListByCustomEntityBySql) {
        this.enableValidationExpressionOnShowListByCustomEntityBySql =
                enableValidationExpressionOnShowListByCustomEntityBySql;
    }

    /**
     * Writes only enableWorkingJourney. It does not reset or change the optimized
     * distance-and-time switch, which keeps its earlier value whatever is passed here.
     */
    public void setEnableWorkingJourney(boolean enableWorkingJourney) {
        this.enableWorkingJourney = enableWorkingJourney;
    }

    public void setEnableWorkingJourneyLog(boolean enableWorkingJourneyLog) {
        this.enableWorkingJourneyLog = enableWorkingJourneyLog;
    }

    /**
     * Accepts any long, including 0 and negative numbers, and replaces the previous id. Nothing
     * ties the id to the boolean switches or clears them when it changes.
     */
    public void setFeatureId(long featureId) {
        this.featureId = featureId;
    }

    public void setForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser(
            boolean forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser) {
        this.forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser =
                forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;
    }

    /**
     * Stores the boolean and nothing more; it performs no location lookup despite the name.
     */
    public void setGetExecutionRadiusFieldsFromLocation(boolean getExecutionRadiusFieldsFromLocation) {
        this.getExecutionRadiusFieldsFromLocation = getExecutionRadiusFieldsFromLocation;
    }

    public void setHideAppStatusMenu(boolean hideAppStatusMenu) {
        this.hideAppStatusMenu = hideAppStatusMenu;
    }

    public void setHideSettingsMenu(boolean hideSettingsMenu) {
        this.hideSettingsMenu = hideSettingsMenu;
    }

    public void setHideSyncMenu(boolean hideSyncMenu) {
        this.hideSyncMenu = hideSyncMenu;
    }

    public void setHideTrashIconFromFieldsScreen(boolean hideTrashIconFromFieldsScreen) {
        this.hideTrashIconFromFieldsScreen = hideTrashIconFromFieldsScreen;
    }

    public void setIgnoreTrackingGpsPrecisionOnExecutionRadius(boolean ignoreTrackingGpsPrecisionOnExecutionRadius) {
        this.ignoreTrackingGpsPrecisionOnExecutionRadius = ignoreTrackingGpsPrecisionOnExecutionRadius;
    }

    public void setIgnoreTrackingGpsPrecisionOnTraveledDistanceCalculation(
            boolean ignoreTrackingGpsPrecisionOnTraveledDistanceCalculation) {
        this.ignoreTrackingGpsPrecisionOnTraveledDistanceCalculation =
                ignoreTrackingGpsPrecisionOnTraveledDistanceCalculation;
    }

    /**
     * Stores the raw value, and isLegacyModeOnListExpressions reports its negation, so passing
     * true here makes that getter return false.
     */
    public void setLegacyModeOnListExpressions(boolean legacyModeOnListExpressions) {
        this.legacyModeOnListExpressions = legacyModeOnListExpressions;
    }

    public void setMustRetryGetGeocoordinatesWithAnotherProvider(
            boolean mustRetryGetGeocoordinatesWithAnotherProvider) {
        this.mustRetryGetGeocoordinatesWithAnotherProvider = mustRetryGetGeocoordinatesWithAnotherProvider;
    }

    public void setShowItemsWithLimitedHeightOnMobileCommerceMode(
            boolean showItemsWithLimitedHeightOnMobileCommerceMode) {
        this.showItemsWithLimitedHeightOnMobileCommerceMode = showItemsWithLimitedHeightOnMobileCommerceMode;
    }

    /**
     * Separate from hideSettingsMenu. This setter stores true even while hideSettingsMenu is true,
     * and no getter combines the two.
     */
    public void setShowLogoffButtonInSettingsMenu(boolean showLogoffButtonInSettingsMenu) {
        this.showLogoffButtonInSettingsMenu = showLogoffButtonInSettingsMenu;
    }

    public void setShowMediaSyncStatusOnTasksScreen(boolean showMediaSyncStatusOnTasksScreen) {
        this.showMediaSyncStatusOnTasksScreen = showMediaSyncStatusOnTasksScreen;
    }

    public void setShowMenuTaskInExecutionActivity(boolean showMenuTaskInExecutionActivity) {
        this.showMenuTaskInExecutionActivity = showMenuTaskInExecutionActivity;
    }

    public void setShowThumbnailImageWithMoreQuality(boolean showThumbnailImageWithMoreQuality) {
        this.showThumbnailImageWithMoreQuality = showThumbnailImageWithMoreQuality;
    }

    public void setUseCoordinatesBeforeAddressOnShowMap(boolean useCoordinatesBeforeAddressOnShowMap) {
        this.useCoordinatesBeforeAddressOnShowMap = useCoordinatesBeforeAddressOnShowMap;
    }

    public void setUseDeprecatedLocationRequestConstructor(boolean useDeprecatedLocationRequestConstructor) {
        this.useDeprecatedLocationRequestConstructor = useDeprecatedLocationRequestConstructor;
    }

    /**
     * Pairs with mustUseEmbeddedCamera rather than an is-prefixed getter, so search for that name
     * when tracing reads of this value.
     */
    public void setUseEmbeddedCamera(boolean useEmbeddedCamera) {
        this.useEmbeddedCamera = useEmbeddedCamera;
    }

    public void setUseQRDroidAppToReadQRCode(boolean useQRDroidAppToReadQRCode) {
        this.useQRDroidAppToReadQRCode = useQRDroidAppToReadQRCode;
    }

    /**
     * Like the other barcode setters, it only assigns its own field. Setting it true does not
     * clear any other reader switch that is already true.
     */
    public void setUseReadBarcodeWithBarcodeTypeEAN13(boolean useReadBarcodeWithBarcodeTypeEAN13) {
        this.useReadBarcodeWithBarcodeTypeEAN13 = useReadBarcodeWithBarcodeTypeEAN13;
    }
}
