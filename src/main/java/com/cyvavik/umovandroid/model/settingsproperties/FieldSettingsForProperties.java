package com.cyvavik.umovandroid.model.settingsproperties;

/**
 * Auxiliary class to use on load properties as object in {@link SignUpSettings}
 */
public class FieldSettingsForProperties {
    /**
     * A field is visible and mandatory until the properties say otherwise.
     */
    private boolean visible = true;
    private boolean mandatory = true;
    private String description;
    private String defaultValue;

    /**
     * If the field is mandatory return a string with this information, or return a empty string in other case
     */
    private String addTextOfMandatoryField(){
        if (isMandatory()) {
            return " *";
        }
        return "";
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isVisible() {
        return visible;
    }


    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        // a missing description stays empty so that a default can be applied later
        if (description == null || description.isEmpty()) {
            this.description = description;
            return;
        }
        // The marker depends on mandatory at call time, so setMandatory must run before this; for
        // example "Name" becomes "Name *" when the field is mandatory.
        this.description = description + addTextOfMandatoryField();
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
