package com.cyvavik.umovandroid.lib.expressions.operand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For operand classes sharing one token, the first argument that selects this class, as "CPF" in
 * "$M{CPF}". The comparison ignores case.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FormulaOperandFirstArgFilter {

	/**
	 * Compared, ignoring case, with argument 0. That is why the fields of "M" functions start at
	 * position 1.
	 */
	String value();
}
