package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

/**
 * Reads the connectors the ECA actions and the connector fields call: id, description, URL, type
 * and return type (one letter each), the return code of success, the error messages, whether
 * hash tokens are parsed, whether an authorization code is used, the authentication data and the
 * encoding of the data received. Each one is created or updated.
 */
public class ConnectorExtractor extends EntityExtractor {
    private final ConnectorService connectorService;

    public ConnectorExtractor(Context context) {
        connectorService = new ConnectorService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ConnectorImpl connector = new ConnectorImpl();
        connector.setId(record.getNextLong());
        connector.setDescription(record.getNextString());
        connector.setUrl(record.getNextString());
        String type = record.getNextString();
        // Only the first letter of the type is kept; an empty or missing type is stored as null.
        connector.setType(TextUtils.isEmpty(type) ? null : type.charAt(0));
        String returnType = record.getNextString();
        // An empty return type leaves the setter uncalled, so the connector keeps the default
        // ConnectorImpl gives it, unlike the type, which is set to null explicitly.
        if (!TextUtils.isEmpty(returnType)) {
            connector.setReturnType(returnType.charAt(0));
        }
        // The success code may be absent, hence the nullable read.
        connector.setSuccessfulReturnCode(record.getNextLongOrNull());
        connector.setErrorMessage(record.getNextString());
        connector.setDefaultReturnError(record.getNextString());
        connector.setHashTokenParsingEnable(record.getNextBooleanAs1Or0());
        connector.setUseAuthorizationCode(record.getNextBooleanAs1Or0());
        connector.setAuthenticationData(record.getNextString());
        // The encoding arrives as an int code.
        connector.setDataReceivedEncoding(record.getNextInt());
        connectorService.createOrUpdate(connector);
    }

    @Override
    public CrudService getService() {
        return connectorService;
    }
}
