package com.cyvavik.umovandroid.model.retroalimentation;

/**
 * A field of a retroalimentation: the answer of the section field is written to the custom field
 * (type "customField", id of the custom field) or to the property (type "property", name of the
 * property) of the entity, with the operator that combines it with the current value. When the
 * answer is empty, the value may be deleted.
 */
public class RetroalimentationFields {

    private long fromSectionFieldId;
    /**
     * Text because it holds either a custom field id or a property name, as toFieldIdType says.
     */
    private String toFieldId;
    private String toFieldIdType;
    private String operator;
    /**
     * False unless set.
     */
    private boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull;

    public long getFromSectionFieldId() {
        return fromSectionFieldId;
    }

    public String getOperator() {
        return operator;
    }

    public String getToFieldId() {
        return toFieldId;
    }

    public String getToFieldIdType() {
        return toFieldIdType;
    }

    public boolean isMustDeleteToFieldValueWhenFromSectionFieldIsNull() {
        return mustDeleteToFieldValueWhenFromSectionFieldIsNull;
    }
}
