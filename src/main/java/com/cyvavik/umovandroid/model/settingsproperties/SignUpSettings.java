/*
 * Builds the sign-up screen settings from the classpath resource signup.properties. load(Context)
 * reads the file into a Properties table, load(Properties) creates a fresh object and copies each
 * key onto it, and the Context overload then fills any still-empty field description with
 * localized text. Each form field is a FieldSettingsForProperties whose setDescription appends "
 * *" when the field is mandatory at that moment, so mandatory flags are set before descriptions.
 * Read failures are printed and replaced by an object holding its initial values rather than
 * thrown.
 */
package com.cyvavik.umovandroid.model.settingsproperties;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;

import java.io.InputStream;
import java.util.Properties;

/**
 * Another Model Helper that load signup.properties data. This file must reflect the settings for signup page screen
 */
public class SignUpSettings {
    /**
     * Flags without an initializer still start false as Java field defaults; the parser overwrites
     * each of these flags with whatever getBooleanFromProperties returns for its key once parsing
     * reaches it.
     */
    private boolean useEmailAsLoginAndAlternativeIdentifierOnSignUp;
    private boolean saveLoginOnAlternativeIdentifier = false;
    private boolean usingMaskCPF = false;
    private boolean usingMaskCNPJ = false;
    private boolean validateCPFOrCNPJ = false;
    private boolean usingMaxAndMinFromPhoneField;
    private boolean showUserKeyboardCaps = false;
    private boolean saveLoginOnAlternativeIdentifierWithMask = false;
    /**
     * String settings come straight from Properties.getProperty, so they stay null when their key
     * is absent from the file.
     */
    private String environmentForCustomizeAgentXml;
    private boolean hideEnvironmentField;
    private String thirdPartySignUpURL;
    private boolean memorizeUserPasswordOnSignUpApiRequest;
    private boolean showPasswordFieldInSignUpFacebook;
    private boolean showCityFieldIndSignUpFacebook;
    private boolean showStateFieldInSignUpFacebook;
    private boolean showExtraDataSignup;

    /**
     * Each form field starts visible and mandatory with no description, and is changed in place by
     * the parser and the default filler rather than reassigned.
     */
    private FieldSettingsForProperties user = new FieldSettingsForProperties();
    private FieldSettingsForProperties login = new FieldSettingsForProperties();
    private FieldSettingsForProperties password = new FieldSettingsForProperties();
    private FieldSettingsForProperties confirmPassword = new FieldSettingsForProperties();
    private FieldSettingsForProperties name = new FieldSettingsForProperties();
    private FieldSettingsForProperties email = new FieldSettingsForProperties();
    /**
     * Of these fields only idd gets a default value from the file, under the key iddDefaultValue;
     * the others keep a null default value.
     */
    private FieldSettingsForProperties idd = new FieldSettingsForProperties();
    private FieldSettingsForProperties ddd = new FieldSettingsForProperties();
    private FieldSettingsForProperties phone = new FieldSettingsForProperties();

    /**
     * Get all attributes data from signup.properties and assign the values to this object {@link SignUpSettings}
     * @param context - application context
     * @return A object with all settings information that represents the desired behavior of signup
     */
    public static SignUpSettings load(Context context){
        // Assigned on both the success and the failure path, so the integrity check below always
        // receives an object.
        SignUpSettings settingsHolder = null;
        try {
            // The leading slash makes the path absolute from the classpath root rather than
            // relative to the package of SettingsProperties; if the resource is absent the stream
            // is null and Properties.load throws, sending control to the fallback.
            InputStream stream = SettingsProperties.class.getResourceAsStream("/signup.properties");
            Properties property = new Properties();
            property.load(stream);
            // The Properties overload catches its own parsing exceptions, so exceptions reaching
            // the catch below come from opening or reading the file.
            settingsHolder = load(property);
        }catch (Exception e){
            e.printStackTrace();
            // Falls back to initial values: every field visible and mandatory with no description,
            // every flag false, every string null.
            settingsHolder = new SignUpSettings();
        }
        // Runs on both the parsed and the fallback object, so every field except name ends with a
        // non-empty description unless the localized lookup itself returns empty.
        verifyIntegrityOfFieldsAndSetDefaultValueIfNecessary(settingsHolder, context);
        return settingsHolder;
    }

    /**
     * Get all attributes data from signup.properties and assign the values to this {@param object {@link SignUpSettings}}
     * @param property - property hash map
     * @param object - object to add data from hashtable
     */
    private static void parseHashValuesToObjectAttributes(Properties property, SignUpSettings object){
        // Within each block setMandatory runs before setDescription because the description marker
        // uses the flag at that moment: if userMandatory yields true and userDescription is
        // "User", the stored text is "User *"; if it yields false, the text stays "User".
        object.getUser().setMandatory(SettingsProperties.getBooleanFromProperties(property, "userMandatory"));
        // A missing key gives null and an empty value gives "", and both are stored without the
        // marker so the default filler later sees them as empty.
        object.getUser().setDescription(property.getProperty("userDescription"));
        object.getUser().setVisible(SettingsProperties.getBooleanFromProperties(property, "userVisible"));

        object.getLogin().setMandatory(SettingsProperties.getBooleanFromProperties(property, "loginMandatory"));
        object.getLogin().setDescription(property.getProperty("loginDescription"));
        object.getLogin().setVisible(SettingsProperties.getBooleanFromProperties(property, "loginVisible"));

        object.getPassword().setMandatory(SettingsProperties.getBooleanFromProperties(property, "passwordMandatory"));
        object.getPassword().setDescription(property.getProperty("passwordDescription"));
        object.getPassword().setVisible(SettingsProperties.getBooleanFromProperties(property, "passwordVisible"));

        object.getConfirmPassword().setMandatory(SettingsProperties.getBooleanFromProperties(property, "confirmPasswordMandatory"));
        object.getConfirmPassword().setDescription(property.getProperty("confirmPasswordDescription"));
        object.getConfirmPassword().setVisible(SettingsProperties.getBooleanFromProperties(property, "confirmPasswordVisible"));

        object.getName().setMandatory(SettingsProperties.getBooleanFromProperties(property, "nameMandatory"));
        object.getName().setDescription(property.getProperty("nameDescription"));
        object.getName().setVisible(SettingsProperties.getBooleanFromProperties(property, "nameVisible"));

        object.getEmail().setMandatory(SettingsProperties.getBooleanFromProperties(property, "emailMandatory"));
        object.getEmail().setDescription(property.getProperty("emailDescription"));
        object.getEmail().setVisible(SettingsProperties.getBooleanFromProperties(property, "emailVisible"));

        object.getIdd().setMandatory(SettingsProperties.getBooleanFromProperties(property, "iddMandatory"));
        object.getIdd().setDescription(property.getProperty("iddDescription"));
        object.getIdd().setVisible(SettingsProperties.getBooleanFromProperties(property, "iddVisible"));
        // Stored as given, possibly null when the key is absent.
        object.getIdd().setDefaultValue(property.getProperty("iddDefaultValue"));

        object.getDdd().setMandatory(SettingsProperties.getBooleanFromProperties(property, "dddMandatory"));
        object.getDdd().setDescription(property.getProperty("dddDescription"));
        object.getDdd().setVisible(SettingsProperties.getBooleanFromProperties(property, "dddVisible"));

        object.getPhone().setMandatory(SettingsProperties.getBooleanFromProperties(property, "phoneMandatory"));
        object.getPhone().setDescription(property.getProperty("phoneDescription"));
        object.getPhone().setVisible(SettingsProperties.getBooleanFromProperties(property, "phoneVisible"));

        // Top-level flags and strings follow; an exception on any line leaves that setting and
        // every later one at its initial value, since load(Properties) catches it and parsing does
        // not resume.
        object.setHideEnvironmentField(SettingsProperties.getBooleanFromProperties(property, "hideEnvironmentField"));
        object.setUseEmailAsLoginAndAlternativeIdentifierOnSignUp(SettingsProperties.getBooleanFromProperties(property, "useEmailAsLoginAndAlternativeIdentifierOnSignUp"));
        object.setThirdPartySignUpURL(property.getProperty("thirdPartySignUpURL"));
        object.setMemorizeUserPasswordOnSignUpApiRequest(SettingsProperties.getBooleanFromProperties(property, "memorizeUserPasswordOnSignUpApiRequest"));
        object.setShowPasswordFieldInSignUpFacebook(SettingsProperties.getBooleanFromProperties(property, "showPasswordFieldInSignUpFacebook"));
        object.setShowCityFieldIndSignUpFacebook(SettingsProperties.getBooleanFromProperties(property, "showCityFieldIndSignUpFacebook"));
        object.setShowStateFieldInSignUpFacebook(SettingsProperties.getBooleanFromProperties(property, "showStateFieldInSignUpFacebook"));
        object.setShowExtraDataSignup(SettingsProperties.getBooleanFromProperties(property, "showExtraDataSignup"));
        object.setSaveLoginOnAlternativeIdentifier(SettingsProperties.getBooleanFromProperties(property, "saveLoginOnAlternativeIdentifier"));
        object.setUsingMaskCPF(SettingsProperties.getBooleanFromProperties(property, "usingMaskCPF"));
        object.setUsingMaskCNPJ(SettingsProperties.getBooleanFromProperties(property, "usingMaskCNPJ"));
        object.setValidateCPFOrCNPJ(SettingsProperties.getBooleanFromProperties(property, "validateCPFOrCNPJ"));
        object.setUsingMaxAndMinFromPhoneField(SettingsProperties.getBooleanFromProperties(property, "usingMaxAndMinFromPhoneField"));
        object.setEnvironmentForCustomizeAgentXml(property.getProperty("environmentForCustomizeAgentXml"));
        object.setShowUserKeyboardCaps(SettingsProperties.getBooleanFromProperties(property, "showUserKeyboardCaps"));
        object.setSaveLoginOnAlternativeIdentifierWithMask(SettingsProperties.getBooleanFromProperties(property, "saveLoginOnAlternativeIdentifierWithMask"));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so absent and blank descriptions both get a
     * localized fallback; the fallback goes through setDescription, which appends " *" for
     * mandatory fields, so a mandatory password with no description becomes the localized password
     * text followed by " *".
     */
    private static void verifyIntegrityOfFieldsAndSetDefaultValueIfNecessary(SignUpSettings object, Context context){
        if (TextUtils.isEmpty(object.getUser().getDescription())){
            object.getUser().setDescription(LanguageService.getValue(context, "newUserRegistration.user"));
        }
        if (TextUtils.isEmpty(object.getLogin().getDescription())){
            // Login is the one fallback taken from an Android string resource instead of
            // LanguageService.
            object.getLogin().setDescription(context.getString(R.string.loginSignUpText));
        }
        if (TextUtils.isEmpty(object.getPassword().getDescription())){
            object.getPassword().setDescription(LanguageService.getValue(context, "newUserRegistration.password"));
        }
        if (TextUtils.isEmpty(object.getConfirmPassword().getDescription())){
            object.getConfirmPassword().setDescription(LanguageService.getValue(context, "newUserRegistration.confirmPassword"));
        }
        if (TextUtils.isEmpty(object.getEmail().getDescription())){
            object.getEmail().setDescription(LanguageService.getValue(context, "newUserRegistration.email"));
        }
        if (TextUtils.isEmpty(object.getIdd().getDescription())){
            object.getIdd().setDescription(LanguageService.getValue(context, "newUserRegistration.idd"));
        }
        if (TextUtils.isEmpty(object.getDdd().getDescription())){
            object.getDdd().setDescription(LanguageService.getValue(context, "newUserRegistration.ddd"));
        }
        // There is no check for the name field, so its description stays as parsed, which may be
        // null.
        if (TextUtils.isEmpty(object.getPhone().getDescription())){
            object.getPhone().setDescription(LanguageService.getValue(context, "newUserRegistration.phone"));
        }
    }

    //getters
    public FieldSettingsForProperties getConfirmPassword() {
        // Returns the held instance itself, so changes made through it act on these settings; the
        // same holds for every field getter below.
        return confirmPassword;
    }

    public FieldSettingsForProperties getDdd() {
        return ddd;
    }

    public FieldSettingsForProperties getEmail() {
        return email;
    }

    /**
     * Null when environmentForCustomizeAgentXml is missing from the file or the file could not be
     * read.
     */
    public String getEnvironmentForCustomizeAgentXml() {
        return environmentForCustomizeAgentXml;
    }

    public FieldSettingsForProperties getIdd() {
        return idd;
    }

    public FieldSettingsForProperties getLogin() {
        return login;
    }

    public FieldSettingsForProperties getName() {
        return name;
    }

    public FieldSettingsForProperties getPassword() {
        return password;
    }

    public FieldSettingsForProperties getPhone() {
        return phone;
    }

    /**
     * Null when the thirdPartySignUpURL key is absent or the file could not be read.
     */
    public String getThirdPartySignUpURL() {
        return thirdPartySignUpURL;
    }

    public FieldSettingsForProperties getUser() {
        return user;
    }

    public boolean isHideEnvironmentField() {
        return hideEnvironmentField;
    }

    public boolean isMemorizeUserPasswordOnSignUpApiRequest() {
        return memorizeUserPasswordOnSignUpApiRequest;
    }

    public boolean isSaveLoginOnAlternativeIdentifier() {
        return saveLoginOnAlternativeIdentifier;
    }

    public boolean isSaveLoginOnAlternativeIdentifierWithMask() {
        return saveLoginOnAlternativeIdentifierWithMask;
    }

    public boolean isShowCityFieldIndSignUpFacebook() {
        return showCityFieldIndSignUpFacebook;
    }

    public boolean isShowExtraDataSignup() {
        return showExtraDataSignup;
    }


    public boolean isShowPasswordFieldInSignUpFacebook() {
        return showPasswordFieldInSignUpFacebook;
    }

    public boolean isShowStateFieldInSignUpFacebook() {
        return showStateFieldInSignUpFacebook;
    }

    public boolean isShowUserKeyboardCaps() {
        return showUserKeyboardCaps;
    }

    public boolean isUseEmailAsLoginAndAlternativeIdentifierOnSignUp() {
        return useEmailAsLoginAndAlternativeIdentifierOnSignUp;
    }

    public boolean isUsingMaskCNPJ() {
        return usingMaskCNPJ;
    }

    public boolean isUsingMaskCPF() {
        return usingMaskCPF;
    }

    public boolean isUsingMaxAndMinFromPhoneField() {
        return usingMaxAndMinFromPhoneField;
    }


    public boolean isValidateCPFOrCNPJ() {
        return validateCPFOrCNPJ;
    }

    //setters
    public void setEnvironmentForCustomizeAgentXml(String environmentForCustomizeAgentXml) {
        // Setters store values as given without checks; the parser calls each of them at most once
        // per parse.
        this.environmentForCustomizeAgentXml = environmentForCustomizeAgentXml;
    }

    public void setHideEnvironmentField(boolean hideEnvironmentField) {
        this.hideEnvironmentField = hideEnvironmentField;
    }

    public void setMemorizeUserPasswordOnSignUpApiRequest(boolean memorizeUserPasswordOnSignUpApiRequest) {
        this.memorizeUserPasswordOnSignUpApiRequest = memorizeUserPasswordOnSignUpApiRequest;
    }

    public void setSaveLoginOnAlternativeIdentifier(boolean saveLoginOnAlternativeIdentifier) {
        this.saveLoginOnAlternativeIdentifier = saveLoginOnAlternativeIdentifier;
    }

    public void setSaveLoginOnAlternativeIdentifierWithMask(boolean saveLoginOnAlternativeIdentifierWithMask) {
        this.saveLoginOnAlternativeIdentifierWithMask = saveLoginOnAlternativeIdentifierWithMask;
    }

    public void setShowCityFieldIndSignUpFacebook(boolean showCityFieldIndSignUpFacebook) {
        this.showCityFieldIndSignUpFacebook = showCityFieldIndSignUpFacebook;
    }

    public void setShowExtraDataSignup(boolean showExtraDataSignup) {
        this.showExtraDataSignup = showExtraDataSignup;
    }

    public void setShowPasswordFieldInSignUpFacebook(boolean showPasswordFieldInSignUpFacebook) {
        this.showPasswordFieldInSignUpFacebook = showPasswordFieldInSignUpFacebook;
    }

    public void setShowStateFieldInSignUpFacebook(boolean showStateFieldInSignUpFacebook) {
        this.showStateFieldInSignUpFacebook = showStateFieldInSignUpFacebook;
    }

    public void setShowUserKeyboardCaps(boolean showUserKeyboardCaps) {
        this.showUserKeyboardCaps = showUserKeyboardCaps;
    }

    public void setThirdPartySignUpURL(String thirdPartySignUpURL) {
        this.thirdPartySignUpURL = thirdPartySignUpURL;
    }

    public void setUseEmailAsLoginAndAlternativeIdentifierOnSignUp(boolean useEmailAsLoginAndAlternativeIdentifierOnSignUp) {
        this.useEmailAsLoginAndAlternativeIdentifierOnSignUp = useEmailAsLoginAndAlternativeIdentifierOnSignUp;
    }

    public void setUsingMaskCNPJ(boolean usingMaskCNPJ) {
        this.usingMaskCNPJ = usingMaskCNPJ;
    }

    public void setUsingMaskCPF(boolean usingMaskCPF) {
        this.usingMaskCPF = usingMaskCPF;
    }

    public void setUsingMaxAndMinFromPhoneField(boolean usingMaxAndMinFromPhoneField) {
        this.usingMaxAndMinFromPhoneField = usingMaxAndMinFromPhoneField;
    }

    public void setValidateCPFOrCNPJ(boolean validateCPFOrCNPJ) {
        this.validateCPFOrCNPJ = validateCPFOrCNPJ;
    }

    /**
     * Parses into a new object and swallows any exception, returning whatever was set before it;
     * unlike load(Context) it does not fill empty descriptions, so callers using it directly may
     * get null descriptions.
     */
    public static SignUpSettings load(Properties property){
        SignUpSettings settingsHolder = new SignUpSettings();
        try {
            parseHashValuesToObjectAttributes(property, settingsHolder);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never null: even a failed parse returns the fresh object.
        return settingsHolder;
    }
}
