package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.retroalimentation.Retroalimentation;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.RetroalimentationRollbackService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the answers of one retroalimentation to the records of its entity. RetroalimentationService
 * decides the operation and hands each field over: a custom field of the records
 * (createOrUpdateCustomFieldValue) or one of their attributes (updateProperty), between
 * onRetroalimentationFieldsStart and onRetroalimentationFieldsEnd.
 * <p>
 * A retroalimentation run when an item is finalized (execution moment 2) reads the answers of
 * that item first, and every change it makes is kept in RetroalimentationRollbackService under
 * the item, so cancelling the item or its section, or finalizing the item again, undoes it. Run
 * when the activity is finalized (execution moment 1) it reads the answers of the whole activity
 * historical and its changes are final.
 */
public abstract class EntityRetroalimentation {

	/**
	 * Compared with the execution moment kept in the retroalimentation; any other value counts as
	 * finalizing the activity, so nothing is read per item and nothing is kept for rollback.
	 */
	public static final int EXECUTION_MOMENT_FINALIZE_ACTIVITY = 1;
	public static final int EXECUTION_MOMENT_FINALIZE_ITEM = 2;

	private final Context context;
	private Retroalimentation retroalimentation;
	private TaskExecutionManager taskExecutionManager;
	private boolean runningFromSectionValueExpressions;
	/**
	 * Each writer starts with its own set, which the factory replaces with one shared by all the
	 * writers of a run.
	 */
	private Set<String> itemsAlreadyRolledBack = new HashSet<String>();

	protected EntityRetroalimentation(Context context) {
		this.context = context;
	}

	public abstract void onRetroalimentationFieldsStart();

	public abstract void onRetroalimentationFieldsEnd();

	/**
	 * Writes the answer of the section field to the custom field of the records, combined with
	 * the current value by the operator. An empty answer removes the value only when
	 * mustDeleteWhenNull is set, and leaves it otherwise.
	 */
	public abstract void createOrUpdateCustomFieldValue(long toCustomFieldId, long fromSectionFieldId,
			ActivityHistorical activityHistorical, boolean mustDeleteWhenNull, String operator);

	/**
	 * Writes the answer of the section field to the attribute of the records; an empty answer
	 * clears it only when mustDeleteWhenNull is set.
	 */
	public abstract void updateProperty(String property, long fromSectionFieldId, ActivityHistorical activityHistorical,
			boolean mustDeleteWhenNull);

	/**
	 * When an item is finalized again, what the retroalimentations did when it was finalized
	 * before is undone first, so its answers are not applied twice. It is done once per item in
	 * a run of the retroalimentations (the factory shares what was already undone), so the
	 * changes of a retroalimentation are not undone by the next one.
	 */
	public void doRollbackBeforeStartRetroalimentationOnFinalizeItem() {
		if (!isRunningOnFinalizeItem()) {
			return;
		}

		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		Section section = getCurrentSection();
		Item item = getCurrentItem();
		// Without all three there is no key for the item and no rollback to look up, so nothing is
		// undone.
		if (activityHistorical == null || section == null || item == null) {
			return;
		}

		// The grouping duplicate id keeps the copies of a duplicated item apart, so each copy is
		// undone on its own; for example "12:3:45:0" and "12:3:45:1" are two keys.
		String key = activityHistorical.getId() + ":" + section.getId() + ":" + item.getId() + ":" + item.getGroupingDuplicateItemId();
		// add is false when the key is already in the set, so a later writer in the same run skips
		// the item.
		if (itemsAlreadyRolledBack.add(key)) {
			new RetroalimentationRollbackService(context).doRollbackOnCancelItem(activityHistorical.getId(), section.getId(),
					item.getId(), item.getGroupingDuplicateItemId());
		}
	}

	public void setRetroalimentation(Retroalimentation retroalimentation) {
		this.retroalimentation = retroalimentation;
	}

	public void setRunningFromSectionValueExpressions(boolean runningFromSectionValueExpressions) {
		this.runningFromSectionValueExpressions = runningFromSectionValueExpressions;
	}

	public void setTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
		this.taskExecutionManager = taskExecutionManager;
	}

	void setItemsAlreadyRolledBack(Set<String> itemsAlreadyRolledBack) {
		this.itemsAlreadyRolledBack = itemsAlreadyRolledBack;
	}

	protected Context getContext() {
		return context;
	}

	protected Retroalimentation getRetroalimentation() {
		return retroalimentation;
	}

	protected TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	protected boolean isRunningFromSectionValueExpressions() {
		return runningFromSectionValueExpressions;
	}

	protected boolean isRunningOnFinalizeItem() {
		return retroalimentation != null && taskExecutionManager != null
				&& retroalimentation.getExecutionMoment() == EXECUTION_MOMENT_FINALIZE_ITEM;
	}

	protected Section getCurrentSection() {
		return taskExecutionManager == null ? null : taskExecutionManager.getCurrentSection();
	}

	/**
	 * While the value expressions of a section run over its items, the item being evaluated;
	 * otherwise the item on screen.
	 */
	protected Item getCurrentItem() {
		if (taskExecutionManager == null) {
			return null;
		}
		// When no item is set for the expression, the item on screen is used even while
		// expressions run.
		if (runningFromSectionValueExpressions && taskExecutionManager.getCurrentItemForExpression() != null) {
			return taskExecutionManager.getCurrentItemForExpression();
		}
		return taskExecutionManager.getCurrentItem();
	}

	/**
	 * Keeps a change for undoing it, when it was made on finalizing an item.
	 */
	protected boolean canRegisterRollback() {
		// The getRollback* getters dereference without checks, so call them only after this
		// returned true.
		return isRunningOnFinalizeItem() && taskExecutionManager.getCurrentActivityHistorical() != null
				&& getCurrentSection() != null && getCurrentItem() != null;
	}

	/**
	 * Needs canRegisterRollback to be true.
	 */
	protected long getRollbackActivityHistoricalId() {
		return taskExecutionManager.getCurrentActivityHistorical().getId();
	}

	protected long getRollbackSectionId() {
		return getCurrentSection().getId();
	}

	protected long getRollbackItemId() {
		return getCurrentItem().getId();
	}

	protected long getRollbackGroupingDuplicateItemId() {
		return getCurrentItem().getGroupingDuplicateItemId();
	}

	/**
	 * The answer of the section field: on finalizing an item, the answer of that item (in the
	 * execution, then stored); otherwise, or when the item has none (a field of another section),
	 * the latest answer of the field in the activity historical, in the execution first and then
	 * stored. Null when the field was not answered.
	 */
	protected FieldHistorical retrieveAnswer(long sectionFieldId, ActivityHistorical activityHistorical) {
		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);

		if (isRunningOnFinalizeItem()) {
			Section section = getCurrentSection();
			Item item = getCurrentItem();
			if (section != null && item != null) {
				// The answer of this very item wins over any other answer of the field.
				FieldHistorical fieldHistorical = fieldHistoricalService.retrieveCurrentFieldHistorical(section.getId(), item.getId(),
						sectionFieldId, item.getGroupingDuplicateItemId(), taskExecutionManager);
				if (fieldHistorical != null) {
					return fieldHistorical;
				}
				if (activityHistorical != null) {
					fieldHistorical = latest(fieldHistoricalService.retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(
							activityHistorical.getId(), sectionFieldId, item.getId(), item.getGroupingDuplicateItemId()));
					if (fieldHistorical != null) {
						return fieldHistorical;
					}
				}
			}
		}

		// The execution holds answers not stored yet, so it is read before the stored historicals.
		FieldHistorical fieldHistorical = retrieveLatestAnswerFromExecution(sectionFieldId);
		if (fieldHistorical == null && activityHistorical != null) {
			fieldHistorical = latest(fieldHistoricalService.retrieveByActivityHistoricalAndField(activityHistorical.getId(), sectionFieldId));
		}
		return fieldHistorical;
	}

	/**
	 * The value of the answer (for list answers, the chosen option's internal value); null when
	 * there is no answer or it is empty.
	 */
	protected String getInternalAnswer(FieldHistorical fieldHistorical) {
		// An empty value is no answer, so the external value is never read alone.
		if (fieldHistorical == null || TextUtils.isEmpty(fieldHistorical.getValue())) {
			return null;
		}
		return fieldHistorical.getValue();
	}

	/**
	 * The answer as shown (for list answers, the chosen option's description), or its value when
	 * it has no other text; null when there is no answer.
	 */
	protected String getExternalAnswer(FieldHistorical fieldHistorical) {
		String internal = getInternalAnswer(fieldHistorical);
		if (internal == null) {
			return null;
		}
		// An answer with an empty external value is shown by its internal value.
		return TextUtils.isEmpty(fieldHistorical.getExternalValue()) ? internal : fieldHistorical.getExternalValue();
	}

	private FieldHistorical retrieveLatestAnswerFromExecution(long sectionFieldId) {
		// Nothing is being executed, so only stored answers can be found.
		if (taskExecutionManager == null || taskExecutionManager.getCurrentFieldHistoricals() == null) {
			return null;
		}

		FieldHistorical latest = null;
		// The inner maps hold answers per item and then per section field; a null map at either
		// level is skipped.
		for (Map<String, Map<Long, FieldHistorical>> itemsHistoricals : taskExecutionManager.getCurrentFieldHistoricals().values()) {
			if (itemsHistoricals == null) {
				continue;
			}
			for (Map<Long, FieldHistorical> fieldsHistoricals : itemsHistoricals.values()) {
				FieldHistorical fieldHistorical = fieldsHistoricals == null ? null : fieldsHistoricals.get(sectionFieldId);
				// Strictly greater, so of answers with equal timestamps the first one met is kept.
				if (fieldHistorical != null && (latest == null
						|| fieldHistorical.getLastModificationTimestamp() > latest.getLastModificationTimestamp())) {
					latest = fieldHistorical;
				}
			}
		}
		return latest;
	}

	private FieldHistorical latest(DataResult<FieldHistorical> dataResult) {
		// A failed or empty query counts as no answer, the same as a null result.
		if (dataResult == null || !dataResult.isOk() || dataResult.getQueryResult() == null) {
			return null;
		}
		List<FieldHistorical> fieldHistoricals = dataResult.getQueryResult();
		FieldHistorical latest = null;
		for (FieldHistorical fieldHistorical : fieldHistoricals) {
			// Ties keep the earlier entry of the list.
			if (latest == null || fieldHistorical.getLastModificationTimestamp() > latest.getLastModificationTimestamp()) {
				latest = fieldHistorical;
			}
		}
		return latest;
	}
}
