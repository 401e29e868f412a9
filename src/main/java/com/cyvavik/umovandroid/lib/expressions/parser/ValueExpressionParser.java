package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTLabel;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Computes a value expression, the value to write in its field: "$F{12} * $F{13}",
 * "$F{20} + 30" (a date plus 30 days), "$L{city} .. \" - \" .. $L{state}". An empty expression
 * gives a blank value.
 */
public class ValueExpressionParser extends ExpressionParser {

	public ValueExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	/**
	 * @param currentComponent the component of the field that takes the value, when it is on the
	 *                         screen; a label shows list answers as the formatted list of options
	 *                         with the chosen ones marked.
	 */
	public ArithmeticalResult parseExpression(ValueExpressionVO valueExpression, TTComponent currentComponent) {
		ExpressionLog log = new ExpressionLog(valueExpression);
		log.beginExecution();

		try {
			// A label reads list answers as the formatted option list with the chosen ones marked.
			// The manipulator is set on this parser's operand parser and is not reset here, so
			// later calls through the same parser read lists the same way.
			if (currentComponent instanceof TTLabel) {
				ActivityFieldManipulator manipulator = new ActivityFieldManipulator(getContext(), getTaskExecutionManager());
				manipulator.setMustReturnFormattedListElementsWithAnswerAsValue(true);
				getOperandParser().setActivityFieldManipulator(manipulator);
			}

			ExpressionTree tree = new ExpressionTree(valueExpression);
			if (tree.getSyntaxError() != null) {
				return ArithmeticalResult.createInvalidResult(getMessage("expressions.messages.invalidExpression") + " (" + tree.getSyntaxError() + ")");
			}

			if (tree.getRoot().getChildren().isEmpty()) {
				// An expression with no tokens gives a valid blank value, not an error.
				return ArithmeticalResult.createValidAndBlankResult();
			}

			Evaluation evaluation = calculate(tree.getRoot().getChildren(), valueExpression);
			if (evaluation.getError() != null) {
				return ArithmeticalResult.createInvalidResult(evaluation.getError());
			}

			Operand operand = evaluation.getOperand();
			// calculate checks only step results. A single operand whose value could not be read
			// arrives here invalid, and its own message names it.
			if (operand.getValue().isInvalid()) {
				return ArithmeticalResult.createInvalidResult(operand.createInvalidOperandMessage());
			}

			return ArithmeticalResult.createValidResult(operand.getValue());
		} finally {
			log.endExecution();
		}
	}
}
