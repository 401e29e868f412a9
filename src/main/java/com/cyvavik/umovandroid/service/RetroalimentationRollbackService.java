package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.RetroalimentationRollbackDAO;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.RetroalimentationRollback;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Undoes what the retroalimentations run when an item was finalized did to the entities
 * (RETROALIMENTATIONROLLBACK). Each change is kept with the activity historical, section, item
 * and duplicate grouping it came from, and with how to undo it: the reverse operator and the
 * operand (the answer applied, or the former value to restore). When the item or its section is
 * cancelled, or the item is finalized again, the changes are undone newest first and forgotten;
 * when the activity is finalized they are just forgotten.
 * <p>
 * Only entries of custom entities (entity type CustomFieldEntityType.CUSTOM_ENTITY) are changed
 * by retroalimentations; records of other types are dropped without being undone.
 */
public class RetroalimentationRollbackService extends CrudService<RetroalimentationRollback> {

	private final RetroalimentationRollbackDAO dao;

	public RetroalimentationRollbackService(Context context) {
		super(new RetroalimentationRollbackDAO(context));
		// Kept as the concrete DAO for the queries by historical, section and item.
		this.dao = (RetroalimentationRollbackDAO) getDAO();
	}

	public void doRollbackOnCancelItem(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicateItemId) {
		// Undoes only this copy of the item (its duplicate grouping), in this section and
		// historical.
		rollback(dao.retrieveByActivityHistoricalSectionAndItem(activityHistoricalId, sectionId, itemId, groupingDuplicateItemId));
	}

	public void doRollbackOnCancelSection(long activityHistoricalId, long sectionId) {
		rollback(dao.retrieveByActivityHistoricalAndSection(activityHistoricalId, sectionId));
	}

	public DataResult<RetroalimentationRollback> deleteByActivityHistorical(long activityHistoricalId) {
		// Forgets the changes without undoing them.
		return dao.deleteByActivityHistorical(activityHistoricalId);
	}

	/**
	 * Keeps how to undo the change of a custom field of the entry: the operator applied with the
	 * answer, and the value the field held before (null when it had none).
	 */
	public void registerCustomFieldValueChange(CustomEntityEntry entry, long customFieldId, RetroalimentationOperator appliedOperator,
			String appliedValue, String formerValue, long activityHistoricalId, long sectionId, long itemId,
			long groupingDuplicateItemId) {
		// Example: a field at 10 gets 5 added, reaching 15, and another item then adds 2, reaching
		// 17. Undoing the first change with the reverse and 5 gives 12, so the other item's 2 is
		// kept.
		RetroalimentationOperator reverse = appliedOperator.getReverse(appliedValue);
		String operand = appliedValue;
		if (reverse == null) {
			// Arithmetic is undone by the reverse arithmetic, so later changes of other items to
			// the same value are kept; a replaced value can only be restored.
			reverse = RetroalimentationOperator.RESTORE;
			operand = formerValue;
		}
		create(newRecord(entry, customFieldId, reverse, operand, activityHistoricalId, sectionId, itemId, groupingDuplicateItemId));
	}

	/**
	 * Keeps how to undo the change of an attribute of the entry (description, alternativeId):
	 * the former value is written back. The attribute name is kept as the operand's prefix, in
	 * the form "attribute=value".
	 */
	public void registerPropertyChange(CustomEntityEntry entry, String property, String formerValue, long activityHistoricalId,
			long sectionId, long itemId, long groupingDuplicateItemId) {
		// Example: a former description "Old" is kept as "description=Old"; no former value is
		// kept as "description=", which restores null.
		String operand = property + "=" + (formerValue == null ? "" : formerValue);
		create(newRecord(entry, 0, RetroalimentationOperator.RESTORE, operand, activityHistoricalId, sectionId, itemId,
				groupingDuplicateItemId));
	}

	/**
	 * Keeps that the entry was made by the retroalimentation, so undoing removes it with its
	 * values.
	 */
	public void registerInsertedCustomEntityEntry(CustomEntityEntry entry, long activityHistoricalId, long sectionId, long itemId,
			long groupingDuplicateItemId) {
		// No custom field and no operand: undoing deletes the whole entry with its values.
		create(newRecord(entry, 0, RetroalimentationOperator.DELETE_RECORD, null, activityHistoricalId, sectionId, itemId,
				groupingDuplicateItemId));
	}

	private RetroalimentationRollback newRecord(CustomEntityEntry entry, long customFieldId, RetroalimentationOperator reverse,
			String operand, long activityHistoricalId, long sectionId, long itemId, long groupingDuplicateItemId) {
		RetroalimentationRollback rollback = new RetroalimentationRollback();
		// Every record this service writes has the custom entity type, so rollback undoes all of
		// them.
		rollback.setEntityType(CustomFieldEntityType.CUSTOM_ENTITY.getIdentifier());
		rollback.setRecordId(entry.getId());
		rollback.setCustomFieldId(customFieldId);
		// The operator is stored by its symbol and parsed back when undone.
		rollback.setReverseOperator(reverse.getSymbol());
		rollback.setSectionFieldValue(operand);
		rollback.setActivityHistoricalId(activityHistoricalId);
		rollback.setSectionId(sectionId);
		rollback.setItemId(itemId);
		rollback.setGroupingDuplicateItemId(groupingDuplicateItemId);
		return rollback;
	}

	/**
	 * Undoes the records newest first (the last change is undone before the ones it was applied
	 * over) and removes them.
	 */
	private void rollback(DataResult<RetroalimentationRollback> dataResult) {
		if (dataResult == null || !dataResult.isOk() || dataResult.getQueryResult() == null) {
			return;
		}

		// Copied so that sorting leaves the query result as it was.
		List<RetroalimentationRollback> rollbacks = new ArrayList<RetroalimentationRollback>(dataResult.getQueryResult());
		Collections.sort(rollbacks, new Comparator<RetroalimentationRollback>() {
			@Override
			public int compare(RetroalimentationRollback first, RetroalimentationRollback second) {
				// Higher id first, taken as the newer change.
				return Long.compare(second.getId(), first.getId());
			}
		});

		CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(getContext());
		for (RetroalimentationRollback rollback : rollbacks) {
			if (rollback.getEntityType() == CustomFieldEntityType.CUSTOM_ENTITY.getIdentifier()) {
				undoOnCustomEntityEntry(rollback, customEntityEntryService);
			}
			// Deleted whatever its type, and even when its entry is gone, so no record is undone
			// twice.
			delete(rollback);
		}
	}

	private void undoOnCustomEntityEntry(RetroalimentationRollback rollback, CustomEntityEntryService customEntityEntryService) {
		CustomEntityEntry entry = customEntityEntryService.retrieveById(rollback.getRecordId());
		if (entry == null) {
			// An entry already removed has nothing to undo; the caller still deletes the record.
			return;
		}

		RetroalimentationOperator reverse = RetroalimentationOperator.parse(rollback.getReverseOperator());
		if (reverse == RetroalimentationOperator.DELETE_RECORD) {
			customEntityEntryService.deleteWithCustomFieldValues(entry);
			return;
		}

		// A custom field id of 0 marks an attribute change kept by registerPropertyChange.
		if (rollback.getCustomFieldId() == 0) {
			undoPropertyChange(entry, rollback.getSectionFieldValue(), customEntityEntryService);
			return;
		}

		CustomFieldValue current = customEntityEntryService.retrieveCustomFieldValue(entry, rollback.getCustomFieldId());
		// A field with no value yet gives null to the reverse operator.
		String currentValue = current == null ? null : current.getInternalValue();
		String restored = reverse.apply(currentValue, rollback.getSectionFieldValue());
		// Arithmetic results are shown as they are; a restored value gets its description again
		// from the related entry when the field takes its options from a custom entity.
		String restoredExternal = reverse.isArithmetic() ? restored : null;
		customEntityEntryService.saveCustomFieldValue(entry, rollback.getCustomFieldId(), restored, restoredExternal);
	}

	private void undoPropertyChange(CustomEntityEntry entry, String operand, CustomEntityEntryService customEntityEntryService) {
		if (operand == null) {
			return;
		}
		// Split at the first '=', so a value that holds '=' comes back whole: "description=a=b"
		// restores "a=b".
		int separator = operand.indexOf('=');
		if (separator < 0) {
			return;
		}
		String property = operand.substring(0, separator);
		String value = operand.substring(separator + 1);
		// An empty value is written back as null, the same as a null former value was recorded.
		if (value.length() == 0) {
			value = null;
		}
		if ("description".equals(property)) {
			entry.setDescription(value);
		} else if ("alternativeId".equals(property)) {
			entry.setAlternativeId(value);
		} else {
			// Other attribute names are ignored, and the entry is not updated.
			return;
		}
		customEntityEntryService.update(entry);
	}
}
