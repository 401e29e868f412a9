/*
 * Maps SearchItemsSettings records to and from the SEARCHITEMSSETTINGS table for the generic DAO
 * base class and adds queries scoped to one section. The base class uses the compare criteria,
 * cursor reader and ContentValues writer defined here, while the extra methods build Criteria on
 * sectionId, optionally narrowed to toConsult, and delegate to its count, retrieve and delete.
 * Booleans are written as Boolean values and read back as integers, where 1 means true.
 */
package com.cyvavik.umovandroid.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.cyvavik.umovandroid.db.Criteria
import com.cyvavik.umovandroid.model.DataResult
import com.cyvavik.umovandroid.model.SearchItemsSettings

class SearchItemsSettingsDAO(currentContext: Context) : DAO<SearchItemsSettings>("SEARCHITEMSSETTINGS", currentContext) {

    private val context: Context = currentContext

    /**
     * Two records count as the same one only when both recordId and sectionId match; a null model
     * throws.
     */
    override fun getDefaultCriteriaToCompare(model: SearchItemsSettings?): Criteria {
        var criteria = Criteria("recordId", model!!.recordId)
        criteria = criteria.and("sectionId", model.sectionId)
        return criteria
    }

    override fun readFromCursor(cursor: Cursor?): SearchItemsSettings {
        val searchItemsSettings = SearchItemsSettings()

        searchItemsSettings.id = cursor!!.getLong(cursor.getColumnIndex("id"))
        searchItemsSettings.recordId = cursor.getString(cursor.getColumnIndex("recordId"))
        searchItemsSettings.sectionId = cursor.getLong(cursor.getColumnIndex("sectionId"))
        // Only a stored 1 reads as true; 0 or any other integer reads as false.
        searchItemsSettings.toConsult = cursor.getInt(cursor.getColumnIndex("toConsult")) == 1
        searchItemsSettings.isCustomField = cursor.getInt(cursor.getColumnIndex("isCustomField")) == 1

        return searchItemsSettings
    }

    override fun setContentValuesToCreateOrUpdate(model: SearchItemsSettings?, values: ContentValues?) {
        values!!.put("id", model!!.id)
        values.put("recordId", model.recordId)
        values.put("sectionId", model.sectionId)
        // Android's SQLite layer stores a Boolean as 1 or 0, which is what readFromCursor and the
        // toConsult = 1 filters expect.
        values.put("toConsult", model.toConsult)
        values.put("isCustomField", model.isCustomField)
    }

    fun existsSearchItemsSettingsBySectionId(sectionId: Long): Boolean {
        val criteria = Criteria("sectionId", sectionId)
        return getRecordsCount(criteria) > 0
    }

    fun retrieveBySectionId(sectionId: Long): DataResult<SearchItemsSettings> {
        val criteria = Criteria("sectionId", sectionId)
        return retrieve(criteria)
    }

    fun existsAtLeastOneCriteriaForConsult(sectionId: Long): Boolean {
        // Compares toConsult with 1, the stored form of true, so this is true when the section has
        // at least one settings row marked for consultation.
        val criteria = Criteria("sectionId", sectionId).and("toConsult", 1)
        return getRecordsCount(criteria) > 0
    }

    /**
     * Removes every settings row of the section, whatever its recordId or toConsult value.
     */
    fun deleteBySection(sectionId: Long) {
        val criteria = Criteria("sectionId", sectionId)
        delete(criteria)
    }

    fun getCriterionsBySectionIdAndToConsultTrue(sectionId: Long): DataResult<SearchItemsSettings> {
        // Applies the same filter as existsAtLeastOneCriteriaForConsult but returns the matching
        // rows rather than a count.
        return retrieve(Criteria("sectionId", sectionId).and("toConsult", 1))
    }
}
