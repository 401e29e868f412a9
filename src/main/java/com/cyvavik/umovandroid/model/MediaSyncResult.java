package com.cyvavik.umovandroid.model;

/**
 * Answer of the media server to one package of a media file sent to it (JSON): whether it was
 * stored, how many bytes it received, whether the device must delete the image, and a message.
 */
public class MediaSyncResult {

	private boolean status;
	/**
	 * Bytes the server reports for this package. As an int, the value stops at 2,147,483,647.
	 */
	private int bytesReceived;
	/**
	 * When true, the device must delete the image.
	 */
	private boolean excludeImage;
	private String message;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public void setBytesReceived(int bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public boolean getExcludeImage() {
		return excludeImage;
	}

	public void setExcludeImage(boolean excludeImage) {
		this.excludeImage = excludeImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// A null message prints as "null" here rather than failing.
		return "MediaSyncResult [status=" + status + ", bytesReceived=" + bytesReceived + ", excludeImage=" + excludeImage
				+ ", message=" + message + "]";
	}
}
