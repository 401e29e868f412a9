/*
 * Builds SQL text fragments: escaped and quoted literals, comma-separated value lists, a
 * CASE-based ORDER BY that keeps a given id order, and quoted date literals.
 */
package com.cyvavik.umovandroid.util

import com.cyvavik.umovandroid.lib.util.DateFormatter
import java.util.ArrayList
import java.util.Date

object SqlTextFormatter {

    /**
     * Blank input, including whitespace only, becomes the unquoted keyword null; otherwise O'Brien
     * becomes 'O''Brien'.
     */
    fun formatToSql(value: String): String {
        if (!value.isBlank()) {
            return "\'${escapeQuotesFromValue(value)}\'"
        }
        return "null"
    }

    fun convertArrayToSQLList(values: ArrayList<String>): String {
        val stringBuilder = StringBuilder()

        for (itemKey in values)
        {
            stringBuilder.append(formatToSql(itemKey)).append(",")
        }

        // dropLast removes the trailing comma, and an empty list gives an empty string.
        return stringBuilder.toString().dropLast(1)
    }

    fun escapeQuotesFromValue(value: String): String {
        return value.replace("'", "''")
    }

    fun formatSqlToOrderByReceivedIdsOrder(fieldFilter: String, idsList: List<String>): String {
        if (fieldFilter.isNotBlank() && idsList.isNotEmpty()) {
            val sqlBuilder = StringBuilder("ORDER BY ")
            sqlBuilder.append("CASE ")
            sqlBuilder.append(fieldFilter)

            var rank = 0
            idsList.forEach { id ->
                sqlBuilder.append(" WHEN ").append(id).append(" THEN ").append(rank)
                rank++
            }
            sqlBuilder.append(" END")

            return sqlBuilder.toString()
        }
        return ""
    }

    fun formatDateToSql(date: Date): String {
        return "'${DateFormatter().convertDateToStringDBFormat(date, true, false)}'"
    }

}
