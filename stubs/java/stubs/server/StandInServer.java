package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.zenromex.auth.client.AuthenticationClientImpl;
import me.zenromex.auth.client.XmlEntityBuilderXStream;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Common part of the small server stand-ins of this folder (GPS, media, business, API, GraphQL,
 * chat API, payment, management panel, web router, routing machine, certificates, postal codes):
 * an HTTP server (com.sun.net.httpserver) on a free port of 127.0.0.1, started by the test or run
 * that needs it and answered by the subclass in {@link #answer}, one request at a time. Besides
 * reading requests and writing answers it does what several of them share: JSON through Gson, the
 * claims of the JWTs the auth server issues, the exchange of an authorization code at the auth
 * server, new tokens and HTML escaping.
 */
public abstract class StandInServer implements Closeable {

    protected static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;

    protected StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String getUrl() {
        return "http://" + getHost() + ":" + getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The answer to one request; an exception is answered 500 with its text. */
    protected abstract Response answer(Request request) throws Exception;

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
            synchronized (this) {
                response = answer(request);
            }
        } catch (Exception e) {
            response = Response.text(500, "text/plain", String.valueOf(e), StandardCharsets.UTF_8);
        }
        try {
            if (response.location != null) {
                exchange.getResponseHeaders().set("Location", response.location);
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    // ---- requests and answers

    /** A request as it came: method, path, query parameters (decoded as UTF-8), headers and body. */
    protected static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        private final Headers headers;

        Request(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = parseForm(rawQuery, StandardCharsets.UTF_8);
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The query parameter, or "" when it is not there. */
        public String parameter(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        public String bodyText(Charset charset) {
            return new String(body, charset);
        }

        /** The path split at '/', without empty parts: "/a/b/" gives [a, b]. */
        public String[] pathParts() {
            String trimmed = path.replaceAll("^/+|/+$", "");
            return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
        }
    }

    protected static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Response(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        public static Response bytes(int status, String contentType, byte[] body) {
            return new Response(status, contentType, body, null);
        }

        /** The text in the charset the client reads it with, which the content type names. */
        public static Response text(int status, String contentType, String text, Charset charset) {
            return new Response(status, contentType + "; charset=" + charset.name(), text.getBytes(charset), null);
        }

        public static Response json(int status, Object value, Charset charset) {
            return text(status, "application/json", GSON.toJson(value), charset);
        }

        public static Response html(int status, String title, String body) {
            return text(status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escapeHtml(title)
                    + "</title></head><body>" + body + "</body></html>", StandardCharsets.UTF_8);
        }

        /** 302 to the location: a web view hands a custom scheme's address to the app. */
        public static Response redirect(String location) {
            return new Response(302, "text/plain", new byte[0], location);
        }
    }

    // ---- the auth server's tokens and codes

    /**
     * The claims of a JWT the auth server issued for the module (sub, agentId, domain, module,
     * iat, exp), read from an Authorization value with or without "Bearer "; null when it is not
     * such a token, is for another module or has expired. The signature is not checked: the auth
     * stand-in keeps its key to itself, so these servers trust the claims.
     */
    protected static JsonObject jwtClaims(String authorization, ModuleType module) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : authorization;
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            boolean expired = !claims.has("exp") || claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000;
            if (expired || !claims.has("module") || !module.getValue().equals(claims.get("module").getAsString())) {
                return null;
            }
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Trades an authorization code the app got for the module at the auth server (its
     * authorize/code route, through the auth client over its pinned HTTPS), as a web module's own
     * server does; the answer carries agentId, domain and login. Null when there is no auth server
     * or it refuses the code (each code is good once).
     */
    protected static LoginResponse exchangeAuthorizationCode(AuthServerStandIn auth, ModuleType module, String code) {
        if (auth == null || code == null || code.isEmpty()) {
            return null;
        }
        AuthenticationClientImpl client = new AuthenticationClientImpl(new XmlEntityBuilderXStream(), auth.getUrl(), module);
        client.defineSSLPinningPublicKeys(Collections.singleton(auth.getPublicKeyPin()));
        LoginResponse response = client.authorizeCode(module, code, "pt-BR");
        return response != null && response.isSuccess() ? response : null;
    }

    /** 32 random hexadecimal digits. */
    protected static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- text

    /** "a=1&b=x%20y" into its pairs, decoded in the charset; null gives none. */
    protected static Map<String, String> parseForm(String form, Charset charset) {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(decode(pair.substring(0, equals), charset), decode(pair.substring(equals + 1), charset));
            } else if (!pair.isEmpty()) {
                values.put(decode(pair, charset), "");
            }
        }
        return values;
    }

    protected static String decode(String value, Charset charset) {
        try {
            return URLDecoder.decode(value, charset.name());
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    protected static String encode(String value, Charset charset) {
        try {
            return URLEncoder.encode(value == null ? "" : value, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String escapeHtml(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    protected static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The member as text, or "" when it is missing or null. */
    protected static String string(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** Great-circle distance in metres between two points given by latitude and longitude in degrees. */
    protected static double distanceInMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        double earthRadius = 6371000;
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
