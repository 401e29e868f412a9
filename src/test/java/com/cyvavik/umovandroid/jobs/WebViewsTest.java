/*
 * Replaces the example activity's section and fields with ones carrying structural functions,
 * fills them in and saves, so the app opens a web view. Each test then fetches the web view's page
 * itself, plays the user by requesting what the page would submit, and hands the returned location
 * back to the web view. The scheduling and payment tests check what the server side recorded and
 * what the app stored or sent. The router test checks the tasks injected into the page and the
 * routing choices the app keeps afterwards. Each server helper shares the try-with-resources with
 * the AppDriver, so both are closed after the test.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.util.AppRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ManagementPanelStandIn;
import stubs.server.PaymentServerStandIn;
import stubs.server.SyncServerStandIn;
import stubs.server.WebRouterStandIn;

/**
 * The pages the app opens in its web views and the addresses they return to the app by:
 * the scheduling of the management panel and the payment, both on finalizing an activity, and the
 * web router of the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    /** The example activity with its one section made of the given section function and text fields (id, label, field function). */
    private static void sectionWithFunction(AppDriver app, String sectionFunction, String[]... fields) {
        // Section 701 and fields 801 and 802 are removed before adding, so the rows are replaced
        // rather than duplicated. The scheduling test reuses ids 801 and 802 for its own fields.
        app.sync.remove(SyncServerStandIn.SECTION, "id", "701");
        app.sync.add(SyncServerStandIn.SECTION, "id", "701", "activityId", "601", "description", "Dados",
                "alternativeId", "S701", "exhibitionOrder", "1", "sectionStructuralFunction", "1",
                "sectionStructuralFunctionType", sectionFunction);
        app.sync.remove(SyncServerStandIn.FIELD, "id", "801");
        app.sync.remove(SyncServerStandIn.FIELD, "id", "802");
        // orderIndex follows the argument order: fields[0] gets 1, fields[1] gets 2. Every field
        // is type "A", nullable, visible, editable, on page 1, and its alternativeId is "F" plus
        // its id.
        for (int i = 0; i < fields.length; i++) {
            app.sync.add(SyncServerStandIn.FIELD, "id", fields[i][0], "fieldType", "A", "originalDescription", fields[i][1],
                    "fieldSize", "100", "acceptNull", "1", "page", "1", "sectionId", "701", "orderIndex", String.valueOf(i + 1),
                    "visible", "1", "editable", "1", "alternativeId", "F" + fields[i][0], "structuralFunction", fields[i][2]);
        }
    }

    /** The answer stored for the field. */
    private static String answer(long fieldId) {
        // Scans every stored field answer and returns the value of the first whose field id
        // matches, or null when that field has none.
        for (FieldHistorical historical : new FieldHistoricalService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult()) {
            if (historical.getFieldId() == fieldId) {
                return historical.getValue();
            }
        }
        return null;
    }

    /**
     * Returns capture group 1 of the first match, failing with the whole text as the message when
     * nothing matches. It is used to read hidden input values such as the session out of fetched
     * pages.
     */
    private static String group(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void finalizingASchedulingActivityCreatesTheSchedulingOnThePanelPage() throws Exception {
        try (AppDriver app = new AppDriver(); ManagementPanelStandIn panel = ManagementPanelStandIn.start(app.auth)) {
            ExampleData.fill(app);
            // The panel address is a system parameter set before login, so the finalization knows
            // where to open.
            app.sync.setSystemParameter("managementPanelUrl", panel.getUrl());
            sectionWithFunction(app, "criar_tarefa_agendamento",
                    new String[]{"801", "Data", "agenda_data_inicio"}, new String[]{"802", "Hora", "agenda_hora_inicio"});
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.tapText("Visita semanal");
            app.typeAfter("Data", "10/06/2024");
            app.typeAfter("Hora", "14:30");
            app.tapText("Salvar");

            // Saving the scheduling activity opens the scheduling web view instead of returning to
            // the list.
            assertEquals("ActivityCreateSchedulingInWebview", app.screenName());
            AppDriver.WebPage form = app.fetchPage(app.webViewUrl("createSchedulingWebview"));
            // The panel's form comes pre-filled with the date typed into field 801.
            assertTrue(form.text, form.text.contains("name=\"initialDate\" value=\"10/06/2024\""));
            // The agent sends the form as it came; the page returns to the app's address.
            AppDriver.WebPage created = app.fetchPage(panel.getUrl() + "/standalone/scheduling?session="
                    + group("name=\"session\" value=\"([^\"]+)\"", form.text)
                    + "&initialDate=10/06/2024&initialHour=14:30&finalDate=&finalHour=");
            // Loading the page's redirect location into the web view is what hands control back to
            // the app.
            app.webViewGoesTo("createSchedulingWebview", created.location);

            List<Map<String, String>> schedulings = panel.getSchedulings();
            assertEquals(1, schedulings.size());
            // The scheduling records task 901 as its origin and the hour typed into field 802.
            assertEquals("901", schedulings.get(0).get("originTaskId"));
            assertEquals("14:30", schedulings.get(0).get("initialHour"));
            // The finalization goes on from where the page opened.
            app.tapText("Não");
            assertEquals("ActivityTasksNew", app.screenName());
            List<ActivityHistorical> finalized = new ActivityHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveHistoricalsReadyToBeSent().getQueryResult();
            assertEquals(1, finalized.size());
        }
    }

    @Test
    public void finalizingAPaymentActivityPaysOnThePaymentPageAndKeepsTheTransaction() throws Exception {
        try (AppDriver app = new AppDriver(); PaymentServerStandIn payment = PaymentServerStandIn.start(app.auth)) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("paymentApiUrl", payment.getApiUrl());
            app.sync.setSystemParameter("paymentWebUrl", payment.getWebUrl());
            sectionWithFunction(app, "pagamento",
                    new String[]{"811", "API", "pagamento_uri_api"}, new String[]{"812", "Web", "pagamento_uri_web"},
                    new String[]{"813", "Retorno", "pagamento_uri_retorno"}, new String[]{"814", "Valor", "pagamento_valor"},
                    new String[]{"815", "Recebedor", "pagamento_recebedor"}, new String[]{"816", "Transação", "pagamento_transacao"},
                    new String[]{"817", "Pedido", "pagamento_pedido"});
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.tapText("Visita semanal");
            app.typeAfter("API", "/pedidos");
            app.typeAfter("Web", "/pagina");
            app.typeAfter("Retorno", "pagamento");
            app.typeAfter("Valor", "19.99");
            app.typeAfter("Recebedor", "loja-centro");
            app.tapText("Salvar");

            assertEquals("ActivityDoPaymentWebview", app.screenName());
            PaymentServerStandIn.Order order = payment.getOrders().get(0);
            // The typed "19.99" reaches the order as 1999, the value times 100.
            assertEquals(1999, order.value);
            assertEquals("reatop://pagamento", order.callbackUrl);
            assertTrue(order.split, order.split.contains("\"recipient\":\"loja-centro\""));
            // Field 817 was never typed in; the app filled it with the order's payment request id.
            assertEquals(order.paymentRequestId, answer(817));
            AppDriver.WebPage page = app.fetchPage(app.webViewUrl("paymentHubServiceWebview"));
            // The payment page shows the same value formatted as "R$ 19,99".
            assertTrue(page.text, page.text.contains("R$ 19,99"));
            // The payer pays; the page's button returns to the app's address with the outcome.
            String transactionId = payment.pay(order.paymentRequestId);
            AppDriver.WebPage done = app.fetchPage(payment.getUrl() + "/payment-done?paymentToken="
                    + group("name=\"paymentToken\" value=\"([^\"]+)\"", page.text));
            app.webViewGoesTo("paymentHubServiceWebview", done.location);

            assertTrue(app.describe(), app.texts().contains("Pagamento realizado."));
            // A paid activity is sent at once, its transaction with it.
            app.tapText("Ok");
            assertEquals("ActivityTasksNew", app.screenName());
            // Exactly one activity record was received right after "Ok", with no manual sync step
            // in the test.
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
            assertTrue(app.sync.getReceived("HISTORICOCAMPO").toString(),
                    app.sync.getReceived("HISTORICOCAMPO").stream().anyMatch(field -> field.contains(transactionId)));
        }
    }

    @Test
    public void webRouterRoutesTheTasksOfTheChosenTypeAndKeepsTheChoices() throws Exception {
        try (AppDriver app = new AppDriver(); WebRouterStandIn router = WebRouterStandIn.start(app.auth)) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("webRouterUrl", router.getUrl());
            app.sync.setSystemParameter("showWebRouter", "1");
            app.sync.setSystemParameter("allowsManualRouting", "1");
            app.sync.setSystemParameter("showActivityType", "1");
            app.sync.setSystemParameter("ordinationWayTask", "1");
            // Both activity types allow scripted tasks, which makes the app ask which type to
            // route.
            app.sync.add(SyncServerStandIn.ACTIVITY_TYPE, "id", "71", "description", "Entregas", "exhibitionOrder", "1",
                    "tasksCanBeScripted", "1");
            app.sync.add(SyncServerStandIn.ACTIVITY_TYPE, "id", "72", "description", "Visitas", "exhibitionOrder", "2",
                    "tasksCanBeScripted", "1");
            // Activity 601 is replaced so that it belongs to type 72 "Visitas", and choosing
            // "Visitas" therefore routes task 901.
            app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                    "alternativeId", "A601", "activityTypeId", "72");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Roteirizador");
            // Both types route, so the agent picks one; the router then asks for the location first.
            assertTrue(app.describe(), app.texts().contains("Selecione o tipo de atividade para roteirizar."));
            app.tapText("Visitas");
            assertEquals("ActivityLocationDisclosure", app.screenName());
            app.tap("activity_location_disclosure_continue");

            assertEquals("ActivityWebRouter", app.screenName());
            AppDriver.WebPage page = app.fetchPage(app.webViewUrl("webRouterWebView"));
            assertEquals(200, page.status);
            // Once the page has loaded the app hands it the tasks to route.
            app.webViewPageFinished("webRouterWebView");
            String call = app.webViewUrl("webRouterWebView");
            assertTrue(call, call.startsWith("javascript:setRoutingParameters(") && call.contains("\"id\":901")
                    && call.contains("\"description\":\"Loja Centro\""));
            // Drops the "javascript:setRoutingParameters(" prefix and the last two characters,
            // leaving the argument that is passed on as data.
            String data = call.substring("javascript:setRoutingParameters(".length(), call.length() - 2);
            // The data is URL-encoded in UTF-8 to travel in the query string, together with the
            // route type, transport type, origin and destination the user would choose.
            AppDriver.WebPage routed = app.fetchPage(router.getUrl() + "/route?session="
                    + group("name=\"session\" value=\"([^\"]+)\"", page.text) + "&data=" + URLEncoder.encode(data, "UTF-8")
                    + "&routeType=1&transportType=1&origin=1&destination=-1");
            app.webViewGoesTo("webRouterWebView", routed.location);

            // The router received a single route, holding task 901 only.
            assertEquals(List.of(901L), router.getRoutes().get(0).get("taskIds"));
            assertEquals("ActivityTasksNew", app.screenName());
            AppRuntime choices = new AppRuntime(RuntimeEnvironment.getApplication());
            // The app stored the route type, transport type and origin sent in the route request,
            // each 1 as in the query.
            assertEquals(1, choices.getWebRouterRouteType());
            assertEquals(1, choices.getWebRouterTransportType());
            assertEquals(1, choices.getWebRouterOrigin());
        }
    }
}
