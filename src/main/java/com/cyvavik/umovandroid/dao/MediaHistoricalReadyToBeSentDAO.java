/*
 * Holds the queue of media records waiting to be sent, in MEDIAHISTORICALREADYTOBESENT. It uses
 * the same MediaHistorical model, but keeps the identifier in mediaIdentifier, adds syncCounter,
 * and stores no blob and no completed flag. A media record counts as sendable only when no pending
 * field historical and no pending activity historical share its identifier. The count and the
 * retrieval apply that test with the same SQL.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;

public class MediaHistoricalReadyToBeSentDAO extends DAO<MediaHistorical> {

	public MediaHistoricalReadyToBeSentDAO(Context context) {
		super("MEDIAHISTORICALREADYTOBESENT", context);
	}

	/**
	 * The WHERE clause must stay identical to the one in retrieveRecordsThatCanBeSent so the count
	 * equals the number of rows that query returns.
	 */
	public int getRecordsCountThatCanBeSent() {
		
		/*Só conta as mídias cujos fieldhistoricals e activityhistoricals não estão mais aguardando envio*/
		String sql = "select count(*) from MEDIAHISTORICALREADYTOBESENT as MH " +
					  "where " +
					  "not exists (select 1 from FIELDHISTORICALREADYTOBESENT as FH where MH.mediaIdentifier = FH.mediaIdentifier) " +
					  "and " +
					  "not exists (select 1 from ACTIVITYHISTORICALREADYTOBESENT as AH where MH.mediaIdentifier = AH.photoIdentifier)" ;
		
		// Example: a media whose mediaIdentifier still appears in FIELDHISTORICALREADYTOBESENT is
		// left out of the count until that field row is gone.
		return getRecordsCountBySQL(sql);
	}

	
	public  DataResult<MediaHistorical> retrieveRecordsThatCanBeSent() {
		
		/*Só retorna as mídias cujos fieldhistoricals e activityhistoricals não estão mais aguardando envio*/
		String sql = "select * from MEDIAHISTORICALREADYTOBESENT as MH " +
					  "where " +
					  "not exists (select 1 from FIELDHISTORICALREADYTOBESENT as FH where MH.mediaIdentifier = FH.mediaIdentifier) " +
					  "and " +
					  "not exists (select 1 from ACTIVITYHISTORICALREADYTOBESENT as AH where MH.mediaIdentifier = AH.photoIdentifier)" ;
		

		// select * returns every column, so readFromCursor can find each column it looks up by
		// name.
		return doQueryBySQL(sql);
		
	}

	/**
	 * True when at least one queued media row belongs to the activity historical.
	 */
	public boolean thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(
			long activityHistoricalId) {
		return (getRecordsCount(new Criteria("activityHistoricalId", activityHistoricalId)) > 0); 
	}

	/**
	 * Rewrites taskId from the local tid to centralId on every queued row of that task, changing
	 * no other column.
	 */
	public DataResult<MediaHistorical> replaceTaskIdWithCentralId(long tid, long centralId) {
		Criteria criteria = new Criteria("taskId", tid);
		ContentValues values = new ContentValues();
		values.put("taskId", centralId);
		return update(values, criteria);
	}
	
	@Override
	protected Criteria getDefaultCriteriaToCompare(MediaHistorical object) {
		return new Criteria("id", object.getId());
	}


	@Override
	protected MediaHistorical readFromCursor(Cursor cursor) {
		MediaHistorical model = new MediaHistorical();
		
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		model.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		// syncCounter exists only in this queue table, not in PHOTOHISTORICAL.
		model.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		model.setIdentifier(cursor.getString(cursor.getColumnIndex("mediaIdentifier")));
		model.setMediaNumber(cursor.getInt(cursor.getColumnIndex("photoNumber")));
		model.setMediaByMediaField(cursor.getInt(cursor.getColumnIndex("imageByFieldImage")) == 1);
		model.setBytesSent(cursor.getInt(cursor.getColumnIndex("bytesSent")));
		model.setLastPackageSent(cursor.getInt(cursor.getColumnIndex("lastPackageSent")));
		
		model.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
		model.setFileNameWithPath(cursor.getString(cursor.getColumnIndex("fileNameWithPath")));
		
		return model;	
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MediaHistorical mediaHistorical, ContentValues values) {
		// The id is always written, 0 included, unlike MediaHistoricalDAO, which omits a zero id.
		values.put("id", mediaHistorical.getId());
		values.put("taskId", mediaHistorical.getTaskId());
		values.put("activityId", mediaHistorical.getActivityId());
		values.put("activityHistoricalId", mediaHistorical.getActivityHistoricalId());
		values.put("syncCounter", mediaHistorical.getSyncCounter());
		values.put("mediaIdentifier", mediaHistorical.getIdentifier());
		values.put("photoNumber", mediaHistorical.getMediaNumber());
		values.put("imageByFieldImage", mediaHistorical.isMediaByMediaField());
		values.put("bytesSent", mediaHistorical.getBytesSent());
		values.put("lastPackageSent", mediaHistorical.getLastPackageSent());

		values.put("mediaType", mediaHistorical.getMediaType());
		values.put("fileNameWithPath", mediaHistorical.getFileNameWithPath());
	}

}
