/*
 * Persists the device-side MobileParameters settings in MOBILEPARAMETERS through the generic DAO
 * base class. readFromCursor turns one row into a MobileParameters, and
 * setContentValuesToCreateOrUpdate does the reverse with the same column names; the row is matched
 * by its id. Flags such as userLoggedOut and nextLoginNeedsToBeOnline are stored as booleans,
 * while the keyboard, search and drawing options are integer codes kept as they are. No ordering
 * columns are given here.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.MobileParameters;

/**
 * The MOBILEPARAMETERS table keeps one row with the agent's settings on this device and the login
 * state flags.
 */
public class MobileParametersDAO extends DAO<MobileParameters> {

	public MobileParametersDAO(Context context) {
		super("MOBILEPARAMETERS", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(MobileParameters mobileParameters) {
		// Matching goes by id only, so a second row with another id would be treated as a separate
		// record.
		return new Criteria("id", mobileParameters.getId());
	}

	@Override
	protected MobileParameters readFromCursor(Cursor cursor) {
		MobileParameters mobileParameters = new MobileParameters();

		mobileParameters.setId(cursor.getLong(cursor.getColumnIndex("id")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		mobileParameters.setArrangeFieldsOrientationHorizontal(cursor.getInt(cursor.getColumnIndex("arrangeFieldsOrientationHorizontal")) == 1);
		mobileParameters.setUserLoggedOut(cursor.getInt(cursor.getColumnIndex("userLoggedOut")) == 1);
		// keyboardType, additionalSearchType, optionSearchTasks and the other int columns are
		// copied as raw numbers; no range is checked here, so any value the row holds reaches the
		// model.
		mobileParameters.setKeyboardType(cursor.getInt(cursor.getColumnIndex("keyboardType")));
		mobileParameters.setAdditionalSearchType(cursor.getInt(cursor.getColumnIndex("additionalSearchType")));
		mobileParameters.setOptionSearchTasks(cursor.getInt(cursor.getColumnIndex("optionSearchTasks")));
		mobileParameters.setNextLoginNeedsToBeOnline(cursor.getInt(cursor.getColumnIndex("nextLoginNeedsToBeOnline")) == 1);
		mobileParameters.setOptionSearchItems(cursor.getInt(cursor.getColumnIndex("optionSearchItems")));
		mobileParameters.setSizeDashTypeOfDrawField(cursor.getInt(cursor.getColumnIndex("sizeDashTypeOfDrawField")));
		// lastSyncDateAndTime stays a string exactly as stored; no date parsing happens in this
		// DAO.
		mobileParameters.setLastSyncDateAndTime(cursor.getString(cursor.getColumnIndex("lastSyncDateAndTime")));
		mobileParameters.setAdditionalSearchTypeByItems(cursor.getInt(cursor.getColumnIndex("additionalSearchTypeByItems")));

		return mobileParameters;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MobileParameters mobileParameters, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (mobileParameters.getId() != 0) {
			values.put("id", mobileParameters.getId());
		}
		values.put("arrangeFieldsOrientationHorizontal", mobileParameters.isArrangeFieldsOrientationHorizontal());
		values.put("userLoggedOut", mobileParameters.isUserLoggedOut());
		values.put("keyboardType", mobileParameters.getKeyboardType());
		values.put("additionalSearchType", mobileParameters.getAdditionalSearchType());
		values.put("optionSearchTasks", mobileParameters.getOptionSearchTasks());
		values.put("nextLoginNeedsToBeOnline", mobileParameters.isNextLoginNeedsToBeOnline());
		values.put("optionSearchItems", mobileParameters.getOptionSearchItems());
		values.put("sizeDashTypeOfDrawField", mobileParameters.getSizeDashTypeOfDrawField());
		values.put("lastSyncDateAndTime", mobileParameters.getLastSyncDateAndTime());
		values.put("additionalSearchTypeByItems", mobileParameters.getAdditionalSearchTypeByItems());
	}
}
