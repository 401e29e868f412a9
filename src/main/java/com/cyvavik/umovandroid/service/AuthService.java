/*
 * Wraps the authentication client for login, sign-up, password recovery, two-step SMS login,
 * Facebook account binding and authorization codes for other modules. Every public method builds a
 * fresh client through createClient, which rereads the settings for the server URL and the
 * optional SSL pinning keys. Most calls pass the current locale from LanguageService. No state is
 * kept between calls; code exchange takes two calls, where getAuthorizationCodeForBusiness yields
 * a code that authorizeCodeForBusiness turns into a response carrying a JWT.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.util.AppRuntime;

import me.zenromex.auth.client.AuthenticationClient;
import me.zenromex.auth.client.AuthenticationClientImpl;
import me.zenromex.auth.client.XmlEntityBuilderXStream;
import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.LogoutResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;

public class AuthService extends Service {

    public AuthService(Context context) {
        super(context);
    }

    /**
     * Builds the client library's Agent, not the app's model Agent; the login doubles as the
     * alternative identifier.
     */
    private Agent createAgentOfUmovAuth(String login, String password, String name, String email, String city, String state, boolean rememberPassword) {
        Agent agent = new Agent();
        agent.setEmail(email);
        agent.setName(name);
        agent.setLogin(login);
        agent.setPassword(password);
        agent.setCity(city);
        agent.setState(state);
        agent.setRememberPassword(rememberPassword);
        agent.setAlternativeIdentifier(login);
        return agent;
    }

    /**
     * The client uses XML through the XStream entity builder and identifies itself as the MOBILE
     * module. Pinning keys from shared preferences are applied only when the setting is on.
     */
    private AuthenticationClient createClient() {
        SettingsProperties settings = new SettingsPropertiesService(getContext()).getSettingsProperties();
        AuthenticationClientImpl client = new AuthenticationClientImpl(new XmlEntityBuilderXStream(), settings.getUrlUMovAuth(), ModuleType.MOBILE);
        if (settings.isVerifySSLPinning()) {
            client.defineSSLPinningPublicKeys(new AppRuntime(getContext()).getPublicKeysFromSharedPreferences());
        }

        return client;
    }

    /**
     * Marks the request with the MOBILE module value; the first SMS step passes a null code here.
     */
    private TwoFactorRequest createTwoFactorRequest(String domain, String username, String tokenSMS) {
        TwoFactorRequest twoFactorRequest = new TwoFactorRequest();
        twoFactorRequest.setDomain(domain);
        twoFactorRequest.setLogin(username);
        twoFactorRequest.setVerificationCode(tokenSMS);
        twoFactorRequest.setModule(ModuleType.MOBILE.getValue());
        return twoFactorRequest;
    }

    private String getLocale() {
        return getServiceProvider().getService(LanguageService.class).getCurrentLocale();
    }

    /**
     * Exchanges a code from getAuthorizationCodeForBusiness under the SERVICES module;
     * AgentService reads the JWT from the result.
     */
    public LoginResponse authorizeCodeForBusiness(String code) {
        AuthenticationClient client = createClient();
        return client.authorizeCode(ModuleType.SERVICES, code, getLocale());
    }

    public SocialLoginResponse bindUserFacebookAccount(String token, String domain) {
        AuthenticationClient authenticationClient = createClient();
        return authenticationClient.bindUserSocialAccount(token, domain, AuthenticationType.FACEBOOK, getLocale());
    }

    /**
     * First step of the SMS login, sent without a verification code;
     * executeSMSAuthenticationSecondStep then sends the code the user received.
     */
    public LoginResponse executeSMSAuthenticationFirstStep(String domain, String username) {
        AuthenticationClient client = createClient();
        TwoFactorRequest request = createTwoFactorRequest(domain, username, null);
        return client.loginFirstStep(request, getLocale());
    }

    public LoginResponse executeSMSAuthenticationSecondStep(String domain, String username, String tokenSMS) {
        AuthenticationClient client = createClient();
        TwoFactorRequest request = createTwoFactorRequest(domain, username, tokenSMS);
        return client.loginSecondStep(request, getLocale());
    }

    /**
     * One of the calls sent without a locale.
     */
    public LogoutResponse expireConversation(String conversationId) {
        AuthenticationClient client = createClient();
        return client.expireConversation(conversationId);
    }

    public PasswordRecoverResponse forgotPassword(String domain, String username) {
        AuthenticationClient client = createClient();
        PasswordRecoverRequest request = new PasswordRecoverRequest();

        request.setDomain(domain);
        request.setLogin(username);
        return client.forgotPassword(request, getLocale());
    }

    /**
     * Dispatches to the matching getter for PAYMENT, WEB_ROUTER, MANAGEMENT_PANEL or
     * PROXY_CONNECTOR. Any other type, SERVICES included, returns null, and a null moduleType
     * throws NullPointerException on equals.
     */
    public LoginResponse getAuthorizationCodeByModuleType(String token, ModuleType moduleType) {
        if (moduleType.equals(ModuleType.PAYMENT)) {
            return getAuthorizationCodeForPaymentModule(token);
        } else if (moduleType.equals(ModuleType.WEB_ROUTER)) {
            return getAuthorizationCodeForWebRouterModule(token);
        } else if (moduleType.equals(ModuleType.MANAGEMENT_PANEL)) {
            return getAuthorizationCodeForManagementPanelModule(token);
        } else if (moduleType.equals(ModuleType.PROXY_CONNECTOR)) {
            return getAuthorizationCodeForProxyConnector(token);
        } else {
            return null;
        }
    }

    /**
     * Uses the same SERVICES module that authorizeCodeForBusiness exchanges under.
     */
    public LoginResponse getAuthorizationCodeForBusiness(String token) {
        AuthenticationClient client = createClient();
        return client.getAuthorizationCode(ModuleType.SERVICES, token, getLocale());

    }

    public LoginResponse getAuthorizationCodeForManagementPanelModule(String token) {
        AuthenticationClient client = createClient();
        return client.getAuthorizationCode(ModuleType.MANAGEMENT_PANEL, token, getLocale());
    }

    public LoginResponse getAuthorizationCodeForPaymentModule(String token) {
        AuthenticationClient client = createClient();
        return client.getAuthorizationCode(ModuleType.PAYMENT, token, getLocale());

    }

    public LoginResponse getAuthorizationCodeForProxyConnector(String token) {
        AuthenticationClient client = createClient();
        return client.getAuthorizationCode(ModuleType.PROXY_CONNECTOR, token, getLocale());
    }

    public LoginResponse getAuthorizationCodeForWebRouterModule(String token) {
        AuthenticationClient client = createClient();
        return client.getAuthorizationCode(ModuleType.WEB_ROUTER, token, getLocale());
    }

    /**
     * Builds a client only to ask whether the response counts as successful; no locale is
     * involved.
     */
    public boolean isSuccessfulResponse(AuthResponse response) {
        AuthenticationClient client = createClient();
        return client.successfulResponse(response);
    }

    public LoginResponse loginFacebook(String facebookToken, String domain) {
        AuthenticationClient client = createClient();
        return client.loginFacebook(facebookToken, domain, getLocale());
    }

    public LoginResponse loginUmovme(String domain, String login, String password) {
        AuthenticationClient client = createClient();
        return client.loginUmovme(domain, login, password, getLocale());
    }

    /**
     * Sends the new password and its confirmation as given, together with the verification code,
     * in one request.
     */
    public VerificationCodeRecoverResponse resetPassword(String domain, String login, String verificationCode, String newPassword, String confirmPassword) {
        VerificationCodeRecoverRequest request = new VerificationCodeRecoverRequest();
        AuthenticationClient client = createClient();

        request.setLogin(login);
        request.setDomain(domain);
        request.setCode(verificationCode);
        request.setNewPassword(newPassword);
        request.setConfirmPassword(confirmPassword);
        return client.changePasswordByVerificationCode(request, getLocale());
    }

    /**
     * Registers a guest user for the app id without any credentials.
     */
    public SignUpResponse signUpGuestUser(String appId) {
        return createClient().signUpGuestUser(appId, getLocale());
    }

    /**
     * Signs up an account tied to the Facebook token, carrying the profile built by
     * createAgentOfUmovAuth.
     */
    public SignUpResponse signUpWithFacebook(String appId, String login, String password, String name, String email, String city, String state, String facebookToken, boolean rememberPassword) {
        Agent agent = createAgentOfUmovAuth(login, password, name, email, city, state, rememberPassword);
        return createClient().signUpWithFacebook(appId, agent, facebookToken, getLocale());
    }

    /**
     * Removes the Facebook binding for the domain; unlike binding, no token is sent.
     */
    public SocialLoginResponse unbindUserFacebookAccount(String domain) {
        AuthenticationClient authenticationClient = createClient();
        return authenticationClient.unbindUserSocialAccount(domain, AuthenticationType.FACEBOOK, getLocale());
    }

    /**
     * The caller fills the whole request; only the locale is added here.
     */
    public ChangePasswordResponse updateAgentPassword(ChangePasswordRequest changePasswordRequest) {
        return createClient().changePassword(changePasswordRequest, getLocale());
    }

    /**
     * Sends only name, login and password to upgrade the guest account in the domain.
     */
    public UpgradeGuestUserResponse updateAgentProfile(String domain, String name, String login, String password) {
        Agent agent = new Agent();
        agent.setName(name);
        agent.setLogin(login);
        agent.setPassword(password);

        UpgradeGuestUserRequest upgradeGuestUserRequest = new UpgradeGuestUserRequest(domain, agent);
        return createClient().upgradeGuestUser(upgradeGuestUserRequest, getLocale());
    }
}
