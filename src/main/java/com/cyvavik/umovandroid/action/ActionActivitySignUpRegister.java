/*
 * Validates a self sign-up form and sends it to the server, then hands off to an online login. The
 * constructor reads every form value from the Bundle, loads the sign-up settings once and
 * registers the field, password-confirmation, email and CPF/CNPJ constraints with the base class.
 * doAction runs two more checks: phone field lengths, and on the sshampoo build a chosen user
 * type. It then calls register(), which trims the values, picks a supported idiom and calls the
 * API. On success register() queues an ActionDoLogin as the next action; on failure it puts the
 * server's message on the result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.CheckCPFOrCNPJIsValidConstraint;
import com.cyvavik.umovandroid.action.constraint.CheckEmailValidOnSignUpConstraint;
import com.cyvavik.umovandroid.action.constraint.CheckFieldsFilledOnSignUpConstraint;
import com.cyvavik.umovandroid.action.constraint.CheckPasswordAndPasswordConfirmationIsDifferentOnSignUpConstraint;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Idiom;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.settingsproperties.FieldSettingsForProperties;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SignUpSettingsService;
import com.cyvavik.umovandroid.service.SyncOptionsService;
import com.cyvavik.umovandroid.service.api.AgentApiService;
import com.cyvavik.umovandroid.util.mask.MaskListener;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActionActivitySignUpRegister extends LinkedAction {

    /**
     * Keys a caller must use when filling the constructor's Bundle. getString returns null for a
     * missing key, and register() trims workspace, user name, login, password, email and idiom
     * without a null check, so those keys must be present.
     */
    public static final String BUNDLE_WORKSPACE = "BUNDLE_WORKSPACE";
    public static final String BUNDLE_USERNAME = "BUNDLE_USERNAME";
    public static final String BUNDLE_LOGIN = "BUNDLE_LOGIN";
    public static final String BUNDLE_PASSWORD = "BUNDLE_PASSWORD";
    public static final String BUNDLE_PASSWORD_CONFIRMATION = "BUNDLE_PASSWORD_CONFIRMATION";
    public static final String BUNDLE_EMAIL = "BUNDLE_EMAIL";
    public static final String BUNDLE_IDIOM = "BUNDLE_IDIOM";
    public static final String BUNDLE_ENTERPRISE = "BUNDLE_ENTERPRISE";
    public static final String BUNDLE_IDD = "BUNDLE_IDD";
    public static final String BUNDLE_DDD = "BUNDLE_DDD";
    public static final String BUNDLE_PHONE = "BUNDLE_PHONE";
    public static final String BUNDLE_EXTRA_DATA_SIGNUP = "BUNDLE_EXTRA_DATA_SIGNUP";
    public static final String BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST = "BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST";
    public static final String BUNDLE_IS_SSHAMPOO_COMPILATION = "BUNDLE_IS_SSHAMPOO_COMPILATION";
    public static final String BUNDLE_SSHAMPOO_USER_TYPE = "BUNDLE_SSHAMPOO_USER_TYPE";
    public static final String BUNDLE_LOGIN_WITH_MASK = "BUNDLE_LOGIN_WITH_MASK";
    /**
     * Read from a Bundle flag rather than from the settings properties. It turns on the user-type
     * check in doAction and decides whether a user type is sent to the API.
     */
    private final boolean isShampooCompilation;
    private final String login;
    private final String password;
    private final String workspace;
    private final String userName;
    private final String passwordConfirmation;
    private final String email;
    private final String idiom;
    private final String idd;
    private final String ddd;
    private final String phone;
    private final String enterprise;
    private final String sshmapooUserType;
    private final boolean extraDataSignup;
    private final boolean memorizeUserPasswordOnSignupApiRequest;
    /**
     * Loaded once in the constructor and read by the constraints, the phone checks, the choice of
     * which login to send and the choice of the identifier used to sign in afterwards.
     */
    private final SignUpSettings signUpSettings;
    private final String loginWithMask;
    /**
     * The only idioms accepted from the form, compared case-insensitively; any other value falls
     * back to en_US.
     */
    private static final String LOCALE_PT_BR = "pt_BR";
    private static final String LOCALE_EN_US = "en_US";
    private static final String LOCALE_ES_ES = "es_ES";

    public ActionActivitySignUpRegister(Activity activity, Bundle bundle) {
        super(activity, bundle, true);

        this.workspace = getBundle().getString(BUNDLE_WORKSPACE);
        this.userName = getBundle().getString(BUNDLE_USERNAME);
        this.login = getBundle().getString(BUNDLE_LOGIN);
        this.password = getBundle().getString(BUNDLE_PASSWORD);
        this.passwordConfirmation = getBundle().getString(BUNDLE_PASSWORD_CONFIRMATION);
        this.email = getBundle().getString(BUNDLE_EMAIL);
        this.idiom = getBundle().getString(BUNDLE_IDIOM);
        this.idd = getBundle().getString(BUNDLE_IDD);
        this.ddd = getBundle().getString(BUNDLE_DDD);
        this.phone = getBundle().getString(BUNDLE_PHONE);
        this.enterprise = getBundle().getString(BUNDLE_ENTERPRISE);
        // Both flags default to false when the caller leaves the key out. With extraDataSignup
        // false the phone, area-code and enterprise fields are ignored.
        this.extraDataSignup = getBundle().getBoolean(BUNDLE_EXTRA_DATA_SIGNUP, false);
        this.memorizeUserPasswordOnSignupApiRequest = getBundle().getBoolean(
                BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST, false);

        this.isShampooCompilation = getBundle().getBoolean(BUNDLE_IS_SSHAMPOO_COMPILATION, false);

        this.sshmapooUserType = getBundle().getString(BUNDLE_SSHAMPOO_USER_TYPE);
        this.loginWithMask = getBundle().getString(BUNDLE_LOGIN_WITH_MASK);

        // Settings must be loaded before the constraints below, because the CPF/CNPJ constraint
        // takes its validate and mask flags from them.
        signUpSettings = new SignUpSettingsService(activity).getSignUpSettings();

        // The constraints are registered here in this order. The minimum phone lengths and the
        // user-type selection are not constraints; doAction checks them.
        CheckFieldsFilledOnSignUpConstraint checkFieldsFilled = new CheckFieldsFilledOnSignUpConstraint(
                workspace, userName, login, password, passwordConfirmation, email, this.idd, this.ddd,
                this.phone, this.extraDataSignup);
        addConstraint(checkFieldsFilled);

        addConstraint(new CheckPasswordAndPasswordConfirmationIsDifferentOnSignUpConstraint(this.password,
                this.passwordConfirmation));

        addConstraint(new CheckEmailValidOnSignUpConstraint(this.email));

        addConstraint(new CheckCPFOrCNPJIsValidConstraint(signUpSettings.isValidateCPFOrCNPJ(), this.login,
                signUpSettings.isUsingMaskCPF(), signUpSettings.isUsingMaskCNPJ()));
    }

    private DataResult<Agent> addAgentOnSshampooRoute(DataResult<Agent> callApiToRegisterUser) {
        if (isShampooCompilation) {
            Agent newAgent = callApiToRegisterUser.getQueryResult().get(0);

            AgentApiService agentApiService = new AgentApiService(getActivity());

            DataResult<Agent> addAgentOnSshampooRouteDataResult =
                    agentApiService.addAgentOnSshampooRoute(newAgent,
                            getSshampooUserType());

            return addAgentOnSshampooRouteDataResult;
        } else {
            return new DataResult<Agent>(true, "", null);
        }
    }

    /**
     * Builds the Agent locally through AgentService, then sends it with AgentApiService.create
     * together with the user type and the environment taken from the settings. register() reads
     * the returned DataResult's isOk and getMessage.
     */
    private DataResult<Agent> callApiToRegisterUser(String userName, String login, String password, String email,
                                                    String idd, String ddd, String phone, String enterprise,
                                                    Idiom idiom, boolean memorizeUserPasswordOnSignupApiRequest, String sshampooUserType) {

        AgentService agentService = new ServiceProvider(getActivity()).getService(AgentService.class);
        Agent newAgent = agentService.createNewAgentToRegister(userName, login, password, email,
                idd, ddd, phone, enterprise, idiom, memorizeUserPasswordOnSignupApiRequest);

        // Switches the processing dialog mode just before the network call.
        setProcessingDialogMode(ProcessingDialog.MODE_SENDING_DATA);

        AgentApiService agentApiService = new AgentApiService(getActivity());
        DataResult<Agent> registerDataResult = agentApiService.create(newAgent, sshampooUserType,
                signUpSettings.getEnvironmentForCustomizeAgentXml());
        return registerDataResult;
    }

    /**
     * Does not log in itself. It builds a Login with online login forced and sync options for the
     * default route, and sets an ActionDoLogin as the result's next action, which then performs
     * the login.
     */
    private void doOnlineLogin(String workspace, String userName, String password) {
        Login login = new Login();
        login.setWorkspace(workspace);
        login.setUser(userName);
        login.setPassword(password);
        login.setForceOnlineLogin(true);

        SyncOptionsService syncOptionsService = new SyncOptionsService(getActivity());

        login.setSyncOptions(syncOptionsService.createSyncOptionForReceiveDefaultRoute());

        getResult().setNextAction(new ActionDoLogin(getActivity(), login));
    }

    /**
     * Returns "" when the Bundle has no user-type key. Otherwise it returns the value stored by
     * the constructor, which can still be null if the key was put with a null value; doAction's
     * TextUtils.isEmpty check covers that case.
     */
    private String getSshampooUserType() {
        String sshampooUserType = "";

        if (getBundle().containsKey(BUNDLE_SSHAMPOO_USER_TYPE)) {
            sshampooUserType = this.sshmapooUserType;
        }
        return sshampooUserType;
    }

    /**
     * When either the CPF or the CNPJ mask is enabled, the login used to sign in afterwards goes
     * through MaskListener.unmask. Otherwise it is used exactly as entered, after the trim in
     * register().
     */
    private String getTextByLoginField(String enteredTextOnLoginField, SignUpSettings signUpSettings) {
        if (signUpSettings.isUsingMaskCNPJ() || signUpSettings.isUsingMaskCPF()) {
            return MaskListener.unmask(enteredTextOnLoginField);
        } else {
            return enteredTextOnLoginField;
        }
    }

    private boolean isIdiomValid(String idiomText) {
        return idiomText.equalsIgnoreCase(LOCALE_PT_BR)
                || idiomText.equalsIgnoreCase(LOCALE_EN_US)
                || idiomText.equalsIgnoreCase(LOCALE_ES_ES);
    }

    /**
     * Returns false whenever extra sign-up data is off. Null or empty values become "", and the
     * others are trimmed before the length test, so a phone of only spaces counts as empty.
     * Example: visible fields with idd "55", ddd "51" and phone "1234567" give true, because the
     * phone is 7 characters and the minimum is 8.
     */
    private boolean isIncompletedPhoneFields() {
        boolean result = false;

        if (this.extraDataSignup) {
            String trimIdd = TextUtils.isEmpty(this.idd) ? "" : this.idd.trim();
            String trimDdd = TextUtils.isEmpty(this.ddd) ? "" : this.ddd.trim();
            String trimdPhone = TextUtils.isEmpty(this.phone) ? "" : this.phone.trim();

            result = verifyIfIncompletePhoneFields(trimIdd, 2, signUpSettings.getIdd())
                    || verifyIfIncompletePhoneFields(trimDdd, 2, signUpSettings.getDdd())
                    || verifyIfIncompletePhoneFields(trimdPhone, 8, signUpSettings.getPhone());
        }

        return result;
    }

    private void register() {
        // loginWithMask is deliberately left untrimmed; only the plain values are trimmed.
        String workspace = this.workspace.trim();
        String userName = this.userName.trim();
        String login = this.login.trim();
        String loginWithMask = this.loginWithMask;
        String password = this.password.trim();
        String email = this.email.trim();

        String idiomText = this.idiom.trim();
        // The trimmed text keeps its case. " es_es " becomes "es_es", which matches
        // case-insensitively, so new Idiom("es_es") is built; "fr_FR" or "" falls back to en_US.
        Idiom idiom = isIdiomValid(idiomText) ? new Idiom(idiomText) : new Idiom(LOCALE_EN_US);

        boolean memorizeUserPasswordOnSignupApiRequest = this.memorizeUserPasswordOnSignupApiRequest;
        String idd = "";
        String ddd = "";
        String phone = "";
        String enterprise = "";

        // idd, ddd and phone are trimmed without a null check, so they must be set whenever
        // extraDataSignup is true. Enterprise is optional and becomes "" when null or empty.
        if (this.extraDataSignup) {
            idd = this.idd.trim();
            ddd = this.ddd.trim();
            phone = this.phone.trim();

            enterprise = TextUtils.isEmpty(this.enterprise) ? "" : this.enterprise.trim();
        }

        String sshampooUserType = "";
        // Outside the sshampoo build no user type is sent, even if the Bundle carries one.
        if (isShampooCompilation) {
            sshampooUserType = getSshampooUserType();
        }

        DataResult<Agent> dataResult = null;

        // The masked login is sent only when the setting asks for it and the masked text is
        // non-empty. Otherwise the trimmed plain login is sent.
        if (signUpSettings.isSaveLoginOnAlternativeIdentifierWithMask() && !TextUtils.isEmpty(loginWithMask)) {
            dataResult = callApiToRegisterUser(userName, loginWithMask, password, email, idd,
                    ddd, phone, enterprise, idiom, memorizeUserPasswordOnSignupApiRequest,
                    sshampooUserType);
        } else {
            dataResult = callApiToRegisterUser(userName, login, password, email, idd,
                    ddd, phone, enterprise, idiom, memorizeUserPasswordOnSignupApiRequest,
                    sshampooUserType);
        }

        // On success the sign-in identifier is the email when the setting says email doubles as
        // the login; otherwise it is the login, unmasked when a CPF or CNPJ mask is in use. The
        // trimmed password is used in both cases. On failure no next action is set.
        if (dataResult.isOk()) {
            boolean useEmailAsLoginAndAlternativeIdentifier
                    = signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp();

            if (useEmailAsLoginAndAlternativeIdentifier) {
                doOnlineLogin(workspace, email, password);
            } else {
                doOnlineLogin(workspace, getTextByLoginField(login, signUpSettings), password);
            }
        } else {
            getResult().setMessage(dataResult.getMessage());
        }
    }

    private DataResult<Agent> updateSshampooAgent(Agent newAgent) {
        DataResult<Agent> updateAgentOnSshampooRouteDataResult = new DataResult<Agent>(true, "", null);

        return updateAgentOnSshampooRouteDataResult;
    }

    /**
     * A hidden field never counts as incomplete. For a visible one, empty or shorter than the
     * minimum does count; the caller has already trimmed the value, so only real characters are
     * counted.
     */
    private boolean verifyIfIncompletePhoneFields(String phone, int stringMininumLength,
                                                  FieldSettingsForProperties fieldSettingsForProperties) {
        return fieldSettingsForProperties.isVisible() && (TextUtils.isEmpty(phone) || phone.length() < stringMininumLength);
    }

    @Override
    public void doAction() {
        // The order matters: phone completeness is checked first, then the user type on the
        // sshampoo build, and only then register(). The placeholder "Selecione", in any case, is
        // treated the same as no selection. The two failure paths set only a message, not undo.
        if (isIncompletedPhoneFields()) {
            String message = LanguageService.getValue(getActivity(), "newUserRegistration.invalidPhone");
            getResult().setMessage(message);
        } else {
            if (isShampooCompilation) {

                String sshampooUserType = getSshampooUserType();

                if (TextUtils.isEmpty(sshampooUserType) || sshampooUserType.equalsIgnoreCase("Selecione")) {
                    getResult().setMessage("Você deve selecionar o seu tipo de usuário!");
                } else {
                    register();
                }

            } else {
                register();
            }
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
