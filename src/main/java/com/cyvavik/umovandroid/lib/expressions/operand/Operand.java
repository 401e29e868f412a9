package com.cyvavik.umovandroid.lib.expressions.operand;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

public abstract class Operand {

	private ExpressionValue value;
	private ActivityFieldManipulator activityFieldManipulator;
	private TaskExecutionManager taskExecutionManager;
	private ExpressionVO ownerExpression;

	private List<Operand> nestedOperands = new ArrayList<Operand>();
	protected String defaultText = "";

	private Context context;
	private boolean wasCalculated = false;

	/**
	 * Pads single-digit values, so 5 becomes "05" and 12 stays "12".
	 */
	protected String addZeroAtLeftWhenDayOrMonthWereLessThanTen(int day) {

		if (day < 10)
			return "0" + day;

		return String.valueOf(day);
	}

	/**
	 * Calculate the value of this instance.
	 * 
	 * @return Expression value.
	 */
	public abstract ExpressionValue calculateValue();

	/**
	 * Convert a boolean value to a ExpressionValue object
	 * 
	 * @param value
	 *            Boolean value to be converted.
	 * @return
	 */
	public ExpressionValue convertBoolToExpressionValue(boolean value) {
		// Booleans are represented in expressions as the strings "1" and "0".
		return new ExpressionValue(value ? "1" : "0");
	}

	public String createInvalidOperandMessage() {

		StringBuffer buffer = new StringBuffer();
		buffer.append(getMessage("expressions.operand.invalidOperandLabel", null));
		buffer.append((" "));
		buffer.append(toString());
		return buffer.toString();
	}

	/**
	 * An unrecognised operator leaves the complement empty, and the message still reads
	 * "description\n:\nother description".
	 */
	public String createValidationBlockMessage(String operator, Operand secondOperand) {

		String complement = "";

		if (operator.equals("eq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeEqualTo");
		} else if (operator.equals("neq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeDifferentFrom");
		} else if (operator.equals("gr")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeGreaterThan");
		} else if (operator.equals("le")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeLessThan");
		} else if (operator.equals("greq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeGreaterOrEqualTo");
		} else if (operator.equals("leeq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.mustBeLessOrEqualTo");
		} else if (operator.equals("contains")) {
			complement = context.getString(R.string.formula_contains_operator_imperative_message);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(getOperandDescription());
		buffer.append('\n');
		buffer.append(complement);
		buffer.append(":\n");
		buffer.append(secondOperand.getOperandDescription());

		return buffer.toString();
	}

	public String createValidationWarningMessage(String operator, Operand secondOperand) {

		String complement = "";

		if (operator.equals("eq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notEqualTo");
		} else if (operator.equals("neq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notDifferentFrom");
		} else if (operator.equals("gr")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notGreaterThan");
		} else if (operator.equals("le")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notLessThan");
		} else if (operator.equals("greq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notGreaterOrEqualTo");
		} else if (operator.equals("leeq")) {
			complement = LanguageService.getValue(getContext(), "expressions.operand.notLessOrEqualTo");
		} else if (operator.equals("contains")) {
			complement = context.getString(R.string.formula_contains_operator_negative_message);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(getOperandDescription());
		buffer.append('\n');
		buffer.append(complement);
		buffer.append(":\n");
		buffer.append(secondOperand.getOperandDescription());

		return buffer.toString();
	}

	protected void doSubstringOnValue(ExpressionValue value, String[] startAndEnd) {

		// Index 0 holds the attribute id, index 1 the start and index 2 the end, as built by
		// getAttributeIdStartAndEndSubstringIndexes.
		if (startAndEnd != null && startAndEnd[1] != null && startAndEnd[2] != null) {

			try {
				int start = Integer.parseInt(startAndEnd[1]);
				int end = Integer.parseInt(startAndEnd[2]);
				String ret = value.toString();

				// When start is at or past the end, the value is left untouched instead of
				// becoming empty. An end past the length is clamped to the length, so [2;99] on
				// "abcdef" gives "cdef".
				if (start < ret.length()) {

					if (end > ret.length()) {

						value.setStringValue(ret.substring(start));
					} else {
						value.setStringValue(ret.substring(start, end));
					}
				}

			} catch (Exception e) {
			}

		} else if (startAndEnd != null && startAndEnd[1] != null) {

			try {
				int start = Integer.parseInt(startAndEnd[1]);

				// A negative start counts back from the end, so "-3" on "abcdef" gives start 3 and
				// the result "def". Any parse or range failure is swallowed and leaves the value
				// unchanged.
				start = (start < 0) ? start + value.toString().length() : start;
				value.setStringValue(value.toString().substring(start));

			} catch (Exception e) {
			}
		}
	}

	/**
	 * If the expression can be converted to a SQL clause to be executed in a
	 * Information List, the method can return true and add its logic to method
	 * "convertToSQLClause".
	 * 
	 * @param isMultipleTask
	 *            if true, the owner page is multiple and must consider the
	 *            context of the table record
	 * @return True if this expression can be transformed to a SQL clause.
	 */
	public boolean canBeConvertedToSQLClause(boolean isMultipleTask) {
		return false;
	}

	/**
	 * Convert the expression to a SQL clause. It means, the answer of some
	 * field will be restricted to some value. The answer will be the left
	 * operand and the right value will be right operand.
	 * <p />
	 * If a multiple task is identified, the clause correlation will be created
	 * based on the logical table and its information list (clause + registry
	 * context). Otherwise, global information list will be used (derived clause
	 * only).
	 * 
	 * @param isMultipleTask
	 *            if true, the owner page is multiple and must consider the
	 *            context of the table record
	 * @return SQL clause.
	 */
	public String convertToSQLClause(boolean isMultipleTask) {
		return null;
	}

	/**
	 * Created lazily on first use. The expressions controller's manipulator is preferred when
	 * present, so every operand of a task shares it. Otherwise a standalone one is built for this
	 * context.
	 */
	public ActivityFieldManipulator getActivityFieldManipulator() {

		if (activityFieldManipulator == null) {

			if (taskExecutionManager != null && taskExecutionManager.getExpressionsController() != null)
				activityFieldManipulator = taskExecutionManager.getExpressionsController()
						.getActivityFieldManipulator(taskExecutionManager);
			else
				activityFieldManipulator = new ActivityFieldManipulator(getContext(), taskExecutionManager);
		}

		return activityFieldManipulator;
	}

	/**
	 * Entity custom fields are parsed and evaluated as operands. Any other operand must be a
	 * numeric field id, or Long.parseLong throws NumberFormatException.
	 */
	public String getAnswerFieldIdRelationship(String operand) throws FieldManipulationException {

		if (CustomFieldManager.isEntityCustomField(operand)) {

			OperandParser parser = new OperandParser(getContext(), getTaskExecutionManager());

			Operand operand1 = parser.parseOperand(operand, getOwnerExpression());
			ExpressionValue value = operand1.getValue();

			return value.toString();

		} else {

			ActivityFieldManipulator manipulator = getActivityFieldManipulator();
			return manipulator.getFieldValue(Long.parseLong(operand), false).toString();
		}
	}

	/**
	 * Splits "id[start;end]" into {id, start, end}, so "12[1;4]" gives {"12", "1", "4"}. Without a
	 * bracket only index 0 is set, and a null parameter returns null.
	 */
	protected String[] getAttributeIdStartAndEndSubstringIndexes(String parameter) {

		if (parameter != null) {

			String[] parts = new String[3];
			int squareBracketIndex = parameter.indexOf("[");

			if (squareBracketIndex == -1) {

				parts[0] = parameter;

			} else {

				int commaIndex = parameter.indexOf(";");
				int endSquareBracketIndex = parameter.indexOf("]");

				parts[0] = parameter.substring(0, squareBracketIndex);

				if (commaIndex == -1) {

					// With "[" but no "]", index 1 receives the whole parameter, so its parse in
					// doSubstringOnValue fails and the value stays as it is.
					if (endSquareBracketIndex == -1)
						parts[1] = parameter;
					else
						parts[1] = parameter.substring(squareBracketIndex + 1, endSquareBracketIndex);

				} else {

					parts[1] = parameter.substring(squareBracketIndex + 1, commaIndex);
					parts[2] = parameter.substring(commaIndex + 1, endSquareBracketIndex);
				}
			}

			return parts;
		}

		return null;
	}

	public Context getContext() {

		return context;
	}

	protected String getMessage(String key, Object[] params) {

		LanguageExpressionsRetriever retriever = new LanguageService(context).getLanguageExpressionsRetriever();

		// With no retriever available, a stub whose lookups return null is used, so a message can
		// still be built without a language service.
		if (retriever == null) {

			retriever = new LanguageExpressionsRetriever() {

				@Override
				protected String findExpression(String key) {

					return null;
				}
			};
		}

		return params == null ? retriever.getValue(key) : retriever.getValue(key, params);
	}

	public List<Operand> getNestedOperands() {
		return nestedOperands;
	}

	public abstract String getOperandDescription();

	public ExpressionVO getOwnerExpression() {

		return ownerExpression;
	}

	/**
	 * Return the fieldIds that were used to calculate the value of this
	 * operand. If the operand doesn't use fields to calculate the value, the
	 * return will be null.
	 * 
	 * @return Fields used on this operand/expression calulation.
	 */
	public abstract List<Long> getReferencedFieldIds();

	/**
	 * Collects the ids from this operand and, recursively, from all nested operands. A null list
	 * from any level is skipped, so the result is never null but may contain duplicates.
	 */
	public List<Long> getReferencedFieldIdsIncludingNestedOperands() {

		List<Long> list = new ArrayList<Long>();
		List<Long> referencedFieldIds = getReferencedFieldIds();

		if (referencedFieldIds != null)
			list.addAll(referencedFieldIds);

		for (Operand nestedOperand : nestedOperands) {

			referencedFieldIds = nestedOperand.getReferencedFieldIdsIncludingNestedOperands();

			if (referencedFieldIds != null)
				list.addAll(referencedFieldIds);
		}

		return list;
	}

	public TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	/**
	 * The value is computed once and cached. Call setWasCalculated(false) to force calculateValue
	 * to run again on the next read.
	 */
	public final ExpressionValue getValue() {

		if (!wasCalculated()) {

			value = calculateValue();
			setWasCalculated(true);
		}

		return value;
	}

	public void setActivityFieldManipulator(ActivityFieldManipulator activityFieldManipulator) {
		this.activityFieldManipulator = activityFieldManipulator;
	}

	public void setContext(Context context) {

		this.context = context;
	}

	public void setOwnerExpression(ExpressionVO ownerExpression) {
		this.ownerExpression = ownerExpression;
	}

	public void setTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
		this.taskExecutionManager = taskExecutionManager;
	}

	public void setWasCalculated(boolean wasCalculated) {
		this.wasCalculated = wasCalculated;
	}

	public String toString() {
		return getOperandDescription();
	}

	public boolean wasCalculated() {

		return wasCalculated;
	}
}
