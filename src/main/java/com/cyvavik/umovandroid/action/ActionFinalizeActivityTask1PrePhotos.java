/*
 * Runs the first stage of finishing the current activity task: checks run in a fixed order, and
 * the flow then moves on to the photo flow or to the pre-confirmation stage. run either hands off
 * to the section marked as activity finisher or starts the checks: the SMS app, the label-printer
 * app, any pending incomplete item, then validateSections. The checks stop at the first failure,
 * and each failing check shows its own message or sets the next action. All of them read the
 * shared TaskExecutionManager singleton for the current task, activity task, sections, fields and
 * activity historical. A warning-only mandatory section raises a confirm dialog; answering yes
 * resumes at the mandatory-field check and then goAhead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.AllowAutomaticTimeZoneAndDateAndTimeAndroidSettingsConstraint;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.MustSyncOnFirstDayOperationConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionFinalizeActivityTask1PrePhotos extends ActionBehavior {

	/**
	 * Defaults to false, so run looks for an activity finisher section first; when set to true,
	 * run goes straight to the checks.
	 */
	private boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	/**
	 * Passed on to ActionFinalizeActivityTask2PreConfirmation as its byPassActivityValidation
	 * flag.
	 */
	private boolean byPassActivityValidationCollected = false;
	/**
	 * When true, goAhead skips the photo flow even if the activity task takes photos, and the
	 * value is also passed on to the next stage.
	 */
	private boolean byPassActivityValidationUncollected = false;
	/**
	 * Not used here except to be passed to the constructor of
	 * ActionFinalizeActivityTask2PreConfirmation.
	 */
	private final boolean backToActivityFields;
	private final FieldHistoricalService fieldHistoricalService;
	private final SectionService sectionService;
	private final ValueExpressionService valueExpressionService;
	private final ValidationExpressionService validationExpressionService;
	/**
	 * Read once at construction, so a toggle change takes effect only for a new instance of this
	 * action.
	 */
	private final FeatureToggle featureToggle;

	public ActionFinalizeActivityTask1PrePhotos(final Activity activity) {
		this(activity, false);
	}

	public ActionFinalizeActivityTask1PrePhotos(final Activity activity, final boolean backToActivityFields) {
		super(activity, true);

		// These constraints are registered with the base class before any of this class's own
		// checks run.
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.addConstraint(new AllowAutomaticTimeZoneAndDateAndTimeAndroidSettingsConstraint());
		this.addConstraint(new MustSyncOnFirstDayOperationConstraint());
		this.backToActivityFields = backToActivityFields;

		this.fieldHistoricalService = new FieldHistoricalService(getActivity());
		this.sectionService = new SectionService(getActivity());
		this.valueExpressionService = new ValueExpressionService(getActivity());
		this.validationExpressionService = new ValidationExpressionService(getActivity());
		this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
	}

	/**
	 * Only sections in the "all" item-completion mode are tested; every other section passes. A
	 * section in that mode fails when sectionService reports that it has field historicals and is
	 * still incomplete.
	 */
	private boolean allItemsWereExecutedWhenSectionNeedsExecuteAllItems(final ItemService itemService, final Task currentTask, final Section section,
																		final ActivityHistorical activityHistorical) {
		boolean ok = true;

		final boolean allItemCompletionSection = section.isItemCompletionModeAllType();

		if (allItemCompletionSection) {
			ok = !this.sectionService.sectionHasFieldHistoricalsAndIsIncompleted(section, TaskExecutionManager.getInstance());
		}

		return ok;
	}

	private String getIdsFromMandatoryFields(final long currentSectionId) {
		List<Field> activityFields = TaskExecutionManager.getInstance().getCurrentActivityFields();

		final StringBuilder fieldsIds = new StringBuilder();

		for(Field field: activityFields) {
			if(!field.isAcceptNull() && field.getSectionId() == currentSectionId) {
				fieldsIds.append(field.getId() + ", ");
			}
		}

		try {
			return fieldsIds.replace(fieldsIds.length() - 2, fieldsIds.length(), " ").toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds a comma list of the ids of the fields in the section that are mandatory (do not
	 * accept null), visible and have no validation expression. For ids 5 and 9 the builder holds
	 * "5, 9, " and the last two characters become one space, giving "5, 9 ".
	 */
	private String getIdsFromMandatoryFieldsWhenVisible(final long currentSectionId) {
		final List<Field> activityFields = TaskExecutionManager.getInstance().getCurrentActivityFields();

		final StringBuilder fieldsIds = new StringBuilder();
		if(activityFields != null && !activityFields.isEmpty()) {
			for (final Field field : activityFields) {
				if (!field.isAcceptNull() && field.getSectionId() == currentSectionId && field.isVisible() &&
						!validationExpressionService.thereAreValidationExpressionForField(field.getId())) {
					fieldsIds.append(field.getId());
					fieldsIds.append(", ");
				}
			}
		}
		// With no matching field the builder is empty, so replace(-2, 0, ...) throws and the
		// method returns "", which shouldValidateMandatoryFields treats as nothing to check.
		try {
			return fieldsIds.replace(fieldsIds.length() - 2, fieldsIds.length()," ").toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns "" if the activity or its resources are null, so the message shown is then empty.
	 */
	private String getMessageWhenExistsMandatoryFieldsWithoutHistorical() {
		try {
			return this.getActivity().getResources().getString(R.string.existsMandatoryFieldsNotFilled);
		} catch(NullPointerException e) {
			return "";
		}
	}

	/**
	 * The && chain stops at the first false, so once one check fails, the checks after it are not
	 * run and they do not show their own messages.
	 */
	private void goAheadFinalizeActivityTask() {
		if (this.verifyIfSendSmsAppHasInstalled() && this.verifyIfLabelPrinterAppIsInstalled() && this.verifyPendingIncompletedItem()) {
			if (this.validateSections()) {
				this.goAhead();
			}
		}
	}

	/**
	 * Each key is first reduced to its item id with the grouping helper, and the loop returns true
	 * at the first item that still lacks a historical for a mandatory field.
	 */
	private boolean isExistsMandatoryFieldsWithoutHistorical(final Section section, final long idActivityHistorical, final List<String> itemsIdsWithFieldHistoricals,
																   final String ids) {
		for(String itemIdToGroup : itemsIdsWithFieldHistoricals) {
			final String idItem = FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(itemIdToGroup);

			if (this.fieldHistoricalService.existsMandatoryFieldsWithoutHistoricalWhenHasItems(section.getId(), idActivityHistorical, Long.valueOf(idItem), ids)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Returns the first section in list order that is flagged as activity finisher, or null when
	 * there is none or the section list is null.
	 */
	private Section searchByActivityFinisherSection() {
		Section activityFinisherSection = null;
		List<Section> currentActivitySections = TaskExecutionManager.getInstance().getCurrentSections();

		if (currentActivitySections != null) {
			Iterator<Section> currentActivitySectionIter = currentActivitySections.iterator();
			while (currentActivitySectionIter.hasNext()) {
				Section activitySection = (Section) currentActivitySectionIter.next();
				if (activitySection.isActivityFinisher()) {
					activityFinisherSection = activitySection;
					break;
				}
			}
		}
		return activityFinisherSection;
	}

	/**
	 * A section is checked only if it has eligible mandatory ids, does not allow duplicate items,
	 * is not a consultation section, and has value expressions either on the current activity task
	 * or on the section itself.
	 */
	private boolean shouldValidateMandatoryFields(final long currentActivityTaskId, final Section section, final String ids) {
		return !TextUtils.isEmpty(ids)
			&& !section.isAllowDuplicateItems()
			&& !section.isConsultationSection()
			&& (valueExpressionService.thereIsValueExpressionsForActivityTask(currentActivityTaskId)
			|| valueExpressionService.thereIsValueExpressionsForSection(section));
	}

	/**
	 * Returns true without checking when the feature toggle is off. Otherwise it returns false at
	 * the first section that fails, once the helper has shown its message.
	 */
	private boolean validateMandatoryFields() {
		if (featureToggle.isEnableValidateMandatoryFieldsOnFinalizeActivityTask()) {
			final List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
			final long idActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId();
			final long currentActivityTaskId = TaskExecutionManager.getInstance().getCurrentActivityTask().getId();
			final ItemService itemService = new ItemService(getActivity());

			for (final Section section : sections) {
				final String ids = getIdsFromMandatoryFieldsWhenVisible(section.getId());
				if (shouldValidateMandatoryFields(currentActivityTaskId, section, ids)) {
					// Sections with real items are checked item by item over the items that have
					// field historicals. Sections that use the default item are checked once for
					// the whole section.
					if (!this.sectionService.sectionUsesDefaultItem(section)) {
						final List<String> itemsIdsWithFieldHistoricals = itemService.getItemsIdsByItemsWithFieldHistoricals(section, TaskExecutionManager.getInstance());

						if (this.validateIfExistsMandatoryFieldsWithoutHistoricalWhenHasItems(idActivityHistorical, section, itemsIdsWithFieldHistoricals, ids)) {

							return false;
						}
					} else {
						if (this.validateExistsMandatoryFieldsWithoutHistorical(idActivityHistorical, section, ids)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Fails when a completed section names a predecessor that is not completed. Example: if
	 * section B has previousSectionId equal to A's id, and B is completed but A is not, the
	 * message names B and then A, and the method returns false.
	 */
	private boolean validatePreviousSections() {
		final List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();

		final Iterator<Section> sectionIter = sections.iterator();
		while(sectionIter.hasNext()) {
			final Section section = sectionIter.next();

			final boolean thisSectionWasCompleted = TaskExecutionManager.getInstance().getCurrentActivityHistorical().containsCompletedSectionId(section.getId());
			// A previousSectionId of 0 means the section has no predecessor.
			if(section.getPreviousSectionId() != 0 && thisSectionWasCompleted) {
				final Iterator<Section> sectionIter2 = sections.iterator();
				while(sectionIter2.hasNext()) {
					final Section section2 = sectionIter2.next();
					if(section2.getId() == section.getPreviousSectionId() && !TaskExecutionManager.getInstance().getCurrentActivityHistorical().containsCompletedSectionId(section2.getId())) {
						showMessage(LanguageService.getValue(getActivity(), "messages.predecessorSection1") + "\n" + section.getDescription() + "\n" +
								LanguageService.getValue(getActivity(), "messages.predecessorSection2") + "\n" + section2.getDescription());
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * The order matters: each check shows its own message, and only the first failure is reported.
	 * validateMandatoryFields comes last because onConfirmMessageYes re-enters the flow at that
	 * step after a mandatory-section warning.
	 */
	private boolean validateSections() {
		return this.validateSectionsWithAllItemsFilled() && this.validateSomeSectionIsCompleted() && this.validatePreviousSections()
				&& this.validateMandatorySections()
				&& this.validateMandatoryFields();
	}

	// Only sections with item completion mode 0 need all mandatory items filled (unless they have no field historicals)
	private boolean isSectionCompleted(final Section section, final Task currentTask, final ItemService itemService) {
		// When the section has no field historicals at all, it counts as completed. If the query
		// result is not ok, the method falls through to the mandatory-item check.
		if (section.getItemCompletionMode() == 0) {
			final FieldHistoricalDAO fieldHistoricalDAO = new FieldHistoricalDAO(getActivity());
			final DataResult<FieldHistorical> result = fieldHistoricalDAO.retrieveBySection(section.getId());

			if (result.isOk() && result.getQueryResult().isEmpty()) {
				return true;
			}

			return this.sectionService.hasAllMandatoryItemsWithFieldsFilled(section, currentTask, TaskExecutionManager.getInstance());
		}

		return true;

	}
	
	/**
	 * For each section, the "all items executed" test runs before the mandatory-items test, so a
	 * section failing both only gets the first message.
	 */
	private boolean validateSectionsWithAllItemsFilled() {
		final List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
		final Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		final ItemService itemService = new ItemService(getActivity());

		for (final Section section : sections) {
			if (!this.allItemsWereExecutedWhenSectionNeedsExecuteAllItems(itemService, currentTask, section, TaskExecutionManager.getInstance().getCurrentActivityHistorical())) {
				showMessage(LanguageService.getValue(getActivity(), "messages.sectionMustHaveAllItensCompleted", section));
				return false;
			}

			if (!this.isSectionCompleted(section, currentTask, itemService)) {
				showMessage(LanguageService.getValue(getActivity(), "messages.sectionMustHaveAllMandatoryItensCompleted", section));
				return false;
			}
		}
		
		return true;
	}

	/**
	 * At least one section must be recorded as completed in the current activity historical;
	 * otherwise the "no section completed" message is shown.
	 */
	private boolean validateSomeSectionIsCompleted() {
		boolean ok = false;
		
		final Iterator<Section> sectionIter = TaskExecutionManager.getInstance().getCurrentSections().iterator();
		while(sectionIter.hasNext()) {
			final Section section = sectionIter.next();
			
			final boolean sectionWasCompleted = TaskExecutionManager.getInstance().getCurrentActivityHistorical().containsCompletedSectionId(section.getId()); 
			if(sectionWasCompleted) {
				ok = true;
				break;
			}
		}
		
		if(!ok) {
			showMessage(LanguageService.getValue(getActivity(), "messages.noSectionCompleted"));
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Applies only when the activity task has the DPL print structural function. If the printer
	 * app is missing, no message is shown here and the next action becomes the download action.
	 */
	private boolean verifyIfLabelPrinterAppIsInstalled() {
		if (TaskExecutionManager.getInstance().getCurrentActivityTask().isPrintDPLStructuralFunction()) {
			if (UMovUtils.isAppInstalled(getActivity(), ActionDownloadUMovLabelPrinter.Companion.getUMOV_LABEL_PRINTER_PACKAGE())) {
				return true;
			} else {
				getResult().setNextAction(new ActionDownloadUMovLabelPrinter(getActivity()));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Applies only when the activity task has the send-SMS structural function. If the package
	 * checked here is missing, the flow stops with a message.
	 */
	private boolean verifyIfSendSmsAppHasInstalled() {
		if (TaskExecutionManager.getInstance().getCurrentActivityTask().isSendSmsStructuralFunction()) {
			if (UMovUtils.isAppInstalled(getActivity(), "me.zenromex.sms")) {
				return true;
			} else {
				showMessage(getActivity().getResources().getString(R.string.messageSendSMSStructuralFunctionWithoutSendSMSServiceApk));
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * An incomplete item id above 0 in the stored execution state blocks finishing. Both retrieves
	 * below take element 0, so they expect at least one matching row.
	 */
	private boolean verifyPendingIncompletedItem() {
		final ExecutionStateService executionStateService = new ExecutionStateService(getActivity());
		final ExecutionState executionState = executionStateService.getExecutionState();
		if (executionState.getIncompleteItemId() > 0) {
			final SystemParametersService systemParametersService = new SystemParametersService(getActivity());
			Item incompleteItem = null;

			// The default item is not loaded, so incompleteItem stays null and the message names
			// only the section.
			if (executionState.getIncompleteItemId() != systemParametersService.getSystemParameters().getDefaultItemId()) {
				BaseEntity criteria = new Item();
				criteria.setId(executionState.getIncompleteItemId());
				final ItemService itemService = new ItemService(getActivity());
				incompleteItem = (Item) itemService.retrieve(criteria).getQueryResult().get(0);
			}

			BaseEntity criteria = new Section();
			criteria.setId(executionState.getIncompleteItemSectionId());
			Section incompleteItemSection = (Section) this.sectionService.retrieve(criteria).getQueryResult().get(0);

			
			if (incompleteItem == null) {
				showMessage(getActivity().getResources().getString(R.string.incompletedSectionValidationPart1) + " \"" + incompleteItemSection.getDescription()
						+ "\" " + getActivity().getResources().getString(R.string.incompletedSectionValidationPart2));
			} else {
				showMessage(getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart1) + " \""
						+  incompleteItem.getDescription() + "\" " + getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart2)
						+ " \"" + incompleteItemSection.getDescription() + "\" " + getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart3));
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Protected so a subclass can supply the trailing wording of the single-section mandatory
	 * message; this class uses the finalize variant.
	 */
	protected String getMandatorySectionPart2() {
		return this.getActivity().getResources().getString(R.string.mandatorySectionPart2Finalize);
	}

	/**
	 * Same as getMandatorySectionPart2, but for the message that lists several sections.
	 */
	protected String getMandatorySectionsPart2() {
		return this.getActivity().getResources().getString(R.string.mandatorySectionsPart2Finalize);
	}
	
	/**
	 * Proceeds only if the current activity historical has some field historical. Otherwise it
	 * shows an error naming the activity task, and the dialog's runnable opens the task list.
	 */
	protected void goAhead() {
		final ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		
		boolean ok = this.fieldHistoricalService.verifyIfHasSomeFieldHistoricalForCurrentActivityHistorical(activityHistorical, false, TaskExecutionManager.getInstance());
		if (ok) {
			// The photo flow comes first when the task takes photos, unless the uncollected bypass
			// is set; in every other case the pre-confirmation stage runs directly with both
			// bypass flags copied over.
			if (TaskExecutionManager.getInstance().getCurrentActivityTask().isTakePhotos() && !this.byPassActivityValidationUncollected) {
				this.executeProxyAction(new ActionPhotoFlow(getActivity()));
			} else {
				final ActionFinalizeActivityTask2PreConfirmation actionFinalizeActivityTask2PreConfirmation = new ActionFinalizeActivityTask2PreConfirmation(getActivity(), this.backToActivityFields);
				actionFinalizeActivityTask2PreConfirmation.setByPassActivityValidation(this.byPassActivityValidationCollected);
				actionFinalizeActivityTask2PreConfirmation.setByPassActivityValidationUncollected(this.byPassActivityValidationUncollected);
				this.executeProxyAction(actionFinalizeActivityTask2PreConfirmation);
			}
		} else {
			this.showMessage(getActivity().getResources().getString(R.string.activityhistorical_transaction_error_message, 
					activityHistorical.getActivityTaskDescription()), new Runnable() {
				
				@Override
				public void run() {
					executeProxyAction(new ActionShowTasks(getActivity()));
				}
			}, false);
		}
	}

	/**
	 * Reached after the user confirms the mandatory-section warning. The earlier checks already
	 * passed in the first pass, so only the mandatory-field check runs before goAhead.
	 */
	@Override
	public void onConfirmMessageYes() {
		if (this.validateMandatoryFields()) {
			this.goAhead();
		}
	}
	
	@Override
	public void run() {
		// The flag is checked first, so when it is set, an existing finisher section is not
		// searched for.
		if (this.dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
			this.goAheadFinalizeActivityTask();
		} else {
			Section activityFinisherSection = this.searchByActivityFinisherSection();

			if (activityFinisherSection == null) {
				this.goAheadFinalizeActivityTask();
			} else {
				// With a finisher section present, none of the checks run on this call; the next
				// action is to execute that section.
				this.getResult().setNextAction(new ActionExecuteSection(getActivity(), activityFinisherSection));
			}
		}
	}

	public void setByPassActivityValidationCollected(boolean byPassActivityValidationCollected) {
		this.byPassActivityValidationCollected = byPassActivityValidationCollected;
	}

	public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
		this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
	}

	public void setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
		this.dontExecuteActivityFinisherSectionOnFinalizeActivityTask = dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	}
	/**
	 * A true return means a problem was found and the message has been shown, so the caller must
	 * stop.
	 */
	protected boolean validateExistsMandatoryFieldsWithoutHistorical(final long idActivityHistorical,
																	 final Section section, final String fieldsIds) {
		if (this.fieldHistoricalService.existsMandatoryFieldWithoutHistorical(section.getId(), idActivityHistorical, fieldsIds)) {
			showMessage(getMessageWhenExistsMandatoryFieldsWithoutHistorical());
			return true;
		}

		return false;
	}

	/**
	 * A null or empty item-key list counts as nothing missing and returns false, and the caller
	 * then accepts the section.
	 */
	protected boolean validateIfExistsMandatoryFieldsWithoutHistoricalWhenHasItems(final long idActivityHistorical, final Section section,
																				   final List<String> itemsIdsWithFieldHistoricals, final String ids) {
		if (itemsIdsWithFieldHistoricals != null && !itemsIdsWithFieldHistoricals.isEmpty() && this.isExistsMandatoryFieldsWithoutHistorical(section, idActivityHistorical, itemsIdsWithFieldHistoricals, ids)) {
			showMessage(getMessageWhenExistsMandatoryFieldsWithoutHistorical());

			return true;
		}

		return false;
	}

	/**
	 * A section with mandatory level 1 or 2 is listed only when no field was filled for it in the
	 * current activity historical. Level-1 errors win over level-2 warnings: the warning dialog
	 * appears only when there are no errors.
	 */
	public boolean validateMandatorySections() {
		final List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
		final List<Section> sectionsMandatoryError = new ArrayList<Section>();
		final List<Section> sectionMandatoryWarning = new ArrayList<Section>();
		final long idActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId();
		
		// mandatory 1: section is required; mandatory 2: section is required with an alert only
		for (final Section section : sections) {
			if ((section.getMandatory() == 1) ||
				 section.getMandatory() == 2) {
				if (!this.fieldHistoricalService.someFieldWasFilledByActivityHistoricalAndSection(section.getId(), idActivityHistorical)) {
					if (section.getMandatory() == 1) {
						sectionsMandatoryError.add(section);
					} else {
						sectionMandatoryWarning.add(section);
					}
				}
			}
		}
		
		if (sectionsMandatoryError.size() > 0) {
			final StringBuilder msg = new StringBuilder();
			// For three sections A, B and C the loop writes "A", "B" and "C" between the part-1
			// and part-2 texts: a comma after every name except the last two, the "and" text after
			// the second-last, and nothing after the last.
			if (sectionsMandatoryError.size() != 1) {
				msg.append(this.getActivity().getResources().getString(R.string.mandatorySectionsPart1));
				msg.append(' ');
				for (int i = 0; i < sectionsMandatoryError.size(); i++) {
					msg.append("\"" + (sectionsMandatoryError.get(i)).getDescription() + "\"");
					if (i == sectionsMandatoryError.size() - 1) {
						break;
					}
					if (i == sectionsMandatoryError.size() - 2) {
						msg.append(" " + this.getActivity().getResources().getString(R.string.and) + " ");
					} else {
						msg.append(", ");
					}
				}
				msg.append(' ');
				msg.append(this.getMandatorySectionsPart2());
			} else {
				// A single section uses the singular part-1 and part-2 strings, with its
				// description in quotes.
				msg.append(this.getActivity().getResources().getString(R.string.mandatorySectionPart1));
				msg.append(" \"" + (sectionsMandatoryError.get(0)).getDescription() + "\" ");
				msg.append(this.getMandatorySectionPart2());
			}
			showMessage(msg.toString());
			return false;
		} else  if(sectionMandatoryWarning.size() > 0) {
			final StringBuilder msg = new StringBuilder();
			// The warning lists one section description per line between the incomplete-sections
			// text and the go-ahead prompt.
			msg.append(LanguageService.getValue(getActivity(), "message.incompleteSectionsMandatoryNoWithAlert"));
			msg.append('\n');
			for(final Section section : sectionMandatoryWarning) {
				msg.append(section.getDescription());
				msg.append('\n');
			}
			msg.append(LanguageService.getValue(getActivity(), "message.goAhead"));
			
			// A warning-only section ends this pass with false and shows a confirm dialog;
			// answering yes calls onConfirmMessageYes, which runs the mandatory-field check that
			// follows in validateSections before goAhead.
			this.showConfirmMessage(msg.toString());

			return false;
		} else {
			return true;
		}
	}
}
