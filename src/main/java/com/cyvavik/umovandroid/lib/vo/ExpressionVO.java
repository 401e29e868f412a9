package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * An expression of the central server: its text and the object it belongs to. The object type is
 * 1 for an activity, 2 for a section and 3 for a field; the object id is the id of that object and
 * the moment says when the expression runs.
 */
public class ExpressionVO extends BaseEntity {

	private String expression;
	/**
	 * 1 activity, 2 section, 3 field; ValidationExpressionVO tests these numbers directly.
	 */
	private int objectType;
	private long objectId;
	/**
	 * The meaning of each number depends on objectType and on the subclass.
	 */
	private int moment;

	public String getExpression() {
		return expression;
	}

	public int getMoment() {
		return moment;
	}

	public long getObjectId() {
		return objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setMoment(int moment) {
		this.moment = moment;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
}
