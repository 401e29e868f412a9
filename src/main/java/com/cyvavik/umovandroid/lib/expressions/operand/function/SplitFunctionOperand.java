package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Token "M" with first argument "SPLIT": the text of an operand cut into a list,
 * "$M{SPLIT;$F{12};,}" turns "A, B,C" into the list A, B, C. The separator is "," when none is
 * given; pieces are trimmed and empty ones dropped. Each piece is a model whose alternative id and
 * description are the piece, so the list can be compared with "contains" or used as the ids of an
 * "in" filter.
 */
@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("SPLIT")
public class SplitFunctionOperand extends Operand {

	@FormulaOperandArg(1)
	private Operand source;

	@FormulaOperandArg(2)
	private String separator;

	@Override
	public ExpressionValue calculateValue() {
		// The source is a nested operand parsed from argument 1. An invalid source stays invalid
		// instead of having its text split.
		ExpressionValue sourceValue = source.getValue();
		if (sourceValue.isInvalid()) {
			return ExpressionValue.createInvalidValue();
		}

		// A missing or empty separator argument falls back to ",", so "$M{SPLIT;$F{12}}" splits on
		// commas.
		String usedSeparator = StringUtils.isEmpty(separator) ? "," : separator;
		List<SimpleModel> models = new ArrayList<SimpleModel>();
		for (String piece : new StringUtils().split(sourceValue.toString(), usedSeparator, false, true, true)) {
			models.add(new SimpleModel(piece, piece, ""));
		}
		return new ExpressionValue(models);
	}

	@Override
	public String getOperandDescription() {
		// The list has no name of its own, so the source's description stands for it.
		return source.getOperandDescription();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}
}
