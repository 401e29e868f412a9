package com.cyvavik.umovandroid.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Login data read from an NFC tag, written on the tag as JSON:
 * {"workspace": "...", "user": "...", "password": "..."}.
 */
public class LoginNFCData {

	private String workspace;
	private String user;
	private String password;

	/**
	 * Reads the tag's JSON; gives null when there is none or it is not a JSON object.
	 */
	public static LoginNFCData fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			// Gson fills the three fields by their names, so a key missing from the tag leaves
			// that field null.
			return new Gson().fromJson(json, LoginNFCData.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public String getWorkspace() {
		return workspace;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
