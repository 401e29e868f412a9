package com.cyvavik.umovandroid.service.api;

import android.content.Context;
import android.net.Uri;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.api.ApiResult;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.util.Arrays;
import java.util.Collection;

/**
 * Service for API requests. Using create shortcut to use in default situations.
 *
 * @param <T> Entity class
 */
public class ApiService<T> {

    /**
     * Request codes choose both the URL in getUrl and the body in parseModelToXML; subclasses
     * switch on the same values.
     */
    protected static final int REQUEST_CREATE = 0;

    protected static final int REQUEST_UPDATE = 1;

    protected static final int REQUEST_ADD_AGENT_ON_SHAMPOO_ROUTE = 2;

    protected static final int REQUEST_CREATE_SHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE = 3;

    protected static final int REQUEST_CREATE_SHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE = 4;

    private final String resourceName;

    private final Context context;

    /**
     * Replaced only after a successful connection, so after a failure it still holds the previous
     * response.
     */
    private ApiResult apiResult;

    /**
     * Constructor
     *
     * @param context Context
     * @param resourceName Resource name can be something like 'route'
     */
    protected ApiService(Context context, String resourceName) {
        this.context = context;
        this.resourceName = resourceName;
    }

    /**
     * Render API POST Data with XML Document like data=(XML Document)
     *
     * @param model Entity Model
     * @param request Request Type
     * @return String of data rendered
     */
    private String getPostData(T model, int request) {
        // The XML is percent-encoded to match the form-urlencoded content type, so characters
        // such as '&' or '+' in the document reach the server intact.
        return "data=" + Uri.encode(this.parseModelToXML(model, request));
    }

    protected DataResult<T> addAgentOnSshampooRoute(T model) {

        HttpConnectorResult httpConnectorResult = this.connect(model, REQUEST_ADD_AGENT_ON_SHAMPOO_ROUTE);

        String resultDescription;

        if (httpConnectorResult.isSuccess()) {
            resultDescription = this.getApiResult().getErrors();
        } else {
            resultDescription = httpConnectorResult.getMessage();
        }

        // Only HTTP 201 counts as success; a reachable server that answers 200 still yields a
        // failed result.
        return new DataResult<>(httpConnectorResult.getResponseCode() == 201, resultDescription, Arrays.asList(model));
    }

    /**
     * Do a connection on API
     *
     * @param model Entity Model
     * @param request Request Type
     * @return Connector result
     */
     protected HttpConnectorResult connect(T model, int request) {
        HttpConnector httpConnector = new HttpConnector(this.getContext());
        httpConnector.setEncoding("UTF-8");
        httpConnector.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        HttpConnectorResult result = httpConnector.connect(this.getUrl(model, request), this.getPostData(model, request));
        if (result.isSuccess()) {
            // Every successful response must parse as an ApiResult; the callers read its errors
            // right after this call.
            this.apiResult = this.parseXMLToApiResult(result.getReceivedDataAsString());
        }
        return result;
    }

    /**
     * Create new model data on API.
     *
     * @param model Model used to save data.
     * @return Result
     */
    protected DataResult<T> create(T model) {
        HttpConnectorResult httpConnectorResult = this.connect(model, REQUEST_CREATE);
        String resultDescription;
        if (httpConnectorResult.isSuccess()) {
            // Relies on connect having refreshed apiResult on this same call; this is not safe to
            // share across threads because the field is per instance.
            resultDescription = this.getApiResult().getErrors();
        } else {
            resultDescription = httpConnectorResult.getMessage();
        }
        return new DataResult<>(httpConnectorResult.getResponseCode() == 201, resultDescription, Arrays.asList(model));
    }

    /**Build the Shampoo data when Agent is created and the type is 'Salão'.*/
    protected DataResult<T> createSshampooLocalWhenAgentIsSalaoType(T model) {

        HttpConnectorResult httpConnectorResult = this.connect(model, REQUEST_CREATE_SHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE);

        String resultDescription;

        if (httpConnectorResult.isSuccess()) {
            resultDescription = this.getApiResult().getErrors();
        } else {
            resultDescription = httpConnectorResult.getMessage();
        }

        return new DataResult<>(httpConnectorResult.getResponseCode() == 201, resultDescription, Arrays.asList(model));
    }

    protected DataResult<T> createSshampooTaskWhenAgentIsSalaoType(T model) {

        HttpConnectorResult httpConnectorResult = this.connect(model, REQUEST_CREATE_SHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE);

        String resultDescription;

        if (httpConnectorResult.isSuccess()) {
            resultDescription = this.getApiResult().getErrors();
        } else {
            resultDescription = httpConnectorResult.getMessage();
        }

        // Unlike the other creation calls, the batch schedule endpoint counts 200 as success.
        return new DataResult<>(httpConnectorResult.getResponseCode() == 200, resultDescription, Arrays.asList(model));
    }

    /**
     * Get Base API URL from properties file
     *
     * @return String API URL base
     */
    protected String getApiBaseUrl() {
        return new SettingsPropertiesService(this.getContext()).getSettingsProperties().getApiUrl();
    }

    /**
     * Get API result
     *
     * @return API Result
     */
    protected ApiResult getApiResult() {
        return this.apiResult;
    }

    /**
     * Get API Token from properties file
     *
     * @return String API Token
     */
    protected String getApiToken() {
        return new SettingsPropertiesService(this.getContext()).getSettingsProperties().getApiToken();
    }

    /**
     * Get context
     *
     * @return Context
     */
    protected Context getContext() {
        return this.context;
    }

    /**
     * Get alternative identifier by model
     *
     * @return String
     */
    public String getAlternativeIdentifier() {
        // Subclasses that send update requests must override this, because the update URL calls
        // it.
        throw new NullPointerException();
    }

    /**
     * Get URL for further request.
     *
     * @param request Request type
     * @return String
     */
    protected String getUrl(T model, int request) {
        String url;

        switch (request) {
            case REQUEST_CREATE:

                url = this.getApiBaseUrl() + "/" + this.getApiToken() + "/" + this.resourceName + ".xml";

                break;

            case REQUEST_UPDATE:

                // The identifier is inserted without URL encoding, so it must already be valid in
                // a path segment.
                url = this.getApiBaseUrl() + "/" + this.getApiToken() + "/" + this.resourceName + "/alternativeIdentifier/" + getAlternativeIdentifier() + ".xml";

                break;

            case REQUEST_ADD_AGENT_ON_SHAMPOO_ROUTE:

                url = this.getApiBaseUrl() + "/" + this.getApiToken() + "/itineraryAgent.xml";

                break;

            case REQUEST_CREATE_SHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE:

                url = this.getApiBaseUrl() + "/" + this.getApiToken() + "/serviceLocal.xml";

                break;

            case REQUEST_CREATE_SHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE:

                url = this.getApiBaseUrl() + "/" + this.getApiToken() + "/batch/schedules.xml";

                break;

            default:

                url = "";
        }

        return url;
    }

    /**
     * Transform entity to XML format for API.
     *
     * @param model Model
     * @return String XML document
     */
    protected String parseModelToXML(T model, int request) {

        XStream xStream = new XStream();
        // Annotations are read from the runtime class, so subclasses of the model serialize with
        // their own aliases.
        xStream.processAnnotations(model.getClass());
        xStream.ignoreUnknownElements();

        return xStream.toXML(model);
    }

    /**
     * Transform string XML document to API Result class.
     *
     * @param xmlString XML String
     * @return ApiResult
     */
    protected ApiResult parseXMLToApiResult(String xmlString) {
        XStream xStream = new XStream(new DomDriver());
        // Deserialization starts from denying every type, then allows only nulls, primitives,
        // strings, collections and classes in the ApiResult package and its subpackages.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{String.class});
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypesByWildcard(new String[]{ApiResult.class.getPackage().getName() + ".**"});
        xStream.processAnnotations(ApiResult.class);
        // Extra elements in the response are skipped instead of failing the parse.
        xStream.ignoreUnknownElements();
        return (ApiResult) xStream.fromXML(xmlString);
    }

    /**
     * Update a Model.
     *
     * @param model Model used to update data.
     * @return Result
     */
    protected DataResult<T> update(T model) {
        HttpConnectorResult httpConnectorResult = this.connect(model, REQUEST_UPDATE);
        String resultDescription;
        if (httpConnectorResult.isSuccess()) {
            resultDescription = this.getApiResult().getErrors();
        } else {
            resultDescription = httpConnectorResult.getMessage();
        }
        return new DataResult<>(httpConnectorResult.getResponseCode() == 200, resultDescription, Arrays.asList(model));
    }
}
