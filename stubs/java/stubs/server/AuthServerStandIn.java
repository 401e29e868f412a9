package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the auth server, the service at SettingsProperties.getUrlUMovAuth() that
 * me.zenromex.auth.client.AuthenticationClientImpl talks to (POST data=&lt;form-encoded XML&gt;,
 * XML answers whose status element is 200 on success).
 * <p>
 * A small HTTPS server (com.sun.net.httpserver) on a free port of 127.0.0.1 with a self-signed
 * certificate made by the JDK's keytool (once per JVM). HttpClient only opens HTTPS connections and
 * trusts this certificate through its SSL pinning: give the client {@link #getPublicKeyPin()}
 * (AuthenticationClient.defineSSLPinningPublicKeys, or the app's pinned keys).
 * <p>
 * It keeps users (domain, login, password) in memory, filled by the test or run that starts it
 * ({@link #addUser}) and by sign-ups, and does their logins by password, by access token, by
 * Facebook token and in two steps with a code it generates (readable with
 * {@link #getLoginCode}), guest sign-up and upgrade, password recovery by code
 * ({@link #getRecoveryCode}) and change, conversations and their expiry, authorization codes and
 * their exchange for a JWT, and the binding of Facebook accounts. Refusals answer 401 (a login's
 * wrong password or unknown user, a wrong token or code), 404 (unknown user in a password recovery,
 * Facebook token bound to nobody), 400 or 409, with a message in English.
 */
public class AuthServerStandIn implements Closeable {

    private static final String KEY_PASSWORD = "stand-in";

    /** Made once per JVM: keytool takes about a second. */
    private static KeyStore keyStore;

    private static class User {
        long agentId;
        String domain;
        String login;
        String password;
        String name;
        String email;
        boolean guest;
        String facebookToken;
        String loginCode;
        String recoveryCode;
    }

    private static class AuthorizationCode {
        User user;
        String module;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, AuthorizationCode> authorizationCodes = new HashMap<>();
    private final byte[] jwtSecret = new byte[32];
    private long lastAgentId;

    private final HttpsServer server;
    private final String publicKeyPin;
    private final Certificate certificate;

    private AuthServerStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        random.nextBytes(jwtSecret);
        KeyStore keys = getKeyStore();
        certificate = keys.getCertificate("auth");
        byte[] publicKey = certificate.getPublicKey().getEncoded();
        publicKeyPin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(publicKey));

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a stand-in with no users on a free port of 127.0.0.1.
     */
    public static AuthServerStandIn start() throws IOException {
        try {
            return new AuthServerStandIn();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("auth stand-in could not start", e);
        }
    }

    /**
     * The base URL for the client (settings' auth URL).
     */
    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Base64 of the SHA-256 of the certificate's public key, as HttpClient pins keys.
     */
    public String getPublicKeyPin() {
        return publicKeyPin;
    }

    /**
     * The server's certificate, for a client that trusts it as a device trusts a real server's
     * certificate signed by an authority.
     */
    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Adds a user whose two-step codes go by SMS; returns its agent id.
     */
    public long addUser(String domain, String login, String password) {
        return addUser(domain, login, password, null);
    }

    /**
     * Adds a user; with an e-mail its two-step codes go by e-mail. Returns its agent id.
     */
    public synchronized long addUser(String domain, String login, String password, String email) {
        User user = newUser(domain, login, password);
        user.email = email;
        return user.agentId;
    }

    /**
     * The code of the user's pending two-step login, or null.
     */
    public synchronized String getLoginCode(String domain, String login) {
        User user = users.get(key(domain, login));
        return user == null ? null : user.loginCode;
    }

    /**
     * The code of the user's pending password recovery, or null.
     */
    public synchronized String getRecoveryCode(String domain, String login) {
        User user = users.get(key(domain, login));
        return user == null ? null : user.recoveryCode;
    }

    /**
     * "login.domain" of the user an access token was issued to, or null: what the other servers
     * ask the auth server when an app calls them with the token.
     */
    public synchronized String getLoginOfAccessToken(String accessToken) {
        User user = sessions.get(accessToken);
        return user == null ? null : user.login + "." + user.domain;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange);
        } catch (Exception e) {
            answer = response("authResponse", 400, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(statusOf(answer), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.length == 2 && path[0].equals("authorization") && path[1].equals("all")) {
                return allPermissions(exchange.getRequestHeaders().getFirst("umovme-access-token"));
            }
            if (path.length == 3 && path[0].equals("facebook") && path[1].equals("boundUser")) {
                return facebookBoundUser(Long.parseLong(path[2]));
            }
            return response("authResponse", 404, "Unknown path");
        }
        Element request = readRequest(exchange.getRequestBody());
        String route = String.join("/", path);
        if (path.length == 3 && path[0].equals("login")) {
            return login(path[1], path[2], request);
        }
        if (path.length == 3 && path[0].equals("authorization")) {
            return authorizationCode(path[2], request);
        }
        if (path.length == 3 && path[0].equals("authorize") && path[1].equals("code")) {
            return authorizeCode(path[2], request);
        }
        switch (route) {
            case "login/grantedConversation":
                return grantedConversation(request);
            case "logout/expireConversation":
                return expireConversation(request);
            case "signUp":
                return signUp(request);
            case "signUpGuestUser":
                return signUpGuestUser(request);
            case "upgradeGuestUser":
                return upgradeGuestUser(request);
            case "forgotPassword":
                return forgotPassword(request);
            case "forgotPassword/recoverByVerificationCode":
                return recoverByVerificationCode(request);
            case "changePassword":
                return changePassword(request);
            case "facebook/bindUser":
                return bindFacebook(request);
            case "facebook/unbindUser":
                return unbindFacebook(request);
            default:
                return response("authResponse", 404, "Unknown path");
        }
    }

    private Element readRequest(InputStream in) throws Exception {
        String form = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        String data = form.startsWith("data=") ? form.substring("data=".length()) : form;
        String xml = URLDecoder.decode(data, "UTF-8");
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return document.getDocumentElement();
    }

    // ---- the server's work

    private String login(String module, String type, Element request) {
        String domain = text(request, "domain");
        switch (type) {
            case "umovme": {
                User user = users.get(key(domain, text(request, "login")));
                if (user == null) {
                    return response("loginResponse", 401, "User not found");
                }
                if (isEmpty(user.password) || !user.password.equals(text(request, "password"))) {
                    return response("loginResponse", 401, "Invalid password");
                }
                return loggedIn(user);
            }
            case "accessToken": {
                User user = sessions.get(text(request, "accessToken"));
                return user == null ? response("loginResponse", 401, "Invalid access token") : loggedIn(user);
            }
            case "facebook": {
                User user = userByFacebookToken(domain, text(request, "accessToken"));
                return user == null ? response("loginResponse", 404, "User not found") : loggedIn(user);
            }
            case "firstStep": {
                User user = users.get(key(domain, text(request, "login")));
                if (user == null) {
                    return response("loginResponse", 401, "User not found");
                }
                user.loginCode = newCode();
                String sendType = user.email != null ? "EMAIL" : "SMS";
                return response("loginResponse", 200, "Verification code sent by " + sendType, "login", user.login, "domain", user.domain,
                        "sendType", sendType);
            }
            case "secondStep": {
                User user = users.get(key(domain, text(request, "login")));
                if (user == null) {
                    return response("loginResponse", 401, "User not found");
                }
                if (user.loginCode == null || !user.loginCode.equals(text(request, "verificationCode"))) {
                    return response("loginResponse", 401, "Invalid verification code");
                }
                user.loginCode = null;
                return loggedIn(user);
            }
            default:
                return response("loginResponse", 404, "Unknown login type " + type + " for module " + module);
        }
    }

    private String loggedIn(User user) {
        String token = newSession(user);
        String socialConnections = "<socialConnections>" + (user.facebookToken != null ? "<string>facebook</string>" : "") + "</socialConnections>";
        return responseWith(socialConnections, "loginResponse", 200, "OK", "accessToken", token, "conversationToken", token,
                "agentId", String.valueOf(user.agentId), "domain", user.domain, "login", user.login);
    }

    private String grantedConversation(Element request) {
        User user = sessions.get(text(request, "conversationToken"));
        if (user == null) {
            return response("conversationResponse", 401, "Conversation not granted");
        }
        return response("conversationResponse", 200, "OK", "agentId", String.valueOf(user.agentId));
    }

    private String expireConversation(Element request) {
        if (sessions.remove(text(request, "conversationToken")) == null) {
            return response("logoutResponse", 404, "Conversation not found");
        }
        return response("logoutResponse", 200, "OK");
    }

    private String signUp(Element request) {
        String domain = text(request, "domain");
        Element agent = child(request, "agent");
        String login = text(agent, "login");
        String password = text(agent, "password");
        // A Facebook sign-up needs no password: the account is reached with its Facebook token.
        if (isEmpty(domain) || isEmpty(login) || (isEmpty(password) && isEmpty(text(request, "facebookToken")))) {
            return response("signUpResponse", 400, "Domain, login and password are required");
        }
        if (users.containsKey(key(domain, login))) {
            return response("signUpResponse", 409, "Login already in use");
        }
        User user = newUser(domain, login, password);
        user.name = text(agent, "name");
        user.email = emptyToNull(text(agent, "email"));
        user.facebookToken = emptyToNull(text(request, "facebookToken"));
        return response("signUpResponse", 200, "OK", "accessToken", newSession(user));
    }

    private String signUpGuestUser(Element request) {
        String domain = text(request, "domain");
        if (isEmpty(domain)) {
            return response("signUpResponse", 400, "Domain is required");
        }
        User user = newUser(domain, null, newToken());
        user.login = "guest" + user.agentId;
        users.put(key(domain, user.login), user);
        user.guest = true;
        return response("signUpResponse", 200, "OK", "accessToken", newSession(user));
    }

    private String upgradeGuestUser(Element request) {
        User user = sessions.get(text(request, "accessToken"));
        if (user == null) {
            return response("upgradeGuestUserResponse", 401, "Invalid access token");
        }
        if (!user.guest) {
            return response("upgradeGuestUserResponse", 400, "Not a guest user");
        }
        Element agent = child(request, "agent");
        String login = text(agent, "login");
        String password = text(agent, "password");
        if (isEmpty(login) || isEmpty(password)) {
            return response("upgradeGuestUserResponse", 400, "Login and password are required");
        }
        if (users.containsKey(key(user.domain, login))) {
            return response("upgradeGuestUserResponse", 409, "Login already in use");
        }
        users.remove(key(user.domain, user.login));
        user.login = login;
        user.password = password;
        user.name = text(agent, "name");
        user.guest = false;
        users.put(key(user.domain, login), user);
        return response("upgradeGuestUserResponse", 200, "OK");
    }

    private String forgotPassword(Element request) {
        User user = users.get(key(text(request, "domain"), text(request, "login")));
        if (user == null) {
            return response("passwordRecoverResponse", 404, "User not found");
        }
        user.recoveryCode = newCode();
        String sendType = user.email != null ? "EMAIL" : "SMS";
        return response("passwordRecoverResponse", 200, "Password recovery sent by " + sendType, "sendType", sendType);
    }

    private String recoverByVerificationCode(Element request) {
        User user = users.get(key(text(request, "domain"), text(request, "login")));
        if (user == null) {
            return response("verificationCodeRecoverResponse", 404, "User not found");
        }
        if (user.recoveryCode == null || !user.recoveryCode.equals(text(request, "code"))) {
            return response("verificationCodeRecoverResponse", 401, "Invalid verification code");
        }
        String newPassword = text(request, "newPassword");
        if (isEmpty(newPassword) || !newPassword.equals(text(request, "confirmPassword"))) {
            return response("verificationCodeRecoverResponse", 400, "The passwords do not match");
        }
        user.password = newPassword;
        user.recoveryCode = null;
        return response("verificationCodeRecoverResponse", 200, "Password changed");
    }

    private String changePassword(Element request) {
        User user = sessions.get(text(request, "accessToken"));
        if (user == null) {
            return response("changePasswordResponse", 401, "Invalid access token");
        }
        if (isEmpty(user.password) || !user.password.equals(text(request, "currentPassword"))) {
            return response("changePasswordResponse", 401, "Invalid current password");
        }
        String newPassword = text(request, "newPassword");
        if (isEmpty(newPassword)) {
            return response("changePasswordResponse", 400, "The new password is required");
        }
        user.password = newPassword;
        return response("changePasswordResponse", 200, "Password changed");
    }

    private String allPermissions(String accessToken) {
        if (accessToken == null || !sessions.containsKey(accessToken)) {
            return response("accessRoleResponse", 401, "Invalid access token");
        }
        return response("accessRoleResponse", 200, "OK");
    }

    private String authorizationCode(String module, Element request) {
        User user = sessions.get(text(request, "accessToken"));
        if (user == null) {
            return response("loginResponse", 401, "Invalid access token");
        }
        AuthorizationCode code = new AuthorizationCode();
        code.user = user;
        code.module = module;
        String value = newToken();
        authorizationCodes.put(value, code);
        return response("loginResponse", 200, "OK", "authorizationCode", value, "agentId", String.valueOf(user.agentId));
    }

    private String authorizeCode(String module, Element request) throws GeneralSecurityException {
        AuthorizationCode code = authorizationCodes.get(text(request, "authorizationCode"));
        if (code == null || !code.module.equals(module)) {
            return response("loginResponse", 401, "Invalid authorization code");
        }
        authorizationCodes.remove(text(request, "authorizationCode"));
        return response("loginResponse", 200, "OK", "jwttoken", jwt(code.user, module), "agentId", String.valueOf(code.user.agentId),
                "domain", code.user.domain, "login", code.user.login);
    }

    private String bindFacebook(Element request) {
        User user = sessions.get(text(request, "umovmeAccessToken"));
        if (user == null) {
            return response("socialLoginResponse", 401, "Invalid access token");
        }
        String facebookToken = text(request, "socialAccessToken");
        if (isEmpty(facebookToken)) {
            return response("socialLoginResponse", 400, "The Facebook token is required");
        }
        user.facebookToken = facebookToken;
        return response("socialLoginResponse", 200, "OK");
    }

    private String unbindFacebook(Element request) {
        User user = sessions.get(text(request, "umovmeAccessToken"));
        if (user == null) {
            return response("socialLoginResponse", 401, "Invalid access token");
        }
        user.facebookToken = null;
        return response("socialLoginResponse", 200, "OK");
    }

    private String facebookBoundUser(long agentId) {
        for (User user : users.values()) {
            if (user.agentId == agentId && user.facebookToken != null) {
                return response("facebookUserResponse", 200, "OK");
            }
        }
        return response("facebookUserResponse", 404, "No Facebook account bound to agent " + agentId);
    }

    // ---- store helpers

    private User newUser(String domain, String login, String password) {
        User user = new User();
        user.agentId = ++lastAgentId;
        user.domain = domain;
        user.login = login;
        user.password = password;
        if (login != null) {
            users.put(key(domain, login), user);
        }
        return user;
    }

    private User userByFacebookToken(String domain, String facebookToken) {
        for (User user : users.values()) {
            if (user.domain.equals(domain) && user.facebookToken != null && user.facebookToken.equals(facebookToken)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The token is both the access token and the conversation token; it starts with the agent id
     * and an 'e', as the client reads conversation tokens.
     */
    private String newSession(User user) {
        String token = user.agentId + "e" + newToken();
        sessions.put(token, user);
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String jwt(User user, String module) throws GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(String.format("{\"sub\":\"%s\",\"agentId\":%d,\"domain\":\"%s\",\"module\":\"%s\",\"iat\":%d,\"exp\":%d}",
                user.login, user.agentId, user.domain, module, now, now + 3600).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
        String signature = encoder.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
        return header + "." + payload + "." + signature;
    }

    private static String key(String domain, String login) {
        return domain + "\n" + login;
    }

    // ---- XML

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String emptyToNull(String value) {
        return isEmpty(value) ? null : value;
    }

    private static String response(String root, int status, String message, String... fields) {
        return responseWith("", root, status, message, fields);
    }

    /**
     * The answer's XML: status, message, the fields given as name and value (null values left out)
     * and then extraXml.
     */
    private static String responseWith(String extraXml, String root, int status, String message, String... fields) {
        StringBuilder xml = new StringBuilder("<").append(root).append('>');
        xml.append("<status>").append(status).append("</status>");
        xml.append("<message>").append(escape(message)).append("</message>");
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                xml.append('<').append(fields[i]).append('>').append(escape(fields[i + 1])).append("</").append(fields[i]).append('>');
            }
        }
        return xml.append(extraXml).append("</").append(root).append('>').toString();
    }

    private static int statusOf(String response) {
        int start = response.indexOf("<status>") + "<status>".length();
        return Integer.parseInt(response.substring(start, response.indexOf("</status>")));
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- certificate

    private static synchronized KeyStore getKeyStore() throws IOException, GeneralSecurityException, InterruptedException {
        if (keyStore != null) {
            return keyStore;
        }
        File directory = Files.createTempDirectory("auth-stand-in").toFile();
        File file = new File(directory, "auth.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "auth", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, KEY_PASSWORD.toCharArray());
        }
        file.delete();
        directory.delete();
        return keyStore;
    }
}
