package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.ArithmeticalCalculator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads expressions written as ExpressionTree describes, and computes the arithmetic part they
 * share: a chain of operands joined by "+", "-", "*" or "x", "/" and "..", where "*", "x" and "/"
 * are done before the others and each level goes from left to right; a group in parentheses is
 * computed first.
 */
public class ExpressionParser {

	/**
	 * "*", "x" and "/" form the first precedence level; every other arithmetic operator, "+", "-"
	 * and "..", belongs to the second.
	 */
	private static final List<String> FIRST_ARITHMETICAL_OPERATORS = Arrays.asList("*", "x", "/");

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;
	private final OperandParser operandParser;

	public ExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
		this.operandParser = new OperandParser(context, taskExecutionManager);
	}

	protected Context getContext() {
		return context;
	}

	protected OperandParser getOperandParser() {
		return operandParser;
	}

	protected TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	protected String getMessage(String key) {
		return LanguageService.getValue(context, key);
	}

	/**
	 * The text of the tokens, as they are written.
	 */
	protected String describe(List<ExpressionTreeNode> nodes) {
		StringBuilder builder = new StringBuilder();
		for (ExpressionTreeNode node : nodes) {
			// Tokens are joined by single spaces, and groups are written again between
			// parentheses. So the message shows the level even when the original spacing differs.
			if (builder.length() > 0) {
				builder.append(' ');
			}
			if (node.isGroup()) {
				builder.append('(').append(describe(node.getChildren())).append(')');
			} else {
				builder.append(node.getToken());
			}
		}
		return builder.toString();
	}

	/**
	 * The ids of the fields the operands of the expression read, nested operands included. A field
	 * read twice is listed twice.
	 */
	public long[] getFieldsIdsOnExpressionOperands(ExpressionVO expression) {
		// Operands that cannot be parsed are skipped, and so are null ids. Duplicates are kept, so
		// the order follows the operands from left to right.
		List<Long> fieldIds = new ArrayList<Long>();
		// A syntax error is not checked here. The tree then holds only the tokens read before it.
		ExpressionTree tree = new ExpressionTree(expression);

		for (ExpressionTreeNode node : tree.getAllOperandNodes()) {
			Operand operand = operandParser.parseOperand(node.getToken(), expression);
			if (operand != null) {
				for (Long fieldId : operand.getReferencedFieldIdsIncludingNestedOperands()) {
					if (fieldId != null) {
						fieldIds.add(fieldId);
					}
				}
			}
		}

		long[] result = new long[fieldIds.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = fieldIds.get(i);
		}
		return result;
	}

	/**
	 * Computes a chain of operands and arithmetic operators of one level into one operand, whose
	 * value is the result and whose description tells how it was made. Gives an invalid result with
	 * the reason when a token is out of place, an operand cannot be read or a step fails.
	 */
	protected Evaluation calculate(List<ExpressionTreeNode> nodes, ExpressionVO expression) {
		// One level alternates operand, operator, operand, so a valid chain has an odd size (1, 3,
		// 5...). An empty group "()" or a trailing operator fails here, before any operand is
		// read.
		if (nodes.isEmpty() || nodes.size() % 2 == 0) {
			return Evaluation.error(getMessage("expressions.messages.invalidMathOperation") + " (" + describe(nodes) + ")");
		}

		List<Operand> operands = new ArrayList<Operand>();
		List<String> operators = new ArrayList<String>();

		for (int i = 0; i < nodes.size(); i++) {
			ExpressionTreeNode node = nodes.get(i);
			// Odd positions must hold arithmetic operators. A comparison or connector reaching
			// this level is out of place.
			if (i % 2 == 1) {
				if (!node.isOperator() || !ExpressionTree.ARITHMETICAL_OPERATORS.contains(node.getToken())) {
					return Evaluation.error(getMessage("expressions.messages.invalidMathOperation") + " (" + describe(nodes) + ")");
				}
				operators.add(node.getToken());
			} else if (node.isGroup()) {
				// A group is computed on its own and stands as one operand of this chain. Its
				// error ends the whole calculation.
				Evaluation group = calculate(node.getChildren(), expression);
				if (group.getError() != null) {
					return group;
				}
				operands.add(group.getOperand());
			} else if (node.isOperand()) {
				Operand operand = operandParser.parseOperand(node.getToken(), expression);
				if (operand == null) {
					return Evaluation.error(getMessage("expressions.operand.invalidOperandLabel") + " " + node.getToken());
				}
				operands.add(operand);
			} else {
				return Evaluation.error(getMessage("expressions.messages.invalidMathOperation") + " (" + describe(nodes) + ")");
			}
		}

		ArithmeticalCalculator calculator = new ArithmeticalCalculator(context);

		// Two passes give precedence: "2 + 3 * 4" becomes "2 + 12", then "14". The second pass
		// runs only when the first had no error.
		String error = reduce(calculator, operands, operators, true);
		if (error == null) {
			error = reduce(calculator, operands, operators, false);
		}

		// Every operator belongs to one of the two levels, and each step removes one operand and
		// one operator. So exactly one operand is left here.
		return error == null ? Evaluation.of(operands.get(0)) : Evaluation.error(error);
	}

	/**
	 * Does the steps of one precedence level in place; the reason of the first failing step, or
	 * null.
	 */
	private String reduce(ArithmeticalCalculator calculator, List<Operand> operands, List<String> operators, boolean firstLevel) {
		// i stays put after a step, because the result takes operand i's place and the next
		// operator moves to index i. This keeps left-to-right order: "8 / 2 * 3" gives 4, then 12.
		int i = 0;
		while (i < operators.size()) {
			String operator = operators.get(i);
			if (FIRST_ARITHMETICAL_OPERATORS.contains(operator) != firstLevel) {
				i++;
				continue;
			}

			Operand operand1 = operands.get(i);
			Operand operand2 = operands.get(i + 1);
			ArithmeticalResult result = calculator.calculate(operand1, operator, operand2, false);
			if (!result.isValid()) {
				return result.getMessage();
			}

			ExpressionValue value = result.getValue();
			// Descriptions build up across steps: "2 + 3 * 4" ends described as "2 + 3 * 4", which
			// can be shown in messages.
			value.setFieldDescription(operand1.getOperandDescription() + " " + operator + " " + operand2.getOperandDescription());
			Operand resultOperand = new ConstantOperand(value);
			resultOperand.setContext(context);
			resultOperand.setTaskExecutionManager(taskExecutionManager);

			operands.set(i, resultOperand);
			operands.remove(i + 1);
			operators.remove(i);
		}
		return null;
	}

	/**
	 * The operand a calculation came to, or why it failed.
	 */
	protected static class Evaluation {

		/**
		 * Exactly one of operand and error is set.
		 */
		private final Operand operand;
		private final String error;

		private Evaluation(Operand operand, String error) {
			this.operand = operand;
			this.error = error;
		}

		static Evaluation of(Operand operand) {
			return new Evaluation(operand, null);
		}

		static Evaluation error(String error) {
			return new Evaluation(null, error);
		}

		public String getError() {
			return error;
		}

		public Operand getOperand() {
			return operand;
		}
	}
}
