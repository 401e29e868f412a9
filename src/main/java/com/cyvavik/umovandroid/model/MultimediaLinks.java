package com.cyvavik.umovandroid.model;

/**
 * A media file downloaded to the device: its id (the file name), the url it came from, when it was
 * stored, its media type and whether it is kept in original size (MULTIMEDIALINKS table).
 */
public class MultimediaLinks {

	/**
	 * The id is the file name, a String, so this class does not extend BaseEntity with its numeric
	 * id.
	 */
	private String id;
	private String url;
	/**
	 * Storage time kept as text.
	 */
	private String dateTime;
	private boolean originalImageSize;
	/**
	 * Media type as text here, unlike the int code in MediaHistorical.
	 */
	private String mediaType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isOriginalImageSize() {
		return originalImageSize;
	}

	public void setOriginalImageSize(boolean originalImageSize) {
		this.originalImageSize = originalImageSize;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
