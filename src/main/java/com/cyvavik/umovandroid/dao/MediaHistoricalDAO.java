/*
 * Persists media records in PHOTOHISTORICAL: a stored photo blob, a file path, a media type and
 * send progress, each linked to a task, an activity and an activity historical. Results are
 * ordered by photoNumber and then by id. Lookups and deletions go by id, by activity historical or
 * by combined filters. replaceTaskIdWithCentralId rewrites the task id on all media of a task in
 * one update.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;

public class MediaHistoricalDAO extends DAO<MediaHistorical> {

	public MediaHistoricalDAO(Context context) {
		super("PHOTOHISTORICAL", context);
	}
	
	/**
	 * Deletes every media row linked to the given activity historical id through the inherited
	 * delete.
	 */
	public DataResult<MediaHistorical> deleteByActivityHistoricalId(long aid) {
		return delete(new Criteria("activityHistoricalId" , aid));
	}

	/**
	 * Counts, without loading them, the media rows linked to the activity historical.
	 */
	public int getTotalMediasFromActivityHistorical(long activityHistoricalId) {
		return getRecordsCount(new Criteria("activityHistoricalId" , activityHistoricalId));
	}

	public DataResult<MediaHistorical> retrieveById(Long mediaId) {
		return retrieve(new Criteria("id" , mediaId));
	}
	
	public DataResult<MediaHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
		return retrieve(new Criteria("activityHistoricalId" , activityHistoricalId));
	}
	
	/**
	 * The four conditions are joined with and. For example, taskId 7 and activityId 3 return the
	 * rows of that task and activity with imageByFieldImage false and mediaType 0.
	 */
	public DataResult<MediaHistorical> retrieveActivityTaskImagesByTaskIdAndActivityTask(long taskId, long activityId) {
		//retorna as fotos (mediaType 0) desta atividade, exceto as vindas de campo imagem
		
		Criteria criteria = new Criteria("taskId", taskId);
		criteria.and(new Criteria("activityId", activityId));
		criteria.and(new Criteria("imageByFieldImage", false));
		criteria.and(new Criteria("mediaType", 0));
		
		return retrieve(criteria);
	}


	/**
	 * Deletes the media of type 1 for this activity historical whose photoIdentifier equals the
	 * historical's identifier and whose imageByFieldImage is false. Media of other types, or media
	 * from an image field, stay.
	 */
	public DataResult<MediaHistorical> deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(
			ActivityHistorical activityTaskHistorical) {
		
		Criteria criteria = new Criteria("activityHistoricalId" , activityTaskHistorical.getId());
		criteria.and("imageByFieldImage", false);
		criteria.and("photoIdentifier", activityTaskHistorical.getIdentifier());
		criteria.and("mediaType", 1);
		
		return delete(criteria);
		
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
		// The photo column is read as a blob into oldPhoto, while newer media point to a file
		// through fileNameWithPath.
		model.setOldPhoto(cursor.getBlob(cursor.getColumnIndex("photo")));
		model.setIdentifier(cursor.getString(cursor.getColumnIndex("photoIdentifier")));
		model.setMediaNumber(cursor.getInt(cursor.getColumnIndex("photoNumber")));
		model.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		// Stored as an integer; only 1 reads as true.
		model.setMediaByMediaField(cursor.getInt(cursor.getColumnIndex("imageByFieldImage")) == 1);
		model.setBytesSent(cursor.getInt(cursor.getColumnIndex("bytesSent")));
		model.setLastPackageSent(cursor.getInt(cursor.getColumnIndex("lastPackageSent")));
		model.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
		model.setFileNameWithPath(cursor.getString(cursor.getColumnIndex("fileNameWithPath")));
		model.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) == 1);
		
		return model;	
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MediaHistorical mediaHistorical, ContentValues values) {
		
		// A zero id is left out, so the id column is not written with 0.
		if (mediaHistorical.getId() != 0) values.put("id", mediaHistorical.getId());
		
		values.put("taskId", mediaHistorical.getTaskId());
		values.put("activityId", mediaHistorical.getActivityId());
		values.put("photo", mediaHistorical.getOldPhoto());
		values.put("photoIdentifier", mediaHistorical.getIdentifier());
		values.put("photoNumber", mediaHistorical.getMediaNumber());
		values.put("activityHistoricalId", mediaHistorical.getActivityHistoricalId());
		values.put("imageByFieldImage", mediaHistorical.isMediaByMediaField());
		values.put("bytesSent", mediaHistorical.getBytesSent());
		values.put("lastPackageSent", mediaHistorical.getLastPackageSent());

		values.put("mediaType", mediaHistorical.getMediaType());
		values.put("fileNameWithPath", mediaHistorical.getFileNameWithPath());
		
		values.put("completed", mediaHistorical.isCompleted());
		
	}

	/**
	 * Changes only the taskId column, from tid to centralId, on every row that has tid. Other
	 * columns are untouched because only taskId is in values.
	 */
	public DataResult<MediaHistorical> replaceTaskIdWithCentralId(long tid, long centralId) {
		Criteria criteria = new Criteria("taskId", tid);
		ContentValues values = new ContentValues();
		values.put("taskId", centralId);
		return update(values, criteria);
	}

	/**
	 * Deletes with raw SQL through doQueryBySQL instead of the inherited delete, and reports
	 * success only through isOk on its result.
	 */
	public boolean deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(long aid) {
		return doQueryBySQL("delete from PHOTOHISTORICAL where activityHistoricalId = " + aid).isOk();
	}
	
	/**
	 * Results are sorted by photoNumber, with id breaking ties between equal numbers.
	 */
	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[]{"photoNumber" , "id"};
	}
	
}
