/*
 * Base action that validates the fields on the current page, runs post-field expressions, and
 * saves the field historicals before handing control to the subclass through
 * executeSuccessfulFlowAfterValidate. Checks run in order: single-value checks over all
 * components, then mandatory checks, then per-component validation with the media file check, and
 * any failure sets a message and undo. saveStateForRestore copies the components' current
 * historicals so undoAction can write them back, cancel the activity if an execution structure was
 * shown, and notify each component that editing was cancelled. The component list is taken once in
 * the constructor.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldValidatorService;
import com.cyvavik.umovandroid.type.ActionMessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ActionActivityFieldsValidate extends LinkedAction {

	private final FieldHistoricalService fieldHistoricalService;
	
	private final ActivityTaskService activityTaskService;
	
	/**
	 * Filled by saveStateForRestore and keyed by field id; until that call it is an empty map.
	 */
	private HashMap<Long, FieldHistorical> backupOfOldFieldHistoricalsByFieldId = new HashMap<Long, FieldHistorical>();

	/**
	 * Reference taken at construction from TaskExecutionManager; validation, save and undo all
	 * iterate this same list.
	 */
	private final List<TTComponent> components;

	protected int currentFieldsPage;

	public ActionActivityFieldsValidate(Activity activity, int currentFieldsPage) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.components = TaskExecutionManager.getInstance().getCurrentComponents();
		this.currentFieldsPage = currentFieldsPage;
		this.fieldHistoricalService = new FieldHistoricalService(activity);
		this.activityTaskService = new ActivityTaskService(this.getActivity());
	}

	/**
	 * Once set, the mandatory-fields message shows the fixed WhatsApp text instead of the list of
	 * empty field names.
	 */
	private boolean hasWhatsAppSectionFieldNotFilled;
	
	@Override
	public void doAction() {
		FieldValidatorService fieldValidatorService = new FieldValidatorService(this.getActivity());
		// Checks all components at once; on failure, the first element of the query result is the
		// offending component.
		DataResult<Object> result = fieldValidatorService.validateSingleValueFields(this.components, TaskExecutionManager.getInstance().getCurrentItem(), TaskExecutionManager.getInstance().getCurrentActivityHistorical());
		boolean continueValidation = false;
		if (result.isOk()) {
			boolean allMandatoryFieldsAreFilled = true;
			List<String> descriptionsOfEmptyFields = new ArrayList<String>();
			for (TTComponent component : this.components) {
				// A component whose field validates only when visible is skipped entirely while
				// hidden.
				if (this.mustValidateComponent(component)) {
					if (fieldValidatorService.validateMandatoryField(component)) {
						component.hideMandatoryFieldMessage();
					} else {
						// A visible empty field gets its own inline message, while a hidden one is
						// named in the dialog text, so the name list holds only fields the user
						// cannot see.
						if (component.mustShow()) {
							component.showMandatoryFieldMessage();
						} else {
							descriptionsOfEmptyFields.add(component.getField().getDescription());
							if(component.getSectionField().isWhatsAppStructuralFunctionField()){
								this.hasWhatsAppSectionFieldNotFilled = true;
							}
						}
						// Any empty mandatory field, shown or not, fails the page.
						allMandatoryFieldsAreFilled = false;
					}
				}
			}

			if (allMandatoryFieldsAreFilled) {
				boolean success = true;
				for (TTComponent component : this.components) {
					if (this.mustValidateComponent(component)) {
						// Stops at the first failing component, so only one validation message is
						// shown.
						DataResult<Object> validationResult = fieldValidatorService.validate(component, false);
						if (!validationResult.isOk()) {
							this.getResult().setMessage(validationResult.getMessage(), new DialogDismissBehaviorOnActivityFields(this.getActivity(), 0, null, false));
							success = false;
							break;
						}
					}
					// the media file check also runs for components that are not validated
					if (!this.validateFileMediaComponent(component)) {
						this.getResult().setMessage(this.getActivity().getString(R.string.mediaSectionFieldWithoutFile, component.getSectionField().getDescription()));
						success = false;
						break;
					}
				}

				continueValidation = success;
			} else {
				// Example: if hidden fields A and B are empty and neither is a WhatsApp structural
				// field, the message is the base text followed by A and B on separate lines; if
				// one of them is such a field, only the WhatsApp text follows the base text.
				StringBuilder messageBuilder = new StringBuilder(this.getActivity().getString(R.string.mandatoryFieldsMessage));

				if (descriptionsOfEmptyFields.size() > 0) {
					
					if(this.hasWhatsAppSectionFieldNotFilled){
						messageBuilder.append('\n');
						messageBuilder.append(this.getActivity().getString(R.string.hasWhatsAppSectionFieldNotFilledMessage));
					}else{
						for (String field : descriptionsOfEmptyFields) {
							messageBuilder.append('\n');
							messageBuilder.append(field);
						}
					}
				}

				this.getResult().setMessage(messageBuilder.toString(), new DialogDismissBehaviorOnActivityFields(this.getActivity(), 0, null, false));
			}
		} else {
			TTComponent component = (TTComponent) result.getQueryResult().get(0);
			boolean showSingleValueValidationAsToast = component.getSectionField().isShowSingleValueValidationAsToast();
			// Both branches pass 2 and the component and differ only in the toast flag, and the
			// same flag also makes setMessage show a toast.
			DialogDismissBehaviorOnActivityFields dialogDismissBehaviorOnActivityFields = showSingleValueValidationAsToast ?
					new DialogDismissBehaviorOnActivityFields(this.getActivity(), 2, component,true) :
					
					new DialogDismissBehaviorOnActivityFields(this.getActivity(), 2, component,false);
			
			this.getResult().setMessage( result.getMessage(), dialogDismissBehaviorOnActivityFields, showSingleValueValidationAsToast);
		}

		// Expressions run only when every check above passed; every other outcome ends with undo
		// set.
		if (continueValidation) {
			this.executeExpressions();
		} else {
			this.getResult().setUndo(true);
		}
	}
	
	/**
	 * Only media components with a non-empty answer are checked, with the answer treated as a file
	 * path that must exist; all other components pass.
	 */
	private boolean validateFileMediaComponent(TTComponent component) {
		if(component.isMediaType()){
			String answer = component.getAnswer();
			if(!TextUtils.isEmpty(answer)){
				File file = new File(answer);
				return file.exists();
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	@Override
	public void saveStateForRestore() {
		// The copy taken here is what undoAction writes back, so it must run before the save in
		// saveAndFinish replaces the historicals.
		this.backupOfOldFieldHistoricalsByFieldId = this.fieldHistoricalService.copyCurrentHistoricalsOfComponents(this.components,
				TaskExecutionManager.getInstance().getCurrentSection(),
				TaskExecutionManager.getInstance().getCurrentItem(),
				TaskExecutionManager.getInstance());
	}

	@Override
	public void undoAction() {
		this.fieldHistoricalService.overrideHistoricalsForComponents(this.backupOfOldFieldHistoricalsByFieldId, this.components, TaskExecutionManager.getInstance().getCurrentSection(),
				TaskExecutionManager.getInstance().getCurrentItem(), TaskExecutionManager.getInstance().getCurrentActivityHistorical(), TaskExecutionManager.getInstance());

		this.activityTaskService.cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager.getInstance(), true);
		
		for (TTComponent component : this.components) {
			component.onEditingEndedCanceled();
		}
	}

	private boolean mustValidateComponent(TTComponent component) {
		boolean mustValidateField;
		// Fields marked to validate only when visible follow mustShow; all others are always
		// validated.
		if (component.getSectionField().mustValidateOnlyIfVisible()) {
			mustValidateField = component.mustShow();
		} else {
			mustValidateField = true;
		}

		return mustValidateField;
	}

	private void executeExpressions() {
		// fluxo das expressoes executadas em tempo real
		ExpressionsFlow flowInRealTime = ExpressionsController.getInstance(this.getActivity()).getExpressionFlowExecutedInRealTime();

		// The flow recorded by real-time expressions is checked first; a value of 3 there sets
		// undo and the message, and the post-field expressions are not run.
		if (flowInRealTime.getFlow() == 3) {
			this.getResult().setUndo(true);
			this.getResult().setMessage(
					flowInRealTime.getMessage(),
					new DialogDismissBehaviorOnActivityFields(this.getActivity(), flowInRealTime.isClearFieldsOfLastShowedPage() ? 1
							: 0, null, false), flowInRealTime.isShowMessageAsToast());
		} else {
			
			// For the post-field flow, 3 sets undo with a message, 2 shows the message and saves
			// only once it is dismissed, and 1 saves at once; for any other value nothing is set
			// here.
			ExpressionsFlow flow = ExpressionsController.getInstance(this.getActivity()).executePostFieldExpressions(TaskExecutionManager.getInstance());
			if (flow.getFlow() == 3) {
				this.getResult().setUndo(true);
				this.getResult().setMessage(
						flow.getMessage(),
						new DialogDismissBehaviorOnActivityFields(this.getActivity(), flow.isClearFieldsOfLastShowedPage() ? 1
								: 0, null, false), flow.isShowMessageAsToast());
			} else if (flow.getFlow() == 2) {
				this.getResult().setMessage(
						new ActionMessage(null, flow.getMessage(), flow.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
							@Override
							public void onMessageDismissed(boolean dismissedByInteractionWithDialog) {
								ActionActivityFieldsValidate.this.saveAndFinish();
							}
						}));
			} else if (flow.getFlow() == 1) {
				this.saveAndFinish();
			}
		}
	}

	private void saveAndFinish() {
		try {
			// The components' end-of-editing calls and the historical save share one transaction,
			// which is marked successful only if both finish without throwing; the finally block
			// always ends it.
			DataBaseManager.getInstance(this.getActivity()).beginDatabaseTransaction();
			for (TTComponent component : this.components) {
				component.onEditingEnded();
			}
			this.fieldHistoricalService.saveFieldHistoricalsToCurrentActivity(this.components, TaskExecutionManager.getInstance().getCurrentItem(),
					TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());			
			DataBaseManager.getInstance(this.getActivity()).setTransactionSuccessful();
		} finally {
			DataBaseManager.getInstance(this.getActivity()).endDataBaseTransaction();
		}
		 // Reached only when the save did not throw, so the subclass step never runs after a
		 // failed save.
		 this.executeSuccessfulFlowAfterValidate();
	}

	/**
	 * Subclasses queue their next action here; it runs only after validation, expressions and the
	 * save have all succeeded.
	 */
	protected abstract void executeSuccessfulFlowAfterValidate();
}
