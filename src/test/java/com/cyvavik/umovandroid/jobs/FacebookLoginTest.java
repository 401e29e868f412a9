package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * "Enter with Facebook" on the login screen. A Facebook user the auth server does not know
 * signs up on the form filled from the Facebook profile, and is then logged in with Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private static final String EMAIL = "maria@acme.example";

    /** The Facebook stand-in keeps its session in static fields: no later test inherits it. */
    @After
    public void logOutOfFacebook() {
        // @After also runs after a failed test, so the static session and profile are cleared
        // every time.
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setMeProfile(null);
    }

    @Test
    public void newFacebookUserSignsUpFromTheProfileAndIsLoggedIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Facebook login must be switched on in the settings before the login screen is
            // launched.
            new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().getLoginSettings()
                    .setAuthenticationByFacebook(true);
            GraphRequest.setMeProfile(new JSONObject().put("name", "Maria Souza").put("email", EMAIL)
                    .put("location", new JSONObject().put("name", "Porto Alegre, Rio Grande do Sul")));
            // The agent the central server will know once the auth server signed Maria up (login = e-mail).
            app.sync.addAgent(EMAIL + "." + ExampleData.WORKSPACE, null, 2, "Maria Souza");

            app.launch().tap("activity_permissions_allow").tapText("Pular");
            app.type("activity_login_workspace", ExampleData.WORKSPACE);
            app.tap("activity_login_enter_with_facebook");
            // Facebook's own login screen: Maria logs in there.
            LoginManager.getInstance().completePendingLogIn(new AccessToken("fb-maria", new Date(System.currentTimeMillis() + 3600000)));
            app.settle();

            // The auth server does not know this user yet, so the app shows the sign-up form
            // filled from the profile.
            assertEquals("ActivitySignUpWithFacebook", app.screenName());
            assertEquals("Maria Souza", ((EditText) app.current().findViewById(R.id.name)).getText().toString());
            assertEquals(EMAIL, ((EditText) app.current().findViewById(R.id.email)).getText().toString());

            // An empty name makes the form refuse with the mandatory-fields message.
            app.type("name", "");
            app.menu("menu_ok");
            assertTrue(app.texts().toString(), app.texts().contains("Preencha os campos obrigatórios."));
            app.tapText("Ok");

            app.type("name", "Maria S. Souza");
            app.menu("menu_ok");
            assertEquals("ActivityTasksNew", app.screenName());
            String token = new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getToken();
            // The token belongs to the login made of the e-mail, a dot and the workspace.
            assertEquals(EMAIL + "." + ExampleData.WORKSPACE, app.auth.getLoginOfAccessToken(token));
            // The first sync after sign-up brings the example data's single task.
            assertEquals(1, new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().size());
            // The Facebook link the auth server gave outlasts the first sync and is stored.
            assertTrue(new AgentService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().get(0).isLinkedWithFacebook());
        }
    }
}
