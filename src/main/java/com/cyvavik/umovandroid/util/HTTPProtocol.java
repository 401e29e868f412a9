package com.cyvavik.umovandroid.util;

import android.text.TextUtils;

/**
 * A server address as the settings keep it (a host, with or without a protocol) made into a URL:
 * https for a secure connection, http otherwise, then the port and the path complement when
 * given.
 */
public class HTTPProtocol {

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private final String url;
    private final boolean secure;

    public HTTPProtocol(String url, boolean secure) {
        this.url = url;
        this.secure = secure;
    }

    private String getUrlWithoutProtocol() {
        // A null address gives just the protocol.
        String address = url == null ? "" : url.trim();
        if (address.regionMatches(true, 0, HTTPS, 0, HTTPS.length())) {
            return address.substring(HTTPS.length());
        } else if (address.regionMatches(true, 0, HTTP, 0, HTTP.length())) {
            return address.substring(HTTP.length());
        }
        return address;
    }

    public String getURLWithProtocol() {
        return (secure ? HTTPS : HTTP) + getUrlWithoutProtocol();
    }

    /**
     * A null or non-positive port and an empty complement are left out, e.g. "https://host:8443/app".
     */
    public String getCompleteURLWithProtocol(Integer port, String complement) {
        StringBuilder completeUrl = new StringBuilder(getURLWithProtocol());
        if (port != null && port > 0) {
            completeUrl.append(':').append(port);
        }
        if (!TextUtils.isEmpty(complement)) {
            // A complement without a leading slash gets one, so "app" gives "/app".
            if (!complement.startsWith("/")) {
                completeUrl.append('/');
            }
            completeUrl.append(complement);
        }
        return completeUrl.toString();
    }
}
