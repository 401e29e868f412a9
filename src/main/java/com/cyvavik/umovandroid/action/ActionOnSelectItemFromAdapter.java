package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

/**
 * Tap on an item of a material design items list: the item opens for field entry. An item listed
 * by a section field belongs to another section, which becomes the current one until the agent
 * goes back to the section of the field.
 */
public class ActionOnSelectItemFromAdapter extends LinkedAction {

	private final int position;
	private final Section section;
	private final Item item;
	private final boolean comingFromSectionFieldType;
	private final Section sectionFieldSection;
	/**
	 * Filled by saveStateForRestore with the three values doAction changes, and written back by
	 * undoAction.
	 */
	private Section backupOfCurrentSection;
	private Section backupOfSectionBeforeSelectItem;
	private int backupOfIndexOfLastSelectedItem;

	public ActionOnSelectItemFromAdapter(Activity activity, int position, Section section, Item item,
			boolean comingFromSectionFieldType, Section sectionFieldSection) {
		super(activity, true);
		this.position = position;
		this.section = section;
		this.item = item;
		this.comingFromSectionFieldType = comingFromSectionFieldType;
		this.sectionFieldSection = sectionFieldSection;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// The tapped position is kept on both paths.
		taskExecutionManager.setIndexOfLastSelectedItem(position);

		ActionExecuteItem actionExecuteItem = new ActionExecuteItem(getActivity(), item, position, section);

		if (comingFromSectionFieldType) {
			// The field's section is kept before the current section changes, so
			// ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType can return to
			// it.
			taskExecutionManager.setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(sectionFieldSection);
			// The item's own section becomes current while the item is executed.
			taskExecutionManager.setCurrentSection(section);
			actionExecuteItem.setExecuteItemFromAnotherSection(true);
			// The item is listed by its grouping, so the same occurrence of a duplicated item is
			// reopened.
			actionExecuteItem.setGroupingDuplicatedItemId(item.getGroupingDuplicateItemId());
		}

		getResult().setNextAction(actionExecuteItem);
	}

	@Override
	public void saveStateForRestore() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// Captured so undoAction restores each value as it was, null included.
		backupOfCurrentSection = taskExecutionManager.getCurrentSection();
		backupOfSectionBeforeSelectItem = taskExecutionManager.getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
		backupOfIndexOfLastSelectedItem = taskExecutionManager.getIndexOfLastSelectedItem();
	}

	@Override
	public void undoAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.setCurrentSection(backupOfCurrentSection);
		taskExecutionManager.setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(backupOfSectionBeforeSelectItem);
		taskExecutionManager.setIndexOfLastSelectedItem(backupOfIndexOfLastSelectedItem);
	}
}
