package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.ApiServerStandIn;

/** Sign up from the login screen, through the API, and the first login of the new agent. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String API_TOKEN = "token-demo";

    /**
     * Kept in a field so a test can change the token later on the same settings object that
     * startApi filled.
     */
    private SettingsProperties settings;

    /** The API of workspace demo, whose new agents the platform hands to the auth and sync servers. */
    private ApiServerStandIn startApi(AppDriver app) throws Exception {
        // A try-with-resources statement closes the API before the app, since resources close in
        // reverse order.
        ApiServerStandIn api = ApiServerStandIn.start();
        api.addToken(API_TOKEN, ExampleData.WORKSPACE);
        settings = new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties();
        api.setOnAgentCreated((workspace, agent) -> {
            long agentId = app.auth.addUser(workspace, agent.get("login"), agent.get("password"));
            app.sync.addAgent(agent.get("login") + "." + workspace, agent.get("password"), agentId, agent.get("name"));
        });
        settings.setApiUrl(api.getUrl());
        settings.setApiToken(API_TOKEN);
        settings.setDefaultWorkspace(ExampleData.WORKSPACE);
        return api;
    }

    private void openSignUp(AppDriver app) {
        app.launch();
        app.tap("activity_permissions_allow");
        // The permissions and tour screens must be passed before the login screen shows its
        // sign-up button.
        app.tapText("Pular");
        app.tap("activity_login_sign_up");
        assertEquals("ActivitySignUp", app.screenName());
    }

    private void fill(AppDriver app, String name, String login, String password, String confirmation, String email) {
        app.type("activity_signup_username", name);
        app.type("activity_signup_login", login);
        app.type("activity_signup_password", password);
        app.type("activity_signup_password_confirmation", confirmation);
        app.type("activity_signup_email", email);
    }

    @Test
    public void signUpRegistersTheAgentThroughTheApiAndLogsHimIn() throws Exception {
        try (AppDriver app = new AppDriver(); ApiServerStandIn api = startApi(app)) {
            ExampleData.fill(app);
            openSignUp(app);
            fill(app, "Maria Silva", "maria", "abc1", "abc1", "maria@example.com");
            app.menu("menu_activity_signup_register");

            List<Map<String, String>> agents = api.getAgents(ExampleData.WORKSPACE);
            // Exactly one agent reaches the API, with the login, name and email typed in the form.
            assertEquals(1, agents.size());
            assertEquals("maria", agents.get(0).get("login"));
            assertEquals("Maria Silva", agents.get(0).get("name"));
            assertEquals("maria@example.com", agents.get(0).get("email"));
            assertEquals("ActivityTasksNew", app.screenName());
            // The agent logged in right after sign-up is the sync login built in startApi, login
            // plus "." plus workspace.
            assertEquals("maria.demo", new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getLogin());
        }
    }

    @Test
    public void signUpRefusesWrongFormAndTheApiRefusal() throws Exception {
        try (AppDriver app = new AppDriver(); ApiServerStandIn api = startApi(app)) {
            ExampleData.fill(app);
            openSignUp(app);
            assertRefused(app, "As senhas informadas são diferentes.", "Maria Silva", "maria", "abc1", "abc2", "maria@example.com");
            assertRefused(app, "Formato de e-mail inválido.", "Maria Silva", "maria", "abc1", "abc1", "maria.example.com");
            // A name of one space counts as not filled.
            assertRefused(app, "Você deve preencher os campos obrigatórios marcados com *.", " ", "maria", "abc1", "abc1", "maria@example.com");
            // None of the three form refusals reaches the API.
            assertTrue(api.getAgents(ExampleData.WORKSPACE).isEmpty());

            // The API refuses a token it does not know.
            settings.setApiToken("token-of-nobody");
            assertRefused(app, "Não foi possível cadastrar. Verifique se o usuário já existe.", "Maria Silva", "maria", "abc1", "abc1", "maria@example.com");
            assertTrue(api.getAgents(ExampleData.WORKSPACE).isEmpty());
        }
    }

    private void assertRefused(AppDriver app, String message, String name, String login, String password, String confirmation, String email) {
        fill(app, name, login, password, confirmation, email);
        app.menu("menu_activity_signup_register");
        // After a refusal the app stays on the sign-up screen, and the message is shown in a
        // dialog.
        assertEquals("ActivitySignUp", app.screenName());
        assertTrue(app.texts().toString(), app.texts().contains(message));
        // Closing the dialog lets the next call type into the form again.
        app.tapText("Ok");
    }
}
