package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the central sync server: the server SyncController (and its subclasses) reaches
 * through SyncUrlBuilder at the address of the settings (ip, port, complement, secureConnection),
 * whose packages the extractors of sync/extraction read and to which the historical syncs of
 * sync/historical send the device's data.
 * <p>
 * A small HTTP server (com.sun.net.httpserver) on a free port of 127.0.0.1, started by the test or
 * run that needs it: point SettingsProperties at {@link #getHost()}, {@link #getPort()} and
 * {@link #COMPLEMENT} with secureConnection false. It keeps in memory the agents
 * ({@link #addAgent}) and the records of every entity the extractors read (tasks, activities,
 * sections, fields, items, locations... {@link #add}), each one a map from the names of the wire
 * layout below (the model properties the extractor sets, in the order it reads them) to values;
 * a value left out is sent empty.
 * <p>
 * Requests are GET or POST on any path, with the header parameters in the query and the process
 * type in "tipo":
 * <ul>
 * <li>50 (sync) and 21 (conference): package 1 carries the device's data, entities
 * "NAME=f|f|...^...*" (CABECALHO first, with login and password, or the agent's token in the
 * "token" header; the task conference, sent without CABECALHO, goes with the header of the sync
 * whose tasks it confirms). The data is stored ({@link #getReceived}) and applied: a location query for a
 * new task answers the locations found, a new task confirmation creates the task, a new location
 * gets its central id, a finalized activity marks its task relation executed, a password change
 * is acknowledged, the settings keep the agent's language (sent back as the locale). The answer is a list of packages, one entity each ("=id^|f|f^|f|f*"), fetched
 * one by one ("pacote" 1, 2...); every package ends in '+' when more follow and in '.' when it is
 * the last. A background send (stat 23) gets everything in one package. With "compacta=S" the
 * body is gzip compressed.</li>
 * <li>60: how many packages the sync of the same header (dth, sinccounter, stat) has.</li>
 * <li>30: an online query, answered with what {@link #addOnlineQuery} gave for the posted text
 * (404 for an unknown one).</li>
 * <li>99: the communication test, answered 200.</li>
 * </ul>
 * A wrong login or token is answered with a refused sync result (invalid login flag set outside
 * the login sync, stat 0).
 */
public class SyncServerStandIn implements Closeable {

    public static final String COMPLEMENT = "app";

    public static final int SYNC_RESULT = 1;
    public static final int VERBAS = 2;
    public static final int FIELD = 4;
    public static final int ITEM_GROUP = 6;
    public static final int ITEM = 7;
    public static final int LOCATION = 8;
    public static final int MESSAGE = 9;
    public static final int SYSTEM_PARAMETERS = 10;
    public static final int ACTIVITY = 11;
    public static final int GUIDE = 15;
    public static final int SECTION = 16;
    public static final int TASK_CONFERENCE = 17;
    public static final int TASK = 18;
    public static final int LOCATION_QUERY_RESULT = 23;
    public static final int LOCATION_QUERY_RESULT_LIST = 24;
    public static final int LANGUAGE = 25;
    public static final int VALIDATION_EXPRESSION = 26;
    public static final int VALUE_EXPRESSION = 27;
    public static final int LOCATION_FIELD = 28;
    public static final int LOCATION_FIELD_VALUE = 30;
    public static final int ENABLED_ACTIVITY = 31;
    public static final int ACTIVITY_CONFERENCE = 32;
    public static final int ACTIVITY_DELETE = 33;
    public static final int NEW_LOCATION_ID = 34;
    public static final int AGENT = 35;
    public static final int CUSTOM_THEME = 36;
    public static final int TASK_FIELD = 37;
    public static final int TASK_ID_CHANGE = 38;
    public static final int MASTER_GROUP = 39;
    public static final int PLATFORM_EVENT = 40;
    public static final int ACTION = 41;
    public static final int CONNECTOR = 42;
    public static final int PLATFORM_EVENT_CONFERENCE = 43;
    public static final int CONNECTOR_CONFERENCE = 44;
    public static final int DEVICE_CHANGED_STATUS = 45;
    public static final int CUSTOM_ENTITY = 46;
    public static final int CUSTOM_ENTITY_ENTRY = 47;
    public static final int ACTIVITY_TYPE = 48;
    public static final int CUSTOM_FIELD = 49;
    public static final int DASHBOARD = 52;
    public static final int TASK_ACTIVITY_RELATIONSHIP = 53;
    public static final int ANCESTOR_ACTIVITY = 54;
    public static final int CUSTOM_FIELD_VALUE = 55;
    public static final int ITEM_MIX = 56;
    public static final int LOCATION_TYPE = 57;
    public static final int GEOCOORDINATE_CAPTURE_POLICY = 58;
    public static final int SECTION_ITEM = 59;
    public static final int SECTION_ITEM_GROUP = 60;
    public static final int FEATURE_TOGGLE = 61;
    public static final int ACTIVITY_LOCATION_MIX = 62;
    public static final int TASK_TYPE = 63;
    public static final int ADDITIONAL_ITEM_INFO = 64;
    public static final int TASK_ITEM = 65;
    public static final int LOCATION_ITEM = 66;
    public static final int PACKAGES_COUNT = 100;

    /** Names of the fields of each entity's records, in the order the app reads them. */
    private static final Map<Integer, String[]> LAYOUTS = new HashMap<Integer, String[]>();

    /**
     * The entities a sync answers with, in this order, when they have records; SYNC_RESULT,
     * VERBAS, SYSTEM_PARAMETERS and AGENT always go, and the conferences of activities and tasks
     * follow the entities they confirm.
     */
    private static final int[] SEND_ORDER = {
            CUSTOM_THEME, LANGUAGE, FEATURE_TOGGLE, GEOCOORDINATE_CAPTURE_POLICY, DASHBOARD,
            MESSAGE, GUIDE, ACTIVITY_TYPE, TASK_TYPE, LOCATION_TYPE, CUSTOM_ENTITY,
            CUSTOM_ENTITY_ENTRY, CUSTOM_FIELD, PLATFORM_EVENT, CONNECTOR, ACTION,
            PLATFORM_EVENT_CONFERENCE, CONNECTOR_CONFERENCE, ACTIVITY, ANCESTOR_ACTIVITY,
            ENABLED_ACTIVITY, ACTIVITY_DELETE, SECTION, FIELD, VALIDATION_EXPRESSION,
            VALUE_EXPRESSION, MASTER_GROUP, ITEM_GROUP, ITEM, ITEM_MIX, SECTION_ITEM,
            SECTION_ITEM_GROUP, LOCATION, LOCATION_FIELD, LOCATION_FIELD_VALUE, LOCATION_ITEM,
            ACTIVITY_LOCATION_MIX, ADDITIONAL_ITEM_INFO, TASK, TASK_FIELD,
            TASK_ACTIVITY_RELATIONSHIP, TASK_ITEM, CUSTOM_FIELD_VALUE
    };

    /** System parameters sent unless a test sets others (the app's own defaults). */
    private static final String[][] DEFAULT_SYSTEM_PARAMETERS = {
            {"sizePackageSync", "200000"}, {"enableTimeOutConnection", "1"},
            {"timeTimeOutConnection", "60000"}, {"timeOutGps", "60"}, {"imageSize", "2"},
            {"gpsRetryAfterFinishActivityTimeInSeconds", "60"}, {"dataCompressionEnable", "1"},
            {"expirationDaysForInactivatedActivities", "7"}, {"limitListTasks", "500"},
            {"limitListItems", "500"}, {"loadItensBatchSize", "50"}, {"locale", "pt_BR"},
            {"canCreateLocation", "1"}, {"canCreateTask", "1"}, {"changePassword", "0"}
    };

    static {
        layout(SYNC_RESULT, "statusOk", "message", "invalidLoginFromInsideApplication");
        layout(VERBAS, "verbas");
        layout(FIELD, "id", "fieldType", "originalDescription", "fieldSize", "acceptNull",
                "decimalSize", "page", "sectionId", "orderIndex", "listData", "listType",
                "inputMethod", "persistenceRules", "trueBooleanValue", "falseBooleanValue", "tip",
                "visible", "editable", "showAtItemList", "alternativeId", "showAtCheckData",
                "subType", "mustSaveHistorical", "connectorId", "webOpeningMode",
                "fieldSizeMinimum", "roundingNumericField", "singleValue", "keepsLeadingZeros",
                "lineBreak", "applyMask", "dialingShortcut", "datasetColumnOrderOnListField",
                "showSingleValueValidationAsToast", "openCameraWithScanApp",
                "referenceSectionForSectionFieldType", "structuralFunction",
                "validateOnlyIfVisible", "hideIfWithoutContent", "shareField",
                "additionalSettings", "showAsEditableOnItemsList", "fontTypeLabelField",
                "fontSizeLabelField", "executeExpressionsFromSectionFieldOnItemsList",
                "fieldOrdinationOnGrid", "hasEditPhoto", "labelOfSectionField",
                "userMustWaitForGeopositionToLeaveFieldsScreen", "shuffleListField",
                "showNoneOfPreviousOption", "showCheckIconOnNotEditableMultipleList",
                "financialSymbol");
        layout(ITEM_GROUP, "id", "description", "masterGroupId", "urlIconDownload",
                "alternativeId", "exhibitionOrder");
        layout(ITEM, "id", "description", "itemGroupId", "alternativeId", "customField1",
                "customField2", "customField3", "customField4", "customField5", "customField6",
                "customField7", "customField8", "customField9", "customField10", "masterGroupId",
                "urlIconDownload", "tags", "customFieldsUniqueField");
        layout(LOCATION, "centralId", "alternativeId", "description", "corporateName",
                "streetType", "street", "streetNumber", "streetComplement", "zipCode",
                "ddiCellphone", "dddCellphone", "numberCellphone", "ddiPhone", "dddPhone",
                "numberPhone", "email", "neighborhood", "city", "state", "country", "observation",
                "number1", "number2", "number3", "number4", "number5", "customField1",
                "customField2", "customField3", "customField4", "customField5", "customField6",
                "customField7", "customField8", "customField9", "customField10", "date1", "date2",
                "date3", "date4", "date5", "value1", "value2", "value3", "value4", "value5",
                "level6Id", "level6Description", "locationTypeId", "locationTypeDescription",
                "classificationId", "classificationDescription", "dimension3Id",
                "dimension3Description", "levelAId", "levelADescription", "levelXId",
                "levelXDescription", "customFieldsUniqueField", "geoCoordinate", "denyEdition",
                "urlIconDownload");
        layout(MESSAGE, "id", "message", "senderAgentId", "senderAgent", "dateAndHourSend",
                "messageOriginId", "notCanReply");
        layout(SYSTEM_PARAMETERS, "showHeaderDataLocationAndTask", "sizePackageSync", "serverType",
                "urlServlet", "servletPort", "enableTimeOutConnection", "timeTimeOutConnection",
                "servletComplement", "urlGeoPosition", "alternativeIdLocationOnlineQuery",
                "activitiesSourceForNewTasks", "transactionControlCompleteHistorical",
                "expirationDaysForInactivatedActivities", "exhibitionWayTask", "ordinationWayTask",
                "showFilterPeopleAnaliticalQuery", "timeOutGps", "defaultItemId",
                "canEditLocation", "canCreateLocation", "canCreateTask", "urlLogo1",
                "syncModeTaskBeginHistorical", "imageSize", "automaticSyncPeriod", "urlLogo2",
                "gpsRetryAfterFinishActivityTimeInSeconds", "showRoutesButton",
                "photoSyncInBackground", "mediaPartMaxSize", "dataCompressionEnable",
                "urlEmptyMedia", "greatestTaskId", "urlToDownloadBarcodeScannerAPK",
                "limitListItems", "photoSectionFieldMaxSize", "maxPercentageExternalStorageUsage",
                "mustExecuteTaskByPriority", "showAlertForNewTasks", "imageQuality",
                "taskListGroupingField", "showQueriesButton", "barcodeScannerModeTaskSearch",
                "barcodeScannerModeItemSearch", "showActivityType", "createSystemLog",
                "systemLogLimit", "backupPhotosLimit", "createOperationLog", "operationLogLimit",
                "showDashboards", "geoPositionUrl", "geoPositionPort", "geoPositionComplement",
                "locale", "urlItemImageDefault", "urlSubgroupImageDefault",
                "urlMasterGroupImageDefault", "urlLocationImageDefault", "urlActivityImageDefault",
                "urlSectionImageDefault", "urlActivityTypeImageDefault",
                "urlToDownloadUmovPrinterApk", "typeViewListItems", "showEndDateInCreateTask",
                "automaticDateTimeSettings", "gpsProviderType", "loadItensBatchSize",
                "showPendingHistoricalsToDelete", "usesSmallSizeForIconDownloads",
                "typeViewListTasks", "limitListTasks", "imageLoaderThreadPoolSize",
                "imageMemoryCacheSize", "imageDownloadMode", "viewTypeTaskOnListOrGrid",
                "urlToDownloadScanAPK", "dontExecuteSimultaneousTask", "taskExhibitionField1",
                "taskExhibitionField2", "taskExhibitionField3", "taskExhibitionField4",
                "maxRecordTimeForActivityTaskInMinutes", "convertKilometersToMiles",
                "enablePushNotification", "urlMapImageDefault", "urlLocationDataImageDefault",
                "urlToDownloadSendSMSServiceApk", "applicationDescription",
                "validateUserDisponibility", "viewTaskTypeLR", "taskExhibitionType",
                "disableSearchTasks", "paymentApiUrl", "paymentWebUrl", "orderByTasksForDesc",
                "activityTaskViewType", "availableSpaceInSdCard", "webRouterUrl",
                "managementPanelUrl", "showWebRouter", "allowsManualRouting",
                "allowsGoogleRouting", "documentSectionFieldMaxSize", "videoSectionFieldMaxSize",
                "urlToDownloadUMovMeLabelPrinter", "mandatorySyncOnFirstDayOperation",
                "lastGecoordinatesTimeToLiveInMinutes", "gpsTrackingTimeInterval",
                "gpsTrackingDistanceInterval", "gpsTrackingMinimalDistanceBetweenTwoCoordinates",
                "gpsTrackingMinimalCoordinatePrecision", "gpsTrackingNativeCaptureAccuracy",
                "backupPhotosInPublicDirectory", "urlBaseFromHistoricals", "showMapOptionInTask",
                "showAnaliticalQueryOptionInTask", "downloadAfterExtractionDefaultImageTask",
                "downloadAfterExtractionCustomImageTask",
                "downloadAfterExtractionDefaultImageLocation",
                "downloadAfterExtractionCustomImageLocation",
                "downloadAfterExtractionDefaultImageItem",
                "downloadAfterExtractionCustomImageItem",
                "downloadAfterExtractionCustomImageAgent",
                "downloadAfterExtractionDefaultImageActivityTask",
                "downloadAfterExtractionDefaultImageSection",
                "downloadAfterExtractionDefaultImageItemGroup",
                "downloadAfterExtractionDefaultImageMasterGroup",
                "disableShowInitialDateWhenCreateNewTask", "authenticationTypes", "urlBusiness",
                "onlyDoAutomaticSyncWhenAgentIsActiveToWork",
                "onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork",
                "showAlertIconOnTaskWithSomeExecution", "showFirstTaskOnlyData",
                "gpsTrackingUsesGooglePlayService", "gpsExecutionUsesGooglePlayService",
                "gpsExecutionMinimalCoordinatePrecision", "gpsExecutionNativeCaptureAccuracy",
                "shouldDoRoutingWithRadius", "radiusKmForRouting", "routingOfFormType",
                "minimalVersionSupported", "groupingActivityTaskByActivityType",
                "updateTaskDateTimeOnRouting", "routingMachineUrl", "enableLockWithRoot",
                "changePassword");
        layout(ACTIVITY, "id", "description", "exhibitionOrder", "confirmClosure", "mandatory",
                "exclusive", "executionType", "communicationType", "loopExecution",
                "photosMinCount", "photosMaxCount", "photoTips", "takePhotos",
                "previousActivityId", "alternativeId", "accelerated",
                "showGpsNotCapturedConfirmationMessage", "gpsMandatory", "captureGps",
                "activityTypeId", "shareDataType", "canSuspendExecution", "urlIconDownload",
                "showCodeForCancellation", "ancestorActivityValidationType",
                "activityTaskTemplate", "activityTaskTemplateType",
                "recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit",
                "obstructiveAncestorActivityValidationType", "retroalimentation",
                "showCancelMessageOnExit",
                "showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection",
                "messageOfFinalizeTask", "considerWorkingJourney", "negativeExecution",
                "workingJourneyControl", "sideMenu", "sideMenuOptionExecution",
                "sideMenuMandatoryFirstExecutionMessage", "showExecutionsOnDashboard");
        layout(GUIDE, "id", "description");
        layout(SECTION, "id", "activityId", "description", "alternativeId", "exhibitionOrder",
                "previousSectionId", "mandatory", "itemCompletionMode", "typeLinkItems",
                "typeFilterItems", "mustGoToNextItem", "modeExecuteItem", "collectedItemsMode",
                "itemSearchMode", "playBeepOnItemsSearchMode", "executeItemOnlyBySearch",
                "executeItemByBarcodeFocus", "executeItemBySearchOrSelectWithFocus",
                "mustCleanSearchCriteriaAfterItemNotLocalized", "quizMode", "numberFieldsQuiz",
                "acceleratedImplementationOfItems", "urlIconDownload", "consultationSection",
                "soundAudibleAlertItems", "mixId", "searchItemsType",
                "removeItemGroupsThroughItemValidationExpressions", "focusOnFirstEditableField",
                "itemGrouping", "allowDuplicateItems", "activityFinisher", "showSingleItem",
                "goForwardAfterCompleted", "sectionStructuralFunction",
                "sectionStructuralFunctionType", "mustExecuteAutomatically", "itemExhibitionType",
                "canChangeExibitionType", "canAlternateItemsOnFieldsScreen", "itemsOrderType",
                "finalizationSectionIcon", "groupAndSubgroupCheckCompletionMode",
                "additionalItemsSearch",
                "enableItemIdsCacheWhenHasValidationExpressionItemsFilter",
                "executeItemOnSearchResultWithOnlyOneElement", "showItemIcon");
        layout(TASK_CONFERENCE, "id");
        layout(TASK, "id", "locationId", "dateAndTime", "observation", "priority", "customField1",
                "customField2", "customField3", "customField4", "customField5", "customField6",
                "customField7", "customField8", "customField9", "customField10", "description",
                "ordination", "expectedEndingDateAndTime", "minutesOfToleranceBeforeDateTime",
                "minutesOfToleranceAfterDateTime", "unused1", "unused2",
                "minutesOfToleranceBeforeEnd", "minutesOfToleranceAfterEnd", "unused3", "unused4",
                "unused5", "unused6", "recreateTaskAfterFinish", "acceleratedActivityTaskId",
                "unused7", "unused8", "unused9", "unused10", "locationDescription",
                "locationAddress", "locationAlternativeId", "urlIconDownload", "validateDateTime",
                "groupingField", "unused11", "taskTypeId", "alternativeId",
                "locationCorporateName", "taskToken");
        layout(LOCATION_QUERY_RESULT, "locationId", "description", "locationDetails",
                "locationAddress", "observation", "startDate", "endDate");
        layout(LOCATION_QUERY_RESULT_LIST, "locationId", "description", "locationDetails",
                "locationAddress", "observation", "startDate", "endDate");
        layout(LANGUAGE, "key", "value");
        layout(VALIDATION_EXPRESSION, "id", "expression", "objectType", "objectId", "moment",
                "whatDoIfReturnsFalse", "message", "playAlertOnError",
                "executeOnlyIfFieldIsVisible", "clearFieldsOfLastShowedPageWhenValidationIsFalse",
                "showMessageAsToast", "negativeOrPositiveSentence");
        layout(VALUE_EXPRESSION, "id", "expression", "objectType", "objectId", "moment", "fieldId");
        layout(LOCATION_FIELD, "fieldId", "label", "value", "valueDescription", "mandatory");
        layout(LOCATION_FIELD_VALUE, "locationId", "fieldId", "value", "valueDescription");
        layout(ENABLED_ACTIVITY, "id", "description");
        layout(ACTIVITY_CONFERENCE, "id");
        layout(ACTIVITY_DELETE, "id");
        layout(NEW_LOCATION_ID, "newLocationCentralId", "newLocationDescription");
        layout(AGENT, "customField1", "customField2", "customField3", "customField4",
                "customField5", "customField6", "customField7", "customField8", "customField9",
                "customField10", "centralId", "centralClientId", "email", "passwordValidation",
                "alternativeIdentifier", "name", "urlImageAgent", "idd", "ddd", "phone",
                "cellphoneIDD", "cellphoneDDD", "cellphone", "activeToWork",
                "lastDateSituation", "lastHourSituation", "streetType", "street", "streetNumber",
                "neighborhood", "city", "addressGeocoordinate", "addressComplement", "zipCode",
                "state", "country", "lastExecutionDate");
        layout(CUSTOM_THEME, "componentsPrimaryColor", "buttonsIconsGroup", "showFieldTypeIcon",
                "backgroundImageURL");
        layout(TASK_FIELD, "taskId", "fieldId", "label", "value", "defaultValue", "editable",
                "mandatory", "showOnView");
        layout(TASK_ID_CHANGE, "currentId", "newId");
        layout(MASTER_GROUP, "id", "description", "urlIconDownload", "alternativeId",
                "exhibitionOrder");
        layout(PLATFORM_EVENT, "id", "description");
        layout(ACTION, "id", "ecaEventId", "connectorId");
        layout(CONNECTOR, "id", "description", "url", "type", "returnType", "successfulReturnCode",
                "errorMessage", "defaultReturnError", "hashTokenParsingEnable",
                "useAuthorizationCode", "authenticationData", "dataReceivedEncoding");
        layout(PLATFORM_EVENT_CONFERENCE, "id");
        layout(CONNECTOR_CONFERENCE, "id");
        layout(DEVICE_CHANGED_STATUS, "status", "message");
        layout(CUSTOM_ENTITY, "id", "description");
        layout(CUSTOM_ENTITY_ENTRY, "id", "customEntityId", "alternativeId", "description");
        layout(ACTIVITY_TYPE, "id", "description", "exhibitionOrder", "urlIconDownload",
                "structuralFunction", "showTaskList", "taskExhibitionField1",
                "taskExhibitionField2", "taskExhibitionField3", "taskExhibitionField4",
                "showHeaderDataLocationAndTask", "viewTypeTaskOnListOrGrid",
                "viewTasksByListGridOrDefinedByUser", "taskViewType", "activityTaskViewType",
                "tasksCanBeScripted", "showCountTasksByActivityType", "calculateTraveledDistance",
                "showMapOptionInTask", "showAnaliticalQueryOptionInTask");
        layout(CUSTOM_FIELD, "centralId", "description", "type", "allowedToView",
                "ownerEntityType", "customEntityId", "displayOrder", "internalListField",
                "externalListField", "alternativeId", "defaultValue", "mandatory", "size",
                "structural", "structuralFunction", "function", "active", "editable", "subType",
                "showAsSearchCriteria");
        layout(DASHBOARD, "id", "description", "type", "url");
        layout(TASK_ACTIVITY_RELATIONSHIP, "id", "taskId", "activityTaskId", "executed",
                "finalized", "mandatoryActivityTaskOnTaskRelationship", "activityTaskKeepOnMobile");
        layout(ANCESTOR_ACTIVITY, "activityTaskId", "ancestorActivityTaskId", "type");
        layout(CUSTOM_FIELD_VALUE, "centralId", "customFieldId", "entityType", "recordId",
                "customEntityId", "customEntityEntryId", "internalValue", "externalValue");
        layout(ITEM_MIX, "id", "mixId", "itemId", "ordination");
        layout(LOCATION_TYPE, "id", "description");
        layout(GEOCOORDINATE_CAPTURE_POLICY, "dayOfWeek", "startTime", "endTime");
        layout(SECTION_ITEM, "id", "sectionId", "itemId", "mandatory", "ordination");
        layout(SECTION_ITEM_GROUP, "id", "sectionId", "itemGroupId");
        layout(FEATURE_TOGGLE, "featureId");
        layout(ACTIVITY_LOCATION_MIX, "id", "activityTaskId", "locationId", "mixId");
        layout(TASK_TYPE, "centralId", "description", "hasEarlyStart", "hasLateStart",
                "hasEarlyEnd", "hasLateEnd", "alternativeId", "enableChat");
        layout(ADDITIONAL_ITEM_INFO, "id", "locationId", "sectionId", "itemId", "info");
        layout(TASK_ITEM, "id", "taskId", "itemId");
        layout(LOCATION_ITEM, "id", "locationId", "itemId");
        layout(PACKAGES_COUNT, "packagesCount");
    }

    private static void layout(int entity, String... fields) {
        LAYOUTS.put(entity, fields);
    }

    private static class Agent {
        String login;
        String password;
        String token;
        String deviceId;
        boolean changePasswordRequested;
        boolean changePasswordAcknowledged;
        /** The language the agent chose on the device (CONFIGURACOES), sent back as "locale". */
        String locale;
        final Map<String, String> data = new HashMap<String, String>();
    }

    private final HttpServer server;
    private final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();
    private final Map<Integer, List<Map<String, String>>> records = new HashMap<Integer, List<Map<String, String>>>();
    private final Map<String, String> systemParameters = new HashMap<String, String>();
    private final Map<String, List<List<String>>> received = new LinkedHashMap<String, List<List<String>>>();
    private final Map<String, List<String>> sessions = new HashMap<String, List<String>>();
    private final Map<String, Agent> sessionAgents = new HashMap<String, Agent>();
    private final Map<String, String> onlineQueries = new HashMap<String, String>();
    private long verbas = 1;
    private Function<String, String> tokenVerifier;

    private SyncServerStandIn() throws IOException {
        for (String[] parameter : DEFAULT_SYSTEM_PARAMETERS) {
            systemParameters.put(parameter[0], parameter[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static SyncServerStandIn start() throws IOException {
        SyncServerStandIn standIn = new SyncServerStandIn();
        standIn.server.start();
        return standIn;
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ what a test fills

    /**
     * An agent who may sync with login and password. The data are AGENT fields ("centralId",
     * "name", "email"...); without "centralId" one is given.
     */
    public synchronized void addAgent(String login, String password, Map<String, String> data) {
        Agent agent = new Agent();
        agent.login = login;
        agent.password = password;
        agent.data.putAll(data);
        if (!agent.data.containsKey("centralId")) {
            agent.data.put("centralId", String.valueOf(agents.size() + 1));
        }
        agents.put(login, agent);
    }

    public void addAgent(String login, String password, long centralId, String name) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("centralId", String.valueOf(centralId));
        data.put("name", name);
        addAgent(login, password, data);
    }

    /** The token (e.g. issued by the auth server) with which the agent may sync instead. */
    public synchronized void setAgentToken(String login, String token) {
        agents.get(login).token = token;
    }

    /** Makes the system parameters ask the agent to change the password until it is done. */
    public synchronized void requestPasswordChange(String login) {
        agents.get(login).changePasswordRequested = true;
    }

    /** A record of an entity (e.g. {@link #TASK}), by the names of its layout. */
    public synchronized void add(int entity, Map<String, String> values) {
        if (!LAYOUTS.containsKey(entity)) {
            throw new IllegalArgumentException("Unknown entity " + entity);
        }
        recordsOf(entity).add(new HashMap<String, String>(values));
        verbas++;
    }

    /** Same as {@link #add(int, Map)} with names and values in pairs. */
    public void add(int entity, String... namesAndValues) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        add(entity, values);
    }

    /** Removes the records of an entity whose field has the value (e.g. a task by its "id"). */
    public synchronized void remove(int entity, String field, String value) {
        List<Map<String, String>> entityRecords = recordsOf(entity);
        for (int i = entityRecords.size() - 1; i >= 0; i--) {
            if (value.equals(entityRecords.get(i).get(field))) {
                entityRecords.remove(i);
            }
        }
        verbas++;
    }

    /** The records of an entity as the server keeps them now (copies). */
    public synchronized List<Map<String, String>> getRecords(int entity) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : recordsOf(entity)) {
            copy.add(new HashMap<String, String>(record));
        }
        return copy;
    }

    public synchronized void setSystemParameter(String name, String value) {
        systemParameters.put(name, value);
    }

    /**
     * The answer to an online query whose posted data is requestData: a query named "lista..."
     * (lines: description, task id, task token, activity id, URL to share) or "dados..." (lines:
     * label, value).
     */
    public synchronized void addOnlineQuery(String requestData, String queryName, List<List<String>> lines) {
        StringBuilder answer = new StringBuilder("=").append(escape(queryName));
        for (List<String> line : lines) {
            answer.append('^');
            for (String field : line) {
                answer.append('|').append(escape(field));
            }
        }
        onlineQueries.put(requestData, answer.append('*').toString());
    }

    /**
     * Every record the app sent under this entity name (e.g. "HISTORICOPESQUISA"), in the order
     * received, with its fields decoded.
     */
    public synchronized List<List<String>> getReceived(String entityName) {
        List<List<String>> entityRecords = received.get(entityName);
        return entityRecords == null ? new ArrayList<List<String>>() : new ArrayList<List<String>>(entityRecords);
    }

    // ------------------------------------------------------------------ requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = parseQuery(exchange.getRequestURI().getRawQuery());
        String processType = parameters.containsKey("tipo") ? parameters.get("tipo") : "";
        String data = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        boolean compress = "S".equals(parameters.get("compacta"));

        switch (processType) {
            case "99":
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.ISO_8859_1));
                break;
            case "30":
                String answer = onlineQueries.get(data);
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendText(exchange, answer, false);
                }
                break;
            case "60":
                List<String> packages = sessions.get(sessionKey(parameters));
                if (packages == null) {
                    sendText(exchange, block(SYNC_RESULT, resultRecord(false, "Sincronismo desconhecido.", false)) + ".", false);
                } else {
                    sendText(exchange, block(SYNC_RESULT, resultRecord(true, "", false))
                            + block(PACKAGES_COUNT, values("packagesCount", String.valueOf(packages.size()))) + ".", false);
                }
                break;
            case "50":
            case "21":
                handleSync(exchange, parameters, processType, data, compress);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                break;
        }
    }

    private void handleSync(HttpExchange exchange, Map<String, String> parameters, String processType, String data,
                            boolean compress) throws IOException {
        int packageNumber = parseInt(parameters.get("pacote"));
        int stat = parseInt(parameters.get("stat"));
        String key = sessionKey(parameters);

        if (packageNumber <= 1) {
            Map<String, List<List<String>>> entities = parseEntities(data);
            List<List<String>> header = entities.get("CABECALHO");
            Agent agent = authenticate(exchange.getRequestHeaders().getFirst("token"), header);
            if (agent == null && header == null && "21".equals(processType)) {
                // The conference of the tasks just received goes with the header of that sync.
                agent = sessionAgents.get(key);
            }
            List<String> blocks = new ArrayList<String>();

            if (agent == null) {
                blocks.add(block(SYNC_RESULT, resultRecord(false, "Usuário ou senha inválidos.", stat != 0)));
            } else if (isChangedDevice(agent, header)) {
                blocks.add(block(SYNC_RESULT, resultRecord(true, "", false)));
                blocks.add(block(DEVICE_CHANGED_STATUS, values("status", "1",
                        "message", "Este usuário usava outro aparelho. Deseja usar este aparelho?")));
            } else {
                storeReceived(entities);
                List<String> answers = apply(agent, entities);
                if ("21".equals(processType)) {
                    blocks.add(block(SYNC_RESULT, resultRecord(true, "", false)));
                } else {
                    blocks = buildBlocks(agent, answers);
                }
            }

            List<String> packages = blocks;
            if (stat == 23) {
                StringBuilder all = new StringBuilder();
                for (String block : blocks) {
                    all.append(block);
                }
                packages = new ArrayList<String>(Arrays.asList(all.toString()));
            }
            sessions.put(key, packages);
            sessionAgents.put(key, agent);
        }

        List<String> packages = sessions.get(key);
        if (packages == null || packageNumber < 1 || packageNumber > packages.size()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = packages.get(packageNumber - 1) + (packageNumber < packages.size() ? "+" : ".");
        sendText(exchange, body, compress);
    }

    private static String sessionKey(Map<String, String> parameters) {
        return parameters.get("dth") + "|" + parameters.get("sinccounter") + "|" + parameters.get("stat");
    }

    /**
     * Lets the server take access tokens that the auth server issued: the verifier answers the
     * login of the agent a token belongs to, or null.
     */
    public synchronized void setTokenVerifier(Function<String, String> verifier) {
        tokenVerifier = verifier;
    }

    /** By the token header when there is one, else by the login and password of CABECALHO. */
    private Agent authenticate(String token, List<List<String>> header) {
        if (token != null && token.length() > 0) {
            for (Agent agent : agents.values()) {
                if (token.equals(agent.token)) {
                    return agent;
                }
            }
            String login = tokenVerifier == null ? null : tokenVerifier.apply(token);
            return login == null ? null : agents.get(login);
        }
        if (header == null || header.isEmpty() || header.get(0).size() < 2) {
            return null;
        }
        Agent agent = agents.get(header.get(0).get(0));
        return agent != null && agent.password != null && agent.password.equals(header.get(0).get(1)) ? agent : null;
    }

    /**
     * CABECALHO: login, password, device id, must validate device (1 or 0), ... The first device
     * an agent syncs with becomes its device; another one is refused while the app asks to validate
     * it, and taken once the agent confirms (validation 0).
     */
    private static boolean isChangedDevice(Agent agent, List<List<String>> header) {
        if (header == null || header.isEmpty() || header.get(0).size() < 4) {
            return false;
        }
        String deviceId = header.get(0).get(2);
        boolean mustValidate = "1".equals(header.get(0).get(3));
        if (agent.deviceId != null && !agent.deviceId.equals(deviceId) && mustValidate) {
            return true;
        }
        agent.deviceId = deviceId;
        return false;
    }

    private List<String> buildBlocks(Agent agent, List<String> answers) {
        List<String> blocks = new ArrayList<String>();
        blocks.add(block(SYNC_RESULT, resultRecord(true, "", false)));
        blocks.add(block(VERBAS, values("verbas", String.valueOf(verbas))));

        Map<String, String> parameters = new HashMap<String, String>(systemParameters);
        parameters.put("changePassword", agent.changePasswordRequested ? "1" : "0");
        if (agent.locale != null) {
            parameters.put("locale", agent.locale);
        }
        // Once the device has the request, its next report of 0 tells that the password was changed.
        agent.changePasswordAcknowledged = agent.changePasswordRequested;
        blocks.add(block(SYSTEM_PARAMETERS, parameters));
        blocks.add(block(AGENT, agent.data));

        for (int entity : SEND_ORDER) {
            List<Map<String, String>> entityRecords = recordsOf(entity);
            if (!entityRecords.isEmpty()) {
                blocks.add(block(entity, entityRecords));
            }
            if (entity == ACTIVITY) {
                blocks.add(conference(ACTIVITY_CONFERENCE, entityRecords));
            } else if (entity == TASK) {
                blocks.add(conference(TASK_CONFERENCE, entityRecords));
            }
        }
        blocks.addAll(answers);
        return blocks;
    }

    /**
     * The ids of every record kept; with none, the single id 0, so the app drops all of its own.
     */
    private static String conference(int entity, List<Map<String, String>> entityRecords) {
        List<Map<String, String>> ids = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : entityRecords) {
            ids.add(values("id", record.get("id")));
        }
        if (ids.isEmpty()) {
            ids.add(values("id", "0"));
        }
        return block(entity, ids);
    }

    // ------------------------------------------------------------------ the device's data

    private void storeReceived(Map<String, List<List<String>>> entities) {
        for (Map.Entry<String, List<List<String>>> entity : entities.entrySet()) {
            List<List<String>> entityRecords = received.get(entity.getKey());
            if (entityRecords == null) {
                entityRecords = new ArrayList<List<String>>();
                received.put(entity.getKey(), entityRecords);
            }
            entityRecords.addAll(entity.getValue());
        }
    }

    /** Applies what the device sent; returns the blocks that answer it in this sync. */
    private List<String> apply(Agent agent, Map<String, List<List<String>>> entities) {
        List<String> answers = new ArrayList<String>();

        for (List<String> record : listOf(entities, "HISTORICODADOSLOCAL")) {
            Map<String, String> location = applyLocationData(record);
            if (location != null) {
                answers.add(block(NEW_LOCATION_ID, values("newLocationCentralId", location.get("centralId"),
                        "newLocationDescription", location.get("description"))));
            }
        }
        for (List<String> record : listOf(entities, "CONFIRMACAONOVATAREFA")) {
            createTask(record);
        }
        for (List<String> record : listOf(entities, "HISTORICOPESQUISA")) {
            markActivityExecuted(record);
        }
        for (List<String> record : listOf(entities, "ALTERACAOSENHA")) {
            boolean stillAsked = record.size() > 1 && "1".equals(record.get(1));
            if (stillAsked) {
                agent.changePasswordAcknowledged = agent.changePasswordRequested;
            } else if (agent.changePasswordAcknowledged) {
                agent.changePasswordRequested = false;
                agent.changePasswordAcknowledged = false;
            }
        }
        // CONFIGURACOES: language, fields horizontal, keyboard type, ...: the agent's language is kept.
        for (List<String> record : listOf(entities, "CONFIGURACOES")) {
            agent.locale = get(record, 0);
        }
        for (List<String> record : listOf(entities, "CONSULTALOCALNOVATAREFA")) {
            String found = findLocations(record);
            if (found != null) {
                answers.add(found);
            }
        }
        return answers;
    }

    /**
     * HISTORICODADOSLOCAL: id, sync counter, create task (1 or 0), then the LOCATION fields from
     * the central id to deny edition. Central id 0 is a new location, which gets the next central
     * id and is returned; any other updates the location kept.
     */
    private Map<String, String> applyLocationData(List<String> record) {
        String[] layout = LAYOUTS.get(LOCATION);
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < layout.length - 1 && i + 3 < record.size(); i++) {
            values.put(layout[i], record.get(i + 3));
        }

        String centralId = values.get("centralId");
        if (centralId == null || parseLong(centralId) == 0) {
            values.put("centralId", String.valueOf(nextId(LOCATION, "centralId")));
            recordsOf(LOCATION).add(values);
            verbas++;
            return values;
        }
        for (Map<String, String> location : recordsOf(LOCATION)) {
            if (centralId.equals(location.get("centralId"))) {
                location.putAll(values);
                verbas++;
            }
        }
        return null;
    }

    /**
     * CONFIRMACAONOVATAREFA: location, task type, start, end, observation, three filters,
     * activities ("4@9"), sync counter. The task gets the next id and the listed activities (all
     * activities when none is listed).
     */
    private void createTask(List<String> record) {
        String locationId = get(record, 0);
        Map<String, String> location = findRecord(LOCATION, "centralId", locationId);
        long taskId = nextId(TASK, "id");
        String start = get(record, 2).length() > 0 ? get(record, 2)
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        Map<String, String> task = values("id", String.valueOf(taskId), "locationId", locationId,
                "dateAndTime", start, "expectedEndingDateAndTime", get(record, 3),
                "observation", get(record, 4), "taskTypeId", get(record, 1), "ordination", "");
        if (location != null) {
            task.put("description", location.get("description"));
            task.put("locationDescription", location.get("description"));
            task.put("locationAlternativeId", location.get("alternativeId"));
            task.put("locationCorporateName", location.get("corporateName"));
        }
        recordsOf(TASK).add(task);

        List<String> activityIds = new ArrayList<String>();
        for (String activityId : get(record, 8).split("@")) {
            if (activityId.length() > 0) {
                activityIds.add(activityId);
            }
        }
        if (activityIds.isEmpty()) {
            for (Map<String, String> activity : recordsOf(ACTIVITY)) {
                activityIds.add(activity.get("id"));
            }
        }
        for (String activityId : activityIds) {
            recordsOf(TASK_ACTIVITY_RELATIONSHIP).add(values("id", String.valueOf(nextId(TASK_ACTIVITY_RELATIONSHIP, "id")),
                    "taskId", String.valueOf(taskId), "activityTaskId", activityId));
        }
        verbas++;
    }

    /**
     * HISTORICOPESQUISA: id, task, activity, start, finish... A finished activity marks its
     * relation with the task executed and finalized.
     */
    private void markActivityExecuted(List<String> record) {
        String taskId = get(record, 1);
        String activityId = get(record, 2);
        boolean finished = get(record, 4).length() > 0;
        for (Map<String, String> relationship : recordsOf(TASK_ACTIVITY_RELATIONSHIP)) {
            if (taskId.equals(relationship.get("taskId")) && activityId.equals(relationship.get("activityTaskId"))) {
                relationship.put("executed", "1");
                if (finished) {
                    relationship.put("finalized", "1");
                }
                verbas++;
            }
        }
    }

    /**
     * CONSULTALOCALNOVATAREFA: text and search mode (0 every field, 1 alternative id or
     * description). Returns the LOCATION_QUERY_RESULT_LIST block of the locations whose fields
     * contain the text (ignoring case), or null when none does.
     */
    private String findLocations(List<String> record) {
        String text = get(record, 0).toLowerCase(Locale.ROOT);
        boolean onlyIdOrDescription = "1".equals(get(record, 1));
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();

        for (Map<String, String> location : recordsOf(LOCATION)) {
            boolean matches = false;
            for (Map.Entry<String, String> field : location.entrySet()) {
                boolean searched = !onlyIdOrDescription
                        || field.getKey().equals("alternativeId") || field.getKey().equals("description");
                if (searched && field.getValue() != null && field.getValue().toLowerCase(Locale.ROOT).contains(text)) {
                    matches = true;
                }
            }
            if (matches) {
                found.add(values("locationId", location.get("centralId"),
                        "description", location.get("description"),
                        "locationDetails", join(" - ", location.get("alternativeId"), location.get("description")),
                        "locationAddress", join(", ", location.get("street"), location.get("streetNumber"), location.get("city")),
                        "observation", location.get("observation")));
            }
        }
        return found.isEmpty() ? null : block(LOCATION_QUERY_RESULT_LIST, found);
    }

    // ------------------------------------------------------------------ wire format

    /** "=entity^|f|f^|f|f*", each record in the order of the entity's layout. */
    private static String block(int entity, Map<String, String> record) {
        List<Map<String, String>> entityRecords = new ArrayList<Map<String, String>>();
        entityRecords.add(record);
        return block(entity, entityRecords);
    }

    private static String block(int entity, List<Map<String, String>> entityRecords) {
        String[] layout = LAYOUTS.get(entity);
        StringBuilder block = new StringBuilder("=").append(entity);
        for (Map<String, String> record : entityRecords) {
            block.append('^');
            for (String field : layout) {
                String value = record.get(field);
                block.append('|').append(escape(value == null ? "" : value));
            }
        }
        return block.append('*').toString();
    }

    private static Map<String, String> resultRecord(boolean ok, String message, boolean invalidLogin) {
        return values("statusOk", ok ? "1" : "0", "message", message, "invalidLoginFromInsideApplication", invalidLogin ? "1" : "0");
    }

    /** The protocol characters of a value get a '\' before them. */
    private static String escape(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character == '\\' || character == '|' || character == '^' || character == '*' || character == '=') {
                escaped.append('\\');
            }
            escaped.append(character);
        }
        return escaped.toString();
    }

    /**
     * "NAME=f|f^f|f^*NAME2=...": '\' makes the next character plain; each field is then URL
     * decoded (the app encodes its free text).
     */
    private static Map<String, List<List<String>>> parseEntities(String data) {
        Map<String, List<List<String>>> entities = new LinkedHashMap<String, List<List<String>>>();
        StringBuilder text = new StringBuilder();
        String name = null;
        List<List<String>> entityRecords = null;
        List<String> fields = new ArrayList<String>();

        for (int i = 0; i < data.length(); i++) {
            char character = data.charAt(i);
            if (character == '\\' && i + 1 < data.length()) {
                text.append(data.charAt(++i));
            } else if (name == null && character == '=') {
                name = text.toString();
                text.setLength(0);
                entityRecords = entities.get(name);
                if (entityRecords == null) {
                    entityRecords = new ArrayList<List<String>>();
                    entities.put(name, entityRecords);
                }
            } else if (name != null && character == '|') {
                fields.add(decode(text.toString()));
                text.setLength(0);
            } else if (name != null && character == '^') {
                fields.add(decode(text.toString()));
                text.setLength(0);
                entityRecords.add(fields);
                fields = new ArrayList<String>();
            } else if (name != null && character == '*') {
                name = null;
                text.setLength(0);
                fields = new ArrayList<String>();
            } else {
                text.append(character);
            }
        }
        return entities;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    // ------------------------------------------------------------------ helpers

    private List<Map<String, String>> recordsOf(int entity) {
        List<Map<String, String>> entityRecords = records.get(entity);
        if (entityRecords == null) {
            entityRecords = new ArrayList<Map<String, String>>();
            records.put(entity, entityRecords);
        }
        return entityRecords;
    }

    private Map<String, String> findRecord(int entity, String field, String value) {
        for (Map<String, String> record : recordsOf(entity)) {
            if (value.equals(record.get(field))) {
                return record;
            }
        }
        return null;
    }

    private long nextId(int entity, String field) {
        long max = 0;
        for (Map<String, String> record : recordsOf(entity)) {
            max = Math.max(max, parseLong(record.get(field)));
        }
        return max + 1;
    }

    private static List<List<String>> listOf(Map<String, List<List<String>>> entities, String name) {
        List<List<String>> entityRecords = entities.get(name);
        return entityRecords == null ? new ArrayList<List<String>>() : entityRecords;
    }

    private static Map<String, String> values(String... namesAndValues) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return values;
    }

    private static String get(List<String> record, int index) {
        return index < record.size() && record.get(index) != null ? record.get(index) : "";
    }

    private static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query == null) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return parameters;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private static void sendText(HttpExchange exchange, String text, boolean compress) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        if (compress) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                gzip.write(body);
            }
            body = compressed.toByteArray();
        }
        send(exchange, 200, "text/plain; charset=ISO-8859-1", body);
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
