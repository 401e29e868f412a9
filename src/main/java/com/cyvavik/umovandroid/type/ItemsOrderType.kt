/*
 * Integer codes 0 to 3 that name four ways of ordering items.
 */
package com.cyvavik.umovandroid.type

enum class ItemsOrderType(val type: Int) {
    ORDER_BY_DESCRIPTION(0),
    ORDER_BY_RECEIVED_ID_ORDER(1),
    ORDER_BY_ITEMS_ADDED_MANUALLY_ON_SECTION(2),
    ORDER_BY_ITEMS_ON_MIX(3);

    companion object
}
