package com.cyvavik.umovandroid.eca.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Data;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Destination;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Destinations;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Entry;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Values;

import com.cyvavik.reatop.R;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * Calls a remote connector: posts the input context's values to the connector's URL (with
 * "#name#" tokens of the URL replaced by those values when the connector parses them) and reads
 * the answer, an XML "result" (code, message, entries of key and value, and data blocks of
 * destinations and values). An answer whose code is not the connector's successful code, or a
 * call that fails, gives a result with an exception message: the connector's error message when
 * it has one.
 */
public class RemoteConnectorAdapterImpl implements ConnectorAdapter {

    /** dataReceivedEncoding 1: the answer comes in ISO-8859-1; anything else is UTF-8. */
    private static final int ENCODING_ISO_8859_1 = 1;

    private final Connector connector;
    private final HttpClientImpl httpClient;
    private final Context context;
    private final boolean debugEnabled;

    public RemoteConnectorAdapterImpl(Connector connector, HttpClientImpl httpClient, Context context, boolean debugEnabled) {
        this.connector = connector;
        this.httpClient = httpClient;
        this.context = context;
        this.debugEnabled = debugEnabled;
    }

    private String buildUrl(InputContext inputContext) throws UnsupportedEncodingException {
        String url = connector.getUrl();
        if (connector.isHashTokenParsingEnable()) {
            for (Map.Entry<String, Object> parameter : inputContext.getParameters().entrySet()) {
                String value = parameter.getValue() == null ? "" : String.valueOf(parameter.getValue());
                // String.replace changes every occurrence of the token. Values are URL-encoded as
                // UTF-8 no matching charset.
                url = url.replace("#" + parameter.getKey() + "#", URLEncoder.encode(value, "UTF-8"));
            }
        }
        return url;
    }

    /**
     * Every type is denied first, and then only nulls, primitives, String, Result, any Collection
     * and the types in Result's package and its subpackages are allowed. An answer naming any
     * other class makes fromXML throw, and execute turns that into an error result.
     */
    private static XStream createXmlDeserializer() {
        XStream xStream = new XStream();
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{String.class, Result.class});
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypesByWildcard(new String[]{Result.class.getPackage().getName() + ".**"});
        // Elements that map to no field are skipped instead of failing the whole answer.
        xStream.ignoreUnknownElements();
        xStream.alias("result", Result.class);
        xStream.alias("entry", Entry.class);
        xStream.alias("data", Data.class);
        xStream.alias("destinations", Destinations.class);
        xStream.alias("destination", Destination.class);
        xStream.alias("values", Values.class);
        // The list types of the answer are read as plain collections of their entries.
        xStream.registerConverter(new CollectionConverter(xStream.getMapper(), Destinations.class));
        xStream.registerConverter(new CollectionConverter(xStream.getMapper(), Values.class));
        return xStream;
    }

    /**
     * The connector's own error message wins, then the fallback (the answer's message or the
     * exception's), then the localized invalid-result text.
     */
    private String getErrorMessage(String fallback) {
        if (!TextUtils.isEmpty(connector.getErrorMessage())) {
            return connector.getErrorMessage();
        }
        if (!TextUtils.isEmpty(fallback)) {
            return fallback;
        }
        return context.getString(R.string.formula_connector_invalid_result);
    }

    @Override
    public Result execute(InputContext inputContext) {
        Result result;
        try {
            // Only the value 1 selects ISO-8859-1. Any other value, including 0, reads the answer
            // as UTF-8.
            String charset = connector.getDataReceivedEncoding() == ENCODING_ISO_8859_1 ? "ISO-8859-1" : "UTF-8";
            // The authentication data is sent only when the connector uses an authorization code.
            String authorization = connector.isUseAuthorizationCode() ? connector.getAuthenticationData() : null;
            String url = buildUrl(inputContext);
            String answer = httpClient.post(url, inputContext.getParameters(), authorization, charset);
            // The log holds the URL with its substituted values and the full answer, written only
            // when debug is on.
            if (debugEnabled) {
                Log.d("uMov", "connector " + connector.getId() + " " + url + ": " + answer);
            }
            result = (Result) createXmlDeserializer().fromXML(answer);
            Long successfulReturnCode = connector.getSuccessfulReturnCode();
            // With no successful code configured, any parsed answer counts as a success. Otherwise
            // a missing or different code sets the exception message, and the parsed entries and
            // data stay in the result.
            if (successfulReturnCode != null && (result.getCode() == null || !successfulReturnCode.equals(result.getCode()))) {
                result.setExceptionMessage(getErrorMessage(result.getMessage()));
            }
        } catch (Exception e) {
            result = new Result();
            result.setExceptionMessage(getErrorMessage(e.getMessage()));
        }
        return result;
    }
}
