package com.cyvavik.umovandroid.model.eca;

import br.com.trevisantecnologia.umov.eca.connector.Connector;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Conector do ECA (table CONNECTOR), as the central server defines it. The type says where the
 * connector runs ('1' for a remote connector, called over HTTP at its URL); the return type is
 * the kind of value it answers ('A' text, 'N' number, 'L' list, 'Z' only true or false). A result
 * is valid when its code equals the successful return code; otherwise the default return error,
 * when set, takes the place of the value, and the error message explains the failure.
 */
public class ConnectorImpl extends BaseEntity implements Connector {

	private String description;
	/**
	 * Boxed, so this is null when no type was given. Unboxing a null into a char throws.
	 */
	private Character type;
	/**
	 * A plain char, so an unset return type reads as the zero char, which matches none of the
	 * letters above.
	 */
	private char returnType;
	/**
	 * Boxed, so this is null when no code is set. Two Long values compared with == are compared by
	 * reference, so use equals.
	 */
	private Long successfulReturnCode;
	private String errorMessage;
	private String defaultReturnError;
	private String url;
	/**
	 * Both flags default to false.
	 */
	private boolean hashTokenParsingEnable;
	private boolean useAuthorizationCode;
	private String authenticationData;
	/**
	 * An int code that is 0 until set.
	 */
	private int dataReceivedEncoding;

	public String getAuthenticationData() {
		return authenticationData;
	}

	public int getDataReceivedEncoding() {
		return dataReceivedEncoding;
	}

	public String getDefaultReturnError() {
		return defaultReturnError;
	}

	public String getDescription() {
		return description;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public char getReturnType() {
		return returnType;
	}

	public Long getSuccessfulReturnCode() {
		return successfulReturnCode;
	}

	public Character getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isHashTokenParsingEnable() {
		return hashTokenParsingEnable;
	}

	public boolean isUseAuthorizationCode() {
		return useAuthorizationCode;
	}

	public void setAuthenticationData(String authenticationData) {
		this.authenticationData = authenticationData;
	}

	public void setDataReceivedEncoding(int dataReceivedEncoding) {
		this.dataReceivedEncoding = dataReceivedEncoding;
	}

	public void setDefaultReturnError(String defaultReturnError) {
		this.defaultReturnError = defaultReturnError;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setHashTokenParsingEnable(boolean hashTokenParsingEnable) {
		this.hashTokenParsingEnable = hashTokenParsingEnable;
	}

	public void setReturnType(char returnType) {
		this.returnType = returnType;
	}

	public void setSuccessfulReturnCode(Long successfulReturnCode) {
		this.successfulReturnCode = successfulReturnCode;
	}

	public void setType(Character type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUseAuthorizationCode(boolean useAuthorizationCode) {
		this.useAuthorizationCode = useAuthorizationCode;
	}
}
