package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the business server, the address of the system parameter urlBusiness (sent by the
 * central sync server; point it at {@link #getUrl()}), to which the subclasses of
 * BusinessCommunicationSyncController post the agent's working journeys and work intervals.
 * <p>
 * Requests: POST {url}/workingJourney and POST {url}/timeWorkIntervals, a JSON list of the records
 * (WorkingJourney, TimeWorkIntervals as Gson writes them), with the agent's JWT for the services
 * module in the Authorization header ("Bearer ...", as the auth server issues it). The answer is a
 * BusinessResponse, JSON {code, processResult: [{key, code, success}]}: code 401 and no results
 * for a missing or expired token, else code 200 and one result per record, keyed "taskId_date"
 * (journeys) or "agentId_sequence" (intervals). A record with its key's fields and the agent's own
 * id is kept (replacing the one of the same key, as open intervals are sent again) and answered
 * 200; one without them is answered 422 (unprocessable) and not kept. Records are read back with
 * {@link #getWorkingJourneys} and {@link #getTimeWorkIntervals}.
 */
public class BusinessServerStandIn extends StandInServer {

    private static final String WORKING_JOURNEY = "workingJourney";
    private static final String TIME_WORK_INTERVALS = "timeWorkIntervals";

    /** Per service, the records by key. */
    private final Map<String, Map<String, JsonObject>> records = new HashMap<String, Map<String, JsonObject>>();

    private BusinessServerStandIn() throws IOException {
        records.put(WORKING_JOURNEY, new LinkedHashMap<String, JsonObject>());
        records.put(TIME_WORK_INTERVALS, new LinkedHashMap<String, JsonObject>());
    }

    /** Starts a stand-in with no records on a free port of 127.0.0.1. */
    public static BusinessServerStandIn start() throws IOException {
        return new BusinessServerStandIn();
    }

    /** The working journeys kept, as the app sent them (JSON text), by key "taskId_date". */
    public synchronized Map<String, String> getWorkingJourneys() {
        return copy(WORKING_JOURNEY);
    }

    /** The work intervals kept, as the app sent them (JSON text), by key "agentId_sequence". */
    public synchronized Map<String, String> getTimeWorkIntervals() {
        return copy(TIME_WORK_INTERVALS);
    }

    private Map<String, String> copy(String service) {
        Map<String, String> copy = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonObject> record : records.get(service).entrySet()) {
            copy.put(record.getKey(), record.getValue().toString());
        }
        return copy;
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        String service = path.length == 1 ? path[0] : "";
        if (!"POST".equals(request.method) || !records.containsKey(service)) {
            return businessResponse(404, new ArrayList<Map<String, Object>>());
        }
        JsonObject claims = jwtClaims(request.header("Authorization"), ModuleType.SERVICES);
        if (claims == null) {
            return businessResponse(401, new ArrayList<Map<String, Object>>());
        }
        JsonElement body;
        try {
            body = JsonParser.parseString(request.bodyText(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return businessResponse(400, new ArrayList<Map<String, Object>>());
        }
        if (!body.isJsonArray()) {
            return businessResponse(400, new ArrayList<Map<String, Object>>());
        }

        long agentId = claims.has("agentId") ? claims.get("agentId").getAsLong() : 0;
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (JsonElement element : (JsonArray) body) {
            JsonObject record = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String key;
            boolean processable;
            if (service.equals(WORKING_JOURNEY)) {
                key = string(record, "taskId") + "_" + string(record, "date");
                processable = parseLong(string(record, "taskId")) != 0 && !string(record, "date").isEmpty()
                        && parseLong(string(record, "agentId")) == agentId;
            } else {
                key = string(record, "agentId") + "_" + string(record, "sequence");
                processable = parseLong(string(record, "agentId")) == agentId && parseLong(string(record, "sequence")) > 0
                        && !string(record, "date").isEmpty() && !string(record, "initialHour").isEmpty();
            }
            if (processable) {
                records.get(service).put(key, record);
            }
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("key", key);
            result.put("code", processable ? 200 : 422);
            result.put("success", processable);
            results.add(result);
        }
        return businessResponse(200, results);
    }

    private static Response businessResponse(int code, List<Map<String, Object>> processResult) {
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("code", code);
        response.put("processResult", processResult);
        return Response.json(200, response, StandardCharsets.UTF_8);
    }
}
