package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.FieldHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers of finalized activities waiting to be sent (FIELDHISTORICALREADYTOBESENT); they stay
 * readable for the conference and data check screens until the server has them.
 */
public class FieldHistoricalReadyToBeSentService extends CrudService<FieldHistorical> {

	private final FieldHistoricalReadyToBeSentDAO dao;

	public FieldHistoricalReadyToBeSentService(Context context) {
		super(new FieldHistoricalReadyToBeSentDAO(context));
		// The DAO given to super is always this type, so the cast holds and keeps access to the
		// DAO's own queries.
		this.dao = (FieldHistoricalReadyToBeSentDAO) getDAO();
	}

	public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
		return dao.deleteByActivityHistorical(activityHistoricalId);
	}

	/**
	 * Drops the answers the server confirmed.
	 */
	public DataResult<FieldHistorical> deleteSentHistoricals(List<Long> fieldHistoricalIds) {
		// With no ids there is nothing to delete: success is returned and no query runs.
		if (fieldHistoricalIds == null || fieldHistoricalIds.isEmpty()) {
			return new DataResult<FieldHistorical>(true, "", null);
		}
		return dao.deleteByIds(fieldHistoricalIds);
	}

	/**
	 * Each item answered in the section once per duplicated execution.
	 */
	public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long activityHistoricalId, long sectionId) {
		List<ItemIdAndGroupingDuplicatedItem> result = new ArrayList<ItemIdAndGroupingDuplicatedItem>();
		Set<String> seen = new HashSet<String>();
		// The section is filtered in memory over every answer of the activity.
		for (FieldHistorical fieldHistorical : dao.retrieveByActivityHistorical(activityHistoricalId).getQueryResult()) {
			if (fieldHistorical.getSectionId() != sectionId) {
				continue;
			}
			// The key joins the item and its duplicated execution. An item answered in two
			// duplicated executions appears twice, but the many field answers of one execution
			// count once. The order follows each pair's first answer.
			if (seen.add(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(fieldHistorical.getItemId(), fieldHistorical.getGroupingDuplicateItem()))) {
				ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem = new ItemIdAndGroupingDuplicatedItem();
				itemIdAndGroupingDuplicatedItem.setItemId(fieldHistorical.getItemId());
				itemIdAndGroupingDuplicatedItem.setGroupingDuplicatedItem(fieldHistorical.getGroupingDuplicateItem());
				result.add(itemIdAndGroupingDuplicatedItem);
			}
		}
		return result;
	}

	/**
	 * The answer of a field of an item in a section of the activity just finalized (the current
	 * activity historical), or null.
	 */
	public FieldHistorical retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(long sectionId, long itemId, long fieldId, long groupingDuplicateItem) {
		// The activity comes from the shared execution, not from an argument. With no activity in
		// execution there is nothing to look in.
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		if (activityHistorical == null) {
			return null;
		}
		for (FieldHistorical fieldHistorical : dao.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult()) {
			// All four ids must match, and groupingDuplicateItem picks one execution of a
			// duplicated item. The first match is returned.
			if (fieldHistorical.getSectionId() == sectionId && fieldHistorical.getItemId() == itemId
					&& fieldHistorical.getFieldId() == fieldId && fieldHistorical.getGroupingDuplicateItem() == groupingDuplicateItem) {
				return fieldHistorical;
			}
		}
		return null;
	}

	/**
	 * The answers of the section by item and field, shaped as the execution keeps the current
	 * ones; null when the section has none.
	 */
	public Map<String, Map<Long, FieldHistorical>> retrieveCompletedFieldHistoricals(long activityHistoricalId, long sectionId) {
		return FieldHistoricalService.mountStructureOfHistoricals(sectionId, dao.retrieveByActivityHistorical(activityHistoricalId).getQueryResult());
	}

	/**
	 * The answers of an item (one execution of it) that are shown when checking data.
	 */
	public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicatedId) {
		List<FieldHistorical> result = new ArrayList<FieldHistorical>();
		for (FieldHistorical fieldHistorical : dao.retrieveByActivityHistorical(activityHistoricalId).getQueryResult()) {
			if (fieldHistorical.getSectionId() == sectionId && fieldHistorical.getItemId() == itemId
					&& fieldHistorical.getGroupingDuplicateItem() == groupingDuplicatedId && fieldHistorical.isFieldShowAtCheckData()) {
				result.add(fieldHistorical);
			}
		}
		return new DataResult<FieldHistorical>(true, "", result);
	}

	public DataResult<FieldHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
		return dao.retrieveByActivityHistorical(activityHistoricalId);
	}

	public boolean thereAreFieldHistoricalsReadyToBeSent(long activityHistoricalId) {
		// True while at least one answer of the activity is still waiting to be sent.
		return !dao.retrieveByActivityHistorical(activityHistoricalId).getQueryResult().isEmpty();
	}
}
