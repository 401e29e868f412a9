package com.cyvavik.umovandroid.eca.business;

import android.content.Context;

import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the remote connectors: posts the call's parameters form-encoded through
 * HttpConnector, identifying the app (header "clientIdentifier") and, when the connector asks for
 * it, sending its authentication data as the Authorization header.
 */
public class HttpClientImpl {

    private final Context context;
    private final String clientIdentifier;

    public HttpClientImpl(Context context, String clientIdentifier) {
        this.context = context;
        this.clientIdentifier = clientIdentifier;
    }

    /**
     * The answer decoded in the given charset; a failed call throws with HttpConnector's message.
     */
    public String post(String url, Map<String, Object> parameters, String authorization, String charset) throws IOException {
        // Parameters are joined as key=value pairs with '&', in the map's iteration order. A null
        // value is sent as an empty value, so {a=1, b=null} gives "a=1&b=".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are always encoded as UTF-8, whatever charset is given. The charset
            // only applies to the answer.
            body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue() == null ? "" : String.valueOf(parameter.getValue()), "UTF-8"));
        }

        HttpConnector httpConnector = new HttpConnector(context);
        httpConnector.setEncoding(charset);
        httpConnector.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The header is left out entirely when no identifier was given.
        if (clientIdentifier != null) {
            httpConnector.addRequestProperty("clientIdentifier", clientIdentifier);
        }
        if (authorization != null) {
            httpConnector.addRequestProperty("Authorization", authorization);
        }
        HttpConnectorResult result = httpConnector.connect(url, body.toString().getBytes("UTF-8"));
        // A failed call gives no partial answer. It becomes an IOException carrying
        // HttpConnector's message.
        if (!result.isSuccess()) {
            throw new IOException(result.getMessage());
        }
        return result.getReceivedDataAsString();
    }
}
