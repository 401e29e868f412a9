package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the chat API, the address of the setting chatApiUrl (point it at
 * {@link #getUrl()}), from which ChatService gets the chat credentials of the agent and the group
 * channel of a task.
 * <p>
 * Request: POST {url}, JSON {"token": taskToken}, with the agent's JWT for the services module in
 * the Authorization header. The chat user is the agent of the token ("domain:login"); it gets an
 * access token the first time and keeps it. The task's group channel is made the first time a
 * task token is asked for, and every user who asks joins it. The answer is JSON
 * {credentials: {token, user}, chatGroup: {id}}; a missing or expired JWT is answered 401 and a
 * request without a task token 400.
 */
public class ChatApiStandIn extends StandInServer {

    private final Map<String, String> accessTokens = new HashMap<String, String>();
    /** Group channel id by task token. */
    private final Map<String, String> groups = new HashMap<String, String>();
    /** Members by group channel id. */
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

    private ChatApiStandIn() throws IOException {
    }

    /** Starts a stand-in with no users and no groups on a free port of 127.0.0.1. */
    public static ChatApiStandIn start() throws IOException {
        return new ChatApiStandIn();
    }

    /** The group channel of the task, or null when nobody asked for it. */
    public synchronized String getGroupId(String taskToken) {
        return groups.get(taskToken);
    }

    /** The users ("domain:login") of the group channel. */
    public synchronized List<String> getMembers(String groupId) {
        return members.containsKey(groupId) ? new ArrayList<String>(members.get(groupId)) : new ArrayList<String>();
    }

    /** The chat access token of the user ("domain:login"), or null. */
    public synchronized String getAccessToken(String user) {
        return accessTokens.get(user);
    }

    @Override
    protected Response answer(Request request) {
        if (!"POST".equals(request.method)) {
            return error(405, "Use POST");
        }
        JsonObject claims = jwtClaims(request.header("Authorization"), ModuleType.SERVICES);
        if (claims == null) {
            return error(401, "Unauthorized");
        }
        String taskToken;
        try {
            JsonElement body = JsonParser.parseString(request.bodyText(StandardCharsets.UTF_8));
            taskToken = body.isJsonObject() ? string(body.getAsJsonObject(), "token") : "";
        } catch (RuntimeException e) {
            taskToken = "";
        }
        if (taskToken.isEmpty()) {
            return error(400, "The task token is required");
        }

        String user = string(claims, "domain") + ":" + string(claims, "sub");
        String accessToken = accessTokens.get(user);
        if (accessToken == null) {
            accessToken = newToken();
            accessTokens.put(user, accessToken);
        }
        String groupId = groups.get(taskToken);
        if (groupId == null) {
            groupId = "task_group_" + (groups.size() + 1);
            groups.put(taskToken, groupId);
            members.put(groupId, new LinkedHashSet<String>());
        }
        members.get(groupId).add(user);

        Map<String, Object> credentials = new LinkedHashMap<String, Object>();
        credentials.put("token", accessToken);
        credentials.put("user", user);
        Map<String, Object> chatGroup = new LinkedHashMap<String, Object>();
        chatGroup.put("id", groupId);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("credentials", credentials);
        answer.put("chatGroup", chatGroup);
        return Response.json(200, answer, StandardCharsets.UTF_8);
    }

    private static Response error(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        return Response.json(status, error, StandardCharsets.UTF_8);
    }
}
