/*
 * Holds shared expand or collapse state for all tasks in companion fields. Setting it raises
 * adjustExpandOrCollapseByMenu, which stays true until clearExpandOrCollapseByMenu resets it.
 */
package com.cyvavik.umovandroid.util

class ExpandOrCollapseAllTasksModel {

    companion object {
        var expanded: Boolean = true
        var adjustExpandOrCollapseByMenu: Boolean = false

        fun expandedOrCollapseAllTasks(expandAllTasks: Boolean) {
            expanded = expandAllTasks

            if (!adjustExpandOrCollapseByMenu) {
                adjustExpandOrCollapseByMenu = true
            }
        }

        fun clearExpandOrCollapseByMenu() {
            if (adjustExpandOrCollapseByMenu) {
                adjustExpandOrCollapseByMenu = false
            }
        }
    }
}
