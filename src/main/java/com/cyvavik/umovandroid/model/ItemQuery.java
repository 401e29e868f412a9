package com.cyvavik.umovandroid.model;

/**
 * A search for items: the keywords typed or read, and the kind of search (the agent's option).
 */
public class ItemQuery {

	/**
	 * Kind of search as an int code. No range is checked here.
	 */
	private int queryType;
	private String searchKeywords;

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public String getSearchKeywords() {
		return searchKeywords;
	}

	public void setSearchKeywords(String searchKeywords) {
		this.searchKeywords = searchKeywords;
	}
}
