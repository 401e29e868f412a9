package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the platform's GraphQL server, the address of the setting graphqlUrl (point it at
 * {@link #getUrl()}), from which ActionDownloadActivityHistoricalFromGraphQL downloads an activity
 * execution (history) chosen on the executions dashboard.
 * <p>
 * Request: POST {url}, JSON {"query": "...", "variables": {...}} (any other body is taken as the
 * query itself), with the agent's JWT for the services module in the
 * Authorization header; without it the answer is 401. The query is read as GraphQL: an optional
 * "query Name($v: Type ...)" header and a selection set of fields with optional aliases, arguments
 * (literals or $variables) and selection sets. Its one root field is
 * {@code history(clientId: Long!, id: Long!)}, the history kept under that client and id
 * ({@link #addHistory}, any object Gson writes, e.g. nested maps and lists), or null. The answer is
 * {"data": {...}} with exactly the fields selected, or {"errors": [{"message": ...}]} for a query it
 * cannot read or a root field it does not have.
 */
public class GraphQlServerStandIn extends StandInServer {

    private final Map<String, JsonElement> histories = new HashMap<String, JsonElement>();

    private GraphQlServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no histories on a free port of 127.0.0.1. */
    public static GraphQlServerStandIn start() throws IOException {
        return new GraphQlServerStandIn();
    }

    /** The history (execution) of the client with that id, as the schema's History object. */
    public synchronized void addHistory(long clientId, long historyId, Object history) {
        histories.put(clientId + "|" + historyId, GSON.toJsonTree(history));
    }

    @Override
    protected Response answer(Request request) {
        if (!"POST".equals(request.method)) {
            return errors(405, "Use POST");
        }
        if (jwtClaims(request.header("Authorization"), ModuleType.SERVICES) == null) {
            return errors(401, "Unauthorized");
        }
        String body = request.bodyText(StandardCharsets.UTF_8);
        String query = body;
        JsonObject variables = new JsonObject();
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("query")) {
                query = string(json.getAsJsonObject(), "query");
                if (json.getAsJsonObject().get("variables") instanceof JsonObject) {
                    variables = json.getAsJsonObject().getAsJsonObject("variables");
                }
            }
        } catch (RuntimeException notJson) {
            // the body is the query itself
        }

        try {
            List<Selection> selections = new Parser(query).document();
            JsonObject data = new JsonObject();
            for (Selection selection : selections) {
                // Only history is answered here. __typename, which GraphQL answers on every object
                // type, gets this error at the root and comes back null below it.
                if (!selection.name.equals("history")) {
                    return errors(200, "Cannot query field \"" + selection.name + "\" on type \"Query\".");
                }
                long clientId = argument(selection, "clientId", variables);
                long id = argument(selection, "id", variables);
                data.add(selection.key(), project(histories.get(clientId + "|" + id), selection.selections));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return Response.json(200, answer, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return errors(200, e.getMessage());
        }
    }

    private static long argument(Selection selection, String name, JsonObject variables) {
        Object value = selection.arguments.get(name);
        if (value instanceof Variable) {
            JsonElement variable = variables.get(((Variable) value).name);
            if (variable == null || variable.isJsonNull()) {
                throw new IllegalArgumentException("Variable \"$" + ((Variable) value).name + "\" is not given.");
            }
            return variable.getAsLong();
        }
        if (value == null) {
            throw new IllegalArgumentException("Argument \"" + name + "\" of \"" + selection.name + "\" is required.");
        }
        return parseLong(String.valueOf(value));
    }

    /** The value with only the selected fields (for every element of a list). */
    private static JsonElement project(JsonElement value, List<Selection> selections) {
        if (value == null || value.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        // Here an object selected with no subfields comes back whole, where GraphQL validation
        // refuses an object field selected without a selection set.
        if (selections.isEmpty()) {
            return value;
        }
        if (value.isJsonArray()) {
            JsonArray projected = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                projected.add(project(element, selections));
            }
            return projected;
        }
        if (!value.isJsonObject()) {
            throw new IllegalArgumentException("A selection on a scalar value.");
        }
        JsonObject projected = new JsonObject();
        for (Selection selection : selections) {
            projected.add(selection.key(), project(value.getAsJsonObject().get(selection.name), selection.selections));
        }
        return projected;
    }

    private static Response errors(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return Response.json(status, answer, StandardCharsets.UTF_8);
    }

    // ---- the GraphQL read

    private static class Selection {
        String alias;
        String name;
        final Map<String, Object> arguments = new HashMap<String, Object>();
        final List<Selection> selections = new ArrayList<Selection>();

        String key() {
            return alias != null ? alias : name;
        }
    }

    private static class Variable {
        final String name;

        Variable(String name) {
            this.name = name;
        }
    }

    /** Tokens of the query: names, numbers, strings, and the punctuators { } ( ) : $ ! [ ] =; commas are ignored. */
    private static class Parser {
        private final List<String> tokens = new ArrayList<String>();
        private int position;

        Parser(String query) {
            int i = 0;
            while (i < query.length()) {
                char character = query.charAt(i);
                if (Character.isWhitespace(character) || character == ',') {
                    i++;
                } else if (character == '#') {
                    while (i < query.length() && query.charAt(i) != '\n') {
                        i++;
                    }
                } else if (character == '"') {
                    StringBuilder text = new StringBuilder("\"");
                    i++;
                    while (i < query.length() && query.charAt(i) != '"') {
                        if (query.charAt(i) == '\\' && i + 1 < query.length()) {
                            i++;
                        }
                        text.append(query.charAt(i++));
                    }
                    i++;
                    tokens.add(text.toString());
                } else if (Character.isLetterOrDigit(character) || character == '_' || character == '-' || character == '.') {
                    int start = i;
                    while (i < query.length() && (Character.isLetterOrDigit(query.charAt(i)) || "_-.".indexOf(query.charAt(i)) >= 0)) {
                        i++;
                    }
                    tokens.add(query.substring(start, i));
                } else if ("{}():$![]=".indexOf(character) >= 0) {
                    tokens.add(String.valueOf(character));
                    i++;
                } else {
                    throw new IllegalArgumentException("Unexpected character \"" + character + "\".");
                }
            }
        }

        List<Selection> document() {
            // Only the query keyword is skipped, so a mutation or subscription operation fails at
            // the expected "{".
            if (peek("query")) {
                position++;
                if (!peek("(") && !peek("{")) {
                    position++;
                }
                // Variable definitions are skipped with their default values. So a $variable
                // missing from variables is an error here, where GraphQL would take its default.
                if (peek("(")) {
                    skipParentheses();
                }
            }
            List<Selection> selections = selectionSet();
            if (position != tokens.size()) {
                throw new IllegalArgumentException("Unexpected \"" + tokens.get(position) + "\" after the query.");
            }
            return selections;
        }

        private List<Selection> selectionSet() {
            expect("{");
            List<Selection> selections = new ArrayList<Selection>();
            while (!peek("}")) {
                selections.add(selection());
            }
            expect("}");
            return selections;
        }

        private Selection selection() {
            Selection selection = new Selection();
            selection.name = next();
            if (peek(":")) {
                position++;
                selection.alias = selection.name;
                selection.name = next();
            }
            if (peek("(")) {
                position++;
                while (!peek(")")) {
                    String argument = next();
                    expect(":");
                    selection.arguments.put(argument, value());
                }
                expect(")");
            }
            if (peek("{")) {
                selection.selections.addAll(selectionSet());
            }
            return selection;
        }

        private Object value() {
            if (peek("$")) {
                position++;
                return new Variable(next());
            }
            String token = next();
            return token.startsWith("\"") ? token.substring(1) : token;
        }

        private void skipParentheses() {
            int depth = 0;
            do {
                String token = next();
                depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
            } while (depth > 0);
        }

        private boolean peek(String token) {
            return position < tokens.size() && tokens.get(position).equals(token);
        }

        private String next() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("The query ends too soon.");
            }
            return tokens.get(position++);
        }

        private void expect(String token) {
            if (!token.equals(next())) {
                throw new IllegalArgumentException("Expected \"" + token + "\" at token " + position + ".");
            }
        }
    }
}
