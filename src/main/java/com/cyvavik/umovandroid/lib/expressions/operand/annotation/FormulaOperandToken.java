package com.cyvavik.umovandroid.lib.expressions.operand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Token that names an operand class in a formula, as in "$F{12}" for the token "F". OperandParser
 * reads it to pick the class that a written operand stands for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FormulaOperandToken {

	/**
	 * The letters between "$" and "{". Several classes can share one, and
	 * FormulaOperandFirstArgFilter then tells them apart.
	 */
	String value();
}
