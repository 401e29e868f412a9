package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the web router, the routing page at the system parameter webRouterUrl (sent by the
 * central sync server; point it at {@link #getUrl()}) that ActivityWebRouter opens.
 * <p>
 * GET /?authorization=..&amp;language=..&amp;schema=.. opens the page with the authorization code the
 * app got for the web-router module, traded at the auth server given to {@link #start} (no auth
 * server: every code is refused, 401; a code is good once). The app then calls the page's
 * setRoutingParameters(data) with {localInit: "latitude,longitude" or "", schedules:
 * [{id, priority, startDateAndTime, endDateAndTime, servicelocal: {id, description, geoposition,
 * address}}]}, which the page puts in its form; the form (GET /route, the data in its field
 * "data") has the routing choices: routeType 0 keeps the tasks' priority order and 1 takes the
 * nearest task next; transportType 0 by car, 1 on foot; origin 2 starts at the agent's position,
 * 1 at the first task; destination -1 ends at the last task, 1 goes back to the start. The route is
 * worked out ({@link #getRoutes}: the tasks' ids in order and the straight-line distance) and the
 * page returns to the app at "{schema}://webrouter?routeType=..&amp;transportType=..&amp;origin=..&amp;destination=..",
 * which ActivityWebRouter catches.
 */
public class WebRouterStandIn extends StandInServer {

    private static class Stop {
        long taskId;
        int priority;
        double[] position;
    }

    /** A page opened: who opened it and the app's schema. */
    private static class Session {
        LoginResponse agent;
        String schema;
    }

    private final AuthServerStandIn auth;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<Map<String, Object>> routes = new ArrayList<Map<String, Object>>();

    private WebRouterStandIn(AuthServerStandIn auth) throws IOException {
        this.auth = auth;
    }

    /** Starts a stand-in with no routes on a free port of 127.0.0.1, trading codes at that auth server. */
    public static WebRouterStandIn start(AuthServerStandIn auth) throws IOException {
        return new WebRouterStandIn(auth);
    }

    /**
     * The routes worked out: workspace, login, routeType, transportType, origin, destination,
     * taskIds (List of Long, in the order to visit) and distanceInMeters (Double).
     */
    public synchronized List<Map<String, Object>> getRoutes() {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> route : routes) {
            copy.add(new LinkedHashMap<String, Object>(route));
        }
        return copy;
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        if (!"GET".equals(request.method)) {
            return Response.html(405, "Roteirizador", "<p>Método não aceito.</p>");
        }
        if (path.length == 0) {
            LoginResponse agent = exchangeAuthorizationCode(auth, ModuleType.WEB_ROUTER, request.parameter("authorization"));
            if (agent == null) {
                return Response.html(401, "Roteirizador", "<p>Acesso não autorizado.</p>");
            }
            Session session = new Session();
            session.agent = agent;
            session.schema = request.parameter("schema");
            String sessionId = newToken();
            sessions.put(sessionId, session);
            return page(sessionId, "");
        }
        if (path.length == 1 && path[0].equals("route")) {
            return route(request);
        }
        return Response.html(404, "Roteirizador", "<p>Página desconhecida.</p>");
    }

    private static Response page(String sessionId, String error) {
        String body = "<h1>Roteirizador</h1>"
                + (error.isEmpty() ? "" : "<p id=\"error\">" + escapeHtml(error) + "</p>")
                + "<ol id=\"schedules\"></ol>"
                + "<form method=\"get\" action=\"/route\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + sessionId + "\">"
                + "<input type=\"hidden\" id=\"data\" name=\"data\" value=\"\">"
                + "<select name=\"routeType\"><option value=\"0\">Ordem das tarefas</option><option value=\"1\">Menor distância</option></select>"
                + "<select name=\"transportType\"><option value=\"0\">Carro</option><option value=\"1\">A pé</option></select>"
                + "<select name=\"origin\"><option value=\"2\">Minha posição</option><option value=\"1\">Primeira tarefa</option></select>"
                + "<select name=\"destination\"><option value=\"-1\">Última tarefa</option><option value=\"1\">Voltar ao início</option></select>"
                + "<button id=\"route\" type=\"submit\">Roteirizar</button></form>"
                + "<script>function setRoutingParameters(data) {"
                + " document.getElementById('data').value = JSON.stringify(data);"
                + " var list = document.getElementById('schedules');"
                + " data.schedules.forEach(function (schedule) {"
                + "  var item = document.createElement('li');"
                + "  item.textContent = schedule.servicelocal ? schedule.servicelocal.description : String(schedule.id);"
                + "  list.appendChild(item); }); }</script>";
        return Response.html(error.isEmpty() ? 200 : 400, "Roteirizador", body);
    }

    private Response route(Request request) {
        String sessionId = request.parameter("session");
        Session session = sessions.get(sessionId);
        if (session == null) {
            return Response.html(401, "Roteirizador", "<p>Sessão expirada.</p>");
        }
        List<Stop> stops = new ArrayList<Stop>();
        double[] agentPosition;
        try {
            JsonObject data = JsonParser.parseString(request.parameter("data")).getAsJsonObject();
            agentPosition = position(string(data, "localInit"));
            JsonArray schedules = data.get("schedules") instanceof JsonArray ? data.getAsJsonArray("schedules") : new JsonArray();
            for (JsonElement element : schedules) {
                JsonObject schedule = element.getAsJsonObject();
                Stop stop = new Stop();
                stop.taskId = parseLong(string(schedule, "id"));
                stop.priority = (int) parseLong(string(schedule, "priority"));
                stop.position = schedule.get("servicelocal") instanceof JsonObject
                        ? position(string(schedule.getAsJsonObject("servicelocal"), "geoposition")) : null;
                stops.add(stop);
            }
        } catch (RuntimeException e) {
            return page(sessionId, "Dados da roteirização ilegíveis.");
        }
        if (stops.isEmpty()) {
            return page(sessionId, "Nenhuma tarefa para roteirizar.");
        }
        sessions.remove(sessionId);

        int routeType = (int) parseLong(request.parameter("routeType"));
        int origin = request.parameter("origin").isEmpty() ? 2 : (int) parseLong(request.parameter("origin"));
        int destination = request.parameter("destination").isEmpty() ? -1 : (int) parseLong(request.parameter("destination"));
        stops.sort(Comparator.comparingInt(stop -> stop.priority));

        List<Stop> ordered = new ArrayList<Stop>();
        double[] start = origin == 2 && agentPosition != null ? agentPosition : null;
        if (start == null) {
            ordered.add(stops.remove(0));
            start = ordered.get(0).position;
        }
        double[] current = start;
        while (!stops.isEmpty()) {
            Stop next = stops.get(0);
            if (routeType == 1 && current != null) {
                for (Stop stop : stops) {
                    if (stop.position != null && (next.position == null || distance(current, stop.position) < distance(current, next.position))) {
                        next = stop;
                    }
                }
            }
            stops.remove(next);
            ordered.add(next);
            current = next.position != null ? next.position : current;
        }

        double distanceInMeters = 0;
        double[] previous = start;
        List<Long> taskIds = new ArrayList<Long>();
        for (Stop stop : ordered) {
            taskIds.add(stop.taskId);
            if (previous != null && stop.position != null) {
                distanceInMeters += distance(previous, stop.position);
            }
            previous = stop.position != null ? stop.position : previous;
        }
        if (destination == 1 && start != null && previous != null) {
            distanceInMeters += distance(previous, start);
        }

        Map<String, Object> route = new LinkedHashMap<String, Object>();
        route.put("workspace", session.agent.getDomain());
        route.put("login", session.agent.getLogin());
        route.put("routeType", routeType);
        route.put("transportType", (int) parseLong(request.parameter("transportType")));
        route.put("origin", origin);
        route.put("destination", destination);
        route.put("taskIds", taskIds);
        route.put("distanceInMeters", distanceInMeters);
        routes.add(route);

        return Response.redirect(session.schema + "://webrouter?routeType=" + routeType + "&transportType=" + route.get("transportType")
                + "&origin=" + origin + "&destination=" + destination);
    }

    /** "latitude,longitude" as two numbers, or null. */
    private static double[] position(String geoposition) {
        String[] parts = geoposition.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distance(double[] from, double[] to) {
        return distanceInMeters(from[0], from[1], to[0], to[1]);
    }
}
