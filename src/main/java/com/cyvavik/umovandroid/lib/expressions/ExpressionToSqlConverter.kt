/*
 * Turns a ValidationExpressionVO into SQL WHERE fragments, treating operands of one dynamic class
 * as column references and all other operands as literal values. The dynamic class is
 * CustomEntityOperand or ItemOperand, depending on ExpressionToSqlDynamicDataType.
 * canConvertExpressionToSQLWhereClause checks the conditions that the conversion relies on: no
 * parentheses, every operator mapped, no dynamic operand nested inside another operand, and every
 * dynamic operand convertible. convertExpressionToSQLWhereClause walks the top level of an
 * ExpressionTree as operand, operator, operand triples joined by logical connectors. Operators
 * depend on isPositiveSentence, and for "in" a dynamic right operand is moved to the left side.
 */
package com.cyvavik.umovandroid.lib.expressions

import android.content.Context
import com.cyvavik.umovandroid.dao.customcriteria.SqlStatement
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.expressions.operand.Operand
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser
import com.cyvavik.umovandroid.lib.expressions.operand.customEntity.CustomEntityOperand
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree
import com.cyvavik.umovandroid.lib.vo.SimpleModel
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.service.CustomFieldService
import com.cyvavik.umovandroid.type.ExpressionToSqlDynamicDataType
import com.cyvavik.umovandroid.type.OperatorEnumType
import com.cyvavik.umovandroid.util.SqlTextFormatter

class ExpressionToSqlConverter(private val context: Context, private val taskExecutionManager: TaskExecutionManager?) {

    /**
     * A single parser shared by every method; it turns a token into an Operand, or into null when
     * the token cannot be parsed.
     */
    private val operandParser = OperandParser(context, taskExecutionManager)

    fun convertExpressionToSQLWhereClause(
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType
    ): ArrayList<String> {
        val whereClauses = ArrayList<String>()
        val expressionTree = ExpressionTree(validationExpression)
        val treeIterator = expressionTree.createIterator()

        var isFirstIteration = true
        // Moves to the first child. The first triple has no leading connector, but on later passes
        // the iterator stands on the connector between triples.
        treeIterator.goDown()
        while (treeIterator.get() != null) {
            var logicalOperator: String? = null
            if (!isFirstIteration) {
                // For the tokens A = B AND C > D, the second pass reads AND here and then steps
                // onto C.
                logicalOperator = treeIterator.get().token
                treeIterator.goToNextSibling()
            }

            // The triple is read from the current node and its next two siblings.
            var firstOperandAsString = treeIterator.get().token
            val mathOperatorAsString = treeIterator.nextSibling().token
            var secondOperandAsString = treeIterator.nextSibling().token

            val logicalOperatorAsSQLClause = logicalOperator?.let {
                convertOperatorToSQLOperator(it, validationExpression.isPositiveSentence)
            }
            val mathOperatorAsSQLClause = convertOperatorToSQLOperator(mathOperatorAsString, validationExpression.isPositiveSentence)

            // The swap puts the dynamic operand on the left, so it becomes the column, and the
            // literal becomes the parenthesised list on the right.
            if (shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
                    mathOperatorAsSQLClause,
                    secondOperandAsString,
                    validationExpression,
                    dynamicDataType
                )
            )
                // The right-hand side is evaluated before also runs, so the two variables end up
                // exchanged.
                firstOperandAsString = secondOperandAsString.also { secondOperandAsString = firstOperandAsString }

            val firstSqlStatement = convertOperandToSQL(
                firstOperandAsString,
                true,
                mathOperatorAsSQLClause,
                validationExpression,
                dynamicDataType,
                false
            )
            // The first operand's flag decides whether the second operand's literal is written
            // from objectId rather than from its plain value.
            val secondSqlStatement = convertOperandToSQL(
                secondOperandAsString,
                false,
                mathOperatorAsSQLClause,
                validationExpression,
                dynamicDataType,
                fromCustomFieldFromCustomEntity = firstSqlStatement.isFromCustomFieldFromCustomEntity
            )

            logicalOperatorAsSQLClause?.let {
                // The connector is padded with spaces, so the list alternates between comparison
                // and connector, and joining it without a separator still keeps the words apart.
                whereClauses.add(" $it ")
            }
            whereClauses.add("$firstSqlStatement $mathOperatorAsSQLClause $secondSqlStatement")

            isFirstIteration = false
            // Stops when no connector follows the second operand of the current triple.
            if (!treeIterator.goToNextSibling()) {
                break
            }
        }

        return whereClauses
    }

    fun convertOperandToSQL(
        operandAsString: String,
        isFirstOperand: Boolean,
        usedWithSQLOperator: String,
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType,
        fromCustomFieldFromCustomEntity: Boolean
    ): SqlStatement {
        val operandClassToConvertAsDynamic = getOperandClassToConvertToDynamicSQL(dynamicDataType)
        // A token that cannot be parsed yields an empty statement with false flags instead of
        // failing.
        val operandToConvert = operandParser.parseOperand(operandAsString, validationExpression)
            ?: return SqlStatement(false, "", false)

        // Uses an exact class match, so subclasses of the dynamic class are written as values, not
        // as columns.
        if (operandClassToConvertAsDynamic != null && operandClassToConvertAsDynamic == operandToConvert.javaClass) {
            val customEntityOperand = operandToConvert as? CustomEntityOperand
            var shouldAddAsPreStatement = false
            // A custom-entity operand backed by a custom field asks CustomFieldService whether
            // that field has a custom-entity relationship; the answer becomes the statement's
            // first flag.
            if (customEntityOperand != null && customEntityOperand.fieldIsCustomField()) {
                val customFieldService = CustomFieldService(context)
                shouldAddAsPreStatement = customFieldService.isCustomFieldWithCustomEntityRelationship(customEntityOperand.customFieldId.toLong())
            }
            return SqlStatement(shouldAddAsPreStatement, operandToConvert.convertToSQLClause(isFirstOperand), false)
        }

        return SqlStatement(
            false,
            convertExpressionValueToSQLValue(operandToConvert.value, usedWithSQLOperator, fromCustomFieldFromCustomEntity),
            false
        )
    }

    fun convertExpressionValueToSQLValue(
        expressionValue: ExpressionValue,
        usedWithSqlOperator: String,
        useObjectId: Boolean
    ): String {
        // For "in", each model with a null internalValue is skipped. For example, values "a", null
        // and "b" give a two-entry list wrapped in parentheses.
        return if (usedWithSqlOperator == "in") {
            val typedArray = ArrayList<String>()
            expressionValue.toModelList().forEach {
                it.internalValue?.let { _ ->
                    typedArray.add(
                        if (useObjectId) it.objectId
                        else it.internalValue
                    )
                }
            }
            val typedArrayDLL = SqlTextFormatter.convertArrayToSQLList(typedArray)
            "($typedArrayDLL)"
        } else if (expressionValue.hasValueFromCustomEntity()) {
            // Uses the first model's id, or its objectId when id is 0; a null first model gives an
            // empty string.
            val recordId = expressionValue.toModelList()[0]?.let {
                if (it.id == 0L) it.objectId.toString() else it.id.toString()
            } ?: ""
            SqlTextFormatter.formatToSql(recordId)
        } else if (expressionValue.isYearMonthDayValue) {
            val date = expressionValue.toDate()
            SqlTextFormatter.formatDateToSql(date)
        } else {
            // Uses the first list element's objectId only when an object id is requested and the
            // list is not empty; otherwise it uses the value's text form.
            val value = if (useObjectId && expressionValue.toList().isNotEmpty()) {
                (expressionValue.toList()[0] as SimpleModel).objectId
            } else expressionValue.toString()
            SqlTextFormatter.formatToSql(value)
        }
    }

    /**
     * All four checks must pass, and each of them builds its own ExpressionTree from the same
     * expression.
     */
    fun canConvertExpressionToSQLWhereClause(validationExpression: ValidationExpressionVO, dynamicDataType: ExpressionToSqlDynamicDataType): Boolean {
        val containsNestedOperandOfDynamicDataType = expressionContainsNestedOperandOfDynamicDataType(validationExpression, dynamicDataType)
        val dynamicOperandsCanBeConverted = expressionDynamicOperandsCanBeConverted(validationExpression, dynamicDataType)
        val allOperatorsConvertibleToSQL = areAllOperatorsConvertibleToSQL(validationExpression)
        val hasParentheses = ExpressionTree(validationExpression).hasParentheses()
        return !containsNestedOperandOfDynamicDataType &&
                dynamicOperandsCanBeConverted &&
                allOperatorsConvertibleToSQL &&
                !hasParentheses
    }

    /**
     * Callers treat a blank symbol as an operator with no SQL equivalent.
     */
    fun convertOperatorToSQLOperator(operator: String, isPositiveSentence: Boolean): String {
        return OperatorEnumType.getOperator(operator).getOperatorSymbolAccordingToPositiveOrNegativeSentence(isPositiveSentence)
    }

    fun areAllOperatorsConvertibleToSQL(validationExpression: ValidationExpressionVO): Boolean {
        val operatorNodes = ExpressionTree(validationExpression).getAllOperatorNodes()
        operatorNodes.forEach {
            // A blank token or a blank SQL symbol rejects the expression, while an expression with
            // no operator nodes passes.
            if (it.token.isBlank()) return false
            val sqlOperator = convertOperatorToSQLOperator(it.token, validationExpression.isPositiveSentence)
            if (sqlOperator.isBlank()) return false
        }
        return true
    }

    fun expressionContainsNestedOperandOfDynamicDataType(validationExpression: ValidationExpressionVO, dynamicDataType: ExpressionToSqlDynamicDataType): Boolean {
        val operandNodes = ExpressionTree(validationExpression).getAllOperandNodes()
        val operandClassToOperate = getOperandClassToConvertToDynamicSQL(dynamicDataType)
        operandNodes.forEach {
            operandParser.parseOperand(it.token, validationExpression)?.let {
                // Only nested operands are examined. The check can never be true when the dynamic
                // type maps to no operand class.
                it.nestedOperands?.forEach {
                    if (operandClassToOperate != null &&
                        it.javaClass == operandClassToOperate
                    ) return true
                }
            }
        }
        return false
    }

    /**
     * Walks the triples exactly as convertExpressionToSQLWhereClause does, including the "in"
     * swap, so each check matches the operand that will be converted.
     */
    fun expressionDynamicOperandsCanBeConverted(validationExpression: ValidationExpressionVO, dynamicDataType: ExpressionToSqlDynamicDataType): Boolean {
        val expressionTree = ExpressionTree(validationExpression)
        val treeIterator = expressionTree.createIterator()

        var isFirstIteration = true
        treeIterator.goDown()
        while (treeIterator.get() != null) {
            if (!isFirstIteration) {
                treeIterator.goToNextSibling()
            }

            var firstOperandAsString = treeIterator.get().token
            val mathOperatorAsString = treeIterator.nextSibling().token
            var secondOperandAsString = treeIterator.nextSibling().token

            val operandClassToAggregate = getOperandClassToConvertToDynamicSQL(dynamicDataType)
            // A blank token in any position of a triple rejects the whole expression.
            if (firstOperandAsString.isBlank()) return false
            if (mathOperatorAsString.isBlank()) return false
            if (secondOperandAsString.isBlank()) return false

            val mathOperatorAsSQLOperator = convertOperatorToSQLOperator(mathOperatorAsString, validationExpression.isPositiveSentence)
            if (shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
                    mathOperatorAsSQLOperator,
                    secondOperandAsString,
                    validationExpression,
                    dynamicDataType
                )
            ) {
                firstOperandAsString = secondOperandAsString.also { secondOperandAsString = firstOperandAsString }
            }

            val firstOperand = operandParser.parseOperand(firstOperandAsString, validationExpression)
            val secondOperand = operandParser.parseOperand(secondOperandAsString, validationExpression)

            // The first and second operands are checked with the same isFirstOperand flags that
            // the conversion later passes to convertToSQLClause.
            if (isOperandInvalidToConvertToSQL(firstOperand, operandClassToAggregate, isFirstOperand = true)) return false
            if (isOperandInvalidToConvertToSQL(secondOperand, operandClassToAggregate, isFirstOperand = false)) return false

            isFirstIteration = false
            if (!treeIterator.goToNextSibling()) {
                break
            }
        }

        return true
    }

    /**
     * Any other type maps to null, and then no operand is treated as a column.
     */
    fun getOperandClassToConvertToDynamicSQL(type: ExpressionToSqlDynamicDataType) = when(type) {
        ExpressionToSqlDynamicDataType.CUSTOMENTITY -> CustomEntityOperand::class.java
        ExpressionToSqlDynamicDataType.ITEM -> ItemOperand::class.java
        else -> null
    }

    fun isOperandInvalidToConvertToSQL(
        operand: Operand?,
        operandClassToAggregate: Class<out Operand>?,
        isFirstOperand: Boolean
    ): Boolean {
        // A null operand is always invalid. Operands of other classes always pass, while a dynamic
        // operand passes only if it reports that it can be converted in its position.
        return (operand == null)
                || operand.javaClass == operandClassToAggregate && !operand.canBeConvertedToSQLClause(
            isFirstOperand
        )
    }

    fun shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
        operator: String,
        secondOperandAsString: String,
        validationExpression: ValidationExpressionVO,
        type: ExpressionToSqlDynamicDataType
    ): Boolean {
        // The operator is trimmed before the comparison, so padded forms such as " in " also
        // trigger the swap.
        val secondOperand = operandParser.parseOperand(secondOperandAsString, validationExpression)
        // Operands are swapped only for "in" when the second operand is of the dynamic class.
        if (operator.trim() == "in" &&
            secondOperand != null &&
            getOperandClassToConvertToDynamicSQL(type) == secondOperand.javaClass
        ) {
            return true
        }
        return false
    }
}
