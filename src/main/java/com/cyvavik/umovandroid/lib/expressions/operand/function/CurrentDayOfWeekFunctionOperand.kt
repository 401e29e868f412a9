/*
 * Computes, for the date held by the operand bound to formula argument 1, the name of its weekday
 * in the device's default locale, and returns an empty value when that date cannot be used.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.expressions.operand.Operand
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken
import com.cyvavik.umovandroid.lib.util.DateFormatter
import com.cyvavik.umovandroid.type.DayOfWeekType
import java.util.Locale

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("WEEKDAY")
class CurrentDayOfWeekFunctionOperand : Operand() {

    @FormulaOperandArg(1)
    var fieldOperand: Operand? = null

    override fun getOperandDescription(): String? {
        return null
    }

    override fun getReferencedFieldIds(): MutableList<Long>? {
        return null
    }

    /**
     * Starts from an empty-string value and replaces it only when the argument's value is valid
     * and carries a year, month and day; any other value returns the empty string.
     */
    override fun calculateValue(): ExpressionValue {
        var result = ExpressionValue("")

        // Throws if argument 1 was never bound.
        val date = fieldOperand!!.value
        if (date.isValid && date.isYearMonthDayValue){
            val dateFormatter = DateFormatter()
            val dayOfWeek = dateFormatter.getDayOfWeekByDate(date.toDate())
            val dayOfWeekNameInLanguage = DayOfWeekType.getDayOfWeekDescription(dayOfWeek, Locale.getDefault())
            result = ExpressionValue(dayOfWeekNameInLanguage)
        }

        return result
    }
}
