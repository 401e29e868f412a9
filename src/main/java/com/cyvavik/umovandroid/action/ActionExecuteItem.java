/*
 * Opens one item of a section for execution as an undoable linked action. doAction reloads the
 * item and stamps its insert/update time. It assigns a grouping id for duplicated items, checks
 * that no other item is pending and that the section's completion mode allows another item, then
 * records the item as pending and hands off to ActionShowFields at page 1. saveStateForRestore
 * must run before doAction, because setGroupingDuplicatedItemId reads and edits the execution
 * state that it captures. undoAction restores the previous current item, index and grouping id
 * and, unless the pending-item prompt was shown, re-evaluates the section status.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemMixService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.Date;
import java.util.List;

public class ActionExecuteItem extends LinkedAction {

	private Item item;
	private final ItemService itemService;
	/**
	 * Set to -1 when the three-argument constructor is used; doAction copies it to the task
	 * manager as the current item index.
	 */
	private final int itemIndex;
	/**
	 * Set only on the new UI when the section has no value expressions; it tells doAction to write
	 * the fresh timestamp into the section's field historicals for this item.
	 */
	private boolean mustUpdateDateTimeOnInsertOrUpdateItem;
	private boolean executeItemFromAnotherSection;
	/**
	 * Captured in saveStateForRestore; setGroupingDuplicatedItemId also edits and persists this
	 * same object.
	 */
	private ExecutionState backupOfExecutionState;
	private long backupOfIncompleteGroupingDuplicateItemId;
	/**
	 * Grouping id supplied by the caller. It is used for a duplicated item only when it is
	 * positive and the item is not already the incomplete one.
	 */
	private long groupingDuplicatedItemId;
	private final PhoneParametersService phoneParametersService;
	private final ExecutionStateService executionStateService;
	private final ItemGroupService itemGroupService;
	private final Section section;
	private Item backupOfPreviousItem;
	private int backupOfPreviousItemIndex;
	private final FeatureToggle featureToggle;
	private final ValueExpressionService valueExpressionService;
	private final FieldHistoricalService fieldHistoricalService;
	private boolean mustBackToSectionsAndConference;

	/**
	 * Cleared when the prompt about another incomplete item is shown, so undoAction then skips
	 * re-evaluating the section status.
	 */
	private boolean mustVerifySectionIsCompletedOnRollback = true;

	public ActionExecuteItem(Activity activity, Item item, Section section) {
		this(activity, item, -1, section);
	}

	public ActionExecuteItem(Activity activity, Item item, int itemIndex,
			Section section) {
		super(activity, true);

		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.item = item;
		this.itemIndex = itemIndex;

		this.phoneParametersService = new PhoneParametersService(activity);
		this.itemService = new ItemService(activity);
		this.fieldHistoricalService = new FieldHistoricalService(activity);
		this.executionStateService = new ExecutionStateService(activity);
		this.itemGroupService = new ItemGroupService(activity);
		this.section = section;
		this.featureToggle = new FeatureToggleService(getActivity())
				.getFeatureToggle();
		this.valueExpressionService = new ValueExpressionService(getActivity());
	}

	/**
	 * Only completion mode 1 can refuse. For example, with historicals already saved for item 5 in
	 * the section, opening item 7 returns false, while reopening item 5 returns true, as does any
	 * item when nothing is saved yet. Every other mode returns true.
	 */
	private boolean canExecuteOneMoreItem() {
		int itemCompletionMode = section.getItemCompletionMode();

		boolean hasSomeFieldHistorical = FieldHistoricalService
				.retrieveCurrentFieldHistoricalsFromSection(
						section.getId(),
						TaskExecutionManager.getInstance()) != null;

		boolean hasItemOnSection = fieldHistoricalService
				.hasFieldHistoricalsForSectionAndItemId(section, item.getId());

		return itemCompletionMode != 1 || !hasSomeFieldHistorical
				|| hasItemOnSection;
	}

	private ActionMessage getMessageByIncompleteItemAndSelectIfNecessary(
			final Item incompleteItem) {
		return new ActionMessage(
				"",
				getMessageWhenCanExecuteIncompleteItem(incompleteItem),
				ActionMessageType.CONFIRMATION,
				new ActionMessage.ActionMessageCallback() {

					// Yes chains a new ActionExecuteItem for the incomplete item; No marks this
					// action for undo.
					@Override
					public void onMessageDismissed(boolean userDecision) {
						if (userDecision) {
							getResult().setNextAction(
									new ActionExecuteItem(getActivity(),
											incompleteItem, section));
						} else {
							getResult().setUndo(true);
						}
					}
				});
	}

	private String getMessageWhenCanExecuteIncompleteItem(Item item) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder
				.append(getActivity().getResources().getString(
						R.string.incompletedItemShouldFinishOrCancel));
		messageBuilder.append("\n\n");
		messageBuilder.append(item.getDescription());

		messageBuilder.append("\n\n");
		messageBuilder.append(getActivity().getResources().getString(
				R.string.wantToRunIt));

		return messageBuilder.toString();
	}

	private void loadItemFromDatabase() {
		// A default-item section always runs its default item. Otherwise the item is re-read for
		// the current task's location, which expects at least one row, and replaces the object
		// passed to the constructor.
		if (section.isUsesDefaultItem())
			this.item = section.getDefaultItem();
		else
			this.item = (Item) this.itemService
					.retrieveByIdAndSection(
							item.getId(),
							section,
							TaskExecutionManager.getInstance()
									.getCurrentTask().getLocationId())
					.getQueryResult().get(0);

		TaskExecutionManager.getInstance().setCurrentItem(this.item);
		TaskExecutionManager.getInstance().clearCurrentItemForExpression();
	}

	private void setCurrentItemAsPending() {
		ItemGroup currentGroup = new ItemGroup();
		currentGroup.setId(this.item.getItemGroupId());
		// Marks the section, the item's group (only its id is filled) and the item as incomplete
		// for the current activity and historical.
		this.executionStateService.setSectionItemGroupAndItemAsIncomplete(
				TaskExecutionManager.getInstance()
						.getCurrentActivityTask(), this.section, currentGroup,
				this.item, TaskExecutionManager.getInstance()
						.getCurrentActivityHistorical());
	}

	private void setMasterGroupAndItemGroupOnMemory() {
		// Grouping 0 or a default item clears both groups. Grouping 1 clears only the master group
		// and loads the item group. Any other grouping also looks up the item's master group and
		// leaves it null when none is found.
		if (this.section.getItemGrouping() == 0 || this.section.isUsesDefaultItem()) {
			TaskExecutionManager.getInstance().setCurrentMasterGroup(null);
			TaskExecutionManager.getInstance().setCurrentItemGroup(null);
		} else {
			if (section.getItemGrouping() == 1)
				TaskExecutionManager.getInstance().setCurrentMasterGroup(null);
			else {
				MasterGroupService masterGroupService = new MasterGroupService(
						getActivity());
				List<MasterGroup> masterGroups = masterGroupService.retrieve(
						new MasterGroup(item.getMasterGroupId()))
						.getQueryResult();

				if (masterGroups.isEmpty())
					TaskExecutionManager.getInstance()
							.setCurrentMasterGroup(null);
				else
					TaskExecutionManager.getInstance().setCurrentMasterGroup(
							masterGroups.get(0));
			}

			ItemGroup currentItemGroup = this.itemGroupService
					.retrieveById(item.getItemGroupId());
			TaskExecutionManager.getInstance()
					.setCurrentItemGroup(currentItemGroup);
		}
	}

	private boolean verifyIfItemIsOnItemMix() {
		if (section.hasMixId()) {
			ItemMixService itemMixService = new ItemMixService(getActivity());

			return itemMixService.itemContainsInItemMix(section.getMixId(),
					item.getId());
		} else
			return true;
	}

	private boolean verifyPendingIncompletedItem() {
		// Items opened from another section skip the pending-item check.
		if (this.executeItemFromAnotherSection)
			return true;
		
		ExecutionState executionState = this.executionStateService
				.getExecutionState();

		// Another item is pending when the stored incomplete id is positive and differs from this
		// item. If that id no longer resolves to an item, the check passes.
		if (executionState.getIncompleteItemId() > 0
				&& executionState.getIncompleteItemId() != item.getId()) {
			Item incompleteItem = new Item();
			incompleteItem.setId(executionState.getIncompleteItemId());

			incompleteItem = (Item) this.itemService.retrieve(incompleteItem)
					.getFirstElementFromQueryResult();

			if (incompleteItem != null) {
				getResult()
						.setMessage(
								getMessageByIncompleteItemAndSelectIfNecessary(incompleteItem));
				this.mustVerifySectionIsCompletedOnRollback = false;
				return false;
			}
		}

		return true;
	}

	@Override
	public void doAction() {
		System.gc();

		FieldsPagesManager.releaseInstance();

		// An item outside the section's mix stops the action with a message before anything is
		// loaded or changed.
		if (!verifyIfItemIsOnItemMix()) {
			getResult().setMessage(
					getActivity().getResources().getString(
							R.string.itemNotPresenteInItemMix));

			return;
		}

		loadItemFromDatabase();

		TaskExecutionManager.getInstance().setCurrentItemIndex(itemIndex);

		// The old UI and sections with value expressions store 0; otherwise a generated timestamp
		// is stored and flagged for the historical update below.
		if (this.featureToggle.isOldUIVersion())
			this.item.setDateTimeOnInsertOrUpdateItem(0);
		else {
			if (valueExpressionService
					.thereIsValueExpressionsForSection(section))
				this.item.setDateTimeOnInsertOrUpdateItem(0);
			else {
				ItemService itemService = new ItemService(getActivity());
				this.item.setDateTimeOnInsertOrUpdateItem(itemService
						.generateTimeStamp());

				mustUpdateDateTimeOnInsertOrUpdateItem = true;
			}
		}

		// Must follow loadItemFromDatabase, because it sets the grouping id on the reloaded item
		// object.
		setGroupingDuplicatedItemId();

		// The automatic date/time requirement comes first. When it applies, the item is not opened
		// and the next action only shows that message.
		if (this.phoneParametersService
				.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
			getResult().setNextAction(
					new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(
							getActivity()));
		} else if (verifyPendingIncompletedItem()) {
			if (canExecuteOneMoreItem()) {
				if (this.mustUpdateDateTimeOnInsertOrUpdateItem) {
					long currentHistoricalId = TaskExecutionManager
							.getInstance().getCurrentActivityHistorical()
							.getId();

					long currentSectionId = TaskExecutionManager.getInstance()
							.getCurrentSection().getId();

					this.fieldHistoricalService
							.updateDateTimeOnInsertOrUpdateItem(
									this.item.getDateTimeOnInsertOrUpdateItem(),
									currentHistoricalId, currentSectionId,
									item.getId());
				}

				setMasterGroupAndItemGroupOnMemory();

				// The item's group leaves the completed groups and the item is marked pending
				// before SectionService reacts to the incomplete item.
				this.itemGroupService
						.removeItemGroupOfCompletedItemGroups(
								this.item, TaskExecutionManager.getInstance(),
								this.section);

				setCurrentItemAsPending();

				new SectionService(getActivity()).onItemIncompleted(this.item,
						TaskExecutionManager.getInstance(), this.section);

				TaskExecutionManager currentTaskExecutionManager = TaskExecutionManager
						.getInstance();

				// Mode 1 when historicals already exist for this item under its grouping id,
				// otherwise mode 0.
				if (FieldHistoricalService
						.hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem(
								section, item.getId(),
								item.getGroupingDuplicateItemId(),
								currentTaskExecutionManager))
					currentTaskExecutionManager.setItemExecutionMode(1);
				else
					currentTaskExecutionManager.setItemExecutionMode(0);

				ActionShowFields actionShowFields = new ActionShowFields(
						getActivity(), 1, ActionShowFields.MODE_GOING_FORWARD, false, section);
				
				actionShowFields.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
				
				getResult().setNextAction(actionShowFields);
			} else {
				getResult()
						.setMessage(
								LanguageService.getValue(getActivity(),
										"message.sectionOnlyOneItemFilled"));
				// Undo is requested together with the message, as when the user declines the
				// pending-item prompt.
				getResult().setUndo(true);
			}
		}

	}

	public Item getItem() {
		return item;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	@Override
	public void saveStateForRestore() {
		this.backupOfPreviousItem = TaskExecutionManager.getInstance()
				.getCurrentItem();
		this.backupOfPreviousItemIndex = TaskExecutionManager.getInstance()
				.getCurrentItemIndex();
		this.backupOfExecutionState = this.executionStateService
				.getExecutionState();
		this.backupOfIncompleteGroupingDuplicateItemId = this.backupOfExecutionState
				.getIncompleteGroupingDuplicateItemId();
	}

	public void setExecuteItemFromAnotherSection(
			boolean executeItemFromAnotherSection) {
		this.executeItemFromAnotherSection = executeItemFromAnotherSection;
	}

	public void setGroupingDuplicatedItemId(long groupingDuplicatedItemId) {
		this.groupingDuplicatedItemId = groupingDuplicatedItemId;
	}

	private void setGroupingDuplicatedItemId() {
		// The grouping id is chosen as follows: reuse the stored incomplete id when this item and
		// section are the incomplete ones, else use a positive caller-supplied id, else use the
		// current time in milliseconds as a new id. The choice is then written back to the
		// execution state.
		if (this.section.isAllowDuplicateItems()) {
			if (itemService.isSectionAndItemIncompleted(item,
					this.backupOfExecutionState, section)) {
				item.setGroupingDuplicateItemId(this.backupOfExecutionState
						.getIncompleteGroupingDuplicateItemId());
			} else {
				if (this.groupingDuplicatedItemId > 0)
					item.setGroupingDuplicateItemId(this.groupingDuplicatedItemId);
				else
					item.setGroupingDuplicateItemId((new Date()).getTime());
			}

			this.backupOfExecutionState
					.setIncompleteGroupingDuplicateItemId(item
							.getGroupingDuplicateItemId());

			this.executionStateService.update(backupOfExecutionState);
		}
	}

	public void setMustBackToSectionsAndConference(
			boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance()
				.setCurrentItem(this.backupOfPreviousItem);
		TaskExecutionManager.getInstance().setCurrentItemIndex(
				this.backupOfPreviousItemIndex);

		// The backup is the cached execution state itself, which doAction changed, so the previous
		// grouping id is put back before it is saved.
		this.backupOfExecutionState
				.setIncompleteGroupingDuplicateItemId(this.backupOfIncompleteGroupingDuplicateItemId);
		this.executionStateService.saveExecutionState(this.backupOfExecutionState);

		// Skipped after the pending-item prompt, because in that case the item was never marked
		// incomplete.
		if (this.mustVerifySectionIsCompletedOnRollback) {
			SectionService sectionService = new SectionService(getActivity());

			sectionService.manageSectionStatus(TaskExecutionManager
					.getInstance().getCurrentTask(), this.section,
					TaskExecutionManager.getInstance()
							.getCurrentActivityHistorical(),
					TaskExecutionManager.getInstance());
		}
	}

}
