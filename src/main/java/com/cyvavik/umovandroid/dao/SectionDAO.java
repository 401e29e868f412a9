/*
 * Converts Section objects to and from rows of SECTION for the generic DAO base class, which is
 * built with the table name and context. readFromCursor copies each stored column into a new
 * Section, reading flags as booleans and modes, types and orders as integers.
 * setContentValuesToCreateOrUpdate writes the same columns back, so a column added to one must be
 * added to the other. Sections of an activity are fetched with retrieveSectionsFromActivityId and
 * matched by id alone. Some fields use getters or columns whose names differ from the model's,
 * which is where a rename is most likely to break the round trip.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;

/**
 * Maps Section rows of the SECTION table. Sections are listed by exhibitionOrder, then
 * description. What a section holds only while it runs (its default item, the groups last
 * selected, whether it is hidden) is not stored.
 */
public class SectionDAO extends DAO<Section> {

	public SectionDAO(Context context) {
		super("SECTION", context);
	}

	/**
	 * Filters on activityId only; no other condition is added, so consultation sections are
	 * included too.
	 */
	public DataResult<Section> retrieveSectionsFromActivityId(long activityId) {
		return retrieve(new Criteria("activityId", activityId));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Section section) {
		return new Criteria("id", section.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Sections sharing an exhibitionOrder fall back to description: orders 2 "Beta", 1 "Zeta"
		// and 2 "Alpha" list as Zeta, Alpha, Beta.
		return new String[] { "exhibitionOrder", "description" };
	}

	@Override
	protected Section readFromCursor(Cursor cursor) {
		Section section = new Section();

		// Each name passed to getColumnIndex must exist in the queried row, and the same name must
		// be used when writing below.
		section.setId(cursor.getLong(cursor.getColumnIndex("id")));
		section.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		section.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		section.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		section.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));
		// previousSectionId links to another section by id; it is read as a long, and nothing here
		// checks that the section exists.
		section.setPreviousSectionId(cursor.getLong(cursor.getColumnIndex("previousSectionId")));
		// mandatory is an integer here, not a flag, so any stored value is kept; SectionItem's
		// mandatory, by contrast, is read as a boolean.
		section.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
		section.setItemCompletionMode(cursor.getInt(cursor.getColumnIndex("itemCompletionMode")));
		section.setTypeLinkItems(cursor.getInt(cursor.getColumnIndex("typeLinkItems")));
		section.setTypeFilterItems(cursor.getInt(cursor.getColumnIndex("typeFilterItems")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		section.setMustGoToNextItem(cursor.getInt(cursor.getColumnIndex("mustGoToNextItem")) == 1);
		section.setModeExecuteItem(cursor.getInt(cursor.getColumnIndex("modeExecuteItem")));
		section.setCollectedItemsMode(cursor.getInt(cursor.getColumnIndex("collectedItemsMode")));
		section.setItemSearchMode(cursor.getInt(cursor.getColumnIndex("itemSearchMode")));
		// Despite its name, playBeepOnItemsSearchMode is an integer mode, read without the == 1
		// test the flags use.
		section.setPlayBeepOnItemsSearchMode(cursor.getInt(cursor.getColumnIndex("playBeepOnItemsSearchMode")));
		section.setExecuteItemOnlyBySearch(cursor.getInt(cursor.getColumnIndex("executeItemOnlyBySearch")) == 1);
		section.setExecuteItemByBarcodeFocus(cursor.getInt(cursor.getColumnIndex("executeItemByBarcodeFocus")) == 1);
		section.setExecuteItemBySearchOrSelectWithFocus(cursor.getInt(cursor.getColumnIndex("executeItemBySearchOrSelectWithFocus")) == 1);
		section.setMustCleanSearchCriteriaAfterItemNotLocalized(cursor.getInt(cursor.getColumnIndex("mustCleanSearchCriteriaAfterItemNotLocalized")) == 1);
		section.setQuizMode(cursor.getInt(cursor.getColumnIndex("quizMode")) == 1);
		// numberFieldsQuiz is a count kept as an int next to the quizMode flag; it is read
		// whatever quizMode holds.
		section.setNumberFieldsQuiz(cursor.getInt(cursor.getColumnIndex("numberFieldsQuiz")));
		section.setAcceleratedImplementationOfItems(cursor.getInt(cursor.getColumnIndex("acceleratedImplementationOfItems")) == 1);
		// urlIconDownload is only the stored URL string; nothing is fetched here.
		section.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		section.setConsultationSection(cursor.getInt(cursor.getColumnIndex("consultationSection")) == 1);
		section.setSoundAudibleAlertItems(cursor.getInt(cursor.getColumnIndex("soundAudibleAlertItems")) == 1);
		// mixId is a long id copied as is, with no check against any other table.
		section.setMixId(cursor.getLong(cursor.getColumnIndex("mixId")));
		section.setSearchItemsType(cursor.getInt(cursor.getColumnIndex("searchItemsType")));
		section.setRemoveItemGroupsThroughItemValidationExpressions(cursor.getInt(cursor.getColumnIndex("removeItemGroupsThroughItemValidationExpressions")) == 1);
		section.setFocusOnFirstEditableField(cursor.getInt(cursor.getColumnIndex("focusOnFirstEditableField")) == 1);
		// itemGrouping, itemsOrderType and groupAndSubgroupCheckCompletionMode are integer codes
		// copied without translation.
		section.setItemGrouping(cursor.getInt(cursor.getColumnIndex("itemGrouping")));
		section.setAllowDuplicateItems(cursor.getInt(cursor.getColumnIndex("allowDuplicateItems")) == 1);
		section.setActivityFinisher(cursor.getInt(cursor.getColumnIndex("activityFinisher")) == 1);
		section.setShowSingleItem(cursor.getInt(cursor.getColumnIndex("showSingleItem")) == 1);
		section.setGoForwardAfterCompleted(cursor.getInt(cursor.getColumnIndex("goForwardAfterCompleted")) == 1);
		section.setSectionStructuralFunction(cursor.getInt(cursor.getColumnIndex("sectionStructuralFunction")) == 1);
		// sectionStructuralFunction is a flag, while sectionStructuralFunctionType is kept as free
		// text beside it.
		section.setSectionStructuralFunctionType(cursor.getString(cursor.getColumnIndex("sectionStructuralFunctionType")));
		section.setMustExecuteAutomatically(cursor.getInt(cursor.getColumnIndex("mustExecuteAutomatically")) == 1);
		// The stored integer goes to setItemExhibitionType, while writing stores
		// getItemExhibitionType().getIdentifier(). The identifier and the value the setter accepts
		// must therefore correspond for the type to survive a save and reload.
		section.setItemExhibitionType(cursor.getInt(cursor.getColumnIndex("itemExhibitionType")));
		// The column keeps the name isCanChangeExibitionType given to it by the upgrade script.
		section.setCanChangeExibitionType(cursor.getInt(cursor.getColumnIndex("isCanChangeExibitionType")) == 1);
		section.setCanAlternateItemsOnFieldsScreen(cursor.getInt(cursor.getColumnIndex("canAlternateItemsOnFieldsScreen")) == 1);
		section.setItemsOrderType(cursor.getInt(cursor.getColumnIndex("itemsOrderType")));
		// finalizationSectionIcon is stored as an integer code, not as an image or URL.
		section.setFinalizationSectionIcon(cursor.getInt(cursor.getColumnIndex("finalizationSectionIcon")));
		section.setGroupAndSubgroupCheckCompletionMode(cursor.getInt(cursor.getColumnIndex("groupAndSubgroupCheckCompletionMode")));
		// The model's additionalItemsSearch is kept in the column additionalItemsSearchValue.
		section.setAdditionalItemsSearch(cursor.getInt(cursor.getColumnIndex("additionalItemsSearchValue")));
		// The last three columns follow the same pattern. A new column needs a line here, a
		// matching put in setContentValuesToCreateOrUpdate and a column in the table.
		section.setEnableItemIdsCacheWhenHasValidationExpressionItemsFilter(cursor.getInt(cursor.getColumnIndex("enableItemIdsCacheWhenHasValidationExpressionItemsFilter")) == 1);
		section.setExecuteItemOnSearchResultWithOnlyOneElement(cursor.getInt(cursor.getColumnIndex("executeItemOnSearchResultWithOnlyOneElement")) == 1);
		section.setShowItemIcon(cursor.getInt(cursor.getColumnIndex("showItemIcon")) == 1);

		return section;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Section section, ContentValues values) {
		// The id is always written, never left to the database, so a section keeps the id it was
		// given.
		values.put("id", section.getId());
		values.put("activityId", section.getActivityId());
		values.put("description", section.getDescription());
		values.put("alternativeId", section.getAlternativeId());
		values.put("exhibitionOrder", section.getExhibitionOrder());
		values.put("previousSectionId", section.getPreviousSectionId());
		values.put("mandatory", section.getMandatory());
		values.put("itemCompletionMode", section.getItemCompletionMode());
		values.put("typeLinkItems", section.getTypeLinkItems());
		values.put("typeFilterItems", section.getTypeFilterItems());
		values.put("mustGoToNextItem", section.isMustGoToNextItem());
		values.put("modeExecuteItem", section.getModeExecuteItem());
		values.put("collectedItemsMode", section.getCollectedItemsMode());
		values.put("itemSearchMode", section.getItemSearchMode());
		values.put("playBeepOnItemsSearchMode", section.getPlayBeepOnItemsSearchMode());
		values.put("executeItemOnlyBySearch", section.isExecuteItemOnlyBySearch());
		values.put("executeItemByBarcodeFocus", section.isExecuteItemByBarcodeFocus());
		values.put("executeItemBySearchOrSelectWithFocus", section.isExecuteItemBySearchOrSelectWithFocus());
		values.put("mustCleanSearchCriteriaAfterItemNotLocalized", section.isMustCleanSearchCriteriaAfterItemNotLocalized());
		values.put("quizMode", section.isQuizMode());
		values.put("numberFieldsQuiz", section.getNumberFieldsQuiz());
		values.put("acceleratedImplementationOfItems", section.isAcceleratedImplementationOfItems());
		values.put("urlIconDownload", section.getUrlIconDownload());
		values.put("consultationSection", section.isConsultationSection());
		values.put("soundAudibleAlertItems", section.isSoundAudibleAlertItems());
		values.put("mixId", section.getMixId());
		values.put("searchItemsType", section.getSearchItemsType());
		values.put("removeItemGroupsThroughItemValidationExpressions", section.isRemoveItemGroupsThroughItemValidationExpressions());
		values.put("focusOnFirstEditableField", section.isFocusOnFirstEditableField());
		values.put("itemGrouping", section.getItemGrouping());
		values.put("allowDuplicateItems", section.isAllowDuplicateItems());
		values.put("activityFinisher", section.isActivityFinisher());
		values.put("showSingleItem", section.isShowSingleItem());
		// The getter is mustGoForwardAfterCompleted, not an is-getter, while reading uses
		// setGoForwardAfterCompleted; both use the goForwardAfterCompleted column.
		values.put("goForwardAfterCompleted", section.mustGoForwardAfterCompleted());
		values.put("sectionStructuralFunction", section.isSectionStructuralFunction());
		values.put("sectionStructuralFunctionType", section.getSectionStructuralFunctionType());
		values.put("mustExecuteAutomatically", section.isMustExecuteAutomatically());
		// This line dereferences the exhibition type, so a Section must have one set before it is
		// saved.
		values.put("itemExhibitionType", section.getItemExhibitionType().getIdentifier());
		// Written under the same isCanChangeExibitionType column name that readFromCursor reads.
		values.put("isCanChangeExibitionType", section.isCanChangeExibitionType());
		values.put("canAlternateItemsOnFieldsScreen", section.isCanAlternateItemsOnFieldsScreen());
		values.put("itemsOrderType", section.getItemsOrderType());
		values.put("finalizationSectionIcon", section.getFinalizationSectionIcon());
		values.put("groupAndSubgroupCheckCompletionMode", section.getGroupAndSubgroupCheckCompletionMode());
		// Stored as additionalItemsSearchValue, matching the name read back in readFromCursor.
		values.put("additionalItemsSearchValue", section.getAdditionalItemsSearch());
		values.put("enableItemIdsCacheWhenHasValidationExpressionItemsFilter", section.isEnableItemIdsCacheWhenHasValidationExpressionItemsFilter());
		values.put("executeItemOnSearchResultWithOnlyOneElement", section.isExecuteItemOnSearchResultWithOnlyOneElement());
		values.put("showItemIcon", section.isShowItemIcon());
	}
}
