/*
 * Applies one numbered step of schema changes to the app's SQLite database. It runs the ALTER
 * TABLE, CREATE TABLE, CREATE INDEX, DROP and DELETE statements listed under the number it is
 * given, and a number without a block changes nothing. Steps build on each other: later blocks
 * alter, index or rebuild tables that earlier blocks create, such as CUSTOMFIELD from 417,
 * INFOHISTORICAL from 452 or WORKINGJOURNEY from 685. A database several steps behind therefore
 * needs one call per step, in ascending order. The class keeps no state, and besides execSQL it
 * calls only DataBaseManager.isColumnExists, in the 445 block.
 */
package com.cyvavik.umovandroid.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields, so one instance can serve any number of calls against any database handed to it.
 */
public class UpgradeScripts {

    /**
     * Runs, in order, each statement listed under currentVersion and returns nothing. execSQL
     * throws an SQLException when SQLite rejects a statement, for example an ADD COLUMN naming a
     * column the table already has, or a CREATE TABLE or CREATE INDEX naming one that exists. The
     * rest of that block then does not run. Statements that ran before the failure are not undone
     * here; rolling them back depends on a transaction opened by the caller. Except for block 445,
     * running a block a second time throws before it finishes, because nothing else checks whether
     * the change is already present.
     */
    public void upgradeDBToVersion(SQLiteDatabase sqLiteDatabase, int currentVersion) {
        // The switch compares one int against constant labels. Every block ends in break, so one
        // call runs at most one block and no block falls through into the next. Labels match by
        // value, not by position: 718 is listed before 716 and each still runs only for its own
        // number.
        switch (currentVersion) {
            // ADD COLUMN without a DEFAULT fills the new column with NULL in rows that already
            // exist, so every existing FIELD row reads NULL here until code writes a value. The
            // same holds for every other ADD COLUMN in this class that omits DEFAULT.
            case 415:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column fieldSizeMinimum integer");
                break;
            case 416:
                // The column is declared numeric, which gives it NUMERIC affinity in SQLite: a
                // value such as the text '1' is stored as the integer 1 when it converts without
                // loss.
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column showTaskList numeric");
                break;
            // Step 417 creates three tables in one call. Any later block that alters or reads them
            // (419, 454, 457 and others) throws on a database that never went through this step.
            case 417:
                // centralId is declared INTEGER PRIMARY KEY, so it becomes the table's rowid.
                // Inserting a second row with the same centralId fails with a constraint error
                // instead of adding a duplicate.
                sqLiteDatabase.execSQL("CREATE TABLE CUSTOMFIELD(centralId integer primary key,description text,type integer,allowedToView numeric," +
                        "entityRelationship integer,customEntityId integer,displayOrder integer)");

                // Neither this table nor LOCATIONCUSTOMENTITYENTRY below declares a key or a
                // UNIQUE constraint, so SQLite gives each row a hidden rowid and accepts two
                // identical rows.
                sqLiteDatabase.execSQL("CREATE TABLE CUSTOMENTITYENTRYVALUE(customEntityEntryId integer,customFieldId integer,value text)");

                sqLiteDatabase.execSQL("CREATE TABLE LOCATIONCUSTOMENTITYENTRY(locationId integer,customEntityId integer,customEntityEntryId integer)");
                break;
            // Step 418 adds the same text column to ITEM and ACTIVITYTYPE, three columns to
            // SYSTEMPARAMETERS and one to AGENT. None has a DEFAULT, so existing rows read NULL in
            // all six.
            case 418:
                sqLiteDatabase.execSQL("ALTER TABLE ITEM add column urlIconDownload text");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column urlIconDownload text");

                // backupPhotosLimit and operationLogLimit are integer while createOperationLog is
                // numeric. Each ADD COLUMN is its own statement because SQLite's ALTER TABLE adds
                // only one column per statement.
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backupPhotosLimit integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column createOperationLog numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column operationLogLimit integer");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column email text");
                break;
            // Step 419 alters CUSTOMFIELD, which step 417 creates, so 417 has to have run first or
            // the first statement here throws.
            case 419:
                // These two columns, like those added in 457, 459, 469 and 479, are written
                // straight into the CUSTOMFIELD definition that step 483 creates after dropping
                // the table. Later steps therefore do not add them again.
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column internalListField text");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column externalListField text");

                // ACTIVITYTASK and FIELD are not created in this class, so they must already exist
                // when this step runs.
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showShareDataOfDataCheckingButton numeric");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column roundingNumericField numeric");

                break;
            // Step 420 only adds indexes. It changes no data but lets lookups on CUSTOMENTITYENTRY
            // by id or by customEntityId use an index instead of scanning the table.
            case 420:
                // CUSTOMENTITYENTRY is not created here and must already have id and
                // customEntityId columns. CREATE INDEX without IF NOT EXISTS throws if an index
                // with this name is already in the database, because index names are shared across
                // all tables.
                sqLiteDatabase.execSQL("CREATE INDEX idCustomEntityEntryIndex ON CUSTOMENTITYENTRY (id ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX idCustomEntityIdIndex ON CUSTOMENTITYENTRY (customEntityId ASC)");
                break;
            // Step 421 adds a SYSTEMPARAMETERS column and creates DASHBOARD.
            case 421:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showDashboards numeric");

                // DASHBOARD declares id as a plain integer with no key, so duplicate ids are
                // accepted and each row also has a hidden rowid.
                sqLiteDatabase.execSQL("CREATE TABLE DASHBOARD(id integer,description text,type integer,url text)");
                break;
            // Step 426 adds a text column to FIELDHISTORICAL and a numeric one to
            // SYSTEMPARAMETERS. Rows that exist before the step read NULL in both.
            case 426:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column jsonValue text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column legacyModeOnListExpressions numeric");
                break;
            // Step 427 creates EXECUTIONSTATE with seven integer columns and no key. Steps 510 and
            // 620 later add incompleteGroupingDuplicateItemId and incompleteActivityHistoricalId
            // to it, so those two need this step first.
            case 427:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column canSuspendExecution numeric");

                sqLiteDatabase.execSQL("CREATE TABLE EXECUTIONSTATE(incompleteItemId integer,incompleteItemSubgroupId integer," +
                        "incompleteItemSectionId integer,incompleteItemActivityId integer,incompleteItemTaskId integer,suspendedActivityId integer,suspendedTaskId integer)");

                // With DEFAULT 0, each MOBILEPARAMETERS row that exists at this point reads 0 in
                // the new column rather than NULL. Later inserts that leave the column out also
                // get 0.
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column arrangeFieldsOrientationHorizontal numeric default 0");

                break;

            // Step 429 touches seven tables. The first six columns have no DEFAULT and read NULL
            // in old rows, while the FIELD, SECTION, ACTIVITYTASK and ACTIVITYHISTORICAL columns
            // declared with DEFAULT 0 read 0.
            case 429:
                // Three text columns added to TASK one after another. A failure on any of them
                // leaves the ones before it in place and skips the rest of the block.
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column locationDescription text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column locationAddress text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column locationAlternativeId text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldVisible numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldShowAtCheckData numeric");
                // fieldUnique gets DEFAULT 0, so existing FIELD rows read 0 in it rather than
                // NULL. The FIELDHISTORICAL columns just above get no DEFAULT.
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column fieldUnique numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableUMovTheme20 numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column acceleratedImplementationOfItems numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column online numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column onlineActivity numeric default 0");

                // keepsLeadingZeros is the second FIELD column in this step. Both use DEFAULT 0,
                // so old rows read 0.
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column keepsLeadingZeros numeric default 0");
                break;
            // waitingForMandatorySync is integer with DEFAULT 0 and lineBreak is numeric with
            // DEFAULT 0, so existing ACTIVITYHISTORICAL and FIELD rows read 0 in them.
            case 430:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column waitingForMandatorySync integer default 0");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column lineBreak numeric default 0");
                break;

            // Adds one numeric column to FIELDHISTORICAL with no DEFAULT, so older rows read NULL.
            // Step 529 writes the same column into the FIELDHISTORICALREADYTOBESENT definition.
            case 432:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldFieldUnique numeric");
                break;
            // Step 433 adds the text column urlIconDownload to TASK, MASTERGROUP, ITEMGROUP and
            // ACTIVITYTASK. Step 418 already added it to ITEM and ACTIVITYTYPE, and 434 and 486
            // add it to SECTION and LOCATION.
            case 433:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column urlIconDownload text");
                sqLiteDatabase.execSQL("ALTER TABLE MASTERGROUP add column urlIconDownload text");
                sqLiteDatabase.execSQL("ALTER TABLE ITEMGROUP add column urlIconDownload text");

                // Four SYSTEMPARAMETERS columns: one numeric and three text. Existing rows read
                // NULL in each.
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column secureConnection numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionUrl text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionPort text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionComplement text");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column urlIconDownload text");
                break;
            // Step 434 adds one text and one numeric column to SECTION and one numeric column to
            // FIELD, all without DEFAULT.
            case 434:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column urlIconDownload text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column applyMask numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column consultationSection numeric");
                break;
            // Step 436 adds nine text columns to SYSTEMPARAMETERS in total, two to TASK, and
            // creates TASKACTIVITYTASKRELATIONSHIP with two indexes.
            case 436:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column locale text");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column startDate text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column startHour text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlItemImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlSubgroupImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlItemGroupImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlLocationImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlActivityImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlSectionImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlActivityTypeImageDefault text");

                // TASKACTIVITYTASKRELATIONSHIP has no key. Steps 508, 628, 702 and 703 later add
                // finalized, mandatoryActivityTaskOnTaskRelationship, activityTaskKeepOnMobile and
                // id to it.
                sqLiteDatabase.execSQL("CREATE TABLE TASKACTIVITYTASKRELATIONSHIP(taskId integer,activityTaskId integer," +
                        "executed numeric)");
                // The two CREATE INDEX statements have to follow the CREATE TABLE, because an
                // index on a table that does not exist yet throws.
                sqLiteDatabase.execSQL("CREATE INDEX taskIdIndex ON TASKACTIVITYTASKRELATIONSHIP (taskId ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX activityTaskIdIndex ON TASKACTIVITYTASKRELATIONSHIP (activityTaskId ASC)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadUmovPrinterApk text");
                break;
            // Steps 437 and 438 each add a single column. CONNECTOR, used in 438, 616 and 634, is
            // not created in this class and must already exist.
            case 437:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column typeViewListItems integer");
                break;
            case 438:
                sqLiteDatabase.execSQL("ALTER TABLE CONNECTOR add column hashTokenParsingEnable numeric");
                break;
            // Step 440 adds originalImageSize with DEFAULT 0 and creates ANCESTORACTIVITYTASK.
            case 440:
                // Old MULTIMEDIALINKS rows read 0 here. Step 483 drops this table and recreates it
                // with originalImageSize declared the same way.
                sqLiteDatabase.execSQL("ALTER TABLE MULTIMEDIALINKS add column originalImageSize numeric DEFAULT 0");

                // ANCESTORACTIVITYTASK holds pairs of activity-task ids with no key, so the same
                // pair can be stored twice. Step 539 adds a type column to it.
                sqLiteDatabase.execSQL("CREATE TABLE ANCESTORACTIVITYTASK (activityTaskId integer, ancestorActivityTaskId integer)");
                break;
            case 442:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column dialingShortcut numeric");
                break;
            // Step 443 adds showCodeForCancellation to ACTIVITYTASK. Step 445 adds the same column
            // but checks for it first.
            case 443:
                sqLiteDatabase.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column clearFieldsOfLastShowedPageWhenValidationIsFalse numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showCodeForCancellation numeric");
                break;
            case 444:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column minutesOfToleranceBeforeDateTime text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column minutesOfToleranceAfterDateTime text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column validateDateTime numeric");
                break;
            // Step 445 only adds showCodeForCancellation when DataBaseManager.isColumnExists
            // reports it missing. A database that went through 443 already has the column, and
            // SQLite would throw on a second ADD COLUMN with that name. This is the only block
            // that inspects the schema before changing it.
            case 445:
                if (!DataBaseManager.isColumnExists(sqLiteDatabase, "ACTIVITYTASK", "showCodeForCancellation")) {
                    sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showCodeForCancellation numeric");
                }
                break;
            case 446:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column datasetColumnOrderOnListField numeric");
                break;
            // Step 448 adds four text columns to ACTIVITYTYPE. Step 517 adds columns with the same
            // four names to SYSTEMPARAMETERS.
            case 448:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField1 text");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField2 text");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField3 text");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField4 text");

                // SECTION, FIELD and VALIDATIONEXPRESSION each get one numeric column with no
                // DEFAULT, so their old rows read NULL.
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column soundAudibleAlertItems numeric");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column showSingleValueValidationAsToast numeric");

                sqLiteDatabase.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column showMessageAsToast numeric");
                break;
            // Step 450 adds two numeric SYSTEMPARAMETERS columns, both NULL in the existing row or
            // rows.
            case 450:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showEndDateInCreateTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column automaticDateTimeSettings numeric");
                break;
            // INFOHISTORICAL uses INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite keeps the largest
            // id ever used in sqlite_sequence and never hands out a smaller one. Suppose the last
            // row had id 40 when step 454 runs its DELETE: the next insert still gets 41, not 1.
            // Steps 454, 457, 545 and 658 add columns to this table.
            case 452:
                sqLiteDatabase.execSQL("CREATE TABLE INFOHISTORICAL(id integer primary key autoincrement," +
                        "activityHistoricalId integer,moment integer,date text,time text,platformAPILevel text," +
                        "imsi text,imei text,batteryLevel text,deviceSerialNumber text,deviceManufacturer text," +
                        "deviceModel text,phoneNumber text,signalLevel text)");
                break;
            // Step 454 adds columns to AGENT, MOBILEPARAMETERS and INFOHISTORICAL, creates
            // CUSTOMFIELDVALUE with three indexes, and finally deletes every INFOHISTORICAL row.
            case 454:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column passwordValidation integer");

                // INFOHISTORICAL comes from step 452. Without that step these two statements throw
                // and the rest of the block is skipped.
                sqLiteDatabase.execSQL("ALTER TABLE INFOHISTORICAL add column syncCounter integer");
                sqLiteDatabase.execSQL("ALTER TABLE INFOHISTORICAL add column dateAndTime text");

                // CUSTOMFIELDVALUE gets an autoincrement id. Steps 457 and 483 add internalValue,
                // externalValue and centralId, and step 558 indexes centralId.
                sqLiteDatabase.execSQL("CREATE TABLE CUSTOMFIELDVALUE(id integer primary key autoincrement," +
                        "customFieldId integer,entityType integer,entityId integer,customEntityId integer,customEntityEntryId integer)");

                // Each index covers a single column, so a query filtering on customFieldId,
                // entityId or entityType alone can use its own index.
                sqLiteDatabase.execSQL("CREATE INDEX customFieldValueCustomFieldIdIndex ON CUSTOMFIELDVALUE (customFieldId ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX customFieldValueEntityIdIndex ON CUSTOMFIELDVALUE (entityId ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX customFieldValueEntityTypeIndex ON CUSTOMFIELDVALUE (entityType ASC)");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column memorizePassword numeric");
                // userLoggedOut uses DEFAULT 0, so each MOBILEPARAMETERS row that exists now reads
                // 0 in it.
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column userLoggedOut numeric default 0");

                // Runs after the two INFOHISTORICAL columns above are added and removes every row,
                // so no older row remains with NULL in syncCounter or dateAndTime. Because the id
                // column is AUTOINCREMENT, numbering continues after the deleted ids.
                sqLiteDatabase.execSQL("DELETE FROM INFOHISTORICAL");
                break;
            // Step 457 adds columns to INFOHISTORICAL (452), CUSTOMFIELDVALUE and CUSTOMFIELD (454
            // and 417), and to TASKEXECUTIONHISTORICAL and LOCATIONDATAHISTORICAL, which are not
            // created here.
            case 457:
                sqLiteDatabase.execSQL("ALTER TABLE INFOHISTORICAL add column platformVersion text");
                sqLiteDatabase.execSQL("ALTER TABLE INFOHISTORICAL add column iccid text");

                sqLiteDatabase.execSQL("ALTER TABLE TASKEXECUTIONHISTORICAL add column activityHistoricalId integer");

                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column internalValue text");

                sqLiteDatabase.execSQL("ALTER TABLE LOCATIONDATAHISTORICAL add column customFieldsJson text");

                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column alternativeId text");
                break;
            // Step 459 adds six CUSTOMFIELD columns that step 483 later writes into its rebuilt
            // definition, plus columns to AGENT, SECTION and SYSTEMPARAMETERS. It also creates
            // ITEMMIX and LOCATIONTYPE, each followed by its indexes.
            case 459:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column defaultValue text");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column mandatory numeric");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column size integer");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column alternativeIdentifier text");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column mixId integer");
                // ITEMMIX has no key at first. Step 518 adds an id column, and step 558 indexes it
                // next to the mixId and ordination indexes made here.
                sqLiteDatabase.execSQL("CREATE TABLE ITEMMIX(mixId integer,itemId integer,ordination integer)");
                sqLiteDatabase.execSQL("CREATE INDEX itemMixMixIdIndex ON ITEMMIX (mixId ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX itemMixOrdinationIndex ON ITEMMIX (ordination ASC)");

                // LOCATIONTYPE has no key and an index on id, so lookups by id avoid a full scan
                // but duplicate ids are still accepted.
                sqLiteDatabase.execSQL("CREATE TABLE LOCATIONTYPE(id integer,description integer)");
                sqLiteDatabase.execSQL("CREATE INDEX locationTypeIdIndex ON LOCATIONTYPE (id ASC)");

                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column structural numeric");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column structuralFunction text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column pushAppToken text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column pushClientToken text");
                break;

            // Step 461: searchItemsType is the only column here with DEFAULT 0, while the other
            // two read NULL in old rows.
            case 461:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showMenuTaskInExecutionActivity numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column searchItemsType numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column multimediaType text");
                break;
            // Step 463 adds one column each to ACTIVITYTYPE, SYSTEMPARAMETERS and CUSTOMTHEME.
            // CUSTOMTHEME is not created here and is altered again in 481.
            case 463:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column showHeaderDataLocationAndTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsProviderType integer");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMTHEME add column showFieldTypeIcon numeric");
                break;
            case 464:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column removeItemGroupsThroughItemValidationExpressions numeric");
                break;
            // Steps 464 through 472 each add one or a few columns with no DEFAULT. Existing rows
            // read NULL in every one of them.
            case 465:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column loadItensBatchSize integer");
                break;
            case 466:
                // Declared real, so the column has REAL affinity and an integer written to it,
                // such as 50, is stored as the floating value 50.0.
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column minimumDistanceForAutomaticGPSCapture real");
                break;
            case 469:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column function text");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column locationDescription text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showPendingHistoricalsToDelete numeric");
                break;
            case 471:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column name text");
                break;
            case 472:
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column phoneBatteryLevel numeric");
                break;
            // GEOCOORDINATECAPTUREPOLICY uses an autoincrement id, so ids keep rising even after
            // rows are deleted. Each row stores a day-of-week integer with text start and end
            // times.
            case 475:
                sqLiteDatabase.execSQL("CREATE TABLE GEOCOORDINATECAPTUREPOLICY (id integer primary key autoincrement, dayOfWeek integer, startTime text, endTime text)");
                break;
            // Steps 478 to 480 add plain columns to ACTIVITYTASK, SYSTEMPARAMETERS, CUSTOMFIELD
            // and TASK, all NULL in old rows.
            case 478:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column ancestorActivityValidationType integer");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column usesSmallSizeForIconDownloads numeric");
                break;
            case 479:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column active numeric");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column hasMandatoryActivity numeric");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column groupingField text");
                break;
            case 480:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column typeViewListTasks integer");
                break;
            // Step 481: mustDownloadBackgroundImage gets DEFAULT 0, and backgroundImage is a blob
            // column that stores bytes exactly as written.
            case 481:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMTHEME add column backgroundImageURL text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column mustDownloadBackgroundImage numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backgroundImage blob");
                break;
            // Step 482 adds one text column to AGENT.
            case 482:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column token text");
                break;
            // Step 483 adds two CUSTOMFIELDVALUE columns, then drops and recreates both
            // MULTIMEDIALINKS and CUSTOMFIELD. Dropping a table discards all its rows, so both
            // tables are empty after this step.
            case 483:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column externalValue text");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column centralId integer");

                // DROP TABLE without IF EXISTS throws when the table is absent, and the block
                // stops there. The recreated table keeps originalImageSize with DEFAULT 0, so
                // later inserts that omit it still get 0.
                sqLiteDatabase.execSQL("DROP TABLE MULTIMEDIALINKS");
                sqLiteDatabase.execSQL("CREATE TABLE MULTIMEDIALINKS(id text,url text,dateTime text,originalImageSize numeric DEFAULT 0)");

                // The new CUSTOMFIELD declares type as text, where step 417 declared it integer.
                // Under TEXT affinity an inserted number 3 is stored as the text '3'. Every column
                // added by 419, 457, 459, 469 and 479 is declared directly here.
                sqLiteDatabase.execSQL("DROP TABLE CUSTOMFIELD");
                sqLiteDatabase.execSQL("CREATE TABLE CUSTOMFIELD(centralId integer primary key,description text,type text,allowedToView numeric,entityRelationship integer," +
                        "customEntityId integer,displayOrder integer,internalListField text,externalListField text,alternativeId text,defaultValue text," +
                        "mandatory numeric,size integer,structural numeric,structuralFunction text,function text,active numeric)");
                break;
            case 484:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldShowAtItemsList numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldListType text");
                break;
            // Step 486 adds one column each to SYSTEMPARAMETERS, TASK and LOCATION.
            case 486:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column limitListTasks integer");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableColumnWithoutAccentsAndCedilla text");
                sqLiteDatabase.execSQL("ALTER TABLE LOCATION add column urlIconDownload text");
                break;
            // Step 487 adds one numeric SECTION column, NULL in existing rows.
            case 487:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column focusOnFirstEditableField numeric");
                break;
            // Step 488 creates four tables and adds one SYSTEMPARAMETERS column. MESSAGE and
            // CONVERSATIONMESSAGE use INTEGER PRIMARY KEY without AUTOINCREMENT, so an id freed by
            // deleting the highest row can be handed out again. CONFIRMREADMESSAGE and
            // MESSAGEHISTORICAL use AUTOINCREMENT and never reuse ids.
            case 488:
                // alreadyRead is declared with DEFAULT 0, so an insert that leaves it out stores
                // 0. Step 718 adds notCanReply to this table.
                sqLiteDatabase.execSQL("CREATE TABLE MESSAGE(id integer primary key, message text, senderAgentId integer, senderAgent text," +
                        "dateAndHourSend text, alreadyRead numeric default 0, messageOriginId integer)");

                sqLiteDatabase.execSQL("CREATE TABLE CONFIRMREADMESSAGE (id integer primary key autoincrement, messageId integer, " +
                        "dateAndTimeRead text, syncCounter integer)");

                sqLiteDatabase.execSQL("CREATE TABLE MESSAGEHISTORICAL(id integer primary key autoincrement, message text, agentId integer, " +
                        "dateAndTimeSend text, messageOriginId integer, syncCounter integer, send numeric default 0)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableMessaging numeric");

                sqLiteDatabase.execSQL("CREATE TABLE CONVERSATIONMESSAGE(id integer primary key, message text, messageOriginId integer, " +
                        "response numeric default 0, dateAndHour text)");
                break;
            // Step 490 creates SECTIONITEM and SECTIONITEMGROUP, each keyed on an integer id,
            // indexes both on sectionId, and adds itemGrouping to SECTION. Step 651 adds
            // ordination to SECTIONITEM.
            case 490:
                sqLiteDatabase.execSQL("CREATE TABLE SECTIONITEM(id integer primary key,sectionId integer,itemId integer,mandatory numeric)");
                sqLiteDatabase.execSQL("CREATE TABLE SECTIONITEMGROUP(id integer primary key,sectionId integer,itemGroupId integer)");

                sqLiteDatabase.execSQL("CREATE INDEX sectionIdOnSectionItemIndex ON SECTIONITEM (sectionId ASC)");
                sqLiteDatabase.execSQL("CREATE INDEX sectionIdOnSectionItemGroupIndex ON SECTIONITEMGROUP (sectionId ASC)");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column itemGrouping numeric");
                break;
            case 491:
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column numberOfRetries numeric");
                break;
            // SUSPENDEDACTIVITYANDTASK has five integer columns and no key, so any number of rows,
            // including identical ones, can be stored.
            case 492:
                sqLiteDatabase.execSQL("CREATE TABLE SUSPENDEDACTIVITYANDTASK (activityId integer, taskId integer, " +
                        "incompletedSectionId integer, incompletedItemGroupId integer, incompletedItemId integer)");
                break;
            // Step 493 alters LOCATIONFIELD, CUSTOMFIELD and SECTION. LOCATIONFIELD is not created
            // in this class and must already exist.
            case 493:

                sqLiteDatabase.execSQL("ALTER TABLE LOCATIONFIELD add column active numeric");
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column editable numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column allowDuplicateItems numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column activityFinisher numeric");

                break;
            // Step 496 adds a column to FIELDHISTORICAL and one to ITEM, both NULL in old rows.
            // Step 529 includes groupingDuplicateItem in the FIELDHISTORICALREADYTOBESENT
            // definition.
            case 496:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column groupingDuplicateItem integer");
                sqLiteDatabase.execSQL("ALTER TABLE ITEM add column groupingDuplicateItemId integer");
                break;
            // Step 498 adds four SYSTEMPARAMETERS columns and one AGENT column, none with DEFAULT.
            case 498:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column materialDesignInterface numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageLoaderThreadPoolSize integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageMemoryCacheSize integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageDownloadMode integer");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column urlImageAgent text");
                break;
            // SQLite matches table names without regard to case, so Agent here is the same table
            // as AGENT elsewhere. Old rows get 0 from the DEFAULT.
            case 500:
                sqLiteDatabase.execSQL("ALTER TABLE Agent add column loginMode integer default 0");
                break;
            // Step 501 adds the same two integer columns to both SYSTEMPARAMETERS and
            // ACTIVITYTYPE.
            case 501:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTypeTaskOnListOrGrid integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTasksByListGridOrDefinedByUser integer");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTypeTaskOnListOrGrid integer");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTasksByListGridOrDefinedByUser integer");
                break;
            // Steps 502 and 503 add integer and text columns. Only activitySynchronized in 503
            // carries a DEFAULT, so old GEOPOSITIONHISTORICAL rows read 0 there.
            case 502:
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column keyboardType integer");
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column additionalSearchType integer");
                break;
            case 503:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column activityTaskTemplate numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column activityTaskTemplateType text");

                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column activitySynchronized integer default 0");
                break;
            // Step 504 adds a single numeric SECTION column.
            case 504:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column showSingleItem numeric");
                break;
            // Step 505 adds startDateAndTime to TASK and creates TaskExceededExecutionTime with
            // one column and no key. Step 517 adds dateAndTime and timeAlreadyExceeded to it.
            case 505:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column startDateAndTime text");

                sqLiteDatabase.execSQL("CREATE TABLE TaskExceededExecutionTime (taskId integer)");
                break;
            // Steps 506 to 508 add plain columns. The TASKACTIVITYTASKRELATIONSHIP column in 508
            // needs the table from step 436.
            case 506:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column openCameraWithScanApp numeric");
                break;
            case 507:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadScanAPK text");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column backgroundExecution numeric default 0");
                break;
            case 508:
                sqLiteDatabase.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column finalized numeric");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column structuralFunction text");
                break;

            // Step 510 creates CHECKINCHECKOUTDATA, which has no key and declares the coordinates
            // and distance as numeric, and adds a column to EXECUTIONSTATE from step 427.
            case 510:
                sqLiteDatabase.execSQL("CREATE TABLE CHECKINCHECKOUTDATA (taskId integer, lastLatitude numeric, lastLongitude numeric," +
                        " distance numeric, startDate text, startTime text)");

                sqLiteDatabase.execSQL("ALTER TABLE EXECUTIONSTATE add column incompleteGroupingDuplicateItemId integer");
                break;
            // Step 512: TaskExecutionHistorical names the same table as TASKEXECUTIONHISTORICAL in
            // step 457, since table names ignore case.
            case 512:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column referenceSectionForSectionFieldType integer");

                sqLiteDatabase.execSQL("ALTER TABLE TaskExecutionHistorical add column backgroundExecution numeric");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column structuralFunction text");
                break;
            // Step 513 adds one CUSTOMFIELD column, one MOBILEPARAMETERS column, four TASK text
            // columns and one SYSTEMPARAMETERS column.
            case 513:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column subType text");

                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column optionSearchTasks integer");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableLocationAlternativeIdColumn text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableLocationDescriptionColumn text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableLocationAddressColumn text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableObservationColumn text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column runEmptyForegroundService numeric");
                break;
            // Step 515 adds tags to ITEM and creates ITEMSTAGS with no key, so the same itemId and
            // tag pair can appear more than once.
            case 515:
                sqLiteDatabase.execSQL("ALTER TABLE ITEM add column tags text");

                sqLiteDatabase.execSQL("CREATE TABLE ITEMSTAGS (itemId integer, tag text)");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column formattedListElementsWithAnswer text");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column dontExecuteSimultaneousTask numeric");
                break;

            // Step 517 adds four text columns to SYSTEMPARAMETERS and two to
            // TaskExceededExecutionTime from step 505.
            case 517:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField1 text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField2 text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField3 text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField4 text");

                sqLiteDatabase.execSQL("ALTER TABLE TaskExceededExecutionTime add column dateAndTime text");
                sqLiteDatabase.execSQL("ALTER TABLE TaskExceededExecutionTime add column timeAlreadyExceeded numeric");
                break;
            // Adds id to ITEMMIX with no DEFAULT, so rows made before this step read NULL in it.
            // The index that step 558 puts on this column is not unique, so those NULLs and any
            // repeats are allowed.
            case 518:
                sqLiteDatabase.execSQL("ALTER TABLE ITEMMIX add column id integer");
                break;
            // Steps 521 to 528 each add one to three columns without DEFAULT. PHOTOHISTORICAL,
            // altered in 524 and 526, is not created here.
            case 521:
                sqLiteDatabase.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column negativeOrPositiveSentence text");
                break;
            case 524:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column maxRecordTimeForActivityTaskInMinutes integer");

                sqLiteDatabase.execSQL("ALTER TABLE PHOTOHISTORICAL add column mediaType integer");
                break;
            case 526:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column expectedEndingDateAndTime text");

                sqLiteDatabase.execSQL("ALTER TABLE PHOTOHISTORICAL add column fileNameWithPath text");
                break;
            case 528:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableTriggerHistoricalsBackup numeric");
                break;
            // Step 529 adds a SYSTEMPARAMETERS column, removes two triggers and creates
            // ACTIVITYHISTORICALREADYTOBESENT and FIELDHISTORICALREADYTOBESENT.
            case 529:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column convertKilometersToMiles numeric");

                // DROP TRIGGER IF EXISTS succeeds whether or not the trigger is present, so this
                // statement cannot stop the block.
                sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS insert_into_activityhistoricalbackup");
                sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS insert_into_fieldhistoricalbackup");

                // Carries the same DEFAULT 0 as ACTIVITYHISTORICAL for onlineActivity,
                // waitingForMandatorySync and backgroundExecution, which steps 429, 430 and 507
                // added there, and includes locationDescription from 469. Steps 565, 622, 737 and
                // 754 add a column to both tables.
                sqLiteDatabase.execSQL("CREATE TABLE ACTIVITYHISTORICALREADYTOBESENT(id integer,taskId integer," +
                        "activityId integer,dateAndTimeStart text,dateAndTimeFinish text," +
                        "photoIdentifier text,changeStatusToReturnedFromField integer, " +
                        "completedSectionsIdsList text,taskUsingInternalId numeric," +
                        "activityTaskDescription text,activityTaskAlternativeId text," +
                        "syncCounter integer,completedItemGroupsIdsList text,onlineActivity numeric default 0," +
                        "waitingForMandatorySync integer default 0,locationDescription text," +
                        "backgroundExecution numeric default 0)");

                // Lists the FIELDHISTORICAL columns added in 426 through 515, such as jsonValue,
                // fieldFieldUnique and formattedListElementsWithAnswer. Later steps such as 590,
                // 649 and 651 add a column to both tables, while 532, 553, 749 and 788 alter
                // FIELDHISTORICAL alone. Neither table has a key.
                sqLiteDatabase.execSQL("CREATE TABLE FIELDHISTORICALREADYTOBESENT(id integer,activityHistoricalId integer," +
                        "activityId integer,taskId integer,sectionId integer,fieldId integer,itemId integer," +
                        "value text,listValue text,listIndexesValue text,lastValueSettedByValueExpressions text," +
                        "mediaIdentifier text,mediaAnswer numeric,itemDescription text,itemAlternativeId text," +
                        "sectionDescription text,sectionAlternativeId text,fieldDescription text," +
                        "fieldFieldType text,fieldAlternativeId text,syncCounter integer,lastModificationTimestamp integer," +
                        "mustSaveHistorical numeric,itemGroupId integer,jsonValue text," +
                        "fieldVisible numeric,fieldShowAtCheckData numeric,fieldFieldUnique numeric," +
                        "multimediaType text,fieldShowAtItemsList numeric,fieldListType text," +
                        "groupingDuplicateItem integer,formattedListElementsWithAnswer text)");
                break;
            // Steps 531 and 532 add SYSTEMPARAMETERS flags and image URLs plus one FIELDHISTORICAL
            // integer column.
            case 531:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column sendAndReceiveDataInBackground numeric");
                break;
            case 532:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enablePushNotification numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlMapImageDefault text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlLocationDataImageDefault text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column exhibitionOrderSection integer");
                break;
            // Step 533 adds precision to GEOPOSITIONHISTORICAL and indexes ACTIVITYTASK by
            // activityTypeId. That column is not added in this class, so it must already exist.
            case 533:
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column precision integer");

                sqLiteDatabase.execSQL("CREATE INDEX activityTypeIdIndex ON ACTIVITYTASK (activityTypeId ASC)");
                break;
            // Step 534 adds seven AGENT columns. The first six are text.
            case 534:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column cellphoneIdd text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column cellphoneDdd text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column cellphone text");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column idd text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column ddd text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column phone text");

                // This column is declared without any type, so SQLite gives it BLOB affinity and
                // keeps each value in the storage class it was written with: an integer stays an
                // integer and text stays text.
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column linkedWithFacebook");
                break;
            // Step 538 creates DELETEDTASKS with a single taskId column and no key. Step 544 adds
            // locationId to it.
            case 538:
                sqLiteDatabase.execSQL("CREATE TABLE DELETEDTASKS (taskId integer)");
                break;
            // Step 539: lowercase keywords and mixed-case names work because SQLite ignores case
            // in both. AncestorActivityTask is the ANCESTORACTIVITYTASK table from step 440.
            case 539:
                sqLiteDatabase.execSQL("alter table ActivityTask add column obstructiveActivityValidationType integer");
                sqLiteDatabase.execSQL("alter table AncestorActivityTask add column type integer");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableBlockActivityTaskExecutionEdit numeric");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column blockActivityTaskExecutionEdit numeric");
                break;
            // Step 544 creates FEATURETOGGLE, which has only a featureId column, adds
            // SYSTEMPARAMETERS and MOBILEPARAMETERS columns, and extends DELETEDTASKS from 538.
            // nextLoginNeedsToBeOnline gets DEFAULT 0.
            case 544:
                sqLiteDatabase.execSQL("CREATE TABLE FEATURETOGGLE (featureId integer)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadSendSMSServiceApk text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column applicationDescription text");
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column nextLoginNeedsToBeOnline numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE DELETEDTASKS add column locationId integer");
                break;
            // Step 545: InfoHistorical is INFOHISTORICAL from step 452, named in mixed case.
            case 545:
                sqLiteDatabase.execSQL("ALTER TABLE ActivityTask add column retroalimentation text");

                sqLiteDatabase.execSQL("ALTER TABLE InfoHistorical add column gpsEnabled numeric");
                sqLiteDatabase.execSQL("ALTER TABLE InfoHistorical add column networkEnabled numeric");
                break;
            // Step 547 gives all three new columns DEFAULT 0, so existing SECTION, AGENT and
            // SYSTEMPARAMETERS rows read 0 rather than NULL.
            case 547:
                sqLiteDatabase.execSQL("ALTER TABLE Section add column goForwardAfterCompleted numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE Agent add column activeToWork numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column validateUserDisponibility numeric default 0");
                break;
            // Step 550 adds viewTaskType with DEFAULT 0 to both SYSTEMPARAMETERS and ACTIVITYTYPE,
            // and two text columns to AGENT.
            case 550:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTaskType numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTaskType numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastDateSituation text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastHourSituation text");
                break;
            // Step 552 adds columns to SYSTEMPARAMETERS (with DEFAULT 0), AGENT and SECTION.
            case 552:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionType numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column visitor numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column sectionStructuralFunction numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column sectionStructuralFunctionType text");
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column mustExecuteAutomatically numeric");
                break;
            // Step 553 adds a FIELDHISTORICAL column that the FIELDHISTORICALREADYTOBESENT table
            // does not receive, and a SYSTEMPARAMETERS column with DEFAULT 0.
            case 553:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column customEntityId integer");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableSearchTasks numeric default 0");
                break;

            // Step 558 indexes ITEMMIX.id from step 518 and CUSTOMFIELDVALUE.centralId from step
            // 483. Both columns must exist or CREATE INDEX throws.
            case 558:
                sqLiteDatabase.execSQL("CREATE INDEX itemMixIdIndex ON ITEMMIX (id ASC)");

                sqLiteDatabase.execSQL("CREATE INDEX customFieldValueCentralIdIndex ON CUSTOMFIELDVALUE (centralId ASC)");
                break;
            // Step 560 indexes LANGUAGE by key. LANGUAGE is not created in this class.
            case 560:
                sqLiteDatabase.execSQL("CREATE INDEX keyLanguageIndex ON LANGUAGE (key ASC)");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column itemExhibitionType numeric");
                break;
            // Step 565 adds requestHistoricalApproval to ACTIVITYHISTORICAL and to
            // ACTIVITYHISTORICALREADYTOBESENT from step 529.
            case 565:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column requestHistoricalApproval numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column requestHistoricalApproval numeric");
                break;
            // Steps 573 to 580 each add one or two columns without DEFAULT.
            case 573:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showCancelMessageOnExit numeric");
                break;
            case 575:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column paymentApiUrl text");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column paymentWebUrl text");
                break;
            case 578:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column isCanChangeExibitionType numeric");
                break;
            case 579:
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column optionSearchItems integer");
                break;
            case 580:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column exhibitionOrder integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column orderByTasksForDesc numeric");
                break;
            // Step 584 uses DEFAULT 1, so every FIELD row that exists at this point reads 1 in
            // both new columns, not 0 or NULL.
            case 584:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column validateOnlyIfVisible numeric default 1");
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column hideIfWithoutContent numeric default 1");
                break;
            // Step 587 adds activityTaskViewType to ACTIVITYTYPE and SYSTEMPARAMETERS, creates
            // ACTIVITYLOCATIONMIX keyed on an integer id, and adds a SECTION column.
            case 587:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column activityTaskViewType integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column activityTaskViewType integer");

                sqLiteDatabase.execSQL("CREATE TABLE ACTIVITYLOCATIONMIX (id integer primary key, activityTaskId integer, locationId integer, mixId integer)");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column canAlternateItemsOnFieldsScreen numeric");
                break;
            // Step 590 adds applyMask as integer to FIELDHISTORICAL and
            // FIELDHISTORICALREADYTOBESENT from step 529.
            case 590:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column applyMask integer");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column applyMask integer");
                break;
            // Steps 591 and 593 each add one column.
            case 591:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column availableSpaceInSdCard integer");
                break;
            case 593:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection numeric");
                break;
            // Step 598 adds columns to ACTIVITYTYPE, AGENT, SYSTEMPARAMETERS and MOBILEPARAMETERS.
            // Only sizeDashTypeOfDrawField has a DEFAULT, so old MOBILEPARAMETERS rows read 2
            // there and NULL in the rest.
            case 598:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column tasksCanBeScripted numeric");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column loginType integer");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column webRouterUrl text");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastCapturedLatitude text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastCapturedLongitude text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastDateAndTimeGeocoordinatesCapture text");

                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column sizeDashTypeOfDrawField integer default 2");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column managementPanelUrl text");
                break;
            // Step 601 adds two TASK columns with DEFAULT 0, so existing tasks read 0 in both.
            case 601:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column insideExecutionRadius numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column executeOnlyIfLeaveAndReenterRadius numeric default 0");
                break;
            // Step 603 adds lastSyncDateAndTime and creates MEDIAHISTORICALREADYTOBESENT with
            // twelve columns and no key. The statement is built from concatenated literals, so
            // each piece must keep its trailing comma.
            case 603:
                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column lastSyncDateAndTime text");

                sqLiteDatabase.execSQL("CREATE TABLE MEDIAHISTORICALREADYTOBESENT(" +
                        "id integer," +
                        "taskId integer," +
                        "activityId integer," +
                        "activityHistoricalId integer," +
                        "syncCounter integer," +
                        "mediaIdentifier text," +
                        "photoNumber integer," +
                        "imageByFieldImage numeric," +
                        "bytesSent integer," +
                        "lastPackageSent integer," +
                        "mediaType integer," +
                        "fileNameWithPath text)");
                break;
            // Step 616 adds two CONNECTOR columns.
            case 616:
                sqLiteDatabase.execSQL("ALTER TABLE CONNECTOR add column useAuthorizationCode numeric");
                sqLiteDatabase.execSQL("ALTER TABLE CONNECTOR add column authenticationData text");
                break;
            // Step 620 creates TASKTYPE with no key. Steps 737, 754 and 795 add columns to it, and
            // TASK gets taskTypeId here.
            case 620:
                sqLiteDatabase.execSQL("ALTER TABLE EXECUTIONSTATE add column incompleteActivityHistoricalId integer");

                sqLiteDatabase.execSQL("CREATE TABLE TASKTYPE (centralId integer, description text)");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column taskTypeId integer");
                break;
            // Step 622 adds hasAudioByActivityTask with DEFAULT 0 to both activity historical
            // tables, and defaultValue to TASKFIELD, which is not created in this class.
            case 622:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column hasAudioByActivityTask numeric default 0");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column hasAudioByActivityTask numeric default 0");

                sqLiteDatabase.execSQL("ALTER TABLE TASKFIELD add column defaultValue text");
                break;
            // Steps 624 to 640 add plain columns. The TASKACTIVITYTASKRELATIONSHIP column in 628
            // needs the table from step 436.
            case 624:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showWebRouter numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column allowsManualRouting numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column allowsGoogleRouting numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column itemsOrderType numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column documentSectionFieldMaxSize integer");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column videoSectionFieldMaxSize integer");
                break;
            case 626:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadUMovMeLabelPrinter text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column shareField numeric");
                break;
            case 628:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column finalizationSectionIcon integer");
                sqLiteDatabase.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column mandatoryActivityTaskOnTaskRelationship numeric");
                break;
            case 629:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column mandatorySyncOnFirstDayOperation numeric");
                break;
            case 632:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column additionalSettings text");

                sqLiteDatabase.execSQL("ALTER TABLE TASKFIELD add column editable numeric");
                break;
            case 634:
                sqLiteDatabase.execSQL("ALTER TABLE CONNECTOR add column dataReceivedEncoding numeric");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column streetType text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column street text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column streetNumber text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column neighborhood text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column city text");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column addressGeocoordinate text");

                break;
            case 635:
                sqLiteDatabase.execSQL("CREATE TABLE ADDITIONALITEMINFO (id integer, locationId integer, sectionId integer, itemId integer, info text)");
                break;
            case 638:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column additionalSettings text");
                break;
            case 640:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column showCountTasksByActivityType numeric");
                break;
            // Step 643 creates SEARCHITEMSSETTINGS and TaskGPSState, adds a MOBILEPARAMETERS
            // column, and adds alternativeId to MASTERGROUP and ITEMGROUP.
            case 643:
                sqLiteDatabase.execSQL("CREATE TABLE SEARCHITEMSSETTINGS (id integer, recordId text, sectionId integer, toConsult numeric, isCustomField numeric)");

                sqLiteDatabase.execSQL("ALTER TABLE MOBILEPARAMETERS add column additionalSearchTypeByItems integer");

                // TaskGPSState uses an autoincrement id. Step 823 adds
                // alertShownAndDismissedSinceLeftRadius to it with DEFAULT 0.
                sqLiteDatabase.execSQL("CREATE TABLE TaskGPSState(id integer primary key autoincrement," +
                        "taskId integer,ordination integer," +
                        "insideExecutionRadius numeric,lastCalculatedDistanceToUser numeric," +
                        "enteredRadiusNow numeric,leftRadiusNow numeric," +
                        "alertShownAndDismissedSinceEnteredRadius numeric," +
                        "dateAndTime text," +
                        "insideExecutionRadiusAtLeastOnce numeric)");

                sqLiteDatabase.execSQL("ALTER TABLE MASTERGROUP add column alternativeId text");
                sqLiteDatabase.execSQL("ALTER TABLE ITEMGROUP add column alternativeId text");
                break;
            // Steps 645 and 647 add numeric GPS settings to SYSTEMPARAMETERS and alternativeId to
            // TASK.
            case 645:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column lastGecoordinatesTimeToLiveInMinutes numeric");
                break;
            case 647:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsTrackingTimeInterval numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsTrackingDistanceInterval numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsMinimalDistanceBetweenTwoCoordinates numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsMinimalCoordinatePrecision numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsCaptureAccuracy numeric");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column alternativeId text");
                break;
            // Step 649 adds columns to GEOPOSITIONHISTORICAL, ACTIVITYTYPE and SECTION, and
            // masterGroupId to both field historical tables.
            case 649:
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column distanceLastGeocoordinate numeric");
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column distanceLastExecution numeric");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column calculateTraveledDistance numeric");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column groupAndSubgroupCheckCompletionMode integer");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column masterGroupId numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column masterGroupId numeric");
                break;
            // Step 651 adds the same two columns to FIELDHISTORICAL and
            // FIELDHISTORICALREADYTOBESENT, plus ordination to SECTIONITEM from step 490.
            case 651:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column sectionAllowsMultipleSameItemExecutions numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column dateTimeOnInsertOrUpdateItem integer");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column sectionAllowsMultipleSameItemExecutions numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column dateTimeOnInsertOrUpdateItem integer");

                sqLiteDatabase.execSQL("ALTER TABLE SECTIONITEM add column ordination integer");
                break;
            // Steps 658 to 677 add plain columns. Step 674 adds eleven numeric SYSTEMPARAMETERS
            // columns, each in its own statement.
            case 658:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column showAsEditableOnItemsList numeric");
                sqLiteDatabase.execSQL("ALTER TABLE INFOHISTORICAL add column statusGooglePlayServices text");
                break;
            case 659:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backupPhotosInPublicDirectory numeric");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column fontTypeLabelField text");
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column fontSizeLabelField numeric");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column locationCorporateName text");
                break;
            case 662:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column executeExpressionsFromSectionFieldOnItemsList numeric");
                break;
            case 664:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column additionalItemsSearchValue numeric");
                break;
            case 667:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlBaseFromHistoricals text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column fieldOrdinationOnGrid text");
                break;
            case 669:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showMapOptionInTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showAnaliticalQueryOptionInTask numeric");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column showMapOptionInTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTYPE add column showAnaliticalQueryOptionInTask numeric");
                break;
            case 674:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageLocation numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageLocation numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageItem numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageItem numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageAgent numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageActivityTask numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageSection numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageItemGroup numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageMasterGroup numeric");
                break;
            case 676:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableShowInitialDateWhenCreateNewTask numeric");
                break;
            case 677:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column messageOfFinalizeTask text");
                break;
            // Step 680 creates TASKITEM and LOCATIONITEM, each keyed on an integer id, so
            // inserting a second row with an existing id fails.
            case 680:
                sqLiteDatabase.execSQL("CREATE TABLE TASKITEM (id integer primary key, taskId integer, itemId integer)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column authenticationTypes numeric");

                sqLiteDatabase.execSQL("CREATE TABLE LOCATIONITEM (id integer primary key, locationId integer, itemId integer)");
                break;
            // Step 682 adds exhibitionOrder to ITEMGROUP and MASTERGROUP. Step 580 added a column
            // of the same name to ACTIVITYTYPE.
            case 682:
                sqLiteDatabase.execSQL("ALTER TABLE ITEMGROUP add column exhibitionOrder integer");
                sqLiteDatabase.execSQL("ALTER TABLE MASTERGROUP add column exhibitionOrder integer");
                break;
            // Step 685 creates WORKINGJOURNEY and WORKINGJOURNEYREADYTOBESENT with identical
            // column lists and no key. Each later step that alters one of them (703, 725, 737,
            // 759) adds the same column to both.
            case 685:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column considerWorkingJourney numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column negativeExecution numeric");

                sqLiteDatabase.execSQL("CREATE TABLE WORKINGJOURNEY(taskId integer,clientId integer,agentId integer,date text," +
                        "dateHourFirstExecution text,dateHourLastExecution text,totalTaskTime text,totalWorkedTime text," +
                        "totalNotWorkedTime text,totalTimeWithoutExecution text,totalTraveledDistance numeric," +
                        "negativeExecution text,totalExecutedActivities integer)");

                sqLiteDatabase.execSQL("CREATE TABLE WORKINGJOURNEYREADYTOBESENT(taskId integer,clientId integer,agentId integer,date text," +
                        "dateHourFirstExecution text,dateHourLastExecution text,totalTaskTime text,totalWorkedTime text," +
                        "totalNotWorkedTime text,totalTimeWithoutExecution text,totalTraveledDistance numeric," +
                        "negativeExecution text,totalExecutedActivities integer)");

                // Both columns have no DEFAULT, so existing SYSTEMPARAMETERS and AGENT rows read
                // NULL.
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlBusiness text");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column jwtToken text");
                break;
            // Step 690 adds showAsSearchCriteria to CUSTOMFIELD as rebuilt in 483.
            case 690:
                sqLiteDatabase.execSQL("ALTER TABLE CUSTOMFIELD add column showAsSearchCriteria numeric");
                break;
            // Step 691 creates TIMEWORKINTERVALS with five numbered pairs of initial and final
            // hours. Step 716 drops this table, so its rows do not survive that step.
            case 691:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column hasEditPhoto numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column workingJourneyControl numeric");

                sqLiteDatabase.execSQL("CREATE TABLE TIMEWORKINTERVALS(clientId integer,agentId integer,date text," +
                        "initialHour1 text,finalHour1 text,initialHour2 text,finalHour2 text,initialHour3 text," +
                        "finalHour3 text,initialHour4 text,finalHour4 text,initialHour5 text,finalHour5 text,mustSend numeric)");
                break;
            // Steps 692 to 697 add plain FIELD, SYSTEMPARAMETERS and AGENT columns.
            case 692:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column labelOfSectionField text");
                break;
            case 695:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column onlyDoAutomaticSyncWhenAgentIsActiveToWork numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork numeric");
                break;
            case 697:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column addressComplement text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column zipCode text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column state text");
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column country text");
                break;
            // Steps 702 and 703 extend TASKACTIVITYTASKRELATIONSHIP from 436. Step 703 also adds
            // activitiesIds to both working-journey tables.
            case 702:
                sqLiteDatabase.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column activityTaskKeepOnMobile numeric");
                break;
            case 703:
                sqLiteDatabase.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column id integer");

                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column activitiesIds text");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column activitiesIds text");
                break;
            // Step 706 adds three ACTIVITYTASK columns and two composite indexes on
            // CUSTOMENTITYENTRY, then runs ANALYZE.
            case 706:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column sideMenu numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column sideMenuMandatoryAsFirstExecution numeric");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column sideMenuMandatoryFirstExecutionMessage text");

                // A composite index on (customEntityId, alternativeId) also serves queries that
                // filter on customEntityId alone, because it is the leading column. It does not
                // serve queries that filter on alternativeId alone.
                sqLiteDatabase.execSQL("CREATE INDEX customEntityEntryCustomEntityIdAndAlternativeIdIndex ON CUSTOMENTITYENTRY (customEntityId, alternativeId)");
                sqLiteDatabase.execSQL("CREATE INDEX customEntityEntryCustomEntityIdAndDescriptionIndex ON CUSTOMENTITYENTRY (customEntityId, description)");
                // ANALYZE stores statistics about CUSTOMENTITYENTRY's indexes in sqlite_stat1,
                // which the query planner reads to choose between the indexes created above and in
                // step 420.
                sqLiteDatabase.execSQL("analyze CUSTOMENTITYENTRY");
                break;
            // Steps 710 and 718 each add one column. Step 718 needs MESSAGE from step 488.
            case 710:
                sqLiteDatabase.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column geocoordinateValid numeric");
                break;
            case 718:
                sqLiteDatabase.execSQL("ALTER TABLE MESSAGE add column notCanReply numeric");
                break;
            // Step 716 drops TIMEWORKINTERVALS and recreates it with sequence, agentId, date,
            // initialHour, finalHour, type and description. The clientId, numbered hour and
            // mustSend columns are gone, as are all rows, and step 724 adds two columns to the new
            // table.
            case 716:
                sqLiteDatabase.execSQL("drop table TIMEWORKINTERVALS");
                sqLiteDatabase.execSQL("CREATE TABLE TIMEWORKINTERVALS(sequence integer,agentId integer,date text," +
                        "initialHour text,finalHour text,type text,description text)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showAlertIconOnTaskWithSomeExecution numeric");
                break;
            // Steps 721 to 725 add columns. Step 725 adds the same column to both working-journey
            // tables.
            case 721:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showFirstTaskOnlyData numeric");
                break;
            case 724:
                sqLiteDatabase.execSQL("ALTER TABLE TIMEWORKINTERVALS add column traveledDistance numeric");
                sqLiteDatabase.execSQL("ALTER TABLE TIMEWORKINTERVALS add column timeWithoutExecution text");
                break;
            case 725:
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column fromDuplicatedTaskWithoutCentralIdYet numeric");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column fromDuplicatedTaskWithoutCentralIdYet numeric");

                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column currentWorkingJourneyStatus numeric");
                break;
            // Step 728 adds four GPS settings to SYSTEMPARAMETERS and one FIELD column.
            case 728:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsTrackingUsesGooglePlayService numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsExecutionUsesGooglePlayService numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsExecutionMinimalCoordinatePrecision numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsExecutionNativeCaptureAccuracy numeric");

                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column userMustWaitForGeopositionToLeaveFieldsScreen numeric");
                break;
            // Step 731: taskRoutingByRadius uses DEFAULT 1, so each existing task reads 1 there.
            case 731:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column shouldDoRoutingWithRadius numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column radiusKmForRouting integer");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column taskRoutingByRadius numeric default 1");
                break;
            // Steps 733 to 738 add plain columns. Step 737 extends TASKTYPE from 620, both
            // working-journey tables and ACTIVITYHISTORICALREADYTOBESENT.
            case 733:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column shuffleListField numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column showNoneOfPreviousOption numeric");
                break;
            case 734:
                sqLiteDatabase.execSQL("ALTER TABLE TASKFIELD add column mandatory numeric");
                break;
            case 735:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYTASK add column showExecutionsOnDashboard numeric");
                break;
            case 736:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column downloadedActivityHistoricalId integer");
                break;
            case 737:
                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column hasEarlyStart numeric");
                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column hasLateStart numeric");
                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column hasEarlyEnd numeric");
                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column hasLateEnd numeric");

                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column nonconformities text");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column nonconformities text");

                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column downloadedActivityHistoricalId integer");
                break;
            case 738:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column minutesOfToleranceBeforeEnd text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column minutesOfToleranceAfterEnd text");
                break;
            // Steps 740 to 749 each add one to three columns without DEFAULT.
            case 740:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column routingOfFormType numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column minimalVersionSupported text");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column enableItemIdsCacheWhenHasValidationExpressionItemsFilter numeric");
                break;
            case 741:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column thirdPartyToken text");
                break;
            case 745:
                sqLiteDatabase.execSQL("ALTER TABLE MULTIMEDIALINKS add column mediaType text");
                break;
            case 747:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column taskToken text");
                break;
            case 749:
                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldDecimalSize integer");
                break;
            // Step 754 adds mediaHistoricalCount with DEFAULT 0 to both activity historical
            // tables, and alternativeId to TASKTYPE.
            case 754:
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column mediaHistoricalCount integer default 0");
                sqLiteDatabase.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column mediaHistoricalCount integer default 0");

                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column alternativeId text");
                break;
            // Step 759 adds the same three columns to WORKINGJOURNEY and
            // WORKINGJOURNEYREADYTOBESENT, and showOnView to TASKFIELD.
            case 759:
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column locationCoordinate text");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column expectedTraveledDistance numeric");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEY add column expectedTaskTime text");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column locationCoordinate text");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column expectedTraveledDistance numeric");
                sqLiteDatabase.execSQL("ALTER TABLE WORKINGJOURNEYREADYTOBESENT add column expectedTaskTime text");
                sqLiteDatabase.execSQL("ALTER TABLE TASKFIELD add column showOnView numeric");
                break;
            // Steps 769 and 770 add SYSTEMPARAMETERS, FIELD and AGENT columns.
            case 769:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column updateTaskDateTimeOnRouting numeric");
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column groupingActivityTaskByActivityType numeric");
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column showCheckIconOnNotEditableMultipleList numeric");
                break;
            case 770:
                sqLiteDatabase.execSQL("ALTER TABLE AGENT add column lastExecutionDate text");
                break;
            // Step 774 creates RETROALIMENTATIONROLLBACK with an autoincrement id, adds a
            // SYSTEMPARAMETERS URL column, and adds a SECTION flag.
            case 774:
                sqLiteDatabase.execSQL("CREATE TABLE RETROALIMENTATIONROLLBACK (id integer primary key autoincrement, " +
                        "entityType integer, recordId integer, customFieldId integer, reverseOperator text, " +
                        "activityHistoricalId integer, sectionId integer, itemId integer, groupingDuplicateItemId integer, " +
                        "sectionFieldValue text)");

                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column routingMachineUrl text");

                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column executeItemOnSearchResultWithOnlyOneElement numeric");
                break;
            // Step 777 creates TASKEXECUTIONMANAGERSTORABLE with an autoincrement id and nine
            // columns. Step 796 adds currentTaskTypeId to it.
            case 777:
                sqLiteDatabase.execSQL("CREATE TABLE TASKEXECUTIONMANAGERSTORABLE (id integer primary key autoincrement, " +
                        "currentTaskId integer, currentActivityTaskId integer, currentActivityHistoricalId integer, " +
                        "currentSectionId integer, currentMasterGroupId integer, currentItemGroupId integer, " +
                        "currentItemId integer, currentActivityTypeId integer, activityTaskFinalized numeric)");
                break;
            // Steps 779 to 789 add plain columns. In step 788, FIELD and FIELDHISTORICAL each get
            // their own text column.
            case 779:
                sqLiteDatabase.execSQL("ALTER TABLE SECTION add column showItemIcon numeric");
                break;
            case 787:
                sqLiteDatabase.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableLockWithRoot numeric");
                break;
            case 788:
                sqLiteDatabase.execSQL("ALTER TABLE FIELD add column financialSymbol text");

                sqLiteDatabase.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldFinancialSymbol text");
                break;
            case 789:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column searchableLocationCorporateNameColumn text");
                break;
            // Step 795 adds enableChat to TASKTYPE from 620 and three text columns to TASK.
            case 795:
                sqLiteDatabase.execSQL("ALTER TABLE TASKTYPE add column enableChat numeric");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column chatToken text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column chatGroupChannel text");
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column chatUser text");
                break;
            // Step 796 needs TASKEXECUTIONMANAGERSTORABLE from step 777.
            case 796:
                sqLiteDatabase.execSQL("ALTER TABLE TASKEXECUTIONMANAGERSTORABLE add column currentTaskTypeId integer");

                sqLiteDatabase.execSQL("ALTER TABLE TASK add column hasChatMessageNotRead numeric");
                break;
            // Step 813 creates TASKEXECUTIONHISTORICALREADYTOBESENT with an autoincrement id.
            case 813:
                sqLiteDatabase.execSQL("CREATE TABLE TASKEXECUTIONHISTORICALREADYTOBESENT(id integer primary key autoincrement," +
                        "taskId integer,historicalType integer,dateAndTime text,syncCounter integer," +
                        "activityHistoricalId integer,backgroundExecution numeric,completed numeric)");
                break;
            // Step 823 alters TaskGPSState from step 643. Old rows read 0 thanks to the DEFAULT.
            case 823:
                sqLiteDatabase.execSQL("ALTER TABLE TaskGPSState add column alertShownAndDismissedSinceLeftRadius numeric default 0");
                break;
            // Step 825 adds checkinStartTime to TASK, NULL in existing rows.
            case 825:
                sqLiteDatabase.execSQL("ALTER TABLE TASK add column checkinStartTime text");
                break;
            // Any value without a label, such as 428, 0 or a negative number, runs no statement
            // and returns without error, leaving the database unchanged.
            default:
                break;
        }
    }
}
