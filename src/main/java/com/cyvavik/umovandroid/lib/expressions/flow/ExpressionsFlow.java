package com.cyvavik.umovandroid.lib.expressions.flow;

import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.model.AnswersFromValueExpressionsToSectionFieldsOnItemsList;

import java.util.HashMap;

/**
 * What the screen does after expressions ran. Flow 1 goes on, 2 goes on after showing the
 * message, 3 stops with the message, 4 hides the item, 5 the list entry, 6 the activity, 7 the
 * section, 8 finalizes the task and 9 the activity.
 */
public class ExpressionsFlow {

	private final byte flow;
	private final String message;
	private final boolean playAlert;
	private boolean showMessageAsToast;
	private boolean clearFieldsOfLastShowedPage;
	private BooleanResult booleanResult;
	private HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> itemsWithAnswerFromExpression;

	public ExpressionsFlow(byte flow, String message) {
		this(flow, message, false);
	}

	public ExpressionsFlow(byte flow, String message, boolean playAlert) {
		this.flow = flow;
		this.message = message;
		this.playAlert = playAlert;
	}

	/**
	 * Joins the flows of two steps. A stop (3) wins over everything, then the higher flow, so a
	 * message (2) wins over going on (1) and a hide or finalize flow over both. Messages are
	 * joined line by line, the alert and toast flags add up, and the second flow's boolean
	 * result is kept when it has one.
	 */
	public static ExpressionsFlow mergeExpressionsFlow(ExpressionsFlow first, ExpressionsFlow second) {
		// A null side means no flow yet, so the other side is returned itself, not a new merged
		// object.
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}

		byte mergedFlow;
		// This is checked before the max because 3 must beat even the higher flows 4 to 9: merging
		// 3 and 5 gives 3, while 2 and 5 give 5.
		if (first.getFlow() == 3 || second.getFlow() == 3) {
			mergedFlow = 3;
		} else {
			mergedFlow = (byte) Math.max(first.getFlow(), second.getFlow());
		}

		ExpressionsFlow merged = new ExpressionsFlow(mergedFlow, joinMessages(first.getMessage(), second.getMessage()),
				first.isPlayAlert() || second.isPlayAlert());
		merged.setShowMessageAsToast(first.isShowMessageAsToast() || second.isShowMessageAsToast());
		merged.setClearFieldsOfLastShowedPage(first.isClearFieldsOfLastShowedPage() || second.isClearFieldsOfLastShowedPage());
		merged.setBooleanResult(second.getBooleanResult() != null ? second.getBooleanResult() : first.getBooleanResult());
		// The map is taken whole from one side and never merged, so the first flow's entries are
		// dropped whenever the second has a map.
		merged.setItemsWithAnswerFromExpression(second.getItemsWithAnswerFromExpression() != null
				? second.getItemsWithAnswerFromExpression() : first.getItemsWithAnswerFromExpression());

		return merged;
	}

	private static String joinMessages(String first, String second) {
		boolean firstIsEmpty = first == null || first.length() == 0;
		boolean secondIsEmpty = second == null || second.length() == 0;

		if (firstIsEmpty) {
			// When both are empty the first is returned unchanged, which may be null even if the
			// second is "".
			return secondIsEmpty ? first : second;
		}
		if (secondIsEmpty) {
			return first;
		}
		// Example: "A" and "B" join to "A\nB".
		return first + "\n" + second;
	}

	public BooleanResult getBooleanResult() {
		return booleanResult;
	}

	public byte getFlow() {
		return flow;
	}

	/**
	 * For the items list, what the expressions gave to the section fields shown on each item, by
	 * item id; null for other flows.
	 */
	public HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> getItemsWithAnswerFromExpression() {
		return itemsWithAnswerFromExpression;
	}

	public String getMessage() {
		return message;
	}

	public boolean isClearFieldsOfLastShowedPage() {
		return clearFieldsOfLastShowedPage;
	}

	public boolean isPlayAlert() {
		return playAlert;
	}

	public boolean isShowMessageAsToast() {
		return showMessageAsToast;
	}

	public void setBooleanResult(BooleanResult booleanResult) {
		this.booleanResult = booleanResult;
	}

	public void setClearFieldsOfLastShowedPage(boolean clearFieldsOfLastShowedPage) {
		this.clearFieldsOfLastShowedPage = clearFieldsOfLastShowedPage;
	}

	public void setItemsWithAnswerFromExpression(HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> itemsWithAnswerFromExpression) {
		this.itemsWithAnswerFromExpression = itemsWithAnswerFromExpression;
	}

	public void setShowMessageAsToast(boolean showMessageAsToast) {
		this.showMessageAsToast = showMessageAsToast;
	}
}
