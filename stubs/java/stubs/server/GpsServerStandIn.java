package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GPS server, the address of the system parameter urlGeoPosition (sent by the
 * central sync server; point it at {@link #getUrl()}), to which GeoPositionSyncController posts the
 * captured geo positions.
 * <p>
 * Requests: POST {url}/android/{version} with the agent's token in the "auth-token" header, or
 * POST {url}/age_codigo/{login}/android/{version} (the login route), form body sent as is:
 * "data={HISTORICOGEOPOSICAO=f|f|...^f|f|...^*}", free text fields URL encoded and the protocol
 * characters after a '\'. Each record is kept, by its identifier and action, under the login or
 * the token that sent it ({@link #getPositions}); the answer is "S|message" when all were kept and
 * "N|message" (nothing kept) when the agent is not given or a record is malformed. A GET of the
 * server's root answers 200, as the login screen's communication test asks.
 */
public class GpsServerStandIn extends StandInServer {

    /** The names of a HISTORICOGEOPOSICAO record's fields, in the order GeoPositionHistoricalSync writes them. */
    public static final String[] FIELDS = {"identifier", "action", "activityTaskId", "taskId", "latitude", "longitude",
            "locationLatitude", "locationLongitude", "date", "hour", "observation", "provider", "hasGps", "gpsEnabled",
            "networkEnabled", "phoneBatteryLevel", "numberOfRetries", "precision", "geocoordinateValid",
            "distanceLastGeocoordinate", "distanceLastExecution"};

    private static final String ENTITY = "HISTORICOGEOPOSICAO";

    /** Per login or token, the positions by identifier and action. */
    private final Map<String, Map<String, Map<String, String>>> positions = new HashMap<String, Map<String, Map<String, String>>>();

    private GpsServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no positions on a free port of 127.0.0.1. */
    public static GpsServerStandIn start() throws IOException {
        return new GpsServerStandIn();
    }

    /** The value for urlGeoPosition: the server's root and "/sync_gps". */
    @Override
    public String getUrl() {
        return super.getUrl() + "/sync_gps";
    }

    /**
     * The positions sent by the agent of this login (login route) or token (auth-token header), in
     * the order first received, each by the names of {@link #FIELDS} with its text decoded.
     */
    public synchronized List<Map<String, String>> getPositions(String loginOrToken) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        Map<String, Map<String, String>> kept = positions.get(loginOrToken);
        if (kept != null) {
            for (Map<String, String> position : kept.values()) {
                copy.add(new LinkedHashMap<String, String>(position));
            }
        }
        return copy;
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        if ("GET".equals(request.method) && path.length == 0) {
            return Response.text(200, "text/plain", "GPS", StandardCharsets.ISO_8859_1);
        }
        if (!"POST".equals(request.method) || path.length < 3 || !path[0].equals("sync_gps")) {
            return Response.text(404, "text/plain", "N|Endereço desconhecido", StandardCharsets.ISO_8859_1);
        }

        String agent;
        if (path.length == 5 && path[1].equals("age_codigo") && path[3].equals("android")) {
            agent = path[2];
        } else if (path.length == 3 && path[1].equals("android")) {
            agent = request.header("auth-token");
        } else {
            return Response.text(404, "text/plain", "N|Endereço desconhecido", StandardCharsets.ISO_8859_1);
        }
        if (agent == null || agent.isEmpty()) {
            return reply(false, "Agente não identificado");
        }

        String form = request.bodyText(StandardCharsets.UTF_8);
        if (!form.startsWith("data={") || !form.endsWith("}")) {
            return reply(false, "Dados inválidos");
        }
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, List<List<String>>> entity : parseEntities(form.substring("data={".length(), form.length() - 1)).entrySet()) {
            if (!entity.getKey().equals(ENTITY)) {
                return reply(false, "Entidade desconhecida: " + entity.getKey());
            }
            for (List<String> fields : entity.getValue()) {
                if (fields.size() != FIELDS.length) {
                    return reply(false, "Registro com " + fields.size() + " campos, esperados " + FIELDS.length);
                }
                Map<String, String> record = new LinkedHashMap<String, String>();
                for (int i = 0; i < FIELDS.length; i++) {
                    record.put(FIELDS[i], fields.get(i));
                }
                records.add(record);
            }
        }
        if (records.isEmpty()) {
            return reply(false, "Nenhuma posição recebida");
        }

        Map<String, Map<String, String>> kept = positions.get(agent);
        if (kept == null) {
            kept = new LinkedHashMap<String, Map<String, String>>();
            positions.put(agent, kept);
        }
        for (Map<String, String> record : records) {
            kept.put(record.get("identifier") + "_" + record.get("action"), record);
        }
        return reply(true, records.size() + " posições recebidas");
    }

    private static Response reply(boolean kept, String message) {
        return Response.text(200, "text/plain", (kept ? "S|" : "N|") + message, StandardCharsets.ISO_8859_1);
    }

    /**
     * "NAME=f|f^f|f^*NAME2=...": a '\' makes the next character plain; each field is then URL
     * decoded (UTF-8), as HistoricalRecord encodes its free text.
     */
    private static Map<String, List<List<String>>> parseEntities(String data) {
        Map<String, List<List<String>>> entities = new LinkedHashMap<String, List<List<String>>>();
        StringBuilder text = new StringBuilder();
        List<List<String>> records = null;
        List<String> fields = new ArrayList<String>();

        for (int i = 0; i < data.length(); i++) {
            char character = data.charAt(i);
            if (character == '\\' && i + 1 < data.length()) {
                text.append(data.charAt(++i));
            } else if (records == null && character == '=') {
                records = new ArrayList<List<String>>();
                entities.put(text.toString(), records);
                text.setLength(0);
            } else if (records != null && (character == '|' || character == '^')) {
                fields.add(decode(text.toString(), StandardCharsets.UTF_8));
                text.setLength(0);
                if (character == '^') {
                    records.add(fields);
                    fields = new ArrayList<String>();
                }
            } else if (records != null && character == '*') {
                records = null;
                text.setLength(0);
                fields = new ArrayList<String>();
            } else {
                text.append(character);
            }
        }
        return entities;
    }
}
