package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the certificates server, the address of the setting urlUmovCertificates (point it
 * at {@link #getUrl()}), from which SSLPinningService fetches the public keys the app pins when
 * verifySSLPinning is on.
 * <p>
 * GET {url} answers the JSON list of the keys in force, [{"key": pin}, ...] (CertificateResponse),
 * each pin the Base64 of the SHA-256 of a certificate's public key, as the app and the auth client
 * compare them: the pins of the certificates given to {@link #addCertificate} and those given as
 * they are to {@link #addPublicKeyPin} (e.g. AuthServerStandIn.getPublicKeyPin()).
 */
public class CertificatesServerStandIn extends StandInServer {

    private final Set<String> pins = new LinkedHashSet<String>();

    private CertificatesServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no keys on a free port of 127.0.0.1. */
    public static CertificatesServerStandIn start() throws IOException {
        return new CertificatesServerStandIn();
    }

    /** Puts the certificate's public key in force; returns its pin. */
    public synchronized String addCertificate(Certificate certificate) {
        try {
            String pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded()));
            pins.add(pin);
            return pin;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a key in force by its pin. */
    public synchronized void addPublicKeyPin(String pin) {
        pins.add(pin);
    }

    @Override
    protected Response answer(Request request) {
        if (!"GET".equals(request.method)) {
            return Response.text(405, "text/plain", "Use GET", StandardCharsets.ISO_8859_1);
        }
        List<Map<String, String>> keys = new ArrayList<Map<String, String>>();
        for (String pin : pins) {
            Map<String, String> key = new LinkedHashMap<String, String>();
            key.put("key", pin);
            keys.add(key);
        }
        return Response.json(200, keys, StandardCharsets.ISO_8859_1);
    }
}
