/*
 * Maps operator keywords such as eq or greq to comparison and logical symbols and to the symbols
 * of the opposite test, so a condition can be written plain or inverted; and and or swap with each
 * other.
 */
package com.cyvavik.umovandroid.type

enum class OperatorEnumType(val operatorType: String, private val symbol: String, private val negatedSymbol: String) {
    EQUAL("eq", "=", "<>"),
    NOT_EQUAL("neq", "<>", "="),
    GREATER("gr", ">", "<="),
    LESS("le", "<", ">="),
    GREATER_OR_EQUAL("greq", ">=", "<"),
    LESS_OR_EQUAL("leeq", "<=", ">"),
    CONTAINS("contains", "in", "not in"),
    AND("and", "and", "or"),
    OR("or", "or", "and"),
    NOT_OPERATOR("", "", "");

    /**
     * A true argument returns the negated symbol and false returns the plain one, so GREATER with
     * true gives "<=".
     */
    fun getOperatorSymbolAccordingToPositiveOrNegativeSentence(isPositiveSentence: Boolean): String {
        return if (isPositiveSentence) {
            this.negatedSymbol
        } else {
            this.symbol
        }
    }

    companion object {
        /**
         * An unknown keyword, including a case variant like EQ, gives NOT_OPERATOR, whose symbols
         * are empty strings.
         */
        fun getOperator(operatorType: String): OperatorEnumType {
            values().forEach { operator ->
                if (operatorType == operator.operatorType) {
                    return operator
                }
            }
            return NOT_OPERATOR
        }
    }
}
