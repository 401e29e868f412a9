package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the postal code (CEP) look-up service, the address of the setting postalCodeUrl
 * (point it at {@link #getUrl()}), which ViaCepApiAsyncTask asks for the address of a Brazilian
 * postal code typed in an address field.
 * <p>
 * GET {url}/{8 digits}/json/ answers the address kept for the code ({@link #addAddress}) as ViaCEP
 * JSON {cep: "01001-000", logradouro, complemento, bairro, localidade, uf}, or {"erro": true} for
 * a code it does not have; a code that is not 8 digits is answered 400.
 */
public class PostalCodeServerStandIn extends StandInServer {

    private final Map<String, Map<String, String>> addresses = new HashMap<String, Map<String, String>>();

    private PostalCodeServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no addresses on a free port of 127.0.0.1. */
    public static PostalCodeServerStandIn start() throws IOException {
        return new PostalCodeServerStandIn();
    }

    /** The address of the postal code (digits, with or without its mask). */
    public synchronized void addAddress(String postalCode, String street, String complement, String neighborhood, String city, String state) {
        String digits = postalCode.replaceAll("\\D", "");
        // The answer holds only these six members, unlike ViaCEP, which also sends ibge, gia, ddd
        // and siafi.
        Map<String, String> address = new LinkedHashMap<String, String>();
        address.put("cep", digits.substring(0, 5) + "-" + digits.substring(5));
        address.put("logradouro", street);
        address.put("complemento", complement);
        address.put("bairro", neighborhood);
        address.put("localidade", city);
        address.put("uf", state);
        addresses.put(digits, address);
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        if (!"GET".equals(request.method) || path.length != 2 || !path[1].equals("json") || !path[0].matches("\\d{8}")) {
            return Response.text(400, "text/plain", "Bad Request", StandardCharsets.UTF_8);
        }
        Map<String, String> address = addresses.get(path[0]);
        if (address == null) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("erro", true);
            return Response.json(200, error, StandardCharsets.UTF_8);
        }
        return Response.json(200, address, StandardCharsets.UTF_8);
    }
}
