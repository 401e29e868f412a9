/*
 * Loads the stored value and validation expressions from their services and files them into maps
 * keyed by object id, one map per object type and moment. It then runs them when the task asks: at
 * activity, section and field moments, for item lists, list filters and bar-code reads, and in
 * real time after a field changes. Each run returns an ExpressionsFlow whose code the caller acts
 * on. Value expressions are parsed by ValueExpressionParser and written into fields through
 * ActivityFieldManipulator. Validation expressions are parsed by ValidationExpressionParser and
 * turned into flow codes by createFlowForValidationExpressionResult. setCurrentEditableFieldsIds
 * must run for the fields on screen before the field-moment and real-time calls, because it sets
 * currentFieldsIds and builds the dependency maps those calls read.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.expressions.ActivityHistoricalManipulator;
import com.cyvavik.umovandroid.expressions.MediaPlayerImpl;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.expressions.parser.ExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValidationExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValueExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.AnswersFromValueExpressionsToSectionFieldsOnItemsList;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getInstance hands out a lazily created shared instance, but the constructor is public as well.
 * Every field below keeps its state between calls, so results depend on what earlier calls left
 * behind.
 */
public class ExpressionsController {

    /**
     * Created by the first getInstance call and kept for the life of the class.
     */
    private static ExpressionsController instance;

    /**
     * Passed to every service, parser, language lookup and media player this class creates.
     */
    private Context context;
    /**
     * The value expression maps are filled by setValueExpressions and keyed by each expression's
     * object id. Object type 1 with moments 1 and 2 fills the two activity maps, and object type 2
     * with any moment fills the section map. Object type 3 with moments 1, 2 and 7 fills the pre
     * field, post field and pre field after validation maps.
     */
    private Map<Long, List<ValueExpressionVO>> preActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    private Map<Long, List<ValueExpressionVO>> postActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    private Map<Long, List<ValueExpressionVO>> preSectionValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    private Map<Long, List<ValueExpressionVO>> preFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    /**
     * Holds object type 3, moment 7. executeValueExpression skips these when the field's component
     * is hidden or cannot be fetched.
     */
    private Map<Long, List<ValueExpressionVO>> preFieldValueAfterValidationExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    private Map<Long, List<ValueExpressionVO>> postFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    /**
     * The validation expression maps are filled by setValidationExpressions from object type and
     * moment, the same way as the value maps, and keyed by object id.
     */
    private Map<Long, List<ValidationExpressionVO>> preActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> postActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> preSectionValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> preFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> postFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    /**
     * Holds object type 3, moment 6. The item list reads it to decide whether a field is hidden,
     * and setCurrentEditableFieldsIds scans it to build fieldDependentValidationExpressions.
     */
    private Map<Long, List<ValidationExpressionVO>> fieldSpecialValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    /**
     * The three field-dependent maps are rebuilt by setCurrentEditableFieldsIds. Each is keyed by
     * a field that the expressions read, not by the field they belong to, so
     * notifyFieldValueChanged can look up what to rerun when that field changes.
     */
    private Map<Long, List<ValueExpressionVO>> fieldDependentValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> fieldDependentValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValueExpressionVO>> fieldDependentPostValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
    /**
     * Holds object type 2, moment 3. getValidationExpressionsOnShowItems and
     * thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems look only at the first expression
     * of each list.
     */
    private Map<Long, List<ValidationExpressionVO>> showItemsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> listValuesFilterExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> readBarCodeValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> showActivitiesValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
    private Map<Long, List<ValidationExpressionVO>> showSectionsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	/**
	 * Keyed by field id. A flow is stored only by onFieldManipulationError for error id 3 during a
	 * real-time run. A later real-time run whose value expression for that field succeeds removes
	 * the entry.
	 */
	private Map<Long, ExpressionsFlow> flowsExecutedInRealTime = new HashMap<Long, ExpressionsFlow>();
    /**
     * Fields that value expressions must not overwrite. clearField adds a field,
     * reloadExpressionValue removes it, and setCurrentEditableFieldsIds empties the set.
     */
    private Set<Long> lockedFieldIds = new HashSet<Long>();
    /**
     * Fields currently on screen. It starts empty, so the field-moment runs do nothing until
     * setCurrentEditableFieldsIds is called.
     */
    private long[] currentFieldsIds = new long[0];
	/**
	 * Set to true only by notifyFieldValueChanged and left true after it returns. The entry points
	 * that run a fixed moment set it back to false. While it is true, value expressions update
	 * flowsExecutedInRealTime.
	 */
	private boolean executingInRealTime;

    /**
     * Neither field is assigned in this class. While they are null, each getter call builds a new
     * manipulator.
     */
    private ActivityFieldManipulator activityFieldManipulator;
    private ActivityHistoricalManipulator activityHistoricalManipulator;

    /**
     * Reads every stored expression once, at construction.
     */
    public ExpressionsController(Context context) {
        this.context = context;
        loadExpressions();
    }

    /**
     * Clears the expression's field only when its whatDoIfReturnsFalse is 0 or 5, and only when
     * the field's current value is not blank, so an empty field does not trigger a notification.
     * The result is code 1 whether or not anything was cleared. An exception gives code 3 carrying
     * the exception text.
     */
    private ExpressionsFlow clearField(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager){
        try {
            long fieldId = validationExpressionVO.getObjectId();

            if (validationExpressionVO.getWhatDoIfReturnsFalse() == 0 ||
                    validationExpressionVO.getWhatDoIfReturnsFalse() == 5) {
                if (isFieldWithValueNotBlank(fieldId, taskExecutionManager)) {
                    setValueToField(taskExecutionManager, fieldId, new ExpressionValue(""));
                    // The field is locked before the notification, so no value expression run by
                    // the notification chain can refill the value just cleared.
                    setFieldMustNotBeUpdatedByExpressions(fieldId);
                    // This call sets executingInRealTime to true and runs the field's dependent
                    // value and validation expressions.
                    notifyFieldValueChanged(fieldId, taskExecutionManager, true);
                }
            }

            return new ExpressionsFlow((byte) 1, "", validationExpressionVO.isPlayAlertOnError());
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ExpressionsFlow((byte) 3, e.toString(), validationExpressionVO.isPlayAlertOnError());
        }
    }

    /**
     * Checks run in a fixed order. The finalize flags come first and always give code 1; the
     * finalize codes 8 and 9 come from buildExpressionFlowResultForFinalizeTaskOrActivityTask
     * instead. Next, a result that parsed gets the hide, approval and false-result handling, while
     * a result that failed to parse gives code 5 or code 3. For example, a false result on an
     * expression set to hide both its section and its item gives code 7, because the section check
     * comes before the item check.
     */
    private ExpressionsFlow createFlowForValidationExpressionResult(
            ValidationExpressionVO validationExpressionVO, BooleanResult result, TaskExecutionManager taskExecutionManager) {
    	ExpressionsFlow flow;

        if (validationExpressionVO.shouldFinalizeActivityTask() || validationExpressionVO.shouldFinalizeTask()) {
            return new ExpressionsFlow((byte) 1, "", false);
        } else if(result.isValid()) {
            //Reset the field hidden by expressions.
            resetFieldHiddenByExpressions(validationExpressionVO, taskExecutionManager);

            //Check first if the moment is field is visible on validation expression.
            if (validationExpressionVO.mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression()) {
                //Allow to pass, and later hide the field
                flow = new ExpressionsFlow((byte) 1, "", false);
                // The boolean result is kept on the flow because
                // executeValidationExpressionInRealTime reads it later to decide whether to show,
                // hide or clear the field.
                flow.setBooleanResult(result);
            } else if(validationExpressionVO.mustRequestHistoricalApproval()){
                // Sends the negated truth of the result as the reproved flag to the current
                // activity historical. The flow is code 1 whether the expression was true or
                // false.
                flow = setHistoricalForRequestApproval(taskExecutionManager, result);
            } else {
                if (result.isTrue()) {
                    flow = new ExpressionsFlow((byte) 1, "", false);
                } else {
                    // When the result is false, the first matching rule wins, in this order: hide
                    // activity (6), hide section (7), hide item (4), hide list entry (5), clear
                    // field, hide field, whatDoIfReturnsFalse 1 (code 2). Anything else gives code
                    // 3.
                    if(validationExpressionVO.mustHideActivityIfReturnFalse()){
                        flow = new ExpressionsFlow((byte) 6, "", false);
                    }
                    else if(validationExpressionVO.mustHideSectionIfReturnFalse()){
                        flow = new ExpressionsFlow((byte) 7, "", false);
                    }
                    else if(validationExpressionVO.mustHideItemIfReturnFalse()) {
                        flow = new ExpressionsFlow((byte) 4, "", false);
                    }
                    else if(validationExpressionVO.mustHideListEntryIfReturnFalse()) {
                        flow = new ExpressionsFlow((byte) 5, "", false);
                    }
                    else if(validationExpressionVO.mustJustClearFieldIfReturnFalse()) {
                        flow = clearField(validationExpressionVO, taskExecutionManager);
                    }
                    else if (validationExpressionVO.mustHideFieldIfReturnFalse()) {
                        flow = hideField(validationExpressionVO, taskExecutionManager);
                    }
                    else if (validationExpressionVO.getWhatDoIfReturnsFalse() == 1) {
                        // Only these two branches carry the parser's message and honour the
                        // expression's alert setting. The hide codes never play an alert.
                        flow = new ExpressionsFlow((byte) 2, result.getMessage(), validationExpressionVO.isPlayAlertOnError());
                    }
                    else {
                        flow = new ExpressionsFlow((byte) 3, result.getMessage(), validationExpressionVO.isPlayAlertOnError());
                    }
                }
            }
        } else {
            // The parse failed. A list-entry expression hides the entry rather than blocking; any
            // other expression blocks with a localized error.
            if (validationExpressionVO.mustHideListEntryIfReturnFalse()) {
                flow = new ExpressionsFlow((byte) 5, "", false);
            } else {
                // The message is the localized error text, then a newline, then the parser's own
                // message.
                String defaultErrorMessage = LanguageService.getValue(context, "expressions.messages.validationExpressionError")
                        + "\n" + result.getMessage();

                flow = new ExpressionsFlow((byte) 3, defaultErrorMessage, validationExpressionVO.isPlayAlertOnError());
            }
        }

        //True if the flow message should be showed as toast.
        flow.setShowMessageAsToast(validationExpressionVO.isShowMessageAsToast());

        return flow;
    }

    /**
     * Merges the post field validation flow of each field in order. It stops at the first merged
     * code 3, so fields after a blocking one are not evaluated.
     */
    private ExpressionsFlow executePostFieldValidationExpressionsForFields(long[] fieldsIds, TaskExecutionManager taskExecutionManager){
        executingInRealTime = false;
       	ExpressionsFlow resultFlow = new ExpressionsFlow((byte) 1, "");

        for (int i = 0; i < fieldsIds.length; i++) {
        	resultFlow = ExpressionsFlow.mergeExpressionsFlow(resultFlow, executePostFieldValidationExpressions(fieldsIds[i], taskExecutionManager));

            if (resultFlow.getFlow() == 3) {
                break;
            }
        }

        return resultFlow;
    }

    /**
     * Runs only the post field value expressions of one field, with no validations.
     */
    private ExpressionsFlow executePostFieldValueExpressions(long fieldId,  TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        return executeValueAndValidationExpressions(
                postFieldValueExpressions.get(fieldId), null, taskExecutionManager);
    }

    /**
     * Same loop as the post field validation loop: the flows of each field are merged, and the
     * loop stops once the merged code is 3.
     */
    private ExpressionsFlow executePostFieldValueExpressionsForFields(long[] fieldIds, TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");

        for (int i = 0; i < fieldIds.length; i++) {
        	flow = ExpressionsFlow.mergeExpressionsFlow(flow, executePostFieldValueExpressions(fieldIds[i], taskExecutionManager));

            if (flow.getFlow() == 3) {
                break;
            }
        }

        return flow;
    }

    /**
     * Runs only the object type 3, moment 1 validations of one field.
     */
    private ExpressionsFlow executePreFieldValidationExpressions(long fieldId, TaskExecutionManager taskExecutionManager){
    	executingInRealTime = false;
        return executeValueAndValidationExpressions(
                null, preFieldValidationExpressions.get(fieldId), taskExecutionManager);
    }

    /**
     * Merges the pre field validation flow of each field in order and stops at the first merged
     * code 3.
     */
    private ExpressionsFlow executePreFieldValidationExpressionsForFields(long[] fieldsIds, TaskExecutionManager taskExecutionManager){
    	executingInRealTime = false;
    	ExpressionsFlow resultFlow = new ExpressionsFlow((byte) 1, "");

        for (int i = 0; i < fieldsIds.length; i++) {
        	resultFlow = ExpressionsFlow.mergeExpressionsFlow(resultFlow, executePreFieldValidationExpressions(fieldsIds[i], taskExecutionManager));

            if (resultFlow.getFlow() == 3) {
                break;
            }
        }

        return resultFlow;
    }

    /**
     * Runs the moment 7 value expressions of one field. Each one is still skipped inside
     * executeValueExpression when its component is not visible.
     */
    private ExpressionsFlow executePreFieldValueAfterValidationExpressions(long fieldId, TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        return executeValueAndValidationExpressions(
        		preFieldValueAfterValidationExpressions.get(fieldId), null, taskExecutionManager);
    }

    /**
     * Same merge-and-stop-at-code-3 loop, over the moment 7 value expressions.
     */
    private ExpressionsFlow executePreFieldValueAfterValidationExpressionsForFields(
            long[] fieldIds,  TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");

        for (int i = 0; i < fieldIds.length; i++) {
        	flow = ExpressionsFlow.mergeExpressionsFlow(flow, executePreFieldValueAfterValidationExpressions(fieldIds[i], taskExecutionManager));

            if (flow.getFlow() == 3) {
                break;
            }
        }

        return flow;
    }

    /**
     * Runs the object type 3, moment 1 value expressions of one field.
     */
    private ExpressionsFlow executePreFieldValueExpressions(long fieldId, TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        return executeValueAndValidationExpressions(
        		preFieldValueExpressions.get(fieldId), null, taskExecutionManager);
    }

    /**
     * Merges the pre field value flow of each field in order and stops at the first merged code 3.
     */
    private ExpressionsFlow executePreFieldValueExpressionsForFields(long[] fieldIds, TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");

        for (int i = 0; i < fieldIds.length; i++) {
        	flow = ExpressionsFlow.mergeExpressionsFlow(flow, executePreFieldValueExpressions(fieldIds[i], taskExecutionManager));

            if (flow.getFlow() == 3) {
                break;
            }
        }

        return flow;
    }

	/**
	 * Acts only on expressions with the field-is-visible moment. It reads the boolean result
	 * carried by the flow it receives. It runs after every validation expression that did not
	 * block or hide, whatever the value of executingInRealTime.
	 */
	private void executeValidationExpressionInRealTime(ValidationExpressionVO validationExpressionVO, 
			ExpressionsFlow flow, TaskExecutionManager taskExecutionManager) {
        if (validationExpressionVO.mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression()) {
            // A clear-only expression never hides the field. A true result unlocks the field and
            // reapplies its value expressions; a false result empties it.
            if(validationExpressionVO.mustJustClearFieldIfReturnFalse()) {
                if(flow.getBooleanResult().isTrue()){
                    //Reaplica as expressões de valor do campo.
                    reloadExpressionValue(validationExpressionVO, taskExecutionManager);
                }
                else {
                    //Limpa o campo
                    clearField(validationExpressionVO, taskExecutionManager);
                }
            } else if (flow.getBooleanResult().isTrue()) {
                // showField also unlocks the field and refills it when it is empty, so a field
                // shown again gets its computed value back.
                showField(validationExpressionVO, taskExecutionManager);
            } else {
                hideField(validationExpressionVO, taskExecutionManager);
            }
        }
	}

	/**
	 * Works through a queue of changed field ids. Each step removes one id and runs the value
	 * expressions that read it. Those expressions add their own field to the same set when they
	 * change it, so a chain A→B→C carries on until no field changes. Each run of
	 * executeValueExpressions also drains the set before returning, so processing nests.
	 */
	private ExpressionsFlow executeValueExpressionsOfAffectedFields(Set<Long> affectedFieldsIds, 
			TaskExecutionManager taskExecutionManager) {
		
        ExpressionsFlow resultFlow = new ExpressionsFlow((byte) 1, null);

        while (!affectedFieldsIds.isEmpty()) {
            // The set is a HashSet, so the order in which affected fields are handled is not
            // defined.
            Long fieldId = affectedFieldsIds.iterator().next();

            affectedFieldsIds.remove(fieldId);

            List<ValueExpressionVO> secondaryExpressions =
                    fieldDependentValueExpressions.get(fieldId);
            ExpressionsFlow secondaryFlow = executeValueExpressions(secondaryExpressions, affectedFieldsIds,
            		taskExecutionManager);

            resultFlow = ExpressionsFlow.mergeExpressionsFlow(resultFlow, secondaryFlow);
        }

		return resultFlow;
	}

	/**
	 * False for every field that clearField has locked until reloadExpressionValue or
	 * setCurrentEditableFieldsIds releases it.
	 */
	private boolean fieldCanBeUpdatedByExpressions(long fieldId) {
        return !lockedFieldIds.contains(fieldId);
    }

	/**
	 * Codes 4 to 7 are the ones createFlowForValidationExpressionResult gives for hiding an item,
	 * a list entry, an activity and a section.
	 */
	private boolean flowMustHideElement(ExpressionsFlow flow) {
		return flow.getFlow() == 4
				|| flow.getFlow() == 5
				|| flow.getFlow() == 6
				|| flow.getFlow() == 7;
	}
	
	/**
	 * Any exception from the manipulator becomes null, which executeValueExpression treats as a
	 * component that is not visible for moment 7 expressions.
	 */
	private TTComponent getCurrentComponent(long fieldId, TaskExecutionManager taskExecutionManager) {
		TTComponent component = null;
		
		try{
			component = getActivityFieldManipulator(taskExecutionManager).getComponent(fieldId);
		} catch(Exception e){
			component = null;
		}
		
		return component;
	}
	
	/**
	 * Synchronized lazy creation. Later calls return the first instance and ignore the context
	 * they pass.
	 */
	public static synchronized ExpressionsController getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionsController(context);
        }

        return instance;
    }

    /**
     * Clears first, which only takes effect when whatDoIfReturnsFalse is 0 or 5, then hides the
     * field. The flow returned by clearField is ignored, so only an exception thrown directly here
     * gives code 3.
     */
    private ExpressionsFlow hideField(ValidationExpressionVO validationExpressionVO,
            TaskExecutionManager taskExecutionManager){
        try {
            long fieldId = validationExpressionVO.getObjectId();
            clearField(validationExpressionVO, taskExecutionManager);
            getActivityFieldManipulator(taskExecutionManager).hideField(fieldId);

            return new ExpressionsFlow((byte) 1, "", validationExpressionVO.isPlayAlertOnError());
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ExpressionsFlow((byte) 3, e.toString(), validationExpressionVO.isPlayAlertOnError());
        }
    }

    private boolean isFieldWithValueNotBlank(long fieldId, TaskExecutionManager taskExecutionManager){
        try {
            // Reads the value with the flag false, unlike the value comparison below, which passes
            // true.
            return !getActivityFieldManipulator(taskExecutionManager).getFieldValue(fieldId, false).isBlankValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A failed read counts as blank, so clearField leaves that field alone.
        return false;
    }

    /**
     * There is an optimization in the ValueExpressions to avoid executing the same expression again when the value returned is the same
     */
    private boolean lastValueSettedByValueExpressionsIsDifferent(long fieldId, String value, TaskExecutionManager taskExecutionManager)
            throws FieldManipulationException {
        // Reads the field with the flag true and compares without regard to case. For example, a
        // field holding "ABC" and a computed "abc" count as equal, so moment 1 expressions skip
        // the write and mark nothing as changed.
        String actualValue = getActivityFieldManipulator(taskExecutionManager).getFieldValue(fieldId, true).toString();

        //We use equalsIgnoreCase to avoid bugs because of letters in lower or upper cases.
        return !actualValue.equalsIgnoreCase(value);
    }

    /**
     * Replaces all eleven validation maps with the full stored set. The field-dependent maps are
     * not rebuilt here.
     */
    private void loadValidationExpressions(){
            ValidationExpressionService validationExpressionService = new ValidationExpressionService(context);
            List<ValidationExpressionVO> validationExpressionVOList = validationExpressionService.retrieveAll().getQueryResult();
            ValidationExpressionVO[] validationExpressions = new ValidationExpressionVO[validationExpressionVOList.size()];

            validationExpressionVOList.toArray(validationExpressions);
            setValidationExpressions(validationExpressions);
       }

    /**
     * Replaces the six value maps with the full stored set.
     */
    private void loadValueExpressions(){
            ValueExpressionService valueExpressionService = new ValueExpressionService(context);
            List<ValueExpressionVO> valueExpressionVOList = valueExpressionService.retrieveAll().getQueryResult();
            ValueExpressionVO[] valueExpressions = new ValueExpressionVO[valueExpressionVOList.size()];

            valueExpressionVOList.toArray(valueExpressions);
            setValueExpressions(valueExpressions);
    }

    /**
     * Only expressions flagged to run when the field is visible ask the manipulator. All others
     * always run.
     */
    private boolean mustExecuteValidationExpression(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager) {
    	if (validationExpressionVO.isExecuteOnlyIfFieldIsVisible()) {
            return getActivityFieldManipulator(taskExecutionManager).isFieldVisibleForValidations(validationExpressionVO.getObjectId());
        }
        
        return true;
    }

    /**
     * Maps the manipulator's error id to a message. Id 2 means the field was not found and id 1
     * means ambiguity; any other id leaves the description empty. For id 2 and field 42, the
     * message is the value-error text, a newline, the not-found label, a space and 42.
     */
    private ExpressionsFlow onFieldManipulationError(long fieldId, FieldManipulationException fme,
    		ArithmeticalResult result, TaskExecutionManager taskExecutionManager) {
    	fme.printStackTrace();
    	
    	String description = "";
    	if(fme.getErrorId() == 2) {
    		description = LanguageService.getValue(context,
    				"expressions.messages.valueExpressionFieldNotFoundErrorLabel");
            
    	} else if(fme.getErrorId() == 1) {
            description = LanguageService.getValue(context, "expressions.fieldOperand.ambiguityError");
            
        } else if(fme.getErrorId() == 3) {
        	// Id 3 builds its own message from the field's description and the computed value. A
        	// failure to read the description leaves it empty.
        	try {
        		description = getActivityFieldManipulator(taskExecutionManager).getFieldDescription(fieldId);
        	} catch (FieldManipulationException ign) {
        	}
        	
        	String defaultErrorMessage = LanguageService.getValue(context, "expressions.fieldOperand.fieldSizeExceeded",
        			description, result.getValue().toString());

        	ExpressionsFlow blockFlow = new ExpressionsFlow((byte) 3, defaultErrorMessage);
            // Only in real time is the blocking flow stored for the field, where
            // getExpressionFlowExecutedInRealTime can pick it up after the run.
            if (executingInRealTime) {
            	if(flowsExecutedInRealTime.containsKey(fieldId)) {
                    flowsExecutedInRealTime.remove(fieldId);
                }
                flowsExecutedInRealTime.put(fieldId, blockFlow);
            }
        	return blockFlow;
        }
    	
    	String defaultErrorMessage = LanguageService.getValue(context, "expressions.messages.valueExpressionError")
                + "\n" + description + " " + fieldId;
    	
        return new ExpressionsFlow((byte) 3, defaultErrorMessage);
	}

    /**
     * Refreshes the component of each on-screen field whose list content is filtered by the
     * changed field. It does nothing when the task has no current components.
     */
    private void refreshContentOfListsAfterChangeFieldValue(long fieldId, TaskExecutionManager taskExecutionManager){
        ValidationExpressionService validationExpressionService = new ValidationExpressionService(context);

        if(taskExecutionManager.getCurrentComponents() != null) {
            for (TTComponent component : taskExecutionManager.getCurrentComponents()) {
                if (validationExpressionService.doesFieldFilterListContentByOtherField(component.getSectionField(), fieldId, taskExecutionManager)) {//Se o campo nesse componente depende do campo que foi mudado, devemos atualizar sua lista.
                    component.refreshContent();
                }
            }
        }
    }

    /**
     * Unlocks the field, then refills it from its value expressions only when its value is empty.
     */
    private void reloadExpressionValue(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager) {
        //Remove the field from the locked fields, to allow the value expressions update it.
        long fieldId = validationExpressionVO.getObjectId();

        removeFieldMustNotBeUpdatedByExpressions(fieldId);

        executeValueExpressionWhenValidationExpressionInRealTimeAndHideFieldEmptyValueAndFieldEmpty(
                validationExpressionVO, fieldId, taskExecutionManager);
    }

    private void removeFieldMustNotBeUpdatedByExpressions(long fieldId) {
        lockedFieldIds.remove(fieldId);
    }

    private void resetFieldHiddenByExpressions(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager){
        long fieldId = validationExpressionVO.getObjectId();

        getActivityFieldManipulator(taskExecutionManager).resetFieldHiddenByExpressions(fieldId);
    }

    /**
     * Groups the expressions by object id and keeps their order within each id. The map is a
     * HashMap, so the order of the ids themselves is not defined.
     */
    private Map<Long, List<ValidationExpressionVO>> separateExpressionsByObjectId(List<ValidationExpressionVO> rawList) {
        Map<Long, List<ValidationExpressionVO>> map = new HashMap<Long, List<ValidationExpressionVO>>();
        Iterator<ValidationExpressionVO> it = rawList.iterator();

        while (it.hasNext()) {
            ValidationExpressionVO vo = it.next();
            Long id = vo.getObjectId();

            if (map.containsKey(id)) {
                List<ValidationExpressionVO> list = map.get(id);

                list.add(vo);
            } else {
                List<ValidationExpressionVO> list = new ArrayList<ValidationExpressionVO>();
                list.add(vo);

                map.put(id, list);
            }
        }
        
        return map;
    }

    /**
     * The field stays locked until reloadExpressionValue runs for it or
     * setCurrentEditableFieldsIds replaces the set.
     */
    private void setFieldMustNotBeUpdatedByExpressions(long fieldId) {
        lockedFieldIds.add(fieldId);
    }

    /**
     * Always returns code 1; approval is recorded only on the historical.
     */
    private ExpressionsFlow setHistoricalForRequestApproval(TaskExecutionManager taskExecutionManager, BooleanResult result){
        ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

        boolean isReproved = !result.isTrue();

        getActivityHistoricalManipulator(taskExecutionManager).updateHistoricalWhenRequestHistoricalApproval(
                activityHistorical, isReproved);

        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "", false);

        return flow;
    }

    /**
     * Writes the value and then refreshes the lists that filter by this field. A failed write
     * throws before the refresh.
     */
    private void setValueToField(TaskExecutionManager taskExecutionManager, long id, ExpressionValue value)
            throws FieldManipulationException {
		getActivityFieldManipulator(taskExecutionManager).setValueToField(id, value);
		refreshContentOfListsAfterChangeFieldValue(id, taskExecutionManager);
	}
	
	/**
	 * Shows the field first, then unlocks it and reapplies its value expressions if it is empty.
	 */
	private void showField(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager) {
    	long fieldId = validationExpressionVO.getObjectId();

        getActivityFieldManipulator(taskExecutionManager).showField(fieldId);

        reloadExpressionValue(validationExpressionVO, taskExecutionManager);
    }

	/**
	 * The task flag is checked before the activity-task flag, so an expression with both gives
	 * code 8. One with neither gives code 1.
	 */
	public ExpressionsFlow buildExpressionFlowResultForFinalizeTaskOrActivityTask(ValidationExpressionVO vo) {
		ExpressionsFlow flow = null;
		
        if (vo.shouldFinalizeTask()) {
            flow = new ExpressionsFlow((byte) 8, "", false);
        } else if (vo.shouldFinalizeActivityTask()) {
            flow = new ExpressionsFlow((byte) 9, "", false);
        }
        else {
    	    flow = new ExpressionsFlow((byte) 1, "", false);
        }

        return flow;
	}
    
	/*
     * Limpa os flows armazenados pelas expressoes executadas em tempo real.
     */
    public void clearExpressionsFlowShowMessageAndBlockByExpressionExecutedInRealTime() {
    	flowsExecutedInRealTime.clear();
    }
	
	/**
	 * Runs only the object type 3, moment 5 validations of the field.
	 */
	public ExpressionsFlow executeAfterReadBarCodeValidationExpressions(long fieldId,
			TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        return executeValueAndValidationExpressions(
                null, readBarCodeValidationExpressions.get(fieldId), taskExecutionManager);
    }

	/**
	 * Evaluates every expression in the list without the visibility check and without stopping
	 * early. Each false result overwrites the flow, so the last false one decides. For example, if
	 * the first expression fails with finalize task and the third fails with finalize activity
	 * task, the result is code 9.
	 */
	public ExpressionsFlow executeExpressionForFinalizeTaskOrActivityTask(
			List<ValidationExpressionVO> rawValidationExpressions, TaskExecutionManager taskExecutionManager) {
		ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "", false);

        if(rawValidationExpressions != null && !rawValidationExpressions.isEmpty()){
        	for(ValidationExpressionVO vo : rawValidationExpressions){
                BooleanResult booleanResult = new ValidationExpressionParser(
                		context, taskExecutionManager).parseExpression(vo);

                // Positive sentences are inverted first, so the flow is built when the inverted
                // result is false.
                if (vo.isPositiveSentence()) {
                	booleanResult.denyResult();
                }

                if (!booleanResult.isTrue()) {
                    flow = buildExpressionFlowResultForFinalizeTaskOrActivityTask(vo);
                }
            }
        }
        
        return flow;
	}

	/**
	 * The id is a field id (object type 3, moment 4). Only validations run, with no value
	 * expressions and no alert sound.
	 */
	public ExpressionsFlow executeListValuesFilter(long id, TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        return executeValidationExpressions(listValuesFilterExpressions.get(id), taskExecutionManager);
    }

	/**
	 * Runs the activity's post value expressions, then its post validations, unless the value step
	 * blocked with code 3.
	 */
	public ExpressionsFlow executePostActivityExpressions(long activityId,
			TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        return executeValueAndValidationExpressions(
                postActivityValueExpressions.get(activityId), postActivityValidationExpressions.get(activityId),
                taskExecutionManager);
    }
	
	/**
	 * Value expressions for all current fields run first. The validations run only when no field
	 * blocked with code 3.
	 */
	public ExpressionsFlow executePostFieldExpressions(TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        ExpressionsFlow flow = executePostFieldValueExpressionsForFields(currentFieldsIds, taskExecutionManager);

        if (flow.getFlow() != 3) {
            flow = ExpressionsFlow.mergeExpressionsFlow(
            		flow, executePostFieldValidationExpressionsForFields(currentFieldsIds, taskExecutionManager));
        }

        return flow;
    }

	/**
	 * Runs the post field validations of one field through the combined runner, so an alert can
	 * play here.
	 */
	public ExpressionsFlow executePostFieldValidationExpressions(long fieldId,
			TaskExecutionManager taskExecutionManager) {
        executingInRealTime = false;
    	return executeValueAndValidationExpressions(null, postFieldValidationExpressions.get(fieldId), 
    			taskExecutionManager);
    }

    /**
     * Runs the activity's pre value expressions, then its pre validations, unless the value step
     * blocked with code 3.
     */
    public ExpressionsFlow executePreActivityExpressions(long activityId, TaskExecutionManager taskExecutionManager) {
    	executingInRealTime = false;
        return executeValueAndValidationExpressions(
                preActivityValueExpressions.get(activityId), preActivityValidationExpressions.get(activityId),
                taskExecutionManager);
        
    }
	
	/** 
	 * Execute the pre field expressions in the follow order: pre field value,
	 * field validation, and pre field value after uninterrupted validations.
	 */
	public ExpressionsFlow executePreFieldExpressions(TaskExecutionManager taskExecutionManager) {
        ExpressionsFlow flow;
    	executingInRealTime = false;
        
        // Each later stage runs only if the merged flow is not yet code 3. A blocking pre field
        // value expression therefore stops both later stages for every field.
        flow = executePreFieldValueExpressionsForFields(currentFieldsIds, taskExecutionManager);
        if (flow.getFlow() != 3) {
            flow = ExpressionsFlow.mergeExpressionsFlow(
            		flow, executePreFieldValidationExpressionsForFields(currentFieldsIds, taskExecutionManager));
            if (flow.getFlow() != 3) {
                flow = ExpressionsFlow.mergeExpressionsFlow(
                		flow, executePreFieldValueAfterValidationExpressionsForFields(currentFieldsIds, taskExecutionManager));
            }
        }

        return flow;
    }

	/**
	 * Runs only the section's pre validations; every object type 2 moment other than 3 and 9 lands
	 * here.
	 */
	public ExpressionsFlow executePreSectionValidationExpressions(long sectionId,
			TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        return executeValueAndValidationExpressions(
                null, preSectionValidationExpressions.get(sectionId), taskExecutionManager);
	}

	/**
	 * Section value expressions of any moment are stored together, so this runs all of them.
	 */
	public ExpressionsFlow executePreSectionValueExpressions(long sectionId, TaskExecutionManager taskExecutionManager) {
		executingInRealTime = false;
        return executeValueAndValidationExpressions(
                preSectionValueExpressions.get(sectionId), null, taskExecutionManager);
	}

	/**
	 * Runs the object type 1, moment 8 validations of the activity. No value expressions run and
	 * no alert plays.
	 */
	public ExpressionsFlow executeShowActivitiesValidationExpressions(long activityId,
			TaskExecutionManager taskExecutionManager){
		executingInRealTime = false;
		return executeValidationExpressions(showActivitiesValidationExpressions.get(activityId), taskExecutionManager);
	}
	
    /**
     * Runs the object type 2, moment 3 validations of the given object id.
     */
    public ExpressionsFlow executeShowItemsValidationExpressions(long validationExpressionObjectId,
			TaskExecutionManager taskExecutionManager) {
        executingInRealTime = false;
        return executeValidationExpressions(showItemsValidationExpressions.get(validationExpressionObjectId), 
        		taskExecutionManager);
	}

    /**
     * Runs, for the item set for expressions, the value expressions of the section fields shown on
     * the items list (the read-only, the editable numeric and the editable logic one) and their
     * field-is-visible validations, without writing anything: the answers come back in the flow,
     * by item id. A value expression that fails throws, so the list can report it.
     */
    public ExpressionsFlow executeShowItemsValueExpressions(long sectionId, TaskExecutionManager taskExecutionManager) {
        executingInRealTime = false;
        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");
        // With no item set for expressions, the flow is code 1 and carries no answers.
        Item item = taskExecutionManager.getCurrentItemForExpression();

        if (item == null) {
            return flow;
        }

        FieldService fieldService = new FieldService(context);
        AnswersFromValueExpressionsToSectionFieldsOnItemsList answers = new AnswersFromValueExpressionsToSectionFieldsOnItemsList();

        // Each of the three list fields is optional. A field the section lacks leaves its answers
        // unset.
        Field readOnlyField = fieldService.retrieveReadOnlySectionFieldToShowOnListItems(sectionId);
        if (readOnlyField != null) {
            ExpressionValue value = executeValueExpressionsOfFieldOnItemsList(readOnlyField.getId(), taskExecutionManager);
            if (value != null) {
                answers.setReadOnlyComponentAnswerFromValueExpression(value.toString());
            }
            answers.setReadOnlyComponentHiddenAfterValidationExpression(
                    isFieldHiddenByValidationExpressionsOnItemsList(readOnlyField.getId(), taskExecutionManager));
        }

        Field editTextField = fieldService.retrieveEditableNumericTextFieldToShowOnListItems(sectionId);
        if (editTextField != null) {
            ExpressionValue value = executeValueExpressionsOfFieldOnItemsList(editTextField.getId(), taskExecutionManager);
            if (value != null) {
                answers.setEditTextComponentAnswerFromValueExpression(value.toString());
                // The JSON form of the value is kept as the last value set by expressions, next to
                // the display form.
                answers.setEditTextComponentLastValueSettedByValueExpressions(value.toJsonString());
            }
            answers.setEditTextComponentHiddenAfterValidationExpression(
                    isFieldHiddenByValidationExpressionsOnItemsList(editTextField.getId(), taskExecutionManager));
        }

        Field logicField = fieldService.retrieveEditableLogicFieldToShowOnListItems(sectionId);
        if (logicField != null) {
            ExpressionValue value = executeValueExpressionsOfFieldOnItemsList(logicField.getId(), taskExecutionManager);
            if (value != null) {
                answers.setLogicComponentAnswerFromValueExpression(value.toString());
                answers.setLogicComponentLastValueSettedByValueExpressions(value.toJsonString());
            }
            answers.setLogicComponentHiddenAfterValidationExpression(
                    isFieldHiddenByValidationExpressionsOnItemsList(logicField.getId(), taskExecutionManager));
        }

        // The map always has exactly one entry, for the current item.
        HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> itemsWithAnswerFromExpression =
                new HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList>();
        itemsWithAnswerFromExpression.put(item.getId(), answers);
        flow.setItemsWithAnswerFromExpression(itemsWithAnswerFromExpression);

        return flow;
    }

    /**
     * The value the field's pre field value expressions give, the last one winning; null when the
     * field has none.
     */
    private ExpressionValue executeValueExpressionsOfFieldOnItemsList(long fieldId, TaskExecutionManager taskExecutionManager) {
        // Moment 7 expressions are not included, and lockedFieldIds is not consulted, because
        // nothing is written here.
        List<ValueExpressionVO> valueExpressionVOs = preFieldValueExpressions.get(fieldId);
        ExpressionValue value = null;

        if (valueExpressionVOs != null) {
            ValueExpressionParser parser = new ValueExpressionParser(context, taskExecutionManager);
            for (ValueExpressionVO valueExpressionVO : valueExpressionVOs) {
                // The parser gets a null component. If a field has two expressions giving 3 and
                // then 5, the answer is 5.
                ArithmeticalResult result = parser.parseExpression(valueExpressionVO, null);
                if (!result.isValid()) {
                    // The exception carries the localized value-error text, a newline and the
                    // parser's message, and leaves this method uncaught.
                    throw new IllegalStateException(LanguageService.getValue(context, "expressions.messages.valueExpressionError")
                            + "\n" + result.getMessage());
                }
                value = result.getValue();
            }
        }

        return value;
    }

    /**
     * True when a field-is-visible validation of the field is false (after inverting positive
     * sentences).
     */
    private boolean isFieldHiddenByValidationExpressionsOnItemsList(long fieldId, TaskExecutionManager taskExecutionManager) {
        // Returns true at the first false result and ignores the expressions after it. The
        // expression's own hide and clear settings are not used here.
        List<ValidationExpressionVO> validationExpressionVOs = fieldSpecialValidationExpressions.get(fieldId);

        if (validationExpressionVOs != null) {
            ValidationExpressionParser parser = new ValidationExpressionParser(context, taskExecutionManager);
            for (ValidationExpressionVO validationExpressionVO : validationExpressionVOs) {
                BooleanResult result = parser.parseExpression(validationExpressionVO);
                if (validationExpressionVO.isPositiveSentence()) {
                    result.denyResult();
                }
                if (!result.isTrue()) {
                    return true;
                }
            }
        }

        return false;
    }

    public ExpressionsFlow executeShowSectionsValidationExpressions(long sectionId, TaskExecutionManager taskExecutionManager) {
        executingInRealTime = false;

        return executeValidationExpressions(showSectionsValidationExpressions.get(sectionId), taskExecutionManager);
    }
    
    /**
     * Does not touch executingInRealTime, so it takes on the value the calling run set.
     */
    public ExpressionsFlow executeValidationExpression(ValidationExpressionVO validationExpressionVO,
			TaskExecutionManager taskExecutionManager) {
    	ExpressionsFlow resultFlow;

	    if (!mustExecuteValidationExpression(validationExpressionVO, taskExecutionManager)) {
            // A skipped expression gives code 1 without being parsed, so it can neither block nor
            // hide.
            return new ExpressionsFlow((byte) 1, "", false);
		}
	    
        BooleanResult result = new ValidationExpressionParser(context, 
        		taskExecutionManager).parseExpression(validationExpressionVO);
        if (validationExpressionVO.isPositiveSentence()) {
            result.denyResult();
        }

        resultFlow = createFlowForValidationExpressionResult(validationExpressionVO, result, taskExecutionManager);
        
        return resultFlow;
	}

	/**
     * Execute the list of validation expressions.
     */
    protected ExpressionsFlow executeValidationExpressions(List<ValidationExpressionVO> list
    		, TaskExecutionManager taskExecutionManager) {
        // Runs the expressions in order. A hiding flow is returned at once, unmerged, so later
        // expressions are skipped. A merged code 3 records the expression's clear-fields flag and
        // stops. Otherwise the real-time show, hide or clear step runs for that expression before
        // the next one.
        ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
            	ValidationExpressionVO vo = list.get(i);
            	ExpressionsFlow helperFlow = executeValidationExpression(vo, taskExecutionManager);
            	
            	if(flowMustHideElement(helperFlow)) {
            		return helperFlow;
            	}
            	
                flow = ExpressionsFlow.mergeExpressionsFlow(flow, helperFlow);

                if (flow.getFlow() == 3) {
                	// The flag comes from the expression that made the merged flow blocking.
                	flow.setClearFieldsOfLastShowedPage(vo.isClearFieldsOfLastShowedPageWhenValidationIsFalse());
                    break;
                }

                executeValidationExpressionInRealTime(vo, flow, taskExecutionManager);
            }
        }
        
        return flow;
    }
	
    /**
     * Execute the list of value expressions and then validation expressions.
     */
    public ExpressionsFlow executeValueAndValidationExpressions(List<ValueExpressionVO> valueExpressions,
            List<ValidationExpressionVO> validationExpressions, TaskExecutionManager taskExecutionManager) {
        // Value expressions run first, so validations see the values they wrote. A code 3 from
        // them returns at once: the validations are skipped and no alert plays.
        ExpressionsFlow valueExpressionFlow = executeValueExpressions(valueExpressions, taskExecutionManager);

        if (valueExpressionFlow.getFlow() == 3) {
            return valueExpressionFlow;
        } else {
        	ExpressionsFlow validationExpressionFlow = executeValidationExpressions(validationExpressions, taskExecutionManager);
            // Only the validation flow can trigger the alert sound.
            if (validationExpressionFlow != null && validationExpressionFlow.isPlayAlert()) {
                //Play alert, because the flow sent by the validation expression tells to.
                new MediaPlayerImpl(context).playAlertSound();
            }

            return ExpressionsFlow.mergeExpressionsFlow(valueExpressionFlow, validationExpressionFlow);
        }
    }
    
    /**
     * Writes to the expression's field id, which can differ from the object id the maps are keyed
     * by. Moment 1 writes only when the new value differs; every other moment always writes. A
     * locked field is not written, but the expression still returns code 1.
     */
    public ExpressionsFlow executeValueExpression(ValueExpressionVO valueExpressionVO, Set<Long> affectedFieldsIds, 
    		TaskExecutionManager taskExecutionManager) {
    	//Expressions of moment 7 are skipped when the component is not visible.
		long fieldId = valueExpressionVO.getFieldId();
		TTComponent currentComponent = getCurrentComponent(fieldId, taskExecutionManager);
		
		// Moment 7 (pre field value after validation) is skipped for hidden components.
		// currentComponent is null when the field manipulator throws, and such a component is
		// treated as not visible for moment 7 expressions.
		if (valueExpressionVO.getMoment() == 7
				&& (currentComponent == null || !currentComponent.isVisible())) {
			return new ExpressionsFlow((byte) 1, "");
		}

        ValueExpressionParser parser = new ValueExpressionParser(context, taskExecutionManager);
        ArithmeticalResult result = parser.parseExpression(valueExpressionVO, currentComponent);
        ExpressionsFlow resultFlow;

        if (result.isValid()) {
            try {
                boolean changed = false;

                // A changed field is added to affectedFieldsIds so the expressions that read it
                // run afterwards, in executeValueExpressionsOfAffectedFields.
                if (fieldCanBeUpdatedByExpressions(fieldId)) {
                    if(valueExpressionVO.getMoment() == 1){
                        if (lastValueSettedByValueExpressionsIsDifferent(
                        		fieldId, result.getValue().toString(), taskExecutionManager)) {
                            setValueToField(taskExecutionManager, fieldId, result.getValue());

                            changed = true;
                        }
                    }
                    else{
                        setValueToField(taskExecutionManager, fieldId, result.getValue());

                        changed = true;
                    }
                }
                
                if (executingInRealTime) {
                	// Happens even when the field is locked: any successful evaluation in real
                	// time clears the blocking flow stored earlier for this field.
                	flowsExecutedInRealTime.remove(fieldId);
                }

                if (changed) {
                    //All the fields dependents of this one will be executed after other fields.
                    affectedFieldsIds.add(fieldId);
                }
            } catch (FieldManipulationException fme) {
            	return onFieldManipulationError(fieldId, fme, result, taskExecutionManager);
            }
            
            resultFlow = new ExpressionsFlow((byte) 1, "");
        } else {
            // A parse failure blocks with the localized value-error text, a newline and the
            // parser's message.
            resultFlow = new ExpressionsFlow((byte) 3, LanguageService
                    .getValue(context, "expressions.messages.valueExpressionError") + "\n" + result.getMessage());
        }
        
        return resultFlow;
	}
    
    /**
     * Reapplies the pre field value expressions of the field when its value is empty
     * and the validation expression hides and clears the field in real time.
     */
    protected void executeValueExpressionWhenValidationExpressionInRealTimeAndHideFieldEmptyValueAndFieldEmpty(ValidationExpressionVO validationExpressionVO,
                                           long fieldId, TaskExecutionManager taskExecutionManager) {
        try {
            // Reads the value with the flag false. A failed read means nothing is rerun.
            String currentValue = getActivityFieldManipulator(taskExecutionManager).getFieldValue(fieldId, false).toString();

            if (validationExpressionVO.mustHideFieldAndClearValueOnValidationExpressionInRealTime() && TextUtils.isEmpty(currentValue)) {
                // Moment 1 expressions run before moment 7 ones. Moment 7 ones are still skipped
                // when the component is hidden. The returned flow is ignored.
                List<ValueExpressionVO> allExpressions = new ArrayList<ValueExpressionVO>();

                List<ValueExpressionVO> regularValueExpressions = preFieldValueExpressions.get(fieldId);
                List<ValueExpressionVO> postValidationExpressions = preFieldValueAfterValidationExpressions.get(fieldId);
                if (regularValueExpressions != null) {
                    allExpressions.addAll(regularValueExpressions);
                }
                if (postValidationExpressions != null) {
                    allExpressions.addAll(postValidationExpressions);
                }

                executeValueExpressions(allExpressions, taskExecutionManager);
            }
        }
        catch (FieldManipulationException e){
            //Field value could not be read.
        }

    }

    /**
     * Execute the list of valueExpressions.
     */
    public ExpressionsFlow executeValueExpressions(List<ValueExpressionVO> list,
    		TaskExecutionManager taskExecutionManager) {
        // Each call starts with a new empty set, so changes are tracked only within this run.
        return executeValueExpressions(list, new HashSet<Long>(),
        		taskExecutionManager);
    }

	/**
     * Execute the list of valueExpressions.
     */
    private ExpressionsFlow executeValueExpressions(List<ValueExpressionVO> list,
            Set<Long> affectedFieldsIds, TaskExecutionManager taskExecutionManager) {
        // Stops at the first merged code 3. Dependent fields of the expressions that already ran
        // are still processed, but that flow is not merged into the result.
        ExpressionsFlow resultFlow = new ExpressionsFlow((byte) 1, "");

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ValueExpressionVO valueExpressionVO = list.get(i);
                ExpressionsFlow localFlow = executeValueExpression(valueExpressionVO, affectedFieldsIds, taskExecutionManager);
                resultFlow = ExpressionsFlow.mergeExpressionsFlow(resultFlow, localFlow);
                
                if (resultFlow.getFlow() == 3) {
                    break;
                }
            }

            // Runs only when the list is not null. A null list does nothing and returns code 1.
            executeValueExpressionsOfAffectedFields(affectedFieldsIds, taskExecutionManager);
        }
        
        return resultFlow;
    }
    
	/**
	 * Builds a new manipulator on every call while the cached field is null, so no manipulator
	 * state carries over between calls.
	 */
	public ActivityFieldManipulator getActivityFieldManipulator(TaskExecutionManager taskExecutionManager){
        if(activityFieldManipulator != null) {
            return activityFieldManipulator;
        }

        return new ActivityFieldManipulator(context, taskExecutionManager);
	}

    public ActivityHistoricalManipulator getActivityHistoricalManipulator(TaskExecutionManager taskExecutionManager) {
        if(activityHistoricalManipulator != null) {
            return activityHistoricalManipulator;
        }

        return new ActivityHistoricalManipulator(context, taskExecutionManager);
    }
    
    /**
     * Never returns null; a null array becomes an empty one.
     */
    public long[] getCurrentFieldsIds() {
		return currentFieldsIds == null ? new long[0] : currentFieldsIds;
	}

	/**
	 * Returns one stored flow, or code 1 with a null message when none is stored. With several
	 * blocked fields, which one comes back follows HashMap order, which is not defined.
	 */
	public ExpressionsFlow getExpressionFlowExecutedInRealTime() {
		if (flowsExecutedInRealTime.isEmpty()) {
			return new ExpressionsFlow((byte) 1, null);
		} else {
			return flowsExecutedInRealTime.entrySet().iterator().next().getValue();
		}
	}

    /**
     * Returns only the first expression registered for the object, or null when there is none.
     */
    public ValidationExpressionVO getValidationExpressionsOnShowItems(long validationExpressionObjectId) {
        if (showItemsValidationExpressions != null && showItemsValidationExpressions.containsKey(validationExpressionObjectId)) {
            return showItemsValidationExpressions.get(validationExpressionObjectId).get(0);
        }
        return null;
    }

    /**
     * Validations load before values. Each loader replaces its maps entirely.
     */
    public void loadExpressions(){
        loadValidationExpressions();
        loadValueExpressions();
    }

    /**
     * This method shall be called after changing the value of some field in the async mode. It will execute the expressions
     * and update fields automatically if it needs.
     * @param fieldId
     */
    public void notifyFieldValueChanged(long fieldId, TaskExecutionManager taskExecutionManager,
                                        boolean executeValueExpressions) {
    	// The flag stays true after this method returns, until a fixed-moment entry point resets
    	// it.
    	executingInRealTime = true;

        if(executeValueExpressions) {
            // Dependent value expressions run before the validations, so the validations read the
            // new values.
            executeValueExpressions(fieldDependentValueExpressions.get(fieldId), taskExecutionManager);
        }

        List<ValidationExpressionVO> rawList = fieldDependentValidationExpressions.get(fieldId);
        Set<Long> fieldIdsThatChangedByValueExpression = new HashSet<Long>();

        // Collects the object ids of validations that read this field, leaving out the field's own
        // expressions.
        if (rawList != null) {
            //Skip the expressions that belong to the changed field itself.
            for (ValidationExpressionVO expressionVO : rawList) {
                long id = expressionVO.getObjectId();

                if (id != fieldId) {
                    fieldIdsThatChangedByValueExpression.add(id);
                }
            }

            List<ValidationExpressionVO> validationExpressionVOs = new ArrayList<ValidationExpressionVO>();

            //Reune as ValidationExpression dos campos da tela que pertencem aos campos afetados
            for (long currentFieldId : getCurrentFieldsIds()) {
                List<ValidationExpressionVO> expressionVOs = fieldDependentValidationExpressions.get(currentFieldId);

                if (expressionVOs != null) {
                    for (ValidationExpressionVO validationExpressionVO : expressionVOs) {
                        if (fieldIdsThatChangedByValueExpression.contains(validationExpressionVO.getObjectId())) {
                            validationExpressionVOs.add(validationExpressionVO);
                        }
                    }
                }
            }

            //Divide as expressoes por campos para que cada campo tenha um unico flow atribuido.
            Map<Long, List<ValidationExpressionVO>> groupedValidationExpressionVOs = separateExpressionsByObjectId(validationExpressionVOs);

            // Each field's group runs as its own list, so a block or hide in one field does not
            // stop the others. The returned flows are not kept; only the field effects remain.
            for (Long affectedFieldId : groupedValidationExpressionVOs.keySet()) {
                executeValidationExpressions(groupedValidationExpressionVOs.get(affectedFieldId), taskExecutionManager);
            }
        }

        if (executeValueExpressions) {
            // Post value expressions run after the validations, so they see fields that the
            // validations just cleared or refilled.
            executeValueExpressions(fieldDependentPostValueExpressions.get(fieldId), taskExecutionManager);
        }

        // List refresh comes last, after every value written during this call.
        refreshContentOfListsAfterChangeFieldValue(fieldId, taskExecutionManager);
    }

	/**
	 * Besides setting the on-screen fields, this empties the locks and rebuilds the three
	 * dependency maps. For each on-screen field i, it scans the moment 1, 6 and 7 expressions of
	 * every on-screen field j and records those whose operands include i. For example, with fields
	 * [10, 20] and a moment 1 expression on 20 that reads field 10, fieldDependentValueExpressions
	 * becomes {10: [that expression]}.
	 */
	public void setCurrentEditableFieldsIds(long[] newFieldsIds, TaskExecutionManager taskExecutionManager) {
        currentFieldsIds = newFieldsIds;
        lockedFieldIds = new HashSet<Long>();
        fieldDependentValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        fieldDependentValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        fieldDependentPostValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        ExpressionParser parser = new ExpressionParser(context, taskExecutionManager);

        for (int i = 0; i < newFieldsIds.length; i++) {
            List<ValueExpressionVO> fieldDependentValueExpression = new ArrayList<ValueExpressionVO>();
            List<ValidationExpressionVO> validationExpressionVOs = new ArrayList<ValidationExpressionVO>();
            List<ValueExpressionVO> fieldDependentPostValueExpression = new ArrayList<ValueExpressionVO>();

            for (int j = 0; j < newFieldsIds.length; j++) {
                List<ValueExpressionVO> valueExpressionVOs = preFieldValueExpressions.get(newFieldsIds[j]);
                List<ValidationExpressionVO> specialVos =  fieldSpecialValidationExpressions.get(newFieldsIds[j]);
                List<ValueExpressionVO> postValueExpressionVOs = preFieldValueAfterValidationExpressions.get(newFieldsIds[j]);

                if (valueExpressionVOs != null) {
                    for (int k = 0; k < valueExpressionVOs.size(); k++) {
                        ValueExpressionVO valueExpressionVO = valueExpressionVOs.get(k);
                        long[] fieldIds = parser.getFieldsIdsOnExpressionOperands(valueExpressionVO);

                        for (int u = 0; u < fieldIds.length; u++) {
                            // A value expression is skipped as a dependent of its own object, so
                            // writing a field does not rerun the expression that wrote it. An
                            // expression that names field i twice is added twice.
                            if (fieldIds[u] == newFieldsIds[i] && fieldIds[u] != valueExpressionVO.getObjectId()) {
                                fieldDependentValueExpression.add(valueExpressionVO);
                            }
                        }
                    }
                }

                if (specialVos != null) {
                    for (int k = 0; k < specialVos.size(); k++) {
                        ValidationExpressionVO specialVo = specialVos.get(k);
                        long[] fieldIds = parser.getFieldsIdsOnExpressionOperands(specialVo);

                        for (int u = 0; u < fieldIds.length; u++) {
                            // Validations that read their own field are kept here;
                            // notifyFieldValueChanged leaves those out itself.
                            if (fieldIds[u] == newFieldsIds[i]) {
                                validationExpressionVOs.add(specialVo);
                            }
                        }
                    }
                }

                if (postValueExpressionVOs != null) {
                    for (int k = 0; k < postValueExpressionVOs.size(); k++) {
                        ValueExpressionVO valueExpressionVO = postValueExpressionVOs.get(k);
                        long[] fieldIds = parser.getFieldsIdsOnExpressionOperands(valueExpressionVO);

                        for (int u = 0; u < fieldIds.length; u++) {
                            if (fieldIds[u] == newFieldsIds[i] && fieldIds[u] != valueExpressionVO.getObjectId()) {
                                fieldDependentPostValueExpression.add(valueExpressionVO);
                            }
                        }
                    }
                }
            }

            // Only fields with at least one dependent get an entry, so lookups for other fields
            // return null.
            if (!fieldDependentValueExpression.isEmpty()) {
                fieldDependentValueExpressions.put(newFieldsIds[i], fieldDependentValueExpression);
            }

            if (!validationExpressionVOs.isEmpty()) {
                fieldDependentValidationExpressions.put(newFieldsIds[i], validationExpressionVOs);
            }

            if (!fieldDependentPostValueExpression.isEmpty()) {
                fieldDependentPostValueExpressions.put(newFieldsIds[i], fieldDependentPostValueExpression);
            }
        }
    }

    /**
     * Replaces the eleven validation maps. Object type 1 accepts moments 1, 2 and 8. Object type 2
     * puts moment 3 in the show-items map, moment 9 in the show-sections map and any other moment
     * in the pre section map. Object type 3 accepts moments 1, 2, 4, 5 and 6. Any other
     * combination is dropped.
     */
    public void setValidationExpressions(ValidationExpressionVO[] validationExpressions){
        preActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        postActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        preSectionValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        preFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        postFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        showItemsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        listValuesFilterExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        readBarCodeValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        fieldSpecialValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        showActivitiesValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        showSectionsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        
        for (int i = 0; i < validationExpressions.length; i++) {
            ValidationExpressionVO validationExpression = validationExpressions[i];

            if (validationExpression.getObjectType() == 1) {
                if (validationExpression.getMoment() == 1) {
                    addToMap(preActivityValidationExpressions, validationExpression);
                } else if (validationExpression.getMoment() == 2) {
                    addToMap(postActivityValidationExpressions, validationExpression);
                } else if (validationExpression.getMoment() == 8) {
                    addToMap(showActivitiesValidationExpressions, validationExpression);
                }
            } else if (validationExpression.getObjectType() == 2) {
                if(validationExpression.getMoment() == 3){
                    addToMap(showItemsValidationExpressions, validationExpression);
                }
                else if(validationExpression.getMoment() == 9){
                    addToMap(showSectionsValidationExpressions, validationExpression);
                }
                else {
                    addToMap(preSectionValidationExpressions, validationExpression);
                }
            } else if (validationExpression.getObjectType() == 3) {
                if (validationExpression.getMoment() == 1) {
                    addToMap(preFieldValidationExpressions, validationExpression);
                } else if (validationExpression.getMoment() == 2) {
                    addToMap(postFieldValidationExpressions, validationExpression);
				} else if (validationExpression.getMoment() == 4) {
                    addToMap(listValuesFilterExpressions, validationExpression);
				} else if (validationExpression.getMoment() == 5) {
                    addToMap(readBarCodeValidationExpressions, validationExpression);
                } else if (validationExpression.getMoment() == 6) {
                    addToMap(fieldSpecialValidationExpressions, validationExpression);
                }
			}
		}
	}

    /**
     * Replaces the six value maps. Object type 2 goes to the section map whatever its moment.
     * Object type 1 takes moments 1 and 2, and object type 3 takes moments 1, 2 and 7; other
     * moments are dropped.
     */
    public void setValueExpressions(ValueExpressionVO[] valueExpressions) {

        preActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        postActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        preSectionValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        preFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        postFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        preFieldValueAfterValidationExpressions = new HashMap<Long, List<ValueExpressionVO>>();

        for (int i = 0; i < valueExpressions.length; i++) {
            ValueExpressionVO valueExpression = valueExpressions[i];

            if (valueExpression.getObjectType() == 1) {
                if (valueExpression.getMoment() == 1) {
                    addToMap(preActivityValueExpressions, valueExpression);
                } else if (valueExpression.getMoment() == 2) {
                    addToMap(postActivityValueExpressions, valueExpression);
                }
            } else if (valueExpression.getObjectType() == 2) {
                addToMap(preSectionValueExpressions, valueExpression);
            } else if (valueExpression.getObjectType() == 3) {
                if (valueExpression.getMoment() == 1) {
                    addToMap(preFieldValueExpressions, valueExpression);
                } else if (valueExpression.getMoment() == 2) {
                    addToMap(postFieldValueExpressions, valueExpression);
                } else if (valueExpression.getMoment() == 7) {
                    addToMap(preFieldValueAfterValidationExpressions, valueExpression);
                }
            }
        }
    }

    /**
     * True only when the first show-items expression of the object has whatDoIfReturnsFalse 8.
     */
    public boolean thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(long objectId) {
        return showItemsValidationExpressions != null && showItemsValidationExpressions.containsKey(objectId)
        		&& showItemsValidationExpressions.get(objectId).get(0).getWhatDoIfReturnsFalse() == 8;
    }

   	/**
   	 * Appends to the list for the expression's object id, creating the list on first use, so each
   	 * list keeps the order of the source array.
   	 */
   	private void addToMap(Map<Long, List<ValidationExpressionVO>> map, ValidationExpressionVO valueExpressionVO) {
        List<ValidationExpressionVO> valueExpressions = map.get(valueExpressionVO.getObjectId());
        
        if (valueExpressions == null) {
            valueExpressions = new ArrayList<ValidationExpressionVO>();
        }
        
        valueExpressions.add(valueExpressionVO);
        map.put(valueExpressionVO.getObjectId(), valueExpressions);
    }
   	
    /**
     * Same append-by-object-id as the validation overload, for value expressions.
     */
    private void addToMap(Map<Long, List<ValueExpressionVO>> map, ValueExpressionVO valueExpressionVO) {
        List<ValueExpressionVO> valueExpressions = map.get(valueExpressionVO.getObjectId());
        if (valueExpressions == null) {
            valueExpressions = new ArrayList<ValueExpressionVO>();
        }
        
        valueExpressions.add(valueExpressionVO);
        map.put(valueExpressionVO.getObjectId(), valueExpressions);
    }
}
