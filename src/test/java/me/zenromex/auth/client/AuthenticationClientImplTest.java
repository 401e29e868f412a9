/*
 * Runs AuthenticationClientImpl against a test auth server through plain login, two-step login
 * with a code, sign-up and password change. Before each test, startServer starts a new server
 * holding the single user ana in domain acme. It then builds the client and gives it that server's
 * public key pin before any call. stopServer closes the server after each test, so users and
 * passwords changed in one test never reach another.
 */
package me.zenromex.auth.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.types.ModuleType;
import me.zenromex.auth.client.types.SendType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.AuthServerStandIn;

/**
 * AuthenticationClientImpl (with its default XML builder) against the auth server's stand-in.
 */
public class AuthenticationClientImplTest {

    private static final String DOMAIN = "acme";
    private static final String LOCALE = "en_US";

    private AuthServerStandIn server;
    private AuthenticationClient client;

    @Before
    public void startServer() throws Exception {
        server = AuthServerStandIn.start();
        server.addUser(DOMAIN, "ana", "secret-1");
        client = new AuthenticationClientImpl(server.getUrl(), ModuleType.MOBILE);
        // Pins are set right after construction, so they are in place for the first request each
        // test makes.
        client.defineSSLPinningPublicKeys(Collections.singleton(server.getPublicKeyPin()));
    }

    @After
    public void stopServer() {
        server.close();
    }

    // login by user and password

    @Test
    public void loginSucceedsWithTheRightPassword() {
        LoginResponse response = client.loginUmovme(DOMAIN, "ana", "secret-1", LOCALE);

        // Tests judge success through successfulResponse rather than reading the status
        // themselves; a successful login must also carry an access token and a conversation token.
        assertTrue(client.successfulResponse(response));
        assertNotNull(response.getAccessToken());
        assertNotNull(client.getConversationTokenFrom(response));
    }

    @Test
    public void loginIsRefusedWithAWrongPassword() {
        LoginResponse response = client.loginUmovme(DOMAIN, "ana", "wrong", LOCALE);

        assertFalse(client.successfulResponse(response));
        // A wrong password is answered with status 401, which successfulResponse reports as a
        // failure.
        assertEquals(Integer.valueOf(401), response.getStatus());
    }

    // two-step login

    @Test
    public void secondStepLogsInWithTheCodeTheServerSent() {
        LoginResponse firstStep = client.loginFirstStep(twoFactorRequest(null), LOCALE);
        assertTrue(client.successfulResponse(firstStep));
        // The first step is sent with a null code, and the server answers that it sent one by SMS.
        assertEquals(SendType.SMS, firstStep.getSendType());

        // The code comes from the server's record for acme/ana, which is the one it made in the
        // first step.
        LoginResponse secondStep = client.loginSecondStep(twoFactorRequest(server.getLoginCode(DOMAIN, "ana")), LOCALE);

        assertTrue(client.successfulResponse(secondStep));
        assertNotNull(secondStep.getAccessToken());
    }

    @Test
    public void secondStepIsRefusedWithAWrongCode() {
        client.loginFirstStep(twoFactorRequest(null), LOCALE);
        // Picks a code sure to differ from the real one: "000000", unless that is the real code,
        // in which case "111111".
        String wrongCode = server.getLoginCode(DOMAIN, "ana").equals("000000") ? "111111" : "000000";

        assertFalse(client.successfulResponse(client.loginSecondStep(twoFactorRequest(wrongCode), LOCALE)));
    }

    // sign-up

    @Test
    public void signedUpUserLogsIn() {
        Agent agent = new Agent();
        agent.setName("Bia Souza");
        agent.setLogin("bia");
        agent.setPassword("secret-2");
        agent.setEmail("bia@mail.example");

        // Sign-up answers with its own access token, and the new agent can log in at once with the
        // chosen password.
        SignUpResponse signUp = client.signUp(new SignUpRequest(DOMAIN, agent), LOCALE);

        assertTrue(client.successfulResponse(signUp));
        assertNotNull(signUp.getAccessToken());
        assertTrue(client.successfulResponse(client.loginUmovme(DOMAIN, "bia", "secret-2", LOCALE)));
    }

    // password change

    @Test
    public void changedPasswordReplacesTheOldOne() {
        String accessToken = client.loginUmovme(DOMAIN, "ana", "secret-1", LOCALE).getAccessToken();
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setAccessToken(accessToken);
        request.setCurrentPassword("secret-1");
        request.setNewPassword("secret-3");

        assertTrue(client.successfulResponse(client.changePassword(request, LOCALE)));
        assertTrue(client.successfulResponse(client.loginUmovme(DOMAIN, "ana", "secret-3", LOCALE)));
        // The old password is refused after the change, so the new one replaced it rather than
        // being added beside it.
        assertFalse(client.successfulResponse(client.loginUmovme(DOMAIN, "ana", "secret-1", LOCALE)));
    }

    /**
     * Builds the two-step request for ana in acme: the code is null for the first step, and the
     * server's code or a wrong one for the second.
     */
    private TwoFactorRequest twoFactorRequest(String code) {
        TwoFactorRequest request = new TwoFactorRequest();
        request.setDomain(DOMAIN);
        request.setLogin("ana");
        request.setVerificationCode(code);
        return request;
    }
}
