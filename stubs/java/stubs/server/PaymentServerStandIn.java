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
import java.util.Locale;
import java.util.Map;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Stand-in for the payment service: its API at the system parameter paymentApiUrl and its payment
 * page at paymentWebUrl (sent by the central sync server; point them at {@link #getApiUrl()} and
 * {@link #getWebUrl()}), which PaymentService and ActivityDoPaymentWebview use when an activity
 * with a payment section is finalized.
 * <p>
 * Requests:
 * <ul>
 * <li>POST {apiUrl}/any/path, JSON Payment {paymentRequestId, callbackUrl, payment: {value (cents),
 * date, description}, split: [{recipient, fixedValue (cents), percentualValue, mainRecipient}]},
 * with the authorization code the app got for the payment module in the Authorization header.
 * The code is traded at the auth server given to {@link #start} (no auth server: every code is
 * refused, 401). A valid request (value above 0, a callback address, recipients named, one main
 * recipient, shares adding up to the value) opens an order, or takes up again the unpaid order of
 * its paymentRequestId, and is answered {success: true, paymentToken, paymentRequestId}; refusals
 * are answered 4xx with {error, message} (401 code, 404 unknown order, 409 order paid, 422 invalid
 * payment).</li>
 * <li>GET {webUrl}/any/path?paymentToken=...: the payment page of the token's order, with a form
 * whose button leads, through GET /payment-done, to the order's callback address with
 * "?result=" and the outcome as JSON {success, transactionId, message} (URL encoded in
 * ISO-8859-1, as the app decodes it).</li>
 * </ul>
 * Nothing here pays: an order is paid only when the test's own call {@link #pay} says so, and until
 * then the page returns success false.
 */
public class PaymentServerStandIn extends StandInServer {

    private static final String API = "api";
    private static final String WEB = "web";
    private static final String DONE = "payment-done";

    /** An order as the API took it. */
    public static class Order {
        public final String paymentRequestId;
        public String agent;
        public long value;
        public String date;
        public String description;
        public String callbackUrl;
        public String split;
        public boolean paid;
        public String transactionId;

        Order(String paymentRequestId) {
            this.paymentRequestId = paymentRequestId;
        }
    }

    private final AuthServerStandIn auth;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Order id by payment token. */
    private final Map<String, String> tokens = new HashMap<String, String>();

    private PaymentServerStandIn(AuthServerStandIn auth) throws IOException {
        this.auth = auth;
    }

    /** Starts a stand-in with no orders on a free port of 127.0.0.1, trading codes at that auth server. */
    public static PaymentServerStandIn start(AuthServerStandIn auth) throws IOException {
        return new PaymentServerStandIn(auth);
    }

    /** The value for paymentApiUrl. */
    public String getApiUrl() {
        return getUrl() + "/" + API;
    }

    /** The value for paymentWebUrl. */
    public String getWebUrl() {
        return getUrl() + "/" + WEB;
    }

    /**
     * Records the order as paid (the payer did it elsewhere) and returns its new transaction id.
     */
    public synchronized String pay(String paymentRequestId) {
        Order order = orders.get(paymentRequestId);
        if (order == null) {
            throw new IllegalArgumentException("Unknown order " + paymentRequestId);
        }
        order.paid = true;
        order.transactionId = "transaction_" + newToken().substring(0, 12);
        return order.transactionId;
    }

    /** The orders, in the order opened. */
    public synchronized List<Order> getOrders() {
        return new ArrayList<Order>(orders.values());
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        if (path.length >= 1 && path[0].equals(API) && "POST".equals(request.method)) {
            return requestPayment(request);
        }
        if (path.length >= 1 && path[0].equals(WEB) && "GET".equals(request.method)) {
            return paymentPage(request.parameter("paymentToken"));
        }
        if (path.length == 1 && path[0].equals(DONE)) {
            return paymentDone(request.parameter("paymentToken"));
        }
        return Response.html(404, "Pagamento", "<p>Endereço desconhecido.</p>");
    }

    private Response requestPayment(Request request) {
        LoginResponse payer = exchangeAuthorizationCode(auth, ModuleType.PAYMENT, request.header("Authorization"));
        if (payer == null) {
            return paymentError(401, "unauthorized", "Código de autorização inválido");
        }
        JsonObject payment;
        try {
            payment = JsonParser.parseString(request.bodyText(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return paymentError(422, "invalid_payment", "Pagamento ilegível");
        }

        JsonObject amount = payment.get("payment") instanceof JsonObject ? payment.getAsJsonObject("payment") : new JsonObject();
        long value = parseLong(string(amount, "value"));
        String callbackUrl = string(payment, "callbackUrl");
        JsonArray split = payment.get("split") instanceof JsonArray ? payment.getAsJsonArray("split") : new JsonArray();
        String invalid = invalidPayment(value, callbackUrl, split);
        if (invalid != null) {
            return paymentError(422, "invalid_payment", invalid);
        }

        String paymentRequestId = string(payment, "paymentRequestId");
        Order order;
        if (paymentRequestId.isEmpty()) {
            order = new Order("order_" + (orders.size() + 1));
            orders.put(order.paymentRequestId, order);
        } else {
            order = orders.get(paymentRequestId);
            if (order == null) {
                return paymentError(404, "order_not_found", "Pedido " + paymentRequestId + " não encontrado");
            }
            if (order.paid) {
                return paymentError(409, "order_paid", "Pedido " + paymentRequestId + " já pago");
            }
        }
        order.agent = payer.getDomain() + ":" + payer.getLogin();
        order.value = value;
        order.date = string(amount, "date");
        order.description = string(amount, "description");
        order.callbackUrl = callbackUrl;
        order.split = split.toString();

        String paymentToken = newToken();
        tokens.put(paymentToken, order.paymentRequestId);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("success", true);
        result.put("message", "");
        result.put("paymentToken", paymentToken);
        result.put("paymentRequestId", order.paymentRequestId);
        return Response.json(200, result, StandardCharsets.ISO_8859_1);
    }

    /** Why the payment can't be taken, or null. */
    private static String invalidPayment(long value, String callbackUrl, JsonArray split) {
        if (value <= 0) {
            return "O valor deve ser maior que zero";
        }
        if (!callbackUrl.contains("://")) {
            return "Endereço de retorno inválido";
        }
        if (split.size() == 0) {
            return "Nenhum recebedor";
        }
        int mainRecipients = 0;
        double total = 0;
        for (JsonElement element : split) {
            JsonObject share = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            if (string(share, "recipient").isEmpty()) {
                return "Recebedor sem identificação";
            }
            if (share.has("mainRecipient") && share.get("mainRecipient").getAsBoolean()) {
                mainRecipients++;
            }
            try {
                total += string(share, "fixedValue").isEmpty() ? 0 : Long.parseLong(string(share, "fixedValue"));
                total += string(share, "percentualValue").isEmpty() ? 0
                        : Double.parseDouble(string(share, "percentualValue").replace(',', '.')) * value / 100;
            } catch (NumberFormatException e) {
                return "Divisão com valor inválido";
            }
        }
        if (mainRecipients != 1) {
            return "Deve haver um recebedor principal";
        }
        if (Math.abs(total - value) > split.size()) {
            return String.format(Locale.ROOT, "A divisão soma %.0f centavos, o valor é %d", total, value);
        }
        return null;
    }

    private Response paymentPage(String paymentToken) {
        Order order = orders.get(tokens.get(paymentToken));
        if (order == null) {
            return Response.html(404, "Pagamento", "<p>Pagamento não encontrado.</p>");
        }
        String body = "<h1>Pagamento</h1>"
                + "<p id=\"description\">" + escapeHtml(order.description) + "</p>"
                + "<p id=\"value\">" + String.format(new Locale("pt", "BR"), "R$ %,.2f", order.value / 100.0) + "</p>"
                + "<p id=\"status\">" + (order.paid ? "Pagamento confirmado" : "Aguardando pagamento") + "</p>"
                + "<form method=\"get\" action=\"/" + DONE + "\">"
                + "<input type=\"hidden\" name=\"paymentToken\" value=\"" + escapeHtml(paymentToken) + "\">"
                + "<button id=\"done\" type=\"submit\">Concluir</button></form>";
        return Response.html(200, "Pagamento", body);
    }

    private Response paymentDone(String paymentToken) {
        Order order = orders.get(tokens.get(paymentToken));
        if (order == null) {
            return Response.html(404, "Pagamento", "<p>Pagamento não encontrado.</p>");
        }
        JsonObject outcome = new JsonObject();
        outcome.addProperty("success", order.paid);
        outcome.addProperty("transactionId", order.paid ? order.transactionId : "");
        outcome.addProperty("message", order.paid ? "Pagamento realizado" : "Pagamento não realizado");
        String separator = order.callbackUrl.contains("?") ? "&" : "?";
        return Response.redirect(order.callbackUrl + separator + "result=" + encode(outcome.toString(), StandardCharsets.ISO_8859_1));
    }

    private static Response paymentError(int status, String error, String message) {
        Map<String, Object> paymentError = new LinkedHashMap<String, Object>();
        paymentError.put("error", error);
        paymentError.put("message", message);
        return Response.json(status, paymentError, StandardCharsets.ISO_8859_1);
    }
}
