/*
 * Holds a section id, two flags and a record id string as an entity, and exposes two fixed
 * record-id strings through read-only getters.
 */
package com.cyvavik.umovandroid.model

class SearchItemsSettings : BaseEntity() {

    companion object {
        private const val alternativeIdRecordId: String = "alternativeId"
        val ALTERNATIVE_ID_RECORD_ID: String
            get() = alternativeIdRecordId

        private const val descriptionRecordId: String = "description"
        val DESCRIPTION_RECORD_ID: String
            get() = descriptionRecordId
    }

    var sectionId : Long = 0
    var toConsult: Boolean = false
    var isCustomField: Boolean = false
    var recordId : String = ""
}
