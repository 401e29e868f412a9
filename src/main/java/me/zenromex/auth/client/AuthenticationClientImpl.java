/*
 * Client for a remote authentication service: each public operation builds a request object, turns
 * it into XML with the XmlEntityBuilder, sends it through the shared HttpClient to a URL formed
 * from the base URL, and converts the reply text back into a typed response. Reply handling goes
 * through buildResponse. It keeps the parsed object when that object carries a status; otherwise
 * it returns a fresh response of the expected type holding a localized out-of-service message. The
 * base URL and the module value fixed at construction feed every URL builder and several request
 * builders, and SSL pinning keys set on the client apply to all later calls. Only the login and
 * logout paths turn certificate failures into responses; the other calls catch nothing, so
 * exceptions from the HTTP client reach the caller.
 */
package me.zenromex.auth.client;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import me.zenromex.auth.client.exception.InvalidSSLCertificateException;
import me.zenromex.auth.client.i18n.MessageResolver;
import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthRequest;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationRequest;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.LogoutRequest;
import me.zenromex.auth.client.model.LogoutResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginRequest;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.UserAgent;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.HttpStatus;
import me.zenromex.auth.client.types.ModuleType;

import org.slf4j.LoggerFactory;

/**
 * Instance fields are assigned only in the constructor chain, so after construction the client's
 * own state does not change between calls.
 */
public class AuthenticationClientImpl implements AuthenticationClient {

    /**
     * Locale used to resolve the out-of-service message when the caller's language is not passed
     * on, as in the two-argument buildResponse.
     */
    private static final String DEFAUL_LANGUAGE = "pt_BR";
    /**
     * Used as the last path segment of the social URL, so getSocialUrl(token, METHOD_BIND_SOCIAL)
     * yields <base>/<token>/bindUser.
     */
    private static final String METHOD_BIND_SOCIAL = "bindUser";
    private static final String METHOD_UNBIND_SOCIAL = "unbindUser";
    /**
     * Text written to the log by validAuthResponse; the message placed in responses comes from
     * MessageResolver instead.
     */
    private static final String OUT_OF_SERVICE = "uMov.auth is out of service";

    /**
     * String value of the ModuleType given at construction; it is copied into outgoing requests
     * and into the login and authorization URLs.
     */
    private String module;
    /**
     * Works in both directions: parse turns a request into the XML body, and build turns reply
     * text back into a response object.
     */
    private XmlEntityBuilder xmlEntityBuilder;
    private HttpClient httpClient;
    /**
     * Prefixed to every endpoint, and each format string adds its own leading slash, so a base
     * ending in a slash produces a double slash.
     */
    private String umovAuthUrl;
    private MessageResolver messageResolver;

    public AuthenticationClientImpl(String umovAuthUrl, ModuleType module) {
        this(new XmlEntityBuilderJAXB(), umovAuthUrl, module);
    }

    /**
     * Creates its own HttpClient and MessageResolver; pinning keys for that client are supplied
     * later through defineSSLPinningPublicKeys.
     */
    public AuthenticationClientImpl(XmlEntityBuilder xmlEntityBuilder, String umovAuthUrl, ModuleType module) {
        this(xmlEntityBuilder, new HttpClient(), umovAuthUrl, module, new MessageResolver());
    }

    /**
     * Every collaborator can be supplied here. module must not be null, because
     * setUmovAuthAndModule calls getValue on it at once, which would throw NullPointerException.
     */
    protected AuthenticationClientImpl(XmlEntityBuilder xmlEntityBuilder,
            HttpClient httpClient,
            String umovAuthUrl,
            ModuleType module,
            MessageResolver messageResolver) {
        this.xmlEntityBuilder = xmlEntityBuilder;
        this.httpClient = httpClient;
        this.messageResolver = messageResolver;
        setUmovAuthAndModule(umovAuthUrl, module);
    }

    /**
     * Sends the access token as a request header rather than in an XML body; among the calls here,
     * this is the only GET that carries headers.
     */
    private Map<String, String> allPermissionsHeader(String accessToken) {
        return Collections.singletonMap("umovme-access-token", accessToken);
    }

    /**
     * Mutates and returns the same instance, so this class sets only the message on the fallback
     * object, localized for acceptLanguage.
     */
    private <T extends AuthResponse> T buildMessageOutOfService(T response, String acceptLanguage) {
        response.setMessage(messageResolver.getOutOfServiceErrorMessage(acceptLanguage));
        return response;
    }

    private AccessRoleResponse buildPermissionsResponse(String response, String acceptLanguage) {
        return buildResponse(response, new AccessRoleResponse(), acceptLanguage);
    }

    @Override
    public AccessRoleResponse allPermissions(String accessToken, String acceptLanguage) {
        // The authorization URL takes no locale parameter; acceptLanguage only affects the
        // fallback message.
        String response = httpClient.get(getAuthorizationsURL(), allPermissionsHeader(accessToken));
        return buildPermissionsResponse(response, acceptLanguage);
    }

    @Override
    public LoginResponse authorizeCode(ModuleType module, String authorizationCode, String acceptLanguage) {
        // The code goes into the authorizationCode field, unlike getAuthorizationCode, which puts
        // its token into accessToken.
        LoginRequest loginRequest = buildLoginRequestForAuthorizeCode(module, authorizationCode);
        // The target module appears in the path, e.g. <base>/authorize/code/<module
        // value>?locale=en_US when acceptLanguage is en_US.
        String response = httpClient.post(getAuthorizeCodeUrl(module, acceptLanguage), xmlEntityBuilder.parse(loginRequest));
        return buildLoginResponse(response, acceptLanguage);
    }

    @Override
    public SocialLoginResponse bindUserSocialAccount(String accessToken, String socialAccessToken, AuthenticationType authType, String acceptLanguage) {
        // Bind sends both the account access token and the social token, while unbind sends only
        // the former.
        SocialLoginRequest loginRequest = buildSocialLoginBindRequest(accessToken, socialAccessToken);
        // The authType token selects the provider path segment, and no locale is appended to this
        // URL.
        String response = httpClient.post(getSocialUrl(authType.getToken(), METHOD_BIND_SOCIAL), xmlEntityBuilder.parse(loginRequest));
        return buildSocialLoginResponse(response, acceptLanguage);
    }

    /**
     * Called by grantedConversation, which takes no language, so any fallback message here is in
     * DEFAUL_LANGUAGE.
     */
    protected ConversationResponse buildConversationResponse(String response) {
        return buildResponse(response, new ConversationResponse());
    }

    protected FacebookUserResponse buildFacebookUserResponse(String response) {
        return buildResponse(response, new FacebookUserResponse());
    }

    /**
     * Request for getAuthorizationCode: the caller's token is stored as accessToken, and the
     * target module, not this client's module, is set as the module type.
     */
    protected LoginRequest buildLoginRequestForAuthorizationCode(ModuleType module, String authorizationCode) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccessToken(authorizationCode);
        loginRequest.setModuleType(module);
        return loginRequest;
    }

    protected LoginRequest buildLoginRequestForAuthorizeCode(ModuleType module, String authorizationCode) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAuthorizationCode(authorizationCode);
        loginRequest.setModuleType(module);
        return loginRequest;
    }

    /**
     * Sets this client's module string through setModule rather than a ModuleType, and stores the
     * social token in the accessToken field.
     */
    protected LoginRequest buildLoginRequestForFacebook(String domain, String facebookAccessToken) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setModule(module);
        loginRequest.setDomain(domain);
        loginRequest.setAccessToken(facebookAccessToken);
        return loginRequest;
    }

    /**
     * userAgent may be null, as passed by the four-argument loginUmovme.
     */
    protected LoginRequest buildLoginRequestForUmovme(String domain, String login, String password, UserAgent userAgent) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setModule(module);
        loginRequest.setDomain(domain);
        loginRequest.setLogin(login);
        loginRequest.setPassword(password);
        loginRequest.setUserAgent(userAgent);
        return loginRequest;
    }

    protected LoginResponse buildLoginResponse(String response, String acceptLanguage) {
        return buildResponse(response, new LoginResponse(), acceptLanguage);
    }

    protected LogoutRequest buildLogoutRequest(String conversationToken) {
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setConversationToken(conversationToken);
        return logoutRequest;
    }

    protected PasswordRecoverResponse buildPassowordRecoverResponse(String response) {
        return buildResponse(response, new PasswordRecoverResponse());
    }

    /**
     * Callers such as changePassword, forgotPassword and upgradeGuestUser use this form, so their
     * out-of-service message is in DEFAUL_LANGUAGE even when a different acceptLanguage went into
     * the URL.
     */
    protected <T extends AuthResponse> T buildResponse(String response, T customAuthResponse) {
        return buildResponse(response, customAuthResponse, DEFAUL_LANGUAGE);
    }

    /**
     * Carries only the domain and the social token; signUpWithFacebook adds the agent afterwards.
     */
    protected SignUpRequest buildSignUpRequest(String domain, String facebookAccessToken) {
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setDomain(domain);
        signUpRequest.setFacebookToken(facebookAccessToken);
        return signUpRequest;
    }

    protected SignUpResponse buildSignUpResponse(String response, String acceptLanguage) {
        return buildResponse(response, new SignUpResponse(), acceptLanguage);
    }

    protected SocialLoginRequest buildSocialLoginBindRequest(String accessToken, String socialAccessToken) {
        SocialLoginRequest loginRequest = new SocialLoginRequest();
        loginRequest.setUmovmeAccessToken(accessToken);
        loginRequest.setSocialAccessToken(socialAccessToken);
        return loginRequest;
    }

    protected SocialLoginResponse buildSocialLoginResponse(String response, String acceptLanguage) {
        return buildResponse(response, new SocialLoginResponse(), acceptLanguage);
    }

    protected SocialLoginRequest buildSocialLoginUnbindRequest(String accessToken) {
        SocialLoginRequest loginRequest = new SocialLoginRequest();
        loginRequest.setUmovmeAccessToken(accessToken);
        return loginRequest;
    }

    protected VerificationCodeRecoverResponse buildVerificationCodeRecoverResponse(String response) {
        return buildResponse(response, new VerificationCodeRecoverResponse());
    }

    @Override
    public ChangePasswordResponse changePassword(ChangePasswordRequest changePasswordRequest, String acceptLanguage) {
        // Overwrites any module already on the caller's request with this client's module, so the
        // object passed in is modified.
        changePasswordRequest.setModule(module);
        String response = httpClient.post(getChangePasswordURL(acceptLanguage), xmlEntityBuilder.parse(changePasswordRequest));
        return buildResponse(response, new ChangePasswordResponse());
    }

    @Override
    public VerificationCodeRecoverResponse changePasswordByVerificationCode(VerificationCodeRecoverRequest verificationCodeRequest, String acceptLanguage) {
        verificationCodeRequest.setModule(module);
        String response = httpClient.post(getRecoverByVerificationCodeUrl(acceptLanguage), xmlEntityBuilder.parse(verificationCodeRequest));
        return buildVerificationCodeRecoverResponse(response);
    }

    @Override
    public void defineSSLPinningPublicKeys(Set<String> publicKeys) {
        // Keys are stored on the HttpClient this instance uses for every call, so they govern all
        // later requests made through this client.
        httpClient.setSslPinningPublicKeys(publicKeys);
    }

    @Override
    public LogoutResponse expireConversation(String conversation) {
        // Wraps the token in a LogoutRequest; the private overload performs the call and maps
        // certificate failures.
        return expireConversation(buildLogoutRequest(conversation));
    }

    @Override
    public FacebookUserResponse facebookSignedAgent(Long agentId) {
        // agentId is formatted with %s, so a null id puts the text null into the path.
        String response = httpClient.get(getFacebookSignedAgentUrl(agentId));
        return buildFacebookUserResponse(response);
    }

    @Override
    public PasswordRecoverResponse forgotPassword(PasswordRecoverRequest passwordRequest, String acceptLanguage) {
        passwordRequest.setModule(module);
        String response = httpClient.post(getForgotPasswordUrl(acceptLanguage), xmlEntityBuilder.parse(passwordRequest));
        return buildPassowordRecoverResponse(response);
    }

    @Override
    public LoginResponse getAuthorizationCode(ModuleType module, String token, String acceptLanguage) {
        LoginRequest loginRequest = buildLoginRequestForAuthorizationCode(module, token);
        // this.module is the calling module in the path and the parameter the target, e.g.
        // <base>/authorization/<own value>/<target value>?locale=en_US; the parameter shadows the
        // field, hence the explicit this.
        String response = httpClient.post(getAuthorizationUrlForModule(this.module, module, acceptLanguage), xmlEntityBuilder.parse(loginRequest));
        return buildLoginResponse(response, acceptLanguage);
    }

    protected String getAuthorizationUrlForModule(String moduleId, ModuleType module, String acceptLanguage) {
        return String.format("%s/authorization/%s/%s%s", umovAuthUrl, moduleId, module.getValue(), getUrlParams(acceptLanguage));
    }

    protected String getAuthorizeCodeUrl(ModuleType module, String acceptLanguage) {
        return String.format("%s/authorize/code/%s%s", umovAuthUrl, module.getValue(), getUrlParams(acceptLanguage));
    }

    @Override
    public String getConversationTokenFrom(LoginResponse loginResponse) {
        // Returns null rather than throwing when the response is null, has no status, or has a
        // status other than 200.
        if (!successfulResponse(loginResponse)) {
            return null;
        }
        return loginResponse.getConversationToken();
    }

    protected String getExpireConversationUrl() {
        return String.format("%s/logout/expireConversation", umovAuthUrl);
    }

    protected String getFacebookSignedAgentUrl(Long agentId) {
        return String.format("%s/facebook/boundUser/%s", umovAuthUrl, agentId);
    }

    protected String getForgotPasswordUrl(String acceptLanguage) {
        return String.format("%s/forgotPassword%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    protected String getGrantedConversationUrl() {
        return String.format("%s/login/grantedConversation", umovAuthUrl);
    }

    @Override
    public Long getLoggedAgentIdFrom(ConversationResponse conversationResponse) {
        // Same null rule as getConversationTokenFrom, applied to the agent id.
        if (!successfulResponse(conversationResponse)) {
            return null;
        }
        return conversationResponse.getAgentId();
    }

    protected String getLoginUrl(AuthenticationType loginType, String acceptLanguage) {
        // For example, with loginType token T and acceptLanguage pt_BR, this gives
        // <base>/login/<module>/T?locale=pt_BR.
        return String.format("%s/login/%s/%s%s", umovAuthUrl, this.module, loginType.getToken(), getUrlParams(acceptLanguage));
    }

    protected String getRecoverByVerificationCodeUrl(String acceptLanguage) {
        return String.format("%s/forgotPassword/recoverByVerificationCode%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    protected String getSignUpGuestUrl(String acceptLanguage) {
        return String.format("%s/signUpGuestUser%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    protected String getSignUpUrl(String acceptLanguage) {
        return String.format("%s/signUp%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    protected String getSocialUrl(String token, String action) {
        // Unlike most endpoints, no locale query is appended here.
        return String.format("%s/%s/%s", umovAuthUrl, token, action);
    }

    @Override
    public ConversationResponse grantedConversation(String conversationToken) {
        ConversationRequest conversationRequest = new ConversationRequest(conversationToken);
        String response = httpClient.post(getGrantedConversationUrl(), xmlEntityBuilder.parse(conversationRequest));
        return buildConversationResponse(response);
    }

    protected Boolean isStatusOk(AuthResponse authResponse) {
        // In successfulResponse this runs only after validAuthResponse has confirmed the status is
        // non-null, so getStatus().equals cannot throw; 200 is boxed before the comparison.
        return authResponse.getStatus().equals(200);
    }

    @Override
    public LoginResponse login(String accessToken, String acceptLanguage) {
        // Rebuilds the ModuleType from the stored string so the request carries the enum form.
        return login(new LoginRequest(accessToken, ModuleType.getByValue(module)), AuthenticationType.ACCESS_TOKEN, acceptLanguage);
    }

    @Override
    public LoginResponse loginFacebook(String domain, String facebookAccessToken, String acceptLanguage) {
        return login(buildLoginRequestForFacebook(domain, facebookAccessToken), AuthenticationType.FACEBOOK, acceptLanguage);
    }

    @Override
    public LoginResponse loginFirstStep(TwoFactorRequest twoFactorRequest, String acceptLanguage) {
        // getModule keeps this client's module when it is set, falling back to the module already
        // on the request only if the stored value is null or empty.
        twoFactorRequest.setModule(getModule(twoFactorRequest));
        return login(twoFactorRequest, AuthenticationType.FIRST_STEP, acceptLanguage);
    }

    @Override
    public LoginResponse loginSecondStep(TwoFactorRequest twoFactorRequest, String acceptLanguage) {
        twoFactorRequest.setModule(getModule(twoFactorRequest));
        return login(twoFactorRequest, AuthenticationType.SECOND_STEP, acceptLanguage);
    }

    @Override
    public LoginResponse loginUmovme(String domain, String login, String password, String acceptLanguage) {
        // Delegates with a null UserAgent.
        return loginUmovme(domain, login, password, null, acceptLanguage);
    }

    protected LoginResponse populateLoginResponseWithAgentId(LoginResponse loginResponse) {
        // For a token such as 42e9f the part before the first e is 42, so agentId becomes 42. A
        // token starting with e, or with a non-numeric prefix, makes Long.parseLong throw
        // NumberFormatException.
        if (loginResponse != null && loginResponse.getConversationToken() != null) {
            // the conversation token starts with the agent id, terminated by an 'e'
            loginResponse.setAgentId(Long.parseLong(loginResponse.getConversationToken().split("e")[0]));
        }
        return loginResponse;
    }

    @Override
    public SignUpResponse signUp(SignUpRequest signUpRequest, String acceptLanguage) {
        String response = httpClient.post(getSignUpUrl(acceptLanguage), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(response, acceptLanguage);
    }

    @Override
    public SignUpResponse signUpGuestUser(String domain, Agent guest, String acceptLanguage) {
        // Posts to the guest endpoint, not the regular signUp endpoint that signUp and
        // signUpWithFacebook use.
        SignUpRequest signUpRequest = new SignUpRequest(domain, guest);
        String response = httpClient.post(getSignUpGuestUrl(acceptLanguage), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(response, acceptLanguage);
    }

    @Override
    public SignUpResponse signUpGuestUser(String domain, String acceptLanguage) {
        // The default guest agent comes from Agent.asGuestUser().
        return signUpGuestUser(domain, Agent.asGuestUser(), acceptLanguage);
    }

    @Override
    public SignUpResponse signUpWithFacebook(String domain, Agent agent, String facebookToken, String acceptLanguage) {
        SignUpRequest signUpRequest = buildSignUpRequest(domain, facebookToken);
        signUpRequest.setAgent(agent);
        String response = httpClient.post(getSignUpUrl(acceptLanguage), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(response, acceptLanguage);
    }

    @Override
    public boolean successfulResponse(AuthResponse authResponse) {
        // Order matters: the validity check ensures a non-null status before isStatusOk reads it.
        if (!validAuthResponse(authResponse)) {
            return false;
        }
        if (!isStatusOk(authResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public SocialLoginResponse unbindUserSocialAccount(String accessToken, AuthenticationType authType, String acceptLanguage) {
        SocialLoginRequest loginRequest = buildSocialLoginUnbindRequest(accessToken);
        String response = httpClient.post(getSocialUrl(authType.getToken(), METHOD_UNBIND_SOCIAL), xmlEntityBuilder.parse(loginRequest));
        return buildSocialLoginResponse(response, acceptLanguage);
    }

    @Override
    public UpgradeGuestUserResponse upgradeGuestUser(UpgradeGuestUserRequest upgradeGuestUserRequest, String acceptLanguage) {
        String response = httpClient.post(getUpgradeGuestUserURL(acceptLanguage), xmlEntityBuilder.parse(upgradeGuestUserRequest));
        return buildResponse(response, new UpgradeGuestUserResponse());
    }

    private String getAuthorizationsURL() {
        return String.format("%s/authorization/all", umovAuthUrl);
    }

    private String getChangePasswordURL(String acceptLanguage) {
        return String.format("%s/changePassword%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    private String getModule(AuthRequest request) {
        return this.module != null && !this.module.isEmpty() ? this.module : request.getModule();
    }

    private String getUpgradeGuestUserURL(String acceptLanguage) {
        return String.format("%s/upgradeGuestUser%s", umovAuthUrl, getUrlParams(acceptLanguage));
    }

    private String getUrlParams(String acceptLanguage) {
        // A null language leaves out the query string entirely. Any other value, including an
        // empty one, is appended as given without encoding, so pt_BR gives ?locale=pt_BR.
        if (acceptLanguage == null) {
            return "";
        } else {
            return String.format("?locale=%s", acceptLanguage);
        }
    }

    private void setUmovAuthAndModule(String umovAuthUrl, ModuleType module) {
        this.umovAuthUrl = umovAuthUrl;
        this.module = module.getValue();
    }

    private LogoutResponse expireConversation(LogoutRequest logoutRequest) {
        // Only certificate failures are caught here. They produce LogoutResponse(false) directly,
        // without consulting the message resolver.
        try {
            String response = httpClient.post(getExpireConversationUrl(), xmlEntityBuilder.parse(logoutRequest));
            // The LogoutResponse(true) instance is used only when the reply cannot be read as a
            // response with a status.
            return buildResponse(response, new LogoutResponse(true));
        } catch (InvalidSSLCertificateException e) {
            return new LogoutResponse(false);
        }
    }

    private LoginResponse login(LoginRequest loginRequest, AuthenticationType loginType, String acceptLanguage) {
        try {
            // Every login variant ends here, so the login type alone decides the endpoint path,
            // while the request body differs by caller.
            String response = httpClient.post(getLoginUrl(loginType, acceptLanguage), xmlEntityBuilder.parse(loginRequest));
            return buildLoginResponse(response, acceptLanguage);
        } catch (InvalidSSLCertificateException e) {
            // A certificate failure becomes a response built from null, the exception's message
            // and UNAUTHORIZED, so callers see a status instead of an exception.
            return new LoginResponse(null, e.getMessage(), HttpStatus.UNAUTHORIZED);
        }
    }

    protected <T extends AuthResponse> T buildResponse(String response, T customAuthResponse, String acceptLanguage) {
        // When build yields null or an object without a status, for example for an empty or
        // unexpected reply, control goes to the fallback branch.
        AuthResponse authResponse = (AuthResponse) xmlEntityBuilder.build(response);
        if (validAuthResponse(authResponse)) {
            // The parsed object is returned as is, cast to the expected type, and
            // customAuthResponse is discarded.
            return (T) authResponse;
        } else {
            return buildMessageOutOfService(customAuthResponse, acceptLanguage);
        }
    }

    @Override
    public LoginResponse loginUmovme(LoginRequest loginRequest, String acceptLanguage) {
        // Only domain, login, password and user agent are taken from the request; any module on it
        // is ignored, since buildLoginRequestForUmovme sets this client's module.
        return loginUmovme(loginRequest.getDomain(), loginRequest.getLogin(), loginRequest.getPassword(), loginRequest.getUserAgent(), acceptLanguage);
    }

    protected LoginResponse loginUmovme(String domain, String login, String password, UserAgent userAgent, String acceptLanguage) {
        return login(buildLoginRequestForUmovme(domain, login, password, userAgent), AuthenticationType.UMOVME, acceptLanguage);
    }

    protected Boolean validAuthResponse(AuthResponse authResponse) {
        // Logs at error level for each invalid response, including checks made by
        // successfulResponse, so every fallback message is paired with a log entry.
        if (authResponse == null || authResponse.getStatus() == null) {
            LoggerFactory.getLogger(getClass()).error(OUT_OF_SERVICE);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
