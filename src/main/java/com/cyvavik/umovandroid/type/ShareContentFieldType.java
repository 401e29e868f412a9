package com.cyvavik.umovandroid.type;

/**
 * Kind of field content shared with other apps.
 */
public enum ShareContentFieldType {
	/**
	 * The multimedia link of a field, shared as its URL.
	 */
	SHARE_MULTIMEDIA_URL
}
