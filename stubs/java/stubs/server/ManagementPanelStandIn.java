package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the management panel, the web pages at the system parameter managementPanelUrl
 * (sent by the central sync server; point it at {@link #getUrl()}): the panel itself
 * (ActionShowManagementPanel, ActionLoadDataManagementPanel), the executions dashboard
 * (ActionShowExecutionsOnDashboard) and the scheduling page (SchedulingService).
 * <p>
 * Each page is opened with the authorization code the app got for the management-panel module,
 * which the panel trades at the auth server given to {@link #start} (no auth server: every code is
 * refused, 401); a code is good once. Pages, as a browser asks for them (query percent-encoded):
 * <ul>
 * <li>GET /dashboard?authorization=..&amp;client=workspace: the panel of the agent's workspace, with
 * the executions and the schedulings kept; refused when client is not the agent's workspace.</li>
 * <li>GET /standalone/views?authorization=..&amp;data=JSON with view "dashboard-view": the executions
 * ({@link #addExecution}) of the activity of props.structuralFunction "HISTORY_SEARCH_{activityId}"
 * at the locations of the props.filters of type SERVICE_LOCAL, each a link to
 * "umovme://history?id={historyId}", the address ActivityExecutionsOnDashboard catches.</li>
 * <li>GET /standalone/views?authorization=..&amp;data=JSON of a scheduling (initialDate, initialHour,
 * finalDate, finalHour, originTaskId): a form with those values; its submission, GET
 * /standalone/scheduling, creates the scheduling ({@link #getSchedulings}) when it has a start
 * date and returns to the app at "umovme://scheduling?id={id}", which
 * ActivityCreateSchedulingInWebview catches.</li>
 * </ul>
 */
public class ManagementPanelStandIn extends StandInServer {

    private static final String APP_SCHEMA = "umovme://";
    private static final String[] SCHEDULING_FIELDS = {"initialDate", "initialHour", "finalDate", "finalHour"};

    private static class Execution {
        long historyId;
        long locationId;
        long activityId;
        String description;
    }

    /** A scheduling form opened: who opened it, and the data it came with. */
    private static class SchedulingSession {
        LoginResponse agent;
        JsonObject data;
    }

    private final AuthServerStandIn auth;
    private final List<Execution> executions = new ArrayList<Execution>();
    private final List<Map<String, String>> schedulings = new ArrayList<Map<String, String>>();
    private final Map<String, SchedulingSession> sessions = new HashMap<String, SchedulingSession>();

    private ManagementPanelStandIn(AuthServerStandIn auth) throws IOException {
        this.auth = auth;
    }

    /** Starts a stand-in with no executions on a free port of 127.0.0.1, trading codes at that auth server. */
    public static ManagementPanelStandIn start(AuthServerStandIn auth) throws IOException {
        return new ManagementPanelStandIn(auth);
    }

    /** An execution (history) of an activity at a location, listed by the executions dashboard. */
    public synchronized void addExecution(long historyId, long locationId, long activityId, String description) {
        Execution execution = new Execution();
        execution.historyId = historyId;
        execution.locationId = locationId;
        execution.activityId = activityId;
        execution.description = description;
        executions.add(execution);
    }

    /**
     * The schedulings created: id, workspace, login, originTaskId, initialDate, initialHour,
     * finalDate, finalHour.
     */
    public synchronized List<Map<String, String>> getSchedulings() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> scheduling : schedulings) {
            copy.add(new LinkedHashMap<String, String>(scheduling));
        }
        return copy;
    }

    @Override
    protected Response answer(Request request) {
        String path = String.join("/", request.pathParts());
        if (!"GET".equals(request.method)) {
            return Response.html(405, "Painel de gestão", "<p>Método não aceito.</p>");
        }
        if (path.equals("standalone/scheduling")) {
            return createScheduling(request);
        }
        if (!path.equals("dashboard") && !path.equals("standalone/views")) {
            return Response.html(404, "Painel de gestão", "<p>Página desconhecida.</p>");
        }

        LoginResponse agent = exchangeAuthorizationCode(auth, ModuleType.MANAGEMENT_PANEL, request.parameter("authorization"));
        if (agent == null) {
            return Response.html(401, "Painel de gestão", "<p>Acesso não autorizado.</p>");
        }
        if (path.equals("dashboard")) {
            return dashboard(agent, request.parameter("client"));
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(request.parameter("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.html(400, "Painel de gestão", "<p>Dados da visão ilegíveis.</p>");
        }
        if (data.has("view")) {
            return "dashboard-view".equals(string(data, "view")) ? executionsView(data)
                    : Response.html(404, "Painel de gestão", "<p>Visão desconhecida: " + escapeHtml(string(data, "view")) + "</p>");
        }
        SchedulingSession session = new SchedulingSession();
        session.agent = agent;
        session.data = data;
        String sessionId = newToken();
        sessions.put(sessionId, session);
        return schedulingForm(sessionId, data, "");
    }

    private Response dashboard(LoginResponse agent, String client) {
        if (!client.equals(agent.getDomain())) {
            return Response.html(403, "Painel de gestão", "<p>O agente não pertence ao ambiente " + escapeHtml(client) + ".</p>");
        }
        StringBuilder body = new StringBuilder("<h1>Painel de gestão - ").append(escapeHtml(client)).append("</h1>");
        body.append("<p id=\"agent\">").append(escapeHtml(agent.getLogin())).append("</p>");
        body.append("<h2>Execuções</h2><ul id=\"executions\">");
        for (Execution execution : executions) {
            body.append("<li>").append(execution.historyId).append(" - ").append(escapeHtml(execution.description)).append("</li>");
        }
        body.append("</ul><h2>Agendamentos</h2><ul id=\"schedulings\">");
        for (Map<String, String> scheduling : schedulings) {
            if (client.equals(scheduling.get("workspace"))) {
                body.append("<li>").append(escapeHtml(scheduling.get("initialDate") + " " + scheduling.get("initialHour")))
                        .append(" - tarefa ").append(escapeHtml(scheduling.get("originTaskId"))).append("</li>");
            }
        }
        body.append("</ul>");
        return Response.html(200, "Painel de gestão", body.toString());
    }

    private Response executionsView(JsonObject data) {
        JsonObject props = data.get("props") instanceof JsonObject ? data.getAsJsonObject("props") : new JsonObject();
        String structuralFunction = string(props, "structuralFunction");
        long activityId = structuralFunction.startsWith("HISTORY_SEARCH_")
                ? parseLong(structuralFunction.substring("HISTORY_SEARCH_".length())) : -1;
        List<Long> locations = new ArrayList<Long>();
        if (props.get("filters") != null && props.get("filters").isJsonArray()) {
            for (JsonElement filter : props.getAsJsonArray("filters")) {
                JsonObject filterObject = filter.isJsonObject() ? filter.getAsJsonObject() : new JsonObject();
                if ("SERVICE_LOCAL".equals(string(filterObject, "type")) && filterObject.get("values") != null
                        && filterObject.get("values").isJsonArray()) {
                    for (JsonElement value : filterObject.getAsJsonArray("values")) {
                        locations.add(value.getAsLong());
                    }
                }
            }
        }

        StringBuilder body = new StringBuilder("<h1>Últimas execuções</h1><ul id=\"executions\">");
        int found = 0;
        for (Execution execution : executions) {
            if (execution.activityId == activityId && locations.contains(execution.locationId)) {
                body.append("<li><a href=\"").append(APP_SCHEMA).append("history?id=").append(execution.historyId).append("\">")
                        .append(escapeHtml(execution.description)).append("</a></li>");
                found++;
            }
        }
        body.append("</ul>");
        if (found == 0) {
            body.append("<p id=\"empty\">Nenhuma execução encontrada.</p>");
        }
        return Response.html(200, "Últimas execuções", body.toString());
    }

    private Response schedulingForm(String sessionId, JsonObject data, String error) {
        StringBuilder body = new StringBuilder("<h1>Agendamento</h1>");
        if (!error.isEmpty()) {
            body.append("<p id=\"error\">").append(escapeHtml(error)).append("</p>");
        }
        body.append("<form method=\"get\" action=\"/standalone/scheduling\">");
        body.append("<input type=\"hidden\" name=\"session\" value=\"").append(sessionId).append("\">");
        for (String field : SCHEDULING_FIELDS) {
            body.append("<label>").append(field).append(" <input name=\"").append(field).append("\" value=\"")
                    .append(escapeHtml(string(data, field))).append("\"></label><br>");
        }
        body.append("<button id=\"create\" type=\"submit\">Agendar</button></form>");
        return Response.html(error.isEmpty() ? 200 : 400, "Agendamento", body.toString());
    }

    private Response createScheduling(Request request) {
        String sessionId = request.parameter("session");
        SchedulingSession session = sessions.get(sessionId);
        if (session == null) {
            return Response.html(401, "Agendamento", "<p>Sessão expirada.</p>");
        }
        JsonObject values = new JsonObject();
        for (String field : SCHEDULING_FIELDS) {
            values.addProperty(field, request.parameter(field));
        }
        if (request.parameter("initialDate").isEmpty()) {
            return schedulingForm(sessionId, values, "Informe a data inicial.");
        }
        sessions.remove(sessionId);

        Map<String, String> scheduling = new LinkedHashMap<String, String>();
        scheduling.put("id", String.valueOf(schedulings.size() + 1));
        scheduling.put("workspace", session.agent.getDomain());
        scheduling.put("login", session.agent.getLogin());
        scheduling.put("originTaskId", string(session.data, "originTaskId"));
        for (String field : SCHEDULING_FIELDS) {
            scheduling.put(field, request.parameter(field));
        }
        schedulings.add(scheduling);
        return Response.redirect(APP_SCHEMA + "scheduling?id=" + scheduling.get("id"));
    }
}
