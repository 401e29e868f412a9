package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

/**
 * Prepares the intent that opens the material-design items list for the current section. doAction
 * first makes sure search settings exist for that section. It then puts the execution state, the
 * navigation origin flag and whether additional item info exists into the intent.
 * setSectionFieldsToShowOnListItems adds up to three fields to show on each list row, plus a flag
 * for whether expressions must run on the list. The intent uses CLEAR_TOP, so an ActivityItemsMD
 * already in the stack is reused and the activities above it are closed.
 */
public class ActionShowItemsMD extends LinkedAction {

	/**
	 * Defaults to false and goes into the intent as-is. To take effect, the setter must be called
	 * before doAction.
	 */
	private boolean actionFromMasterGroupNavigation;
	private final AdditionalItemInfoService additionalItemInfoService;
	private final SearchItemsSettingsService searchItemsSettingsService;
	private final TaskExecutionManager taskExecutionManager;
	private final FieldService fieldService;
	private final ValueExpressionService valueExpressionService;
	private final ValidationExpressionService validationExpressionService;

    /**
     * Construction adds two gate constraints, one for task and activity availability and one for
     * downtime.
     */
    public ActionShowItemsMD(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.additionalItemInfoService = new AdditionalItemInfoService(getActivity());
		this.searchItemsSettingsService = new SearchItemsSettingsService(getActivity());
		this.fieldService = new FieldService(getActivity());
		this.valueExpressionService = new ValueExpressionService(getActivity());
		this.validationExpressionService = new ValidationExpressionService(getActivity());
		taskExecutionManager = TaskExecutionManager.getInstance();
	}

	@Override
	public void doAction() {
		Section currentSection = this.taskExecutionManager.getCurrentSection();

		long taskLocationId = this.taskExecutionManager.getCurrentTask().getLocationId();

		// Search settings are created lazily, the first time the section's items are shown. Later
		// calls find them and skip creation.
		if (!this.searchItemsSettingsService.existsSearchItemsSettingsBySectionId(currentSection.getId())) {
			this.searchItemsSettingsService.createSearchItemsSettingsBySection(currentSection);
		}

		ExecutionState executionState = new ExecutionStateService(getActivity()).getExecutionState();

		Intent intent = new Intent(getActivity(), ActivityItemsMD.class);
		intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState", executionState);
		intent.putExtra("actionFromMasterGroupNavigation", this.actionFromMasterGroupNavigation);
		// Computed here from the current task's location and the section. The items activity
		// receives it as an extra and does not query it itself.
		intent.putExtra("com.cyvavik.umovandroid.hasAdditionalItemInfo", this.additionalItemInfoService.hasAdditionalItemInfoByLocationAndSection(taskLocationId, currentSection.getId()));
        setSectionFieldsToShowOnListItems(intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}

	public void setActionFromMasterGroupNavigation(boolean actionFromMasterGroupNavigation) {
		this.actionFromMasterGroupNavigation = actionFromMasterGroupNavigation;
	}

	/**
	 * Each field lookup is by section id and may return null, in which case its extra is left out.
	 * The expression flag turns true as soon as one included field has a value or validation
	 * expression, and later checks are then skipped. The editable numeric and logic fields are
	 * attached only when the section does not allow duplicate items.
	 */
	private void setSectionFieldsToShowOnListItems(Intent intent) {
		boolean hasValueOrValidationExpressionByField = false;
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		BaseEntity readOnlySectionFieldToShowOnListItems = this.fieldService.retrieveReadOnlySectionFieldToShowOnListItems(section.getId());
		BaseEntity editableNumericTextFieldToShowOnListItems = this.fieldService.retrieveEditableNumericTextFieldToShowOnListItems(section.getId());
		BaseEntity editableLogicFieldToShowOnListItems = this.fieldService.retrieveEditableLogicFieldToShowOnListItems(section.getId());
		if (readOnlySectionFieldToShowOnListItems != null) {
			hasValueOrValidationExpressionByField = this.valueExpressionService.thereIsValueExpressionByField(readOnlySectionFieldToShowOnListItems.getId()) || this.validationExpressionService.thereIsValidationExpressionByField(readOnlySectionFieldToShowOnListItems.getId());
			intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.readOnlySectionFieldToShowOnListItems", readOnlySectionFieldToShowOnListItems);
		}
		// When duplicates are allowed, the editable fields are neither attached nor checked for
		// expressions, even if they exist.
		if (!section.isAllowDuplicateItems()) {
			if (editableNumericTextFieldToShowOnListItems != null) {
				if (!hasValueOrValidationExpressionByField) {
					hasValueOrValidationExpressionByField = this.valueExpressionService.thereIsValueExpressionByField(editableNumericTextFieldToShowOnListItems.getId()) || this.validationExpressionService.thereIsValidationExpressionByField(editableNumericTextFieldToShowOnListItems.getId());
				}
				intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.editableNumericTextFieldToShowOnListItems", editableNumericTextFieldToShowOnListItems);
			}
			if (editableLogicFieldToShowOnListItems != null) {
				if (!hasValueOrValidationExpressionByField) {
					hasValueOrValidationExpressionByField = this.valueExpressionService.thereIsValueExpressionByField(editableLogicFieldToShowOnListItems.getId()) || this.validationExpressionService.thereIsValidationExpressionByField(editableLogicFieldToShowOnListItems.getId());
				}
				intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.editableLogicFieldToShowOnListItems", editableLogicFieldToShowOnListItems);
			}
		}
		// Always added, so it is false when no field was attached or none of them has an
		// expression.
		intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.mustExecuteExpressionsOnItemsList", hasValueOrValidationExpressionByField);
	}

	@Override
	public void undoAction() {

	}

    @Override
    public void saveStateForRestore() {

    }

}
