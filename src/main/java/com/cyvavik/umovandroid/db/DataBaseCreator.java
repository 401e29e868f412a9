/*
 * Creates a new installation's schema in two stages: it runs each CREATE TABLE statement of a
 * fixed array, in array order, on the database it is given, then hands that same database to
 * DataBaseUpdater to apply every upgrade step above the base version. The only state kept is the
 * Android context, which exists just to build the updater. createDatabase expects a database with
 * none of these tables and is meant to run once for it. After it returns, the schema is the one
 * the requested version defines, whether the database was new or upgraded step by step.
 */
package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the database of a new installation. It lays the tables as they stood at schema version
 * 414, the version just before the first step of UpgradeScripts, and then runs every step up to
 * the current version, so a new database ends with exactly the schema an upgraded one has. Columns
 * added by an UpgradeScripts step are therefore not listed here.
 */
public class DataBaseCreator {

	/**
	 * The schema version the tables below stand for.
	 */
	private static final int BASE_VERSION = 414;

	/**
	 * None of these statements uses IF NOT EXISTS, so running them on a database that already
	 * holds any of the tables makes execSQL throw. Tables declared "integer primary key
	 * autoincrement" get ids from SQLite that are never reused after a delete. Tables declared
	 * "integer primary key" without autoincrement alias the rowid, so they also accept ids given
	 * on insert. Tables with no primary key, such as VERSION, LANGUAGE, TASKCONFERENCE,
	 * LOCATIONFIELDVALUE and ENABLEDACTIVITY, accept duplicate rows. Columns with "default 0" read
	 * 0 rather than NULL when an insert leaves them out. Flags are stored as numeric and read back
	 * through CursorReader as numbers. Editing this array changes only new installations and
	 * leaves existing ones behind. A schema change therefore belongs in a new UpgradeScripts step;
	 * otherwise fresh and upgraded databases would differ.
	 */
	private static final String[] BASE_TABLES = {
			"CREATE TABLE VERSION(version text)",

			"CREATE TABLE AGENT(id integer primary key autoincrement,login text,password text," +
					"customField1 text,customField2 text,customField3 text,customField4 text,customField5 text," +
					"customField6 text,customField7 text,customField8 text,customField9 text,customField10 text," +
					"centralId integer,centralClientId integer,appVersion text)",

			"CREATE TABLE SYSTEMPARAMETERS(id integer primary key autoincrement,url1 text,url2 text,url3 text," +
					"port1 integer,port2 integer,port3 integer,complement1 text,complement2 text,complement3 text," +
					"showsTaskDetailsScreen numeric,currentUrlIndex integer,sizePackageSync integer,serverType integer," +
					"incompleteExtraction numeric,urlServlet text,servletPort integer,enableTimeOutConnection numeric," +
					"timeTimeOutConnection integer,servletComplement text,urlGeoPosition text,alternativeIdLocationOnlineQuery text," +
					"activitiesSourceForNewTasks integer,transactionControlCompleteHistorical integer," +
					"expirationDaysForInactivatedActivities integer,exhibitionWayTask integer,ordinationWayTask integer," +
					"showFilterPeopleAnaliticalQuery numeric,timeOutGps integer,defaultItemId integer,canEditLocation numeric," +
					"canCreateLocation numeric,canCreateTask numeric,urlLogoImage text,syncModeTaskBeginHistorical integer," +
					"imageSize integer,automaticSyncPeriod integer,urlLogo2 text,gpsRetryAfterFinishActivityTimeInSeconds integer," +
					"showRoutesButton numeric,photoSyncInBackground numeric,photoPartMaxSize integer,dataCompressionEnable numeric," +
					"urlEmptyMedia text,greatestTaskId integer,mustDownloadLogo1 numeric,mustDownloadLogo2 numeric," +
					"urlToDownloadBarcodeScannerAPK text,limitListItems integer,photoMaxSize integer," +
					"maxPercentageExternalStorageUsage integer,mustExecuteTaskByPriority numeric,showAlertForNewTasks numeric," +
					"imageQuality integer,taskListGroupingField text,showQueriesButton numeric,barcodeScannerModeTaskSearch integer," +
					"barcodeScannerModeItemSearch integer,showActivityType numeric,createSytemLog numeric,systemLogLimit integer)",

			"CREATE TABLE MOBILEPARAMETERS(id integer primary key autoincrement)",

			"CREATE TABLE LANGUAGE(key text,value text)",

			"CREATE TABLE CUSTOMTHEME(componentsPrimaryColor integer,buttonsIconsGroup integer)",

			"CREATE TABLE MULTIMEDIALINKS(id text,url text,dateTime text)",

			"CREATE TABLE TASK(id integer primary key,locationId integer,dateAndTime text,observation text,priority integer," +
					"customField1 text,customField2 text,customField3 text,customField4 text,customField5 text," +
					"customField6 text,customField7 text,customField8 text,customField9 text,customField10 text," +
					"description text,ordination text,hasBeginExecutionHistorical numeric,recreateTaskAfterFinish numeric," +
					"usingInternalId numeric,acceleratedActivityTaskId integer)",

			"CREATE TABLE TASKFIELD(id integer primary key autoincrement,taskId integer,fieldId integer,label text,value text)",

			"CREATE TABLE TASKCONFERENCE(taskId integer)",

			"CREATE TABLE LOCATION(id integer primary key autoincrement,centralId integer,alternativeId text,description text," +
					"corporateName text,streetType text,street text,streetNumber text,streetComplement text,zipCode text," +
					"ddiCellphone text,dddCellphone text,numberCellphone text,ddiPhone text,dddPhone text,numberPhone text," +
					"email text,neighborhood text,city text,state text,country text,observation text," +
					"number1 text,number2 text,number3 text,number4 text,number5 text," +
					"customField1 text,customField2 text,customField3 text,customField4 text,customField5 text," +
					"customField6 text,customField7 text,customField8 text,customField9 text,customField10 text," +
					"date1 text,date2 text,date3 text,date4 text,date5 text," +
					"value1 text,value2 text,value3 text,value4 text,value5 text," +
					"level6Id text,level6Description text,locationTypeId text,locationTypeDescription text," +
					"classificationId text,classificationDescription text,dimension3Id text,dimension3Description text," +
					"levelAId text,levelADescription text,levelXId text,levelXDescription text," +
					"customFieldsUniqueField text,geoCoordinate text,denyEdition numeric)",

			"CREATE TABLE LOCATIONFIELD(id integer primary key autoincrement,fieldId integer,label text,value text," +
					"valueDescription text,mandatory numeric)",

			"CREATE TABLE LOCATIONFIELDVALUE(locationId integer,fieldId integer,value text,valueDescription text)",

			"CREATE TABLE ACTIVITYTYPE(id integer primary key,description text)",

			"CREATE TABLE ACTIVITYTASK(id integer primary key,description text,exhibitionOrder integer,confirmClosure integer," +
					"mandatory numeric,exclusive numeric,executionType integer,communicationType integer,loopExecution numeric," +
					"photosMinCount integer,photosMaxCount integer,photoTips text,takePhotos numeric,activated numeric," +
					"inactivationTime integer,previousActivityId integer,alternativeId text,accelerated numeric," +
					"showGpsNotCapturedConfirmationMessage numeric,gpsMandatory numeric,captureGps numeric,activityTypeId integer)",

			"CREATE TABLE ENABLEDACTIVITY(id integer,description text)",

			"CREATE TABLE SECTION(id integer primary key,activityId integer,description text,alternativeId text," +
					"exhibitionOrder integer,previousSectionId integer,mandatory integer,itemCompletionMode integer," +
					"typeLinkItems integer,typeFilterItems integer,mustGoToNextItem numeric,modeExecuteItem integer," +
					"collectedItemsMode integer,itemSearchMode integer,playBeepOnItemsSearchMode integer," +
					"executeItemOnlyBySearch numeric,executeItemByBarcodeFocus numeric,executeItemBySearchOrSelectWithFocus numeric," +
					"mustCleanSearchCriteriaAfterItemNotLocalized numeric,quizMode numeric,numberFieldsQuiz integer)",

			"CREATE TABLE FIELD(id integer primary key,fieldType text,description text,fieldSize integer,acceptNull numeric," +
					"decimalSize integer,page integer,sectionId integer,orderIndex integer,listData text,listType text," +
					"inputMethod integer,inputRules integer,trueBooleanValue text,falseBooleanValue text,tip text," +
					"visible numeric,editable numeric,showAtItemList integer,alternativeId text,showAtCheckData numeric," +
					"multimediaType text,mustSaveHistorical numeric,connectorId integer,webOpeningMode text)",

			"CREATE TABLE MASTERGROUP(id integer primary key,description text)",

			"CREATE TABLE ITEMGROUP(id integer primary key,description text,masterGroupId integer)",

			"CREATE TABLE ITEM(id integer primary key,description text,cleanDescription text,groupId integer," +
					"alternativeId text,customField1 text,customField2 text,customField3 text,customField4 text," +
					"customField5 text,customField6 text,customField7 text,customField8 text,customField9 text," +
					"customField10 text,masterGroupId integer,customFieldsUniqueField text)",

			"CREATE TABLE VALIDATIONEXPRESSION(id integer primary key,expression text,objectType integer,objectId integer," +
					"moment integer,whatDoIfReturnsFalse integer,message text,playAlertOnError numeric," +
					"executeOnlyIfFieldIsVisible numeric)",

			"CREATE TABLE VALUEEXPRESSION(id integer primary key,expression text,objectType integer,objectId integer," +
					"moment integer,fieldId integer)",

			"CREATE TABLE CUSTOMENTITY(id integer primary key,description text)",

			"CREATE TABLE CUSTOMENTITYENTRY(id integer primary key,customEntityId integer,alternativeId text,description text)",

			"CREATE TABLE CONNECTOR(id integer primary key,description text,url text,type text,returnType text," +
					"successfulReturnCode integer,errorMessage text,defaultReturnError text)",

			"CREATE TABLE ACTION(id integer primary key,ecaEventId integer,connectorId integer)",

			"CREATE TABLE PLATFORMEVENT(id integer primary key,description text)",

			"CREATE TABLE ACTIVITYHISTORICAL(id integer primary key autoincrement,taskId integer,activityId integer," +
					"dateAndTimeStart text,dateAndTimeFinish text,photoIdentifier text,changeStatusToReturnedFromField integer," +
					"completedSectionsIdsList text,taskUsingInternalId numeric,activityTaskDescription text," +
					"activityTaskAlternativeId text,syncCounter integer,completedItemGroupsIdsList text,completed numeric)",

			"CREATE TABLE FIELDHISTORICAL(id integer primary key autoincrement,activityHistoricalId integer," +
					"activityId integer,taskId integer,sectionId integer,fieldId integer,itemId integer," +
					"value text,listValue text,listIndexesValue text,lastValueSettedByValueExpressions text," +
					"mediaIdentifier text,mediaAnswer numeric,itemDescription text,itemAlternativeId text," +
					"sectionDescription text,sectionAlternativeId text,fieldDescription text," +
					"fieldFieldType text,fieldAlternativeId text,syncCounter integer,lastModificationTimestamp integer," +
					"mustSaveHistorical numeric,itemGroupId integer,completed numeric default 0)",

			"CREATE TABLE PHOTOHISTORICAL(id integer primary key autoincrement,taskId integer,activityId integer," +
					"activityHistoricalId integer,photo blob,photoIdentifier text,photoNumber integer," +
					"imageByFieldImage numeric,bytesSent integer,lastPackageSent integer,completed numeric)",

			"CREATE TABLE GEOPOSITIONHISTORICAL(id integer primary key autoincrement,identifier text,action integer," +
					"activityTaskId integer,taskId integer,latitude real,longitude real,locationLatitude real," +
					"locationLongitude real,date text,hour text,observation text,provider text,onGoing numeric," +
					"hasGPS integer,gpsEnabled integer,networkEnabled integer,activityComplete numeric default 0)",

			"CREATE TABLE TASKEXECUTIONHISTORICAL(id integer primary key autoincrement,taskId integer," +
					"historicalType integer,dateAndTime text,syncCounter integer,completed numeric default 0)",

			"CREATE TABLE DUPLICATEDTASKHISTORICAL(id integer primary key autoincrement,taskAutoGeneratedId integer," +
					"parentTaskId integer,dateAndTime text,syncCounter integer)",

			// Holds the columns of LOCATION, as LocationDataHistoricalDAO writes the location through
			// LocationDAO, next to its own id, sync counter and new-location flag.
			"CREATE TABLE LOCATIONDATAHISTORICAL(id integer primary key autoincrement,syncCounter integer," +
					"createTaskToNewLocation numeric,centralId integer,alternativeId text,description text," +
					"corporateName text,streetType text,street text,streetNumber text,streetComplement text,zipCode text," +
					"ddiCellphone text,dddCellphone text,numberCellphone text,ddiPhone text,dddPhone text,numberPhone text," +
					"email text,neighborhood text,city text,state text,country text,observation text," +
					"number1 text,number2 text,number3 text,number4 text,number5 text," +
					"customField1 text,customField2 text,customField3 text,customField4 text,customField5 text," +
					"customField6 text,customField7 text,customField8 text,customField9 text,customField10 text," +
					"date1 text,date2 text,date3 text,date4 text,date5 text," +
					"value1 text,value2 text,value3 text,value4 text,value5 text," +
					"level6Id text,level6Description text,locationTypeId text,locationTypeDescription text," +
					"classificationId text,classificationDescription text,dimension3Id text,dimension3Description text," +
					"levelAId text,levelADescription text,levelXId text,levelXDescription text," +
					"customFieldsUniqueField text,geoCoordinate text,denyEdition numeric,urlIconDownload text)",

			"CREATE TABLE SYNCPACKAGE(id integer primary key autoincrement,data text)"
	};

	/**
	 * The context is held only to pass it on to DataBaseUpdater in createDatabase. Nothing else in
	 * the class reads it.
	 */
	private final Context context;

	/**
	 * The instance keeps no database or version of its own; both come in as arguments to
	 * createDatabase. The same creator can therefore be reused for separate databases.
	 */
	public DataBaseCreator(Context context) {
		this.context = context;
	}

	/**
	 * Creates every table in an empty database and upgrades it to the given version.
	 */
	public void createDatabase(SQLiteDatabase database, int currentVersion) {
		// The base tables must all exist before the upgrade begins, because later steps alter or
		// fill them. If any statement throws, the loop stops and the exception reaches the caller.
		// Tables created before the failing statement stay in place unless the caller's
		// surrounding transaction is rolled back.
		for (String createTable : BASE_TABLES) {
			// execSQL runs a single statement with no bound arguments, so each array entry must
			// hold exactly one complete statement with no parameters.
			database.execSQL(createTable);
		}
		// Passing BASE_VERSION as the old version makes the updater start at 415. For example, a
		// currentVersion of 420 runs steps 415, 416, 417, 418, 419 and 420, six in all. A
		// currentVersion of 414 or lower runs no step, leaving only the base tables.
		new DataBaseUpdater(context).upgradeToVersion(database, BASE_VERSION, currentVersion);
	}
}
