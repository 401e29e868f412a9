package com.cyvavik.umovandroid.type

/**
 * Kind of dynamic data whose operands an expression may be turned into an SQL where clause for.
 */
enum class ExpressionToSqlDynamicDataType {
    CUSTOMENTITY,
    ITEM
}
