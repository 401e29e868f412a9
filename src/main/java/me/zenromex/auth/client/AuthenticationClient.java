/*
 * Declares the calls a client makes to the auth server. Most of them take acceptLanguage, but
 * expireConversation, facebookSignedAgent, grantedConversation and the helper methods do not.
 * Three helpers work on results rather than making requests: getConversationTokenFrom reads a
 * token from a LoginResponse, getLoggedAgentIdFrom reads an agent id from a ConversationResponse,
 * and successfulResponse checks any AuthResponse. Logins return a LoginResponse, and sign-ups a
 * SignUpResponse.
 */
package me.zenromex.auth.client;

import java.util.Set;

import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.LogoutResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Client of the auth server: logins, sign-ups, passwords, conversations, authorization codes and
 * social accounts. acceptLanguage is the locale (such as pt_BR) of the server's messages.
 */
public interface AuthenticationClient {

    AccessRoleResponse allPermissions(String accessToken, String acceptLanguage);

    LoginResponse authorizeCode(ModuleType module, String authorizationCode, String acceptLanguage);

    SocialLoginResponse bindUserSocialAccount(String accessToken, String socialAccessToken, AuthenticationType authType, String acceptLanguage);

    ChangePasswordResponse changePassword(ChangePasswordRequest changePasswordRequest, String acceptLanguage);

    VerificationCodeRecoverResponse changePasswordByVerificationCode(VerificationCodeRecoverRequest verificationCodeRequest, String acceptLanguage);

    /**
     * Takes the set of public keys used for SSL pinning; it returns nothing.
     */
    void defineSSLPinningPublicKeys(Set<String> publicKeys);

    LogoutResponse expireConversation(String conversation);

    FacebookUserResponse facebookSignedAgent(Long agentId);

    PasswordRecoverResponse forgotPassword(PasswordRecoverRequest passwordRequest, String acceptLanguage);

    LoginResponse getAuthorizationCode(ModuleType module, String token, String acceptLanguage);

    String getConversationTokenFrom(LoginResponse loginResponse);

    Long getLoggedAgentIdFrom(ConversationResponse conversationResponse);

    /**
     * Takes a conversation token, such as one read by getConversationTokenFrom, and returns the
     * ConversationResponse that getLoggedAgentIdFrom reads.
     */
    ConversationResponse grantedConversation(String conversationToken);

    LoginResponse login(String accessToken, String acceptLanguage);

    LoginResponse loginFacebook(String domain, String facebookAccessToken, String acceptLanguage);

    /**
     * Both two-factor steps take the same TwoFactorRequest type and return a LoginResponse.
     */
    LoginResponse loginFirstStep(TwoFactorRequest twoFactorRequest, String acceptLanguage);

    LoginResponse loginSecondStep(TwoFactorRequest twoFactorRequest, String acceptLanguage);

    /**
     * loginUmovme has two overloads: one takes a prebuilt LoginRequest, the other takes the
     * domain, login and password.
     */
    LoginResponse loginUmovme(LoginRequest loginRequest, String acceptLanguage);

    LoginResponse loginUmovme(String domain, String login, String password, String acceptLanguage);

    SignUpResponse signUp(SignUpRequest signUpRequest, String acceptLanguage);

    /**
     * signUpGuestUser has two overloads: one with an Agent describing the guest, and one with only
     * the domain.
     */
    SignUpResponse signUpGuestUser(String domain, Agent guest, String acceptLanguage);

    SignUpResponse signUpGuestUser(String domain, String acceptLanguage);

    SignUpResponse signUpWithFacebook(String domain, Agent agent, String facebookToken, String acceptLanguage);

    /**
     * Takes the AuthResponse type that the response classes are checked through and answers true
     * or false.
     */
    boolean successfulResponse(AuthResponse authResponse);

    SocialLoginResponse unbindUserSocialAccount(String accessToken, AuthenticationType authType, String acceptLanguage);

    UpgradeGuestUserResponse upgradeGuestUser(UpgradeGuestUserRequest upgradeGuestUserRequest, String acceptLanguage);
}
