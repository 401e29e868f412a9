/*
 * Completes a sign-up that began with a Facebook login and then picks the next screen. doAction
 * first runs validate(): the name must be filled, city and state must be filled when those fields
 * are shown, the password must match its confirmation when that field is shown, and the sshampoo
 * build needs a chosen user type. It then runs createUserWithUMovAuth(), which signs up through
 * AuthService and, on success, stores the password and email on the local current agent. On the
 * sshampoo build it then updates the agent and adds it to the route through AgentApiService. Every
 * failure sets a message and undo on the result. Sign-up settings and the Facebook token load
 * lazily, and setters can replace them before doAction.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.login.ActionDoLoginFacebookSignUpOrLogIn;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SignUpSettingsService;
import com.cyvavik.umovandroid.service.api.AgentApiService;

import me.zenromex.auth.client.model.AuthResponse;

public class ActionActivitySignUpWithFacebookOk extends LinkedAction {

    /**
     * Used to read and save the locally stored current agent after the remote sign-up succeeds.
     */
    private AgentService agentService;

    private String facebookToken;

    private SignUpSettings signUpSettings;

    /**
     * Loaded once in the constructor; only its compilation name is read, to detect the sshampoo
     * build.
     */
    private SettingsProperties settingsProperties;

    private AuthService authService;
    private String workspace;
    private String name;
    private String email;
    private String password;
    private String passwordConfirmation;
    private String city;
    private String state;
    private String sshampooUserType;

    public ActionActivitySignUpWithFacebookOk(Activity activity, String workspace, String name, String email,
                                              String password, String passwordConfirmation,
                                              String city, String state, String facebookToken, String sshampooUserType) {
        super(activity);

        this.workspace = workspace;
        this.name = name;
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.city = city;
        this.state = state;
        this.authService = new AuthService(activity);
        this.settingsProperties = new SettingsPropertiesService(getActivity()).getSettingsProperties();
        this.agentService = new AgentService(activity);
        this.sshampooUserType = sshampooUserType;
    }

    private DataResult<Agent> addAgentOnSshampooRoute() {
        if (isSshampooCompilation()) {
            AgentApiService agentApiService = new AgentApiService(getActivity());

            Agent newAgent = new Agent();
            newAgent.setName(name);
            newAgent.setAlternativeIdentifier(email);

            DataResult<Agent> addAgentOnSshampooRouteDataResult =
                    agentApiService.addAgentOnSshampooRoute(newAgent, sshampooUserType);

            return addAgentOnSshampooRouteDataResult;
        } else {
            return new DataResult<Agent>(true, "", null);
        }
    }

    /**
     * Name is always required. City and state are required only when the sign-up settings show
     * those fields. An empty string fails the check just as null does.
     */
    private boolean areAllMandatoryFieldsFilled() {
        boolean allMandatoryFieldsFilled = !TextUtils.isEmpty(name);

        if (getSignUpSettings().isShowCityFieldIndSignUpFacebook()) {
            allMandatoryFieldsFilled &= !TextUtils.isEmpty(city);
        }

        if (getSignUpSettings().isShowStateFieldInSignUpFacebook()) {
            allMandatoryFieldsFilled &= !TextUtils.isEmpty(state);
        }

        return allMandatoryFieldsFilled;
    }

    /**
     * The steps run in a fixed order: remote sign-up, local agent update, remote agent update,
     * then add to route. Each later step runs only if the one before succeeded. The email is
     * passed in two argument positions. signUpSettings is read directly here without the lazy
     * getter; this works because validate() always calls getSignUpSettings() first, and doAction
     * reaches this method only after validate() passes.
     */
    private boolean createUserWithUMovAuth() {

        AuthResponse authResponse = authService.signUpWithFacebook(this.workspace, this.email, this.password, this.name,
                this.email, this.city, this.state, getFacebookToken(), signUpSettings.isMemorizeUserPasswordOnSignUpApiRequest());

        if (authService.isSuccessfulResponse(authResponse)) {
            updateAgentPasswordAndAlternativeIdentifier();

            DataResult<Agent> updateSshampooAgentDataResult = updateSshampooAgent();

            if (updateSshampooAgentDataResult.isOk()) {
                DataResult<Agent> addAgentOnSshampooRouteDataResult = addAgentOnSshampooRoute();

                if (addAgentOnSshampooRouteDataResult.isOk()) {
                    return true;
                } else {
                    getResult().setMessage(addAgentOnSshampooRouteDataResult.getMessage());
                }
                // Reached only when adding the agent to the route failed, after its message has
                // been set.
                getResult().setUndo(true);
                return false;
            } else {
                getResult().setMessage(updateSshampooAgentDataResult.getMessage());
                getResult().setUndo(true);
                return false;
            }
        } else {
            getResult().setMessage(authResponse.getMessage());
            getResult().setUndo(true);
            return false;
        }
    }

    /**
     * The token was already fetched during sign-up, so this normally reads the cached value. A
     * missing or empty token sends the user back instead of logging in with Facebook.
     */
    private void doLogin() {
        if (getFacebookToken() == null || getFacebookToken().isEmpty()) {
            getResult().setNextAction(new ActionBack(getActivity()));
        } else {
            getResult().setNextAction(new ActionDoLoginFacebookSignUpOrLogIn(getActivity(), this.workspace, true));
        }
    }

    /**
     * Cached only once it is non-null. This assumes FacebookService holds an access token, because
     * getToken is called on it directly.
     */
    private String getFacebookToken() {
        if (facebookToken == null) {
            facebookToken = FacebookService.getInstance().getAccessToken().getToken();
        }

        return facebookToken;
    }

    private SignUpSettings getSignUpSettings() {
        if (signUpSettings == null) {
            signUpSettings = new SignUpSettingsService(getActivity()).getSignUpSettings();
        }
        return signUpSettings;
    }

    /**
     * Returns null if the resource lookup throws, so the result message would then be null.
     */
    private String getString(int id) {
        String text = null;

        try {
            text = getActivity().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * When the password field is hidden the check always passes. TextUtils.equals treats two nulls
     * as equal.
     */
    private boolean isPasswordConfirmed() {
        if (getSignUpSettings().isShowPasswordFieldInSignUpFacebook()) {
            return TextUtils.equals(password, passwordConfirmation);
        } else {
            return true;
        }
    }

    /**
     * Compares case-insensitively, so "SSHAMPOO" also matches. The compilation value must not be
     * null.
     */
    private boolean isSshampooCompilation() {
        return settingsProperties.getCompilation().equalsIgnoreCase("sshampoo");
    }

    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    /**
     * A value set here takes the place of the lazily loaded settings; getSignUpSettings() loads
     * them only while this field is null.
     */
    public void setSignUpSettings(SignUpSettings signUpSettings) {
        this.signUpSettings = signUpSettings;
    }

    @Override
    public void saveStateForRestore() {

    }

    /**
     * Changes the agent kept on the device so that it holds the password and email just used to
     * sign up.
     */
    private void updateAgentPasswordAndAlternativeIdentifier() {
        Agent currentAgent = agentService.getCurrentAgent();
        currentAgent.setPassword(password);
        currentAgent.setAlternativeIdentifier(email);

        agentService.update(currentAgent);
    }

    /**
     * On the sshampoo build a new Agent carrying only the name and email is sent with the user
     * type. Other builds return an OK result without a network call, so the caller's chain
     * continues.
     */
    private DataResult<Agent> updateSshampooAgent() {
        if (isSshampooCompilation()) {
            AgentApiService agentApiService = new AgentApiService(getActivity());

            Agent newAgent = new Agent();
            newAgent.setName(name);
            newAgent.setAlternativeIdentifier(email);

            DataResult<Agent> updateAgentOnSshampooRouteDataResult =
                    agentApiService.update(newAgent, sshampooUserType);

            return updateAgentOnSshampooRouteDataResult;
        } else {
            return new DataResult<Agent>(true, "", null);
        }
    }

    /**
     * Only the first failing rule sets the message: mandatory fields first, then password
     * confirmation. The user-type check runs only if both passed. Each failure also sets undo.
     */
    private boolean validate() {
        boolean valid = true;

        if (!areAllMandatoryFieldsFilled()) {
            valid = false;
            getResult().setMessage(getString(R.string.signUpWithFacebookFillMandatoryFieldsMessage));
            getResult().setUndo(true);
        } else {
            if (!isPasswordConfirmed()) {
                valid = false;
                getResult().setMessage(getString(R.string.signUpWithFacebookPasswordConfirmationError));
                getResult().setUndo(true);
            }
        }

        if (valid && isSshampooCompilation()) {
            if (TextUtils.isEmpty(sshampooUserType) || sshampooUserType.equalsIgnoreCase("Selecione")) {
                valid = false;
                getResult().setMessage("Você deve selecionar o seu tipo de usuário!");
                getResult().setUndo(true);
            }
        }

        return valid;
    }

    @Override
    public void doAction() {
        if (validate()) {
            if (createUserWithUMovAuth()) {
                doLogin();
            }
        }
    }

    @Override
    public void undoAction() {

    }
}
