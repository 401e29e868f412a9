package com.cyvavik.umovandroid.lib.expressions.operand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the operand field that receives the argument at the given position of a written operand;
 * "$M{CONCAT_FIELD;12;, }" puts "12" in the field annotated with 1. OperandParser fills String,
 * numeric and Operand fields (an Operand argument is parsed as a nested operand).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FormulaOperandArg {

	/**
	 * Zero-based position among the arguments separated by ";". For "M" operands, position 0 holds
	 * the name that selects the class.
	 */
	int value();
}
