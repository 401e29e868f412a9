package com.cyvavik.umovandroid.sslpinning;

/**
 * One trusted certificate from the certificates server, read with Gson: its public key pin.
 */
public class CertificateResponse {

    /**
     * Filled by Gson from the "key" member; null when the server sends none.
     */
    private String key;

    public String getKey() {
        return key;
    }
}
