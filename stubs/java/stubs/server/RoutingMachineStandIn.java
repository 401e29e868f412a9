package stubs.server;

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
 * Stand-in for the routing machine, the address of the system parameter routingMachineUrl (sent by
 * the central sync server; point it at {@link #getUrl()}), which WorkingJourneyService asks for the
 * expected distance and time from the location last executed to the task's location.
 * <p>
 * Request: POST {url}, the app's body {originPointReference: {type: "LOCAL", id}, transportMode,
 * serviceLocalsIds: [id, ...]} (names unquoted, read leniently), with the agent's JWT for the
 * services module in the Authorization header (else 401). Locations are placed with
 * {@link #addLocation}. The answer is a JSON list with, for each service local placed,
 * {id, distance (metres, straight line from the origin), duration (seconds at the average speed of
 * the transport mode, {@link #setAverageSpeed})}; an empty list when the origin is not placed.
 */
public class RoutingMachineStandIn extends StandInServer {

    private final Map<Long, double[]> locations = new HashMap<Long, double[]>();
    /** Kilometres per hour by transport mode. */
    private final Map<String, Double> averageSpeeds = new HashMap<String, Double>();

    private RoutingMachineStandIn() throws IOException {
    }

    /** Starts a stand-in with no locations and no speeds on a free port of 127.0.0.1. */
    public static RoutingMachineStandIn start() throws IOException {
        return new RoutingMachineStandIn();
    }

    /** Places a location (its central id) at latitude and longitude. */
    public synchronized void addLocation(long id, double latitude, double longitude) {
        locations.put(id, new double[]{latitude, longitude});
    }

    /** The average speed, in km/h, of a transport mode (e.g. "DRIVING"); one without speed gets no durations (0). */
    public synchronized void setAverageSpeed(String transportMode, double kilometresPerHour) {
        averageSpeeds.put(transportMode, kilometresPerHour);
    }

    @Override
    protected Response answer(Request request) {
        if (!"POST".equals(request.method)) {
            return Response.text(405, "text/plain", "Use POST", StandardCharsets.UTF_8);
        }
        if (jwtClaims(request.header("Authorization"), ModuleType.SERVICES) == null) {
            return Response.text(401, "text/plain", "Unauthorized", StandardCharsets.UTF_8);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.bodyText(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.text(400, "text/plain", "Bad Request", StandardCharsets.UTF_8);
        }
        JsonObject origin = body.get("originPointReference") instanceof JsonObject ? body.getAsJsonObject("originPointReference") : new JsonObject();
        double[] from = locations.get(parseLong(string(origin, "id")));
        Double speed = averageSpeeds.get(string(body, "transportMode"));

        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        if (from != null && body.get("serviceLocalsIds") != null && body.get("serviceLocalsIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("serviceLocalsIds")) {
                double[] to = locations.get(id.getAsLong());
                if (to != null) {
                    double distance = distanceInMeters(from[0], from[1], to[0], to[1]);
                    Map<String, Object> result = new LinkedHashMap<String, Object>();
                    result.put("id", id.getAsLong());
                    result.put("distance", Math.round(distance));
                    result.put("duration", speed == null || speed <= 0 ? 0 : Math.round(distance / (speed * 1000 / 3600)));
                    results.add(result);
                }
            }
        }
        return Response.json(200, results, StandardCharsets.UTF_8);
    }
}
