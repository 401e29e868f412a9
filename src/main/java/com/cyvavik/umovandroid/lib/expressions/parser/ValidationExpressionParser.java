package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Evaluates a validation expression: comparisons "a eq b" ("eq", "neq", "gr", "le", "greq",
 * "leeq", "contains") whose sides may be calculations, joined by "and" and "or" ("and" binds
 * first) and grouped by parentheses, as "$F{12} gr 0 and ($F{13} eq A or $F{13} eq B)". An
 * operand alone counts as true when its value is "1", as the check functions give
 * ("$M{CPF}"). Values compare as numbers when both are numbers, as dates or times when both
 * are, as lists of alternative ids when one is a list, and otherwise as texts without regard to
 * case. "contains" asks whether the list on the left has every element on the right, or whether
 * the text on the left holds the text on the right.
 * <p>
 * The result carries the message to show when the expression fails: the expression's own message
 * when it has one, otherwise one built from the comparison that decided it ("X must be greater
 * than: Y", or for positive sentences, whose result the caller inverts, "X cannot be greater
 * than: Y").
 */
public class ValidationExpressionParser extends ExpressionParser {

	public ValidationExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	public BooleanResult parseExpression(ValidationExpressionVO validationExpression) {
		ExpressionLog log = new ExpressionLog(validationExpression);
		log.beginExecution();

		try {
			ExpressionTree tree = new ExpressionTree(validationExpression);
			if (tree.getSyntaxError() != null) {
				return BooleanResult.createInvalidResult(getMessage("expressions.messages.invalidExpression") + " (" + tree.getSyntaxError() + ")");
			}

			// An expression with no tokens is valid and true, with an empty message.
			if (tree.getRoot().getChildren().isEmpty()) {
				return BooleanResult.createValidResult(true, "");
			}

			Condition condition = evaluate(tree.getRoot().getChildren(), validationExpression);
			if (condition.error != null) {
				return BooleanResult.createInvalidResult(condition.error);
			}

			String message;
			// The expression's own message wins over any built message, whatever the result.
			if (!TextUtils.isEmpty(validationExpression.getMessage())) {
				message = validationExpression.getMessage();
			} else {
				// A positive sentence is inverted by the caller, so its failure is this result
				// being true. The message explaining truth is then the one shown.
				message = validationExpression.isPositiveSentence() ? condition.trueMessage : condition.falseMessage;
			}

			return BooleanResult.createValidResult(condition.value, message);
		} finally {
			// Runs on every return and on exceptions, so each beginExecution has its end.
			log.endExecution();
		}
	}

	/**
	 * Splits one level at the given connector.
	 */
	private List<List<ExpressionTreeNode>> split(List<ExpressionTreeNode> nodes, String connector) {
		// Always gives at least one part. A connector at either end or doubled gives an empty
		// part: "a eq b and" gives ["a eq b"] and []. evaluate rejects empty parts.
		List<List<ExpressionTreeNode>> parts = new ArrayList<List<ExpressionTreeNode>>();
		List<ExpressionTreeNode> current = new ArrayList<ExpressionTreeNode>();
		for (ExpressionTreeNode node : nodes) {
			if (node.isOperator() && node.getToken().equals(connector)) {
				parts.add(current);
				current = new ArrayList<ExpressionTreeNode>();
			} else {
				current.add(node);
			}
		}
		parts.add(current);
		return parts;
	}

	/**
	 * Never returns null, since split gives at least one part and an empty part is an error.
	 */
	private Condition evaluate(List<ExpressionTreeNode> nodes, ValidationExpressionVO validationExpression) {
		Condition result = null;

		// Splitting at "or" before "and" makes "and" bind tighter: "a or b and c" is "a or (b and
		// c)". Every part is evaluated with no short circuit, so an error in any part fails the
		// whole expression.
		for (List<ExpressionTreeNode> orPart : split(nodes, "or")) {
			Condition andResult = null;

			for (List<ExpressionTreeNode> andPart : split(orPart, "and")) {
				if (andPart.isEmpty()) {
					return Condition.error(getMessage("expressions.messages.invalidExpression") + " (" + describe(nodes) + ")");
				}
				Condition condition = evaluateCondition(andPart, validationExpression);
				if (condition.error != null) {
					return condition;
				}
				andResult = andResult == null ? condition : Condition.and(andResult, condition);
			}

			result = result == null ? andResult : Condition.or(result, andResult);
		}

		return result;
	}

	private Condition evaluateCondition(List<ExpressionTreeNode> nodes, ValidationExpressionVO validationExpression) {
		// A condition that is only a group is a nested condition. A group beside other tokens is
		// arithmetic and goes to calculate.
		if (nodes.size() == 1 && nodes.get(0).isGroup()) {
			return evaluate(nodes.get(0).getChildren(), validationExpression);
		}

		int comparisonIndex = -1;
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).isOperator() && ExpressionTree.COMPARISON_OPERATORS.contains(nodes.get(i).getToken())) {
				// One comparison per condition; "a eq b eq c" is rejected.
				if (comparisonIndex != -1) {
					return Condition.error(getMessage("expressions.messages.invalidExpression") + " (" + describe(nodes) + ")");
				}
				comparisonIndex = i;
			}
		}

		if (comparisonIndex == -1) {
			// An operand alone stands for "operand eq 1".
			Evaluation evaluation = calculate(nodes, validationExpression);
			if (evaluation.getError() != null) {
				return Condition.error(evaluation.getError());
			}
			Operand one = new ConstantOperand("1");
			one.setContext(getContext());
			return compare(evaluation.getOperand(), "eq", one);
		}

		// Both sides are views of nodes, read but not changed by calculate. An empty side, as in
		// "eq 5", fails there.
		Evaluation left = calculate(nodes.subList(0, comparisonIndex), validationExpression);
		if (left.getError() != null) {
			return Condition.error(left.getError());
		}
		Evaluation right = calculate(nodes.subList(comparisonIndex + 1, nodes.size()), validationExpression);
		if (right.getError() != null) {
			return Condition.error(right.getError());
		}

		return compare(left.getOperand(), nodes.get(comparisonIndex).getToken(), right.getOperand());
	}

	private Condition compare(Operand operand1, String operator, Operand operand2) {
		ExpressionValue value1 = operand1.getValue();
		ExpressionValue value2 = operand2.getValue();

		if (value1.isInvalid() || value2.isInvalid()) {
			// Each invalid operand adds its own message; when both are invalid they are joined by
			// a line break.
			String error = value1.isInvalid() ? operand1.createInvalidOperandMessage() : "";
			if (value2.isInvalid()) {
				error = (error.length() > 0 ? error + "\n" : "") + operand2.createInvalidOperandMessage();
			}
			return Condition.error(error);
		}

		boolean result;
		if (operator.equals("contains")) {
			result = contains(value1, value2);
		} else {
			result = matches(operator, value1, value2);
		}

		// The block message explains a false result and the warning message a true one, in the
		// order Condition.of takes them.
		return Condition.of(result, operand1.createValidationBlockMessage(operator, operand2),
				operand1.createValidationWarningMessage(operator, operand2));
	}

	private boolean matches(String operator, ExpressionValue value1, ExpressionValue value2) {
		boolean hasList = !value1.toList().isEmpty() || !value2.toList().isEmpty();
		BigDecimal number1 = value1.toDecimal();
		BigDecimal number2 = value2.toDecimal();
		int comparison;

		// Numbers are tried first, so "10" gr "9" is true; as texts it would be false.
		if (number1 != null && number2 != null) {
			comparison = number1.compareTo(number2);
		} else if ((value1.isYearMonthDayValue() && value2.isYearMonthDayValue())
				|| (value1.isTimeValue() && value2.isTimeValue())) {
			Date date1 = value1.toDate();
			Date date2 = value2.toDate();
			comparison = date1.compareTo(date2);
		} else if (hasList && (operator.equals("eq") || operator.equals("neq"))) {
			// Sets of lower-cased alternative ids, so order, duplicates and case do not matter.
			boolean equal = getAlternativeIds(value1).equals(getAlternativeIds(value2));
			return operator.equals("eq") == equal;
		} else {
			comparison = value1.toString().compareToIgnoreCase(value2.toString());
		}

		if (operator.equals("eq")) {
			return comparison == 0;
		} else if (operator.equals("neq")) {
			return comparison != 0;
		} else if (operator.equals("gr")) {
			return comparison > 0;
		} else if (operator.equals("le")) {
			return comparison < 0;
		} else if (operator.equals("greq")) {
			return comparison >= 0;
		}
		// Only "leeq" remains, since "contains" never reaches this method.
		return comparison <= 0;
	}

	/**
	 * With the legacy contains behaviour on, only texts are compared.
	 */
	private boolean contains(ExpressionValue value1, ExpressionValue value2) {
		// The toggle is read on every call.
		boolean legacyMode = new FeatureToggleService(getContext()).getFeatureToggle().isEnableContainsLegacyMode();

		if (!legacyMode && !value1.toList().isEmpty()) {
			// Every id on the right must be in the left list. A right side with no alternative ids
			// is always contained.
			return getAlternativeIds(value1).containsAll(getAlternativeIds(value2));
		}

		// Case is ignored, and an empty right text is always contained.
		return value1.toString().toLowerCase().contains(value2.toString().toLowerCase());
	}

	private Set<String> getAlternativeIds(ExpressionValue value) {
		Set<String> alternativeIds = new HashSet<String>();
		for (SimpleModel model : value.toModelList()) {
			if (model.getAlternativeId() != null) {
				alternativeIds.add(model.getAlternativeId().toLowerCase());
			}
		}
		return alternativeIds;
	}

	/**
	 * Outcome of a part of the expression, with the message that explains it when it is false and
	 * the one that explains it when it is true; or the reason it could not be evaluated.
	 */
	private static class Condition {

		private boolean value;
		private String falseMessage;
		private String trueMessage;
		private String error;

		static Condition of(boolean value, String falseMessage, String trueMessage) {
			Condition condition = new Condition();
			condition.value = value;
			condition.falseMessage = falseMessage;
			condition.trueMessage = trueMessage;
			return condition;
		}

		static Condition error(String error) {
			Condition condition = new Condition();
			condition.error = error;
			return condition;
		}

		/**
		 * False because of the first false part; true is explained by the first part.
		 */
		static Condition and(Condition first, Condition second) {
			// "a and b": false explained by a when a is false, else by b. True is explained by a,
			// since both are then true.
			return of(first.value && second.value, first.value ? second.falseMessage : first.falseMessage, first.trueMessage);
		}

		/**
		 * True because of the first true part; false is explained by the first part.
		 */
		static Condition or(Condition first, Condition second) {
			// "a or b": true explained by a when a is true, else by b. False is explained by a,
			// since both are then false.
			return of(first.value || second.value, first.falseMessage, first.value ? first.trueMessage : second.trueMessage);
		}
	}
}
