/*
 * Exercises the ECA rule that runs before an activity is finalized. addBeforeFinalizeRule puts
 * platform event 100, connector 5 and action 9, which ties them together, into the sync data, so
 * finalizing the example activity posts a form to the connector. RemoteConnector is a JDK
 * HttpServer on a free local port that records each decoded request body and replies with fixed
 * XML; CheckDataAndShareTest reuses it. With reply code 1 the call is made, the returned data set
 * fills field 802 and is sent with the execution. With code 0 the connector's errorMessage is
 * shown, the agent stays on the fields and nothing is ready to send.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SyncServerStandIn;

/**
 * The ECA rules the central server sends (platform event, connector, action) and the
 * remote connector they call, here a small server of the test, before an activity is finalized.
 */
@RunWith(RobolectricTestRunner.class)
public class EcaTest {

    /** A remote connector at 127.0.0.1 that keeps each call's form body and answers the XML given. */
    static final class RemoteConnector implements AutoCloseable {
        /**
         * Written from the server's handler thread while the test thread reads it, so each
         * addition locks on the list itself.
         */
        final List<String> calls = new ArrayList<>();
        final HttpServer server;

        RemoteConnector(String answer) throws IOException {
            // Port 0 lets the system choose a free port and backlog 0 takes the default. url()
            // reads the port actually bound.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", exchange -> {
                synchronized (calls) {
                    // The body is URL-decoded as form data, so the tests can match plain pairs
                    // such as platformEventId=100.
                    calls.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // The length passed is the exact byte count of the answer, so every request gets a
                // 200 reply of fixed length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            // Started in the constructor, so the connector answers from the moment it is created
            // until close.
            server.start();
        }

        String url() {
            // The handler sits at the root context, so any path reaches it; /connector is only the
            // path written into the rule.
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/connector";
        }

        @Override
        public void close() {
            // Delay 0 stops the server at once when try-with-resources closes the connector.
            server.stop(0);
        }
    }

    /** The before-finalize event (100) calls the connector, which must answer code 1. */
    private static void addBeforeFinalizeRule(AppDriver app, RemoteConnector connector) {
        app.sync.add(SyncServerStandIn.PLATFORM_EVENT, "id", "100", "description", "Antes de finalizar");
        // successfulReturnCode 1 is the code a reply must carry to pass. Otherwise the app shows
        // errorMessage, which the refusal test asserts.
        app.sync.add(SyncServerStandIn.CONNECTOR, "id", "5", "description", "Validar visita", "url", connector.url(),
                "type", "1", "returnType", "A", "successfulReturnCode", "1", "errorMessage", "Visita recusada pelo ERP",
                "hashTokenParsingEnable", "0", "useAuthorizationCode", "0", "dataReceivedEncoding", "0");
        app.sync.add(SyncServerStandIn.ACTION, "id", "9", "ecaEventId", "100", "connectorId", "5");
    }

    @Test
    public void connectorBeforeFinalizeIsCalledAndItsDataIsSent() throws Exception {
        // The reply's data set targets the SectionField with identifier F802 and gives it the
        // value 42; the test later finds this as field 802 in what was sent.
        try (AppDriver app = new AppDriver();
             RemoteConnector connector = new RemoteConnector("<result><code>1</code><message>ok</message>"
                     + "<dataSet><data><destinations><destination><entity>SectionField</entity><identifier>F802</identifier></destination></destinations>"
                     + "<values><entry><key>valor</key><value>42</value></entry></values></data></dataSet></result>")) {
            ExampleData.fill(app);
            addBeforeFinalizeRule(app, connector);
            FinalizeActivityTest.openExampleTask(app);
            FinalizeActivityTest.fillAndSave(app);
            // Answers the sync question that follows the finalization, so the execution and its
            // fields are sent.
            app.tapText("Sim");

            assertEquals(1, connector.calls.size());
            String call = connector.calls.get(0);
            assertTrue(call, call.contains("platformEventId=100") && call.contains("taskId=901") && call.contains("activityId=601"));
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
            List<List<String>> fields = app.sync.getReceived("HISTORICOCAMPO");
            // Columns 4 and 5 of each received HISTORICOCAMPO row hold the field id and its value.
            assertTrue(fields.toString(), fields.stream().anyMatch(field -> field.get(4).equals("802") && field.get(5).equals("42")));
        }
    }

    @Test
    public void connectorRefusalKeepsTheActivityFromFinalizing() throws Exception {
        try (AppDriver app = new AppDriver();
             RemoteConnector connector = new RemoteConnector("<result><code>0</code><message>recusado</message></result>")) {
            ExampleData.fill(app);
            addBeforeFinalizeRule(app, connector);
            FinalizeActivityTest.openExampleTask(app);
            FinalizeActivityTest.fillAndSave(app);

            // The refusal shows the errorMessage set on connector 5 in the rule.
            assertTrue(app.describe(), app.texts().contains("Visita recusada pelo ERP"));
            app.tapText("Ok");

            // Ok leaves the agent on the fields screen. The sync question never comes, and no
            // historical is ready to be sent.
            assertEquals("ActivityFieldsNew", app.screenName());
            assertFalse(app.describe(), app.texts().contains("Deseja sincronizar agora?"));
            assertTrue(new ActivityHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveHistoricalsReadyToBeSent().getQueryResult().isEmpty());
        }
    }
}
