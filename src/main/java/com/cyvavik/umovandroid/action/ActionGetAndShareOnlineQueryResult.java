/*
 * Fetches the given URL and tries to deserialize the body as a Result message; when that works,
 * the result's message is shown to the user. When XStream cannot map the root element to a class,
 * the raw XML is gzip-compressed and sent to the printer app with a flag marking it as printed
 * from the query view. If the printer app is missing, the download-printer action runs instead. A
 * failed HTTP call shows the connector's message in a simple dialog. The deserializer works as an
 * allow-list: all types are denied first, then null, primitives, String, Result, collections, maps
 * and Result's package tree are allowed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.GzipUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Collection;
import java.util.Map;

public class ActionGetAndShareOnlineQueryResult extends ActionBehavior {
    /**
     * Boolean extra, set to true and sent next to the compressed XML.
     */
    private static final String EXTRA_PRINT_FROM_QUERY_VIEW = "me.zenromex.printer.PRINTFROMQUERYVIEW";

    private final String url;

    public ActionGetAndShareOnlineQueryResult(Activity activity, String url) {
        super(activity, true);
        this.url = url;
    }

    @Override
    public void run() {
        HttpConnectorResult connectorResult = new HttpConnector(getActivity()).connect(url, "", "UTF-8");
        if (connectorResult.isSuccess()) {
            String xml = connectorResult.getReceivedDataAsString();
            try {
                XStream xmlDeserializer = new XStream();
                // Adding NoTypePermission.NONE clears any earlier permission and denies every
                // type, so it must come before the grants below; placed after them, it would wipe
                // them out.
                xmlDeserializer.addPermission(NoTypePermission.NONE);
                xmlDeserializer.addPermission(NullPermission.NULL);
                xmlDeserializer.addPermission(PrimitiveTypePermission.PRIMITIVES);
                xmlDeserializer.allowTypes(new Class[]{String.class, Result.class});
                xmlDeserializer.allowTypeHierarchy(Collection.class);
                xmlDeserializer.allowTypeHierarchy(Map.class);
                // The "**" wildcard matches Result's package and all its subpackages.
                xmlDeserializer.allowTypesByWildcard(new String[]{Result.class.getPackage().getName() + ".**"});
                // Elements with no matching field are skipped instead of raising an error, so
                // extra fields in the response do not stop parsing.
                xmlDeserializer.ignoreUnknownElements();
                // Maps the root element <result> to Result. Any other root name is taken as a
                // class name that cannot be resolved, so fromXML throws
                // CannotResolveClassException, and the catch below sends that content to the
                // printer.
                xmlDeserializer.alias("result", Result.class);

                Result result = (Result) xmlDeserializer.fromXML(xml);

                showMessage(result.getMessage());

            } catch (CannotResolveClassException cre) {
                // Content that is not a result message is sent to the printer app
                if (UMovUtils.isAppInstalled(getActivity(), "me.zenromex.umovprinterandroid")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The receiver gets the gzip-compressed form from GzipUtils, not plain XML.
                    intent.putExtra(Intent.EXTRA_TEXT, GzipUtils.Companion.compress(xml));
                    intent.putExtra(EXTRA_PRINT_FROM_QUERY_VIEW, true);
                    intent.setType("text/umovme");

                    getActivity().startActivity(intent);
                } else {
                    ActionDownloadUmovPrinter actionDownloadUmovPrinter = new ActionDownloadUmovPrinter(getActivity());
                    actionDownloadUmovPrinter.executeOnCurrentThread();
                }
            }
        } else {
            // Empty title; the text is the failure message from the HTTP connector.
            MaterialDesignShowMessageService.getInstance().showSimpleMessage(getActivity(), "", connectorResult.getMessage(), null, false, null);
        }
    }


}
