/*
 * Persistence rules with integer codes: 0 without a mask, 1 with one.
 */
package com.cyvavik.umovandroid.type

enum class FieldPersistenceRulesType(val type: Int) {

    PERSISTENCE_WITHOUT_MASK(0),
    PERSISTENCE_WITH_MASK(1);

    companion object

}
