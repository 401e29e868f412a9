/*
 * Creates and queries the per-section search criteria (SearchItemsSettings records) that decide
 * which fields can be used to search items. createSearchItemsSettingsBySection picks which
 * criteria to create from the section's itemSearchMode. Every record it creates is built by
 * mountSearchItemsSettingsModel and then saved through the inherited create. The query helpers
 * cast the inherited dao to SearchItemsSettingsDAO and pass the section id straight through.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import com.cyvavik.umovandroid.dao.SearchItemsSettingsDAO
import com.cyvavik.umovandroid.lib.vo.CustomField
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.model.Section

class SearchItemsSettingsService(currentContext: Context) :
    CrudService<SearchItemsSettings>(SearchItemsSettingsDAO(currentContext)) {
    private val context: Context
    private val customFieldService: CustomFieldService


    init {
        context = currentContext
        customFieldService = CustomFieldService(context)
    }

    /**
     * Builds a non-custom-field criterion keyed by ALTERNATIVE_ID_RECORD_ID with toConsult set to
     * true, then saves it.
     */
    fun createAlternativeIdSearchItemsSettingsBySection(sectionId: Long) {
        val alternativeIdSearchItemsSettings: SearchItemsSettings =
            mountSearchItemsSettingsModel(
                SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID,
                sectionId,
                false,
                true
            )
        create(alternativeIdSearchItemsSettings)
    }

    fun createDescriptionSearchItemsSettingsBySection(sectionId: Long) {
        val descriptionSearchItemsSettings: SearchItemsSettings =
            mountSearchItemsSettingsModel(
                SearchItemsSettings.DESCRIPTION_RECORD_ID,
                sectionId,
                false,
                true
            )
        create(descriptionSearchItemsSettings)
    }

    /**
     * Creates two records in a fixed order: alternative id first, then description.
     */
    fun createSearchItemsSettingsAlternativeIdAndDescriptionBySection(sectionId: Long) {
        createAlternativeIdSearchItemsSettingsBySection(sectionId)
        createDescriptionSearchItemsSettingsBySection(sectionId)
    }

    /**
     * Modes 2 and 3 create only the alternative-id criterion. Modes 0 and 1 create one criterion
     * per viewable item custom field, plus alternative id and description. Mode 4 creates only
     * description. Any other mode creates nothing. For example, mode 1 with three viewable custom
     * fields saves five records.
     */
    fun createSearchItemsSettingsBySection(section: Section) {
        when (section.itemSearchMode) {
            2, 3 -> createAlternativeIdSearchItemsSettingsBySection(section.id)
            0, 1 -> {
                val customFieldsAllowToViewItem: List<CustomField> =
                    customFieldService.retrieveByEntityTypeItemAndAlowedToViewTrue()
                for (customFieldItem: CustomField in customFieldsAllowToViewItem) {
                    val customFieldItemSearchSettings: SearchItemsSettings =
                        mountSearchItemsSettingsModel(
                            customFieldItem.centralId.toString(),
                            section.id,
                            true,
                            true
                        )
                    create(customFieldItemSearchSettings)
                }
                createSearchItemsSettingsAlternativeIdAndDescriptionBySection(
                    section.id
                )
            }
        }
        // This second when is separate from the first. Modes 0 to 3 never reach the branch for 4,
        // so no section gets a second description criterion.
        when (section.itemSearchMode) {
            4 -> createDescriptionSearchItemsSettingsBySection(
                section.id
            )

            else -> {}
        }
    }

    /**
     * The cast depends on the constructor having handed a SearchItemsSettingsDAO to CrudService;
     * any other DAO type would make it throw ClassCastException.
     */
    fun deleteBySection(sectionId: Long) = (dao as SearchItemsSettingsDAO).deleteBySection(sectionId)

    fun existsAtLeastOneCriteriaForConsult(sectionId: Long): Boolean =
        (dao as SearchItemsSettingsDAO).existsAtLeastOneCriteriaForConsult(sectionId)

    fun existsSearchItemsSettingsBySectionId(sectionId: Long): Boolean {
        return (dao as SearchItemsSettingsDAO).existsSearchItemsSettingsBySectionId(sectionId)
    }

    fun getCriterionsBySectionIdAndToConsultTrue(sectionId: Long): List<SearchItemsSettings> {
        return (dao as SearchItemsSettingsDAO).getCriterionsBySectionIdAndToConsultTrue(sectionId).getQueryResult()
    }

    /**
     * Only builds the model in memory and does not save it; callers must pass the result to create
     * themselves.
     */
    fun mountSearchItemsSettingsModel(
        recordId: String,
        sectionId: Long,
        customField: Boolean,
        toConsult: Boolean
    ): SearchItemsSettings {
        val searchItemsSettings: SearchItemsSettings = SearchItemsSettings()
        searchItemsSettings.recordId = recordId
        searchItemsSettings.sectionId = sectionId
        searchItemsSettings.isCustomField = customField
        searchItemsSettings.toConsult = toConsult

        return searchItemsSettings
    }

    fun retrieveBySectionId(sectionId: Long): List<SearchItemsSettings> {
        return (dao as SearchItemsSettingsDAO).retrieveBySectionId(sectionId).getQueryResult()
    }
}
