package com.cyvavik.umovandroid.component.additionalsettings;

/**
 * Additional settings of an XML multimedia field: shown as a text button (buttonMode) with the
 * given text instead of the icon.
 */
public class AdditionalSettingsMultimediaXMLField {

    private boolean buttonMode;
    /**
     * This stays null when the key is absent.
     */
    private String buttonText;

    public boolean isButtonMode() {
        return buttonMode;
    }

    public String getButtonText() {
        return buttonText;
    }
}
