/*
 * Validates the answers held in TTComponents against the configuration of their Field. The public
 * validate runs its checks in a fixed order (exit block, mandatory, partial fill, then numeric
 * digit limits and minimum size) and returns the first failure. validateSingleValueFields handles
 * uniqueness rules on its own. It compares answers against FieldHistorical records saved for the
 * section through FieldHistoricalService and against the other components on screen. Each check
 * returns a DataResult whose flag, localized message and, for uniqueness failures, one-element
 * list of the offending component tell the caller what failed.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.util.ValuesValidator;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-validation state; the context and the two helpers are set once and reused.
 */
public class FieldValidatorService {

    /**
     * Used to resolve Android string resources and LanguageService messages for error text.
     */
    private Context context;

    private ValuesValidator valuesValidator = new ValuesValidator();

    /**
     * Package-private and injectable through the second constructor, so another historical service
     * can be supplied.
     */
    FieldHistoricalService fieldHistoricalService;

    public FieldValidatorService(Context context) {
        this(context, new FieldHistoricalService(context));
    }

    public FieldValidatorService(Context context, FieldHistoricalService fieldHistoricalService) {
        this.context = context;
        this.fieldHistoricalService = fieldHistoricalService;
    }

    /**
     * Both values must be non-null. Trimming is used only for the blank check, and the comparison
     * is on the untrimmed strings: "abc" and "ABC" match, " abc" and "ABC" do not, and two blank
     * values never match.
     */
    private boolean compareValuesForSingleValueValidation(String value1, String value2) {
        return value1.trim().length() > 0 &&
               value2.trim().length() > 0 &&
               value1.equalsIgnoreCase(value2);
    }

    private boolean fieldTypeRequiresSingleValueValidation(TTComponent component) {
        return fieldTypeRequiresSingleValueValidation(component.getSectionField().getFieldType());
    }

    /**
     * Only type codes "A" and "N" take part in single-value checks, compared case-sensitively,
     * unlike the case-insensitive type checks in validateReaderFieldOrTextFieldValue.
     */
    private boolean fieldTypeRequiresSingleValueValidation(String fieldType) {
        return fieldType.equals("A") ||
                fieldType.equals("N");
    }

    /**
     * Formats the string resource with the field description as its only argument.
     */
    private String getComponentPartiallyFilledError(Field field) {
        Object[] args = new Object[1];
        args[0] = field.getDescription();
        return context.getString(R.string.componentPartiallyFilledMessage, args);
    }

    /**
     * Localized message, a line break, then the field description in double quotes; the three
     * errors below add a third line formatted with the configured limit.
     */
    private String getEmptyValueError(Field field) {
        return LanguageService.getValue(context, "message.nullAcceptsError") +"\n\"" + field.getDescription() + "\"";
    }

    private String getFieldSizeMinimumError(Field field){
        return LanguageService.getValue(context, "message.invalidFieldValueError") +"\n\"" + field.getDescription() + "\""
                + "\n" + LanguageService.getValue(context, "message.errorFieldSizeMinimumLenght", field.getFieldSizeMinimum());
    }

    private String getIntegerAlgarismsCountError(Field field){
        return LanguageService.getValue(context, "message.invalidFieldValueError") +"\n\"" + field.getDescription() + "\""
                + "\n" + LanguageService.getValue(context, "message.errorIntegerLenght", field.getFieldSize());
    }

    private String getNumericDecimalSizeError(Field field){
        return LanguageService.getValue(context, "message.invalidFieldValueError") +"\n\"" + field.getDescription() + "\""
                + "\n" + LanguageService.getValue(context, "message.errorDecimalLenght", field.getDecimalSize());
    }

    /**
     * A qualification answer of "0" counts as empty; String.valueOf turns a null answer into
     * "null", which is not treated as empty here.
     */
    private boolean isComponentWithEmptyAnswerWhenTTQualification(TTComponent component) {
        String answer = String.valueOf(component.getAnswer());
        return  answer.equalsIgnoreCase("0");
    }

    private boolean isQualificationField(Field field) {
        return "Q".equals(field.getFieldType());
    }

    /**
     * Fails when another component of type A or N, itself set to single value for the entire
     * section, holds the same answer. The component being validated is skipped by identity, and
     * media components never count as equal. Example: two "A" components both configured this way
     * with answers "X" and "x" make this return false.
     */
    private boolean validateComponentWithSingleValueOnEntireSectionWithOtherComponents(TTComponent component, List<TTComponent> components) {
        boolean valid = true;
        for (TTComponent crrComponent: components) {
            boolean requiresSingleValueValidation = fieldTypeRequiresSingleValueValidation(crrComponent);
            boolean hasOnEntireSectionSingleValueConfigured = crrComponent.getSectionField().getSingleValue() == FieldSingleValue.SINGLE_VALUE_FOR_ENTIRE_SECTION;
            boolean isValidatedComponent = crrComponent == component;
            boolean valuesAreEquals = crrComponent.isMediaType() ? false : compareValuesForSingleValueValidation(component.getAnswer(), crrComponent.getAnswer());
            if (requiresSingleValueValidation && !isValidatedComponent && valuesAreEquals && hasOnEntireSectionSingleValueConfigured){
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Checks the saved historicals of the component's section. A record conflicts only if it
     * belongs to a different item or a different field, its own stored setting is entire-section,
     * its type is A or N, and its value matches. Example: the component is field 10 on item 5 with
     * answer "x"; a saved "X" for field 10 on item 5 is its own value and is ignored, while field
     * 10 on item 6 with "X" conflicts.
     */
    private boolean validateComponentWithSingleValueOnEntireSectionWithSavedHistoricals(TTComponent component, Item item, ActivityHistorical activityHistorical) {
        boolean valid = true;

        for (FieldHistorical fieldHistorical : fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndActivityHistorical(component.getSectionField().getSectionId(), activityHistorical).getQueryResult()) {
            boolean requiresSingleValueValidation            = fieldTypeRequiresSingleValueValidation(fieldHistorical.getFieldType());
            boolean valuesAreEquals                          = compareValuesForSingleValueValidation(fieldHistorical.getValue(), component.getAnswer());
            boolean comparingToAnotherField                  = fieldHistorical.getItemId() != item.getId() || fieldHistorical.getFieldId() != component.getSectionField().getId();
            boolean hasOnEntireSectionSingleValueConfigured  = fieldHistorical.getFieldSingleValue() == FieldSingleValue.SINGLE_VALUE_FOR_ENTIRE_SECTION;

            if (requiresSingleValueValidation && comparingToAnotherField && hasOnEntireSectionSingleValueConfigured && valuesAreEquals) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    /**
     * Checks only saved values of the same field on other items whose stored setting is single
     * value for this field. The first matching value gives a failure that carries the component;
     * with no match the initial OK result is returned.
     */
    private DataResult<Object> validateFieldWithSingleValue(TTComponent component, Item item, ActivityHistorical historical) {
        DataResult<Object> result = new DataResult<>(true, null, null);
        for (FieldHistorical fieldHistorical : fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndActivityHistorical(component.getSectionField().getSectionId(), historical).getQueryResult()) {
            if (fieldHistorical.getItemId() == item.getId()) continue;
            if (fieldHistorical.getFieldId() != component.getSectionField().getId()) continue;
            if (fieldHistorical.getFieldSingleValue() != FieldSingleValue.SINGLE_VALUE_FOR_THIS_FIELD) continue;
            if (compareValuesForSingleValueValidation(fieldHistorical.getValue(), component.getAnswer())){
                List<Object> invalidComponents = new ArrayList<>(1);
                invalidComponents.add(component);
                result = new DataResult<>(false, context.getString(R.string.field_single_value_on_section_message, component.getSectionField().getDescription()), invalidComponents);
                break;
            }
        }
        return result;
    }

    private DataResult<Object> validateFieldWithSingleValueOnEntireSection(TTComponent component,
                                                                             List<TTComponent> components,
                                                                             Item item,
                                                                             ActivityHistorical activityHistorical){
        DataResult<Object> result;

        // Saved records are checked first, and the on-screen components only if those pass, so at
        // most one failure is reported.
        boolean valid = validateComponentWithSingleValueOnEntireSectionWithSavedHistoricals(component, item, activityHistorical);
        if (valid){
            valid = validateComponentWithSingleValueOnEntireSectionWithOtherComponents(component, components);
        }

        if (valid) {
            result = new DataResult<>(true, null, null);
        } else {
            List<Object> invalidComponents = new ArrayList<>(1);
            invalidComponents.add(component);
            result = new DataResult<>(false, context.getString(R.string.field_single_value_on_section_message, component.getSectionField().getDescription()), invalidComponents);
        }

        return result;
    }

    /**
     * Empty only when the scalar answer is empty by ValuesValidator and the list answer is also
     * empty, so a component with list values is not empty.
     */
    public boolean isComponentWithEmptyAnswer(TTComponent component) {
        return valuesValidator.isEmptyValue(component.getAnswer()) && component.getAnswerListValue().isEmpty();
    }

    /**
     * The first failing check wins. An exit block wins even over a missing mandatory value, and
     * the format checks run only when everything earlier passed. None of these failures carry a
     * component list.
     */
    public DataResult<Object> validate(TTComponent component, boolean verifyMandatoryField) {
        DataResult<Object> result;

        if (component.isMustBlockExitFromFieldsScreen()) {
            result = new DataResult<>(false, component.getBlockExitFromFieldsScreenMessage(), null);
        } else {

            if (verifyMandatoryField && !validateMandatoryField(component)){
                result = new DataResult<>(false, getEmptyValueError(component.getField()), null);
            } else {
                if (component.isComponentPartiallyFilled()) {
                    result = new DataResult<>(false, getComponentPartiallyFilledError(component.getField()), null);
                } else {
                    // Passes readerField as false, so the text-field type codes "N" and "A" are
                    // used and emptiness is judged from the component.
                    result = validateReaderFieldOrTextFieldValue(component, component.getAnswer(), false);
                }
            }
        }

        return result;
    }

    /**
     * A field that accepts null always passes. Otherwise the answer must be non-empty and, for a
     * qualification field ("Q"), not "0". Example: a "Q" field with answer "0", no list values and
     * null not accepted fails.
     */
    public boolean validateMandatoryField(TTComponent component) {
        Field field = component.getSectionField();
        boolean emptyValue                  = isComponentWithEmptyAnswer(component);
        boolean qualificationEmptyAnswer    = isQualificationField(field)? isComponentWithEmptyAnswerWhenTTQualification(component) : false;
        boolean acceptNullValue             = field.isAcceptNull();
        return (!emptyValue && !qualificationEmptyAnswer) || acceptNullValue;
    }

    /**
     * readerField picks which type codes apply, "RN"/"RA" for reader fields or "N"/"A" otherwise.
     * The value is cast to String only after the type matches, because of &&. Checks run in order:
     * integer digits, decimal digits, then minimum size, and the first failure is returned.
     */
    public DataResult<Object> validateReaderFieldOrTextFieldValue(TTComponent component, Object value, boolean readerField){

        Field fieldConfigurations = component.getSectionField();

        if (readerField ? fieldConfigurations.getFieldType().equalsIgnoreCase("RN")
                && valuesValidator.isIntegerAlgarismsCountGreaterThanMax((String) value, fieldConfigurations.getFieldSize()) :
                fieldConfigurations.getFieldType().equalsIgnoreCase("N")
                && valuesValidator.isIntegerAlgarismsCountGreaterThanMax((String) value, fieldConfigurations.getFieldSize())) {

            return new DataResult<>(false, getIntegerAlgarismsCountError(fieldConfigurations), null);

        } else if (readerField ? fieldConfigurations.getFieldType().equalsIgnoreCase("RN")
                && valuesValidator.isDecimalAlgarismsCountGreaterThanMax((String) value, fieldConfigurations.getDecimalSize()) :
                fieldConfigurations.getFieldType().equalsIgnoreCase("N")
                        && valuesValidator.isDecimalAlgarismsCountGreaterThanMax((String) value, fieldConfigurations.getDecimalSize())) {

            return new DataResult<>(false, getNumericDecimalSizeError(fieldConfigurations), null);

        } else {

            // For reader fields the passed value is tested; for other fields the component's own
            // answer is used and the value parameter does not affect emptiness.
            boolean emptyValue = (readerField)? TextUtils.isEmpty((String) value) : isComponentWithEmptyAnswer(component);

            // A minimum of 0 turns the size check off, and an empty value skips it, leaving
            // emptiness to the mandatory check.
            if (fieldConfigurations.getFieldSizeMinimum() != 0 && !emptyValue) {

                if (readerField ? fieldConfigurations.getFieldType().equalsIgnoreCase("RN")
                        && valuesValidator.isNumericAlgarismsShorterThanMinimumFieldSize((String) value, fieldConfigurations.getFieldSizeMinimum()) :
                ( fieldConfigurations.getFieldType().equalsIgnoreCase("N") && valuesValidator.isNumericAlgarismsShorterThanMinimumFieldSize((String) value, fieldConfigurations.getFieldSizeMinimum()))){

                    return new DataResult<>(false, getFieldSizeMinimumError(fieldConfigurations), null);

                } else if (readerField ? fieldConfigurations.getFieldType().equalsIgnoreCase("RA") &&
                        valuesValidator.isAlphanumericShorterThanMinimumFieldSize((String) value, fieldConfigurations.getFieldSizeMinimum()) :
                ( fieldConfigurations.getFieldType().equalsIgnoreCase("A") && valuesValidator.isAlphanumericShorterThanMinimumFieldSize((String) value, fieldConfigurations.getFieldSizeMinimum())) ){

                    return new DataResult<>(false, getFieldSizeMinimumError(fieldConfigurations), null);
                }
            }
        }

        return new DataResult<>(true, null, null);
    }

    /**
     * Only A and N components are checked. The result is replaced by each check, and the loop
     * stops at the first failure, so an OK result means every checked component passed. A null
     * single-value setting on such a component would throw in the switch.
     */
    public DataResult<Object> validateSingleValueFields(List<TTComponent> components, Item item, ActivityHistorical historical) {
        DataResult<Object> result = new DataResult<>(true, null, null);

        for (TTComponent component : components) {
            if (fieldTypeRequiresSingleValueValidation(component)) {
                FieldSingleValue singleValue = component.getSectionField().getSingleValue();
                switch (singleValue) {
                    case SINGLE_VALUE_FOR_THIS_FIELD:
                        result = validateFieldWithSingleValue(component, item, historical);
                        break;
                    case SINGLE_VALUE_FOR_ENTIRE_SECTION:
                        result = validateFieldWithSingleValueOnEntireSection(component, components, item, historical);
                        break;
                    // Any other single-value setting needs no check, and the previous OK result is
                    // kept.
                    default:
                        break;
                }

            }
            if (!result.isOk()) {
                break;
            }
        }
        return result;
    }

}
