package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Answer of the business server to a batch of records: the request code and the result of each
 * record.
 */
public class BusinessResponse {

	private int code;
	/**
	 * Null until set, so readers must check it before iterating. Each entry carries the key of its
	 * record.
	 */
	private List<BusinessResponseProcessResult> processResult;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<BusinessResponseProcessResult> getProcessResult() {
		return processResult;
	}

	public void setProcessResult(List<BusinessResponseProcessResult> processResult) {
		this.processResult = processResult;
	}
}
