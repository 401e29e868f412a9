/*
 * Resolves a custom entity reference inside a formula in one of two modes, picked by whether the
 * relationship argument is present. With it, the entry manipulator returns the values of the field
 * to return, given the entity, the match field and the answer of the relationship field. Those
 * values become a list of SimpleModel, resolved to full entries when the returned field points at
 * another custom entity. Without it, one field of the manipulator's current entry is read, and
 * only this mode can be turned into a SQL clause. The manipulator is created lazily on first use
 * unless one is injected beforehand.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.customEntity;

import android.text.TextUtils;

import com.cyvavik.umovandroid.expressions.CustomEntityEntryManipulator;
import com.cyvavik.umovandroid.expressions.CustomEntityManipulatorImpl;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("C")
public class CustomEntityOperand extends Operand {

    /**
     * Argument 0, the custom entity id; in the simple mode it is compared as text with the current
     * entry's entity id.
     */
    @FormulaOperandArg(0)
    private String customEntityId;
    /**
     * Argument 1: a numeric field id, or one of the names "description" or "alternativeId", which
     * convertToSQLClause handles specially.
     */
    @FormulaOperandArg(1)
    private String customFieldId;
    /**
     * Argument 2, read only in relationship mode, where it is also parsed as a long to look the
     * field up.
     */
    @FormulaOperandArg(2)
    private String customFieldIdToReturn;
    /**
     * Argument 3; when non-null it switches the operand into relationship mode, and a value
     * beginning with "$" is not treated as a field id.
     */
    @FormulaOperandArg(3)
    private String fieldIdForRelationship;

    private CustomEntityManipulatorImpl customEntityManipulator;
    private CustomEntityEntryManipulator customEntityEntryManipulator;

    /**
     * True only when customFieldId parses as a long: "42" gives true, while "description" or null
     * make parseLong throw and give false.
     */
    public boolean fieldIsCustomField() {
        try {
            Long.parseLong(customFieldId);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Builds the manipulator from the current context and task execution manager the first time it
     * is needed and reuses it afterwards, so a manipulator passed to the setter earlier is used
     * instead.
     */
    public CustomEntityEntryManipulator getCustomEntityEntryManipulator() {
        if (customEntityEntryManipulator == null) {
            customEntityEntryManipulator = new CustomEntityEntryManipulator(getContext(), getTaskExecutionManager());
        }
        return customEntityEntryManipulator;
    }

    //Retorna null para o caso o genérico não retorne uma entrada válida.
    @Override
    public ExpressionValue calculateValue() {

        // Fallback for relationship mode whenever no values or entries come back or the id lookup
        // throws.
        ExpressionValue valueToReturn = new ExpressionValue("");
        if(isCustomEntityOperandWithRelationship()) {
            // Read once per evaluation; its flag cuts both result lists down to their first
            // element.
            FeatureToggle featureToggle = (new FeatureToggleService()).getFeatureToggle();

            CustomEntityEntryManipulator customEntityEntryManipulator = getCustomEntityEntryManipulator();
            // The relationship answer is "" when reading it failed, so the lookup still runs with
            // an empty answer.
            List<String> values = customEntityEntryManipulator.getValueOfFieldOfEntry(customFieldIdToReturn, customEntityId, customFieldId, getRelationshipAnswer());
            if (isCustomFieldWithCustomEntityDataSourceId()) {
                if (!values.isEmpty()) {
                    try {
                        // Each value must be numeric; a value such as "abc" throws here, is caught
                        // below, and the result falls back to the empty value.
                        List<Long> longValues = getArrayAsLongValues(values);
                        CustomEntityEntryService entityEntryService = new CustomEntityEntryService(getContext());
                        List<CustomEntityEntry> entries = entityEntryService.retrieveByIds(longValues).getQueryResult();

                        if (entries != null && !entries.isEmpty()) {
                            List<SimpleModel> allValues = new ArrayList<SimpleModel>(entries.size());
                            for (CustomEntityEntry entry : entries) {
                                // An entry with id 15, alternative id "A1" and description "Pump"
                                // becomes a SimpleModel built from "A1", "Pump" and "15".
                                allValues.add(new SimpleModel(entry.getAlternativeId(), entry.getDescription(), String.valueOf(entry.getId())));
                                // With the toggle on the loop stops after the first entry, so the
                                // list holds exactly one model.
                                if (featureToggle.isEnableGetOnlyOneRecordOnCustomEntityOperand()) {
                                    break;
                                }
                            }
                            return new ExpressionValue(allValues);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //Não é um campo de entidade genérica com relacionamento a uma outra entidade genérica
                // desta forma, vamos devolver a lista de valores que vieram de fato do consulta SQL.
                if (!values.isEmpty()) {
                    // Each raw string serves as both alternative id and description; no id is set
                    // on these models.
                    List<SimpleModel> allValues = new ArrayList<SimpleModel>(values.size());
                    for (String value : values) {
                        SimpleModel simpleModel = new SimpleModel();
                        simpleModel.setAlternativeId(value);
                        simpleModel.setDescription(value);
                        allValues.add(simpleModel);
                        if (featureToggle.isEnableGetOnlyOneRecordOnCustomEntityOperand()) {
                            break;
                        }
                    }
                    return new ExpressionValue(allValues);
                }
            }
        } else { // Operando CE somente com o primeiro argumento
            // Simple mode considers only the manipulator's current entry.
            CustomEntityEntry customEntityEntry = getCustomEntityEntryManipulator().getCurrent();
            // Compared as strings, so customEntityId "7" matches an entry whose entity id is 7.
            if (customEntityEntry != null && customEntityId.equals(String.valueOf(customEntityEntry.getCustomEntityId()))) {
                CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(getContext());
                String value = customEntityEntryService.getEntryValueToFieldIdentifier(customFieldId, customEntityEntry);
                // A null or empty field value keeps the "" default instead of producing a value.
                if (!TextUtils.isEmpty(value)) {
                    valueToReturn = new ExpressionValue(value);
                }
            } else {
                // A null string value, distinct from "", marks that there is no current entry or
                // that it belongs to another custom entity.
                valueToReturn = new ExpressionValue((String) null);
            }
        }
        return valueToReturn;
    }

    private boolean isCustomEntityOperandWithRelationship() {
        return fieldIdForRelationship != null;
    }

    @Override
    public String getOperandDescription() {
        return getValue().getDescription();
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // Only the relationship field is reported as referenced; a non-numeric id that does not
        // start with "$" makes parseLong throw.
        if (isCustomEntityOperandWithRelationship()) {
            //Identifiers starting with $ do not reference a field
            if (fieldIdForRelationship.startsWith("$")) {
                return null;
            } else {
                return Arrays.asList(Long.parseLong(fieldIdForRelationship));
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean canBeConvertedToSQLClause(boolean useExceptionAsLogger) {
        // Relationship mode depends on another field's answer read at evaluation time, so only the
        // simple mode reports itself convertible.
        return !isCustomEntityOperandWithRelationship();
    }

    /**
     * Returns "" when reading the relationship field's answer throws, so evaluation continues with
     * an empty answer instead of failing.
     */
    private String getRelationshipAnswer() {
        String answer = "";
        try {
            answer = getAnswerFieldIdRelationship(fieldIdForRelationship);
        } catch (Exception e) {

        }
        return answer;
    }

    /**
     * False when customFieldIdToReturn is null or non-numeric, or when the service lookup throws,
     * which sends the values down the raw-string path.
     */
    private boolean isCustomFieldWithCustomEntityDataSourceId() {
        try {
            CustomFieldService customFieldService = new CustomFieldService(getContext());
            return customFieldService.isCustomFieldWithCustomEntityRelationship(Long.parseLong(customFieldIdToReturn));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the input order; throws NumberFormatException on the first non-numeric string, e.g.
     * for ["3", "x"].
     */
    public List<Long> getArrayAsLongValues(List<String> values) {
        List<Long> longValues = new ArrayList<Long>(values.size());
        for (String value : values) {
            longValues.add(Long.parseLong(value));
        }
        return longValues;
    }

    @Override
    public String convertToSQLClause(boolean useExceptionAsLogger) {

        CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(getContext());
        // "description" and "alternativeId" map to entry columns scoped by customEntityId; any
        // other value is taken as the central id of a custom field, and a non-numeric one makes
        // Long.valueOf throw.
        if (customFieldId.equals("description"))
            return customEntityEntryService.convertEntryDescriptionToSQLClauseWithCustomEntityId(Long.valueOf(customEntityId), useExceptionAsLogger);
        else if (customFieldId.equals("alternativeId"))
            return customEntityEntryService.convertEntryAlternativeIdToSQLClauseWithCustomEntityId(Long.valueOf(customEntityId), useExceptionAsLogger);
        else {
            return customEntityEntryService.convertEntryCustomFieldToSQLClause((new CustomFieldService(getContext())).retrieveByCentralId(Long.valueOf(customFieldId)), useExceptionAsLogger);
        }
    }

    public String getCustomEntityId() {
        return customEntityId;
    }

    public void setCustomEntityId(String customEntityId) {
        this.customEntityId = customEntityId;
    }

    public String getCustomFieldId() {
        return customFieldId;
    }

    public void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    public void setCustomEntityEntryManipulator(CustomEntityEntryManipulator customEntityEntryManipulator) {
        this.customEntityEntryManipulator = customEntityEntryManipulator;

    }

    public String getCustomFieldIdToReturn() {
        return customFieldIdToReturn;
    }

    public void setCustomFieldIdToReturn(String customFieldIdToReturn) {
        this.customFieldIdToReturn = customFieldIdToReturn;
    }

    public void setCustomEntityManipulator(CustomEntityManipulatorImpl customEntityManipulator) {
        this.customEntityManipulator = customEntityManipulator;
    }
}
