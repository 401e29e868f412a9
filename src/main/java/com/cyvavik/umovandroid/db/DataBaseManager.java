package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.VersionService;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL Engine (SQLite) manager. Manages operations of opening conections,
 * getting database, executing transactions, updating engine version or
 * executing queries to the SQLite engine. This class offers a GOF pattern
 * Singleton approach to access the data base
 * 
 * This class should be used <b>only</b> by classes that are responsible for 
 * the persistence layer, because if you make changes to this class some side effects may appear to other classes.
 * Please user this only if needed.
 * 
 * NOTE: Please do not use getReadableDatabase() and getWritableDatabase of the parent class, otherwise
 * there will be concurrency problems, the best way to get the db reference is using 'getSqLiteDatabase()'
 */
public class DataBaseManager extends SQLiteOpenHelper {
	
	private SQLiteDatabase database;

	private Context context;
	
	//Singleton
	private static DataBaseManager instance = null;
	
	/**
	 * Constructor. Initialize the instance
	 * @param context. Current execution context from the application
	 * @param nameDatabase. Database name
	 */
	private DataBaseManager(Context context, String nameDatabase) {
		// The schema version comes from VersionService, so SQLiteOpenHelper runs onCreate or
		// onUpgrade whenever that value differs from the one stored in the file.
		super(context, nameDatabase, null, getCurrentDBVersion(context));
		this.context = context;
		// Opening eagerly here makes any onCreate or onUpgrade run inside the constructor, while
		// getInstance still holds the class lock.
		database = getWritableDatabase();
	}
	
	private static int getCurrentDBVersion(Context context) {
		return new VersionService(context).getCurrentDBVersion();
	}
	
	/**
	 * Returns the singleton instance for the default database
	 * @param context
	 */
	public synchronized static DataBaseManager getInstance(Context context) {
		return getInstance(context, "UMOV.db");
	}
	
	/**
	 * The name is used only on the first call; later calls return the existing instance whatever
	 * name they pass.
	 */
	public synchronized static DataBaseManager getInstance(Context context, String dataBaseName) {
		if(instance == null) {
			instance = new DataBaseManager(context, dataBaseName);
		}
		return instance;
	}
	
	/**
	 * Check if a column already exists in a specific table
	 * @param tableName. Table name
	 * @param columnToCheck. Column to check
	 * @return true if exists; also true when a name is empty or the query fails
	 */
	public static boolean isColumnExists(SQLiteDatabase database, final String tableName, final String columnToCheck) {
		
		// An empty name reports true, so callers that add a missing column skip the ALTER instead
		// of running it with a blank name.
		if(TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnToCheck)) {
			return true;
		}
		
		final String pragmaExistsColumn = "PRAGMA table_info('%s');";
				
		Cursor setCursor = null;
		try {
			setCursor = 
				database.rawQuery(String.format(pragmaExistsColumn, tableName), null);
			if (setCursor.moveToFirst()) {
				do {
					String name = setCursor.getString(1);
					if(name.equals(columnToCheck)) {
						return true;
					}
				} while (setCursor.moveToNext());
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (setCursor != null) {
				setCursor.close();
			}
		}
		// Reached only after an SQLException, so a failed lookup also reports the column as
		// present.
		return true;
	}
	
	/**
	 * Start transaction in database
	 */
	public void beginDatabaseTransaction() {
		// These three calls act on the helper's connection and must run in begin, mark-successful,
		// end order on the same thread; end without mark rolls back.
		getWritableDatabase().beginTransaction();
	}
	
	/**
	 * Marks the current transaction as successful (commit on end)
	 */
	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}
	
	/**
	 * Ends the current transaction (rolled back unless marked successful)
	 */
	public void endDataBaseTransaction() {
		getWritableDatabase().endTransaction();
	}
	
	/**
	 * Close database connection
	 */
	public void closeDataBase() {
		if(database.isOpen()) {
			database.close();
		}
	}
	
	/**
	 * Destroy the database for a complete reset of all data
	 */
	public void dropTables() {
		closeDataBase();
		// The file name is fixed, so this resets only the default database even if the singleton
		// was opened under another name.
		context.deleteDatabase("UMOV.db");
		// Cached parameters and the custom theme are cleared so nothing read from the deleted file
		// survives the reset.
		SystemParametersService.releaseInstanceSystemParameters();
		new CustomThemeService(context).setCustomTheme(null);
	}
		
	/**
	 * Deletes all table contents
	 */
	public void deleteTablesContent(List<String> tables) {
		for(String tableName : tables) {
			// Names are concatenated into the SQL, so the list must hold only known table names; a
			// missing table throws and stops the remaining deletes.
			database.execSQL("DELETE" + " FROM " + tableName);
		}
	}
	
	/**
	 * Deletes all table contents that will be deleted on data reset
	 */
	public void deleteTablesContentOnDataReset(boolean forcceReset) {
		deleteTablesContent(getTablesToBeDropedOnDataReset(forcceReset));
	}
	
	
	/**
	 * The base list holds data the server can resend; forcceReset adds agent, parameter, history
	 * and pending-upload tables, which are lost for good.
	 */
	public List<String> getTablesToBeDropedOnDataReset(boolean forcceReset) {
		List<String> tables = new ArrayList<String>();
		tables.add("ACTIVITYTASK");
		tables.add("ENABLEDACTIVITY");
		tables.add("FIELD");
		tables.add("ITEM");
		tables.add("ITEMGROUP");
		tables.add("LANGUAGE");
		tables.add("LOCATION");		
		tables.add("LOCATIONITEM");		
		tables.add("LOCATIONFIELD");		
		tables.add("LOCATIONFIELDVALUE");		
		tables.add("SECTION");
		tables.add("TASK");
		tables.add("TASKITEM");
		tables.add("TASKCONFERENCE");
		tables.add("VALIDATIONEXPRESSION");
		tables.add("VALUEEXPRESSION");
		tables.add("CUSTOMTHEME");
		tables.add("MASTERGROUP");
		tables.add("ACTIVITYTYPE");
		tables.add("TASKACTIVITYTASKRELATIONSHIP");
		tables.add("CUSTOMENTITY");
		tables.add("CUSTOMENTITYENTRY");
		tables.add("CUSTOMFIELD");
		tables.add("CUSTOMFIELDVALUE");
		tables.add("DASHBOARD");
		tables.add("ANCESTORACTIVITYTASK");
		tables.add("ITEMMIX");
		tables.add("LOCATIONTYPE");
		tables.add("GEOCOORDINATECAPTUREPOLICY");
		tables.add("MULTIMEDIALINKS");
		tables.add("MESSAGE");
		tables.add("CONFIRMREADMESSAGE");
		tables.add("CONVERSATIONMESSAGE");
		tables.add("SECTIONITEM");
		tables.add("SECTIONITEMGROUP");
		tables.add("TaskExceededExecutionTime");
		tables.add("CHECKINCHECKOUTDATA");
		tables.add("ITEMSTAGS");
		tables.add("DELETEDTASKS");
		tables.add("FEATURETOGGLE");
		tables.add("ACTIVITYLOCATIONMIX");
		tables.add("TASKTYPE");
		tables.add("CONNECTOR");
		tables.add("ACTION");
		tables.add("PLATFORMEVENT");
		tables.add("SEARCHITEMSSETTINGS");
		tables.add("MOBILEPARAMETERS");
		tables.add("RETROALIMENTATIONROLLBACK");

		if(forcceReset) {
			tables.add("AGENT");
			tables.add("SYSTEMPARAMETERS");
			tables.add("ACTIVITYHISTORICAL");
			tables.add("FIELDHISTORICAL");
			tables.add("PHOTOHISTORICAL");
			tables.add("GEOPOSITIONHISTORICAL");
			tables.add("ACTIVITYHISTORICALREADYTOBESENT");
			tables.add("FIELDHISTORICALREADYTOBESENT");
			tables.add("MEDIAHISTORICALREADYTOBESENT");
			tables.add("TASKEXECUTIONHISTORICAL");
			tables.add("DUPLICATEDTASKHISTORICAL");
			tables.add("WORKINGJOURNEYREADYTOBESENT");
			tables.add("EXECUTIONSTATE");
			tables.add("INFOHISTORICAL");
			tables.add("MESSAGEHISTORICAL");
			tables.add("SUSPENDEDACTIVITYANDTASK");
			tables.add("WORKINGJOURNEY");
			tables.add("TIMEWORKINTERVALS");
			tables.add("TASKEXECUTIONHISTORICALREADYTOBESENT");
			tables.add("TaskGPSState");
		}
		
		return tables;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		new DataBaseCreator(context).createDatabase(database, getCurrentDBVersion(context));
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {
		// Version 1 or a downgrade has no migration path, so every table is dropped and the schema
		// is created again instead of upgraded.
		if((oldVersion == 1) || (currentVersion < oldVersion)) {
			dropAllSchemaObjects(database);
			onCreate(database);
			SystemParametersService.releaseInstanceSystemParameters();
			new CustomThemeService(context).setCustomTheme(null);
			SyncCounterAndVerbasService.getInstance().clear();
		} else {
			new DataBaseUpdater(context).upgradeToVersion(database, oldVersion, currentVersion);
		}	
	}

	private static void dropAllSchemaObjects(SQLiteDatabase database) {
		List<String> statements = new ArrayList<String>();
		Cursor cursor = database.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view')"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				statements.add("DROP " + cursor.getString(0).toUpperCase() + " IF EXISTS \"" + cursor.getString(1) + "\"");
			}
		} finally {
			cursor.close();
		}
		for (String statement : statements) {
			database.execSQL(statement);
		}
	}

	public SQLiteDatabase getSqLiteDatabase() { 
		// Locks on the singleton, so this must be called only after getInstance has set it,
		// otherwise it throws NullPointerException.
		synchronized (instance) {
			// Reopens after closeDataBase or dropTables so callers never get a closed handle.
			if(database == null || !database.isOpen()) {					
				database = getWritableDatabase();		
			}
			return database;
		}
	}
}
