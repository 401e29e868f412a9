/*
 * Holds one media record: the task, activity and historical ids it belongs to, and where its
 * content lives, either a file path or an in-memory byte array. It also records how far its upload
 * got. Fields start at 0, false or null, and no method ties the progress fields together, so
 * bytesSent, lastPackageSent and completed change only through their own setters.
 */
package com.cyvavik.umovandroid.model;

/**
 * A media file (photo, audio, video...) taken in an activity, waiting to be sent in packages
 * (PHOTOHISTORICAL table). oldPhoto holds the bytes of photos stored before files were used.
 */
public class MediaHistorical extends BaseEntity {

	private long taskId;
	private long activityId;
	private long activityHistoricalId;
	private String identifier;
	private int mediaNumber;
	private boolean mediaByMediaField;
	private int mediaType;
	private String fileNameWithPath;
	/**
	 * getOldPhoto returns the stored array itself, and setOldPhoto keeps the array it is given.
	 * Later writes to that array therefore show through this record.
	 */
	private byte[] oldPhoto;
	/**
	 * bytesSent and lastPackageSent are ints that start at 0, so a fresh record reads as nothing
	 * sent.
	 */
	private int bytesSent;
	private int lastPackageSent;
	/**
	 * completed stays false until setCompleted(true) is called; it is not derived from bytesSent.
	 */
	private boolean completed;
	private long syncCounter;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getMediaNumber() {
		return mediaNumber;
	}

	public void setMediaNumber(int mediaNumber) {
		this.mediaNumber = mediaNumber;
	}

	public boolean isMediaByMediaField() {
		return mediaByMediaField;
	}

	public void setMediaByMediaField(boolean mediaByMediaField) {
		this.mediaByMediaField = mediaByMediaField;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getFileNameWithPath() {
		return fileNameWithPath;
	}

	public void setFileNameWithPath(String fileNameWithPath) {
		this.fileNameWithPath = fileNameWithPath;
	}

	public byte[] getOldPhoto() {
		return oldPhoto;
	}

	public void setOldPhoto(byte[] oldPhoto) {
		this.oldPhoto = oldPhoto;
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}

	public int getLastPackageSent() {
		return lastPackageSent;
	}

	public void setLastPackageSent(int lastPackageSent) {
		this.lastPackageSent = lastPackageSent;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
}
