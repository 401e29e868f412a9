/*
 * Turns the results of ECA actions into field answers and decides whether the event's flow goes
 * on. processResult walks the actions in order: a result without an exception message has its data
 * sets written into matching section fields of the current item, while a failed result shows an
 * error dialog. The errorDialogShown field is reset at the start of each processResult run, and
 * only the first dialog in a run continues the flow when dismissed. Continuing the flow always
 * goes through finalizeExecution, which runs the optional flow behavior and then clears the
 * activity's current ECA execution.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;
import android.text.TextUtils;

import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Data;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Destination;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Destinations;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Values;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterFinalizeActivity;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.FieldValidatorService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.Hashtable;
import java.util.List;

public class EcaProcessResultManager {

	/**
	 * Set by showErrorMessage once a dialog has been shown in the current processResult run; it
	 * decides whether later dialogs get a callback that does nothing.
	 */
	private boolean errorDialogShown;

	public EcaProcessResultManager() {
		super();
	}

	/**
	 * The callback finalizes with the failed result and onlyBoolean false, so the flow moves on
	 * only after the user closes the error message.
	 */
	private Runnable createRunnableForDialog(final EcaPlatformEvent ecaExecution, final TTActivityBase activityBase, final Result result) {
		return new Runnable() {
			
			@Override
			public void run() {
				finalizeExecution(ecaExecution, activityBase, result, false);
			}
		};
	}

	protected void createOrUpdateFieldHistorical(
			FieldHistoricalService fieldHistoricalService,
			TTComponent ttComponent, Item item, Section currentSection) {
		fieldHistoricalService.saveFieldHistoricalToCurrentActivity(ttComponent, item, currentSection, TaskExecutionManager.getInstance());		
	}

	/**
	 * Finaliza execução de eca pra dar sequência no fluxo
	 */
	protected void finalizeExecution(EcaPlatformEvent ecaExecution, TTActivityBase activityBase, Result result, boolean onlyBoolean) {
		// The flow behavior is optional, but the execution is still cleared from the activity when
		// there is none.
		if(ecaExecution.getEcaFlowBehavior() != null) {
			ecaExecution.getEcaFlowBehavior().doActionFlow(result, onlyBoolean);
		}
		activityBase.clearEcaExecution();
	}

	
	/**
	 * A component already on screen is reused when its section field id matches, so the new answer
	 * lands on the visible component; otherwise the factory builds a new one.
	 */
	protected TTComponent getComponent(TaskExecutionManager taskExecutioManager,
			ComponentsFactory componentsFactory, Field field, Context context) throws Exception {
		List<TTComponent> currentComponents = taskExecutioManager.getCurrentComponents();
		if (currentComponents != null) {
			for (TTComponent currTTComponent : currentComponents) {
				if (currTTComponent.getSectionField().getId() == field.getId()) {
					return currTTComponent;
				}
			}
		}
		return componentsFactory.makeComponent(field, context, taskExecutioManager);
	}

	protected DataResult<Field> getFieldsByAlternativeIdAndSection(
			FieldService fieldService, Section currentSection,
			Destination destination) {
		return fieldService.retrieveByAlternativeIdAndSection(destination.getIdentifier(), currentSection.getId());
	}

	/**
	 * Only a destination without an item identifier resolves, to the current item; an identified
	 * item gives null, and processSectionFieldValue then skips the destination.
	 */
	protected Item getItem(ItemService itemService, TaskExecutionManager taskExecutioManager,
			Section currentSection, Destination destination) {
		Item item = null;
		if(destination.getItemIdentifier() == null) {
			item = taskExecutioManager.getCurrentItem();
		}
		return item;
	}

	/**
	 * Same rule as getItem: only a destination without a section identifier resolves, to the
	 * current section; otherwise null ends processing of that destination.
	 */
	protected Section getSection(SectionService sectionService, TaskExecutionManager taskExecutioManager,
			Destination destination) {
		Section currentSection = null;
		if(destination.getSectionIdentifier() == null) {
			currentSection = taskExecutioManager.getCurrentSection();
		}
		return currentSection;
	}

	/**
	 * Finaliza a execução do eca sem processar resultado, dando
	 * sequência no fluxo.
	 * @param activityBase 
	 */
	public void goAheadWithoutExecuteEvent(EcaPlatformEvent ecaExecution, TTActivityBase activityBase) {
		// Checked here because finalizeExecution calls clearEcaExecution on it.
		if (activityBase == null) {
			throw new IllegalArgumentException("activityBase cannot be null");
		}
		finalizeExecution(ecaExecution, activityBase, null, false);
	}

	protected boolean hasErrorMessage(Result result) {
		return !TextUtils.isEmpty(result.getExceptionMessage());
	}

	protected DataResult<Object> isComponentValid(FieldValidatorService fieldValidatorService, TTComponent ttComponent) {
		return fieldValidatorService.validate(ttComponent, true);
	}

	/**
	 * Invoked when want to process a result
	 */
	protected boolean processActionResult(EcaPlatformEvent ecaExecution, Result result, TTActivityBase activityBase) {
		// An action with no entry in the result map counts as a success and changes nothing.
		if (result == null) {
			return true;
		}
		if (!hasErrorMessage(result)) {
			processResponse(result);
			processAdditionalResponse(result, activityBase.getActivity());
			return true;
		} else if (ecaExecution.getId() != EcaPlatformEventAfterFinalizeActivity.ID) {
			showErrorMessage(ecaExecution, activityBase, result);
		}
		return false;
	}

	protected void processAdditionalResponse(Result result,
			Context context) {
		// Each data entry pairs a set of destinations with one set of values, so every destination
		// in the entry receives the same values.
		for(int i = 0; i < result.getDataSet().size(); i++) {
			Data data = result.getDataSet().get(i);
			//processandos os destinos
			processDataAdditionalResponse(context, data.getDestinations(), data.getValues());
		}
	}

	protected void processDataAdditionalResponse(Context context, Destinations destinations, Values values) {
		ServiceProvider serviceProvider = new ServiceProvider(context);
		SectionService sectionService = serviceProvider.getService(SectionService.class);
		ItemService itemService = serviceProvider.getService(ItemService.class);
		FieldService fieldService = serviceProvider.getService(FieldService.class);
		FieldHistoricalService fieldHistoricalService = serviceProvider.getService(FieldHistoricalService.class);
		FieldValidatorService fieldValidatorService = new FieldValidatorService(context);
		TaskExecutionManager taskExecutioManager = TaskExecutionManager.getInstance();
		ComponentsFactory componentsFactory = ComponentsFactory.getInstance();
		for(int i = 0; i < destinations.size(); i++) {
			Destination destination = destinations.get(i);
			// Only destinations whose entity is "SectionField" are applied; any other entity is
			// ignored.
			if(destination.getEntity().equals("SectionField")) {
				processSectionFieldValue(context, sectionService ,itemService, fieldService, fieldHistoricalService, taskExecutioManager, componentsFactory, fieldValidatorService, destination, values);
			}
		}
	}

	/**
	 * For response processing for inherited class
	 * @param result
	 */
	protected void processResponse(Result result) {
		
	}

	/**
	 * Processa o retorno de uma remote execution
	 */
	public void processResult(List<ActionImpl> actions, Hashtable<ActionImpl, Result> resultActionMap,
			EcaPlatformEvent ecaExecution, TTActivityBase activityBase) {

		if (activityBase == null) {
			throw new IllegalArgumentException("activityBase cannot be null");
		}

		Result result = null;
		boolean valid = true;
		// Stays true only while every action that has a connector returns type 'Z'; actions
		// without a connector leave it as it is. For example, connectors returning 'Z' and 'S'
		// make it false.
		boolean onlyBoolean = true;
		errorDialogShown = false;

		if (actions != null && resultActionMap != null) {
			for (ActionImpl action : actions) {
				// After the loop this holds the last action's result, and that result is the one
				// passed to finalizeExecution. Earlier results only affect valid.
				result = resultActionMap.get(action);
				boolean currActionVal = processActionResult(ecaExecution, result, activityBase);
				// Uses &= rather than stopping early, so every action is still processed after a
				// failure. For example, if the first of two actions fails, valid becomes false and
				// the flow only goes on when that failure's dialog is dismissed.
				valid &= currActionVal;
				
				Connector connector = action.getConnector();
				if(connector != null) {
					onlyBoolean = onlyBoolean && (connector.getReturnType() == 'Z');
				}
			}
		}

		// The after-finalize-activity event always finalizes, even when an action failed
		if (ecaExecution.getId() == EcaPlatformEventAfterFinalizeActivity.ID) {
			finalizeExecution(ecaExecution, activityBase, result, onlyBoolean);
		} else if (valid) {
			finalizeExecution(ecaExecution, activityBase, result, onlyBoolean);

		}
	}

	protected void processSectionFieldValue(Context context, SectionService sectionService ,ItemService itemService,
			FieldService fieldService, FieldHistoricalService fieldHistoricalService, TaskExecutionManager taskExecutioManager,
			ComponentsFactory componentsFactory,
			FieldValidatorService fieldValidatorService, Destination destination, Values values) {
		Section currentSection = getSection(sectionService, taskExecutioManager, destination);
		if(currentSection == null) {
			return;
		}
		DataResult<Field> fieldsDR = getFieldsByAlternativeIdAndSection(fieldService, currentSection, destination);
		// If no field in the section matches the destination identifier, nothing is written.
		if (!fieldsDR.isOkAndNotEmpty()) {
			return;
		}
		Item item = getItem(itemService, taskExecutioManager, currentSection, destination);
		if(item == null) {
			return;
		}
		// A field whose component cannot be built, answered or validated is skipped, and no
		// historical is saved for it. The remaining fields are still processed.
		for(Field field : fieldsDR.getQueryResult()) {
			try {
				TTComponent ttComponent = getComponent(taskExecutioManager, componentsFactory,
						field, context);
				setComponentAnswer(context, ttComponent, values);
				DataResult<Object> validateDR = isComponentValid(fieldValidatorService, ttComponent);
				if(!validateDR.isOk()) {
					// Throwing sends an invalid answer to the catch below, so it never reaches the
					// field historical.
					throw new Exception(validateDR.getMessage());
				}
				createOrUpdateFieldHistorical(fieldHistoricalService, ttComponent,
						item, currentSection);
			}catch(Exception ex) {
				continue;
			}
		}
	}

	protected void setComponentAnswer(Context context, TTComponent ttComponent,
			Values values) throws FieldManipulationException {
		// Fields of type "L" keep their answer. Every other type takes only the first value in the
		// set.
		if(!"L".equals(ttComponent.getSectionField().getFieldType())) {
			ttComponent.setAnswer(values.get(0).getValue());
		}
	}

	protected void showErrorMessage(EcaPlatformEvent ecaExecution, TTActivityBase activityBase, Result result) {
		// Only the first error dialog of an execution continues the flow on dismiss.
		Runnable runnable = errorDialogShown ? new Runnable() {
			@Override
			public void run() {
			}
		} : createRunnableForDialog(ecaExecution, activityBase, result);
		errorDialogShown = true;
		MaterialDesignShowMessageService.getInstance().showSimpleMessage(activityBase.getActivity(), "", result.getExceptionMessage(), runnable, false, null);
	}
}
