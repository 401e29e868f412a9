/*
 * Counts items per master group or item group for one section and attaches those counts to group
 * objects. Each count arrives as a cursor. It comes either from ItemMixService, by the section's
 * mix id, or from ItemService, by the section plus the current task's id and location.
 * getCountItemsFromMasterGroupOrItemGroup turns each row into a count record and closes the
 * cursor. The two get...WithCountItems methods then keep only the groups that have a count row,
 * and they set countItems on the passed-in objects themselves.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import android.database.Cursor
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.CountItemsFromMasterGroupOrItemGroup
import com.cyvavik.umovandroid.model.ItemGroup
import com.cyvavik.umovandroid.model.MasterGroup
import com.cyvavik.umovandroid.model.Section

class CountItemsFromMasterGroupOrItemGroupService(context: Context, currentSection: Section) {

    private val currentSection: Section
    private val itemService: ItemService
    private val itemMixService: ItemMixService

    /**
     * A positive mix id selects the item-mix source; zero or a negative value uses the task-based
     * item query.
     */
    private fun isCountByItemMix(): Boolean {
        return currentSection.mixId > 0L
    }

    fun countItemsFromMasterGroup(byItemMix: Boolean): List<CountItemsFromMasterGroupOrItemGroup> {

        return if (byItemMix) {
            getCountItemsFromMasterGroupOrItemGroup(itemMixService.countFromMasterGroup(currentSection.mixId))
        }else{
            // Reads the current task from the TaskExecutionManager singleton on each call.
            val cursor = itemService.countItemsFromMasterGroup(
                currentSection,
                TaskExecutionManager.getInstance().currentTask.id,
                TaskExecutionManager.getInstance().currentTask.locationId
            )
            getCountItemsFromMasterGroupOrItemGroup(cursor)
        }
    }

    fun countItemsFromItemGroup(byItemMix: Boolean): List<CountItemsFromMasterGroupOrItemGroup> {

        return if (byItemMix) {
            getCountItemsFromMasterGroupOrItemGroup(itemMixService.countFromItemGroup(currentSection.mixId))
        }else{

            val cursor = itemService.countItemsFromItemGroup(
                currentSection,
                TaskExecutionManager.getInstance().currentTask.id,
                TaskExecutionManager.getInstance().currentTask.locationId
            )
            getCountItemsFromMasterGroupOrItemGroup(cursor)
        }
    }

    fun getItemGroupListWithCountItems(
        allItemsGroup : List<ItemGroup>,
        masterGroup: MasterGroup
    ): List<ItemGroup> {

        val itemsGroup = mutableListOf<ItemGroup>()
        // Counts are fetched once per call, from the source chosen by the section's mix id.
        val listOfCountItemsFromItemgroup = countItemsFromItemGroup(isCountByItemMix())

        for (itemGroupByParent in allItemsGroup){
            // Skips item groups of other master groups. Example: groups A (master 1, id 10) and B
            // (master 2, id 11), with master 1 and one count row of 3 items for group 10, give [A]
            // with countItems 3; a group of master 1 that has no count row is left out.
            if (itemGroupByParent.masterGroupId == masterGroup.id){
                for (countItemsGroup in listOfCountItemsFromItemgroup){
                    if (itemGroupByParent.id == countItemsGroup.groupId){
                        // When several rows name the same group, only the first sets countItems,
                        // because the group is then already in the list, as judged by its equals.
                        if (!itemsGroup.contains(itemGroupByParent)){
                            itemGroupByParent.countItems = countItemsGroup.itemsCounter
                            itemsGroup.add(itemGroupByParent)
                        }
                    }
                }
            }
        }
        return itemsGroup
    }

    fun getMasterGroupListWithCountItems(allMasterGroups : List<MasterGroup>): List<MasterGroup> {
        val masterGroup : MutableList<MasterGroup> = mutableListOf()

        val listOfCountItemsFromMasterGroup = countItemsFromMasterGroup(isCountByItemMix())

        for (itemGroupByParent in allMasterGroups){

            for (countItemsGroup in listOfCountItemsFromMasterGroup){
                // Matches on the row's master group id; the output keeps the order of
                // allMasterGroups.
                if (itemGroupByParent.id == countItemsGroup.masterGroupId){
                    if (!masterGroup.contains(itemGroupByParent)){
                        itemGroupByParent.countItems = countItemsGroup.itemsCounter
                        masterGroup.add(itemGroupByParent)
                    }
                }
            }

        }
        return masterGroup
    }

    fun getCountItemsFromMasterGroupOrItemGroup(cursor: Cursor?): List<CountItemsFromMasterGroupOrItemGroup>
    {
        val list  = mutableListOf<CountItemsFromMasterGroupOrItemGroup>()

        if (cursor != null) {
            // A null or empty cursor gives an empty list.
            if (cursor.moveToFirst()) {
                do {

                    val countItemsFromMasterGroupOrItemGroup = CountItemsFromMasterGroupOrItemGroup()
                    // Expects the columns in this order: item count, group id, master group id.
                    countItemsFromMasterGroupOrItemGroup.itemsCounter = cursor.getInt(0)
                    countItemsFromMasterGroupOrItemGroup.groupId = cursor.getLong(1)
                    countItemsFromMasterGroupOrItemGroup.masterGroupId = cursor.getLong(2)

                    list.add(countItemsFromMasterGroupOrItemGroup)

                } while (cursor.moveToNext())
            }

            // Errors on close are swallowed, so the rows already read are still returned.
            try {
                cursor.close()
            } catch (exception: Exception) {
            }
        }

        return  list
    }


    init {
        this.currentSection = currentSection
        this.itemService = ItemService(context)
        this.itemMixService = ItemMixService(context)
    }
}
