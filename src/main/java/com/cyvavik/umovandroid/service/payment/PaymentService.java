/*
 * Builds a payment request from the structural-function fields answered in the given sections,
 * posts it to a payment API and opens a web view where the payment is completed. executePayment
 * drives the flow: it gets an authorization code, asks for a payment token, saves the returned
 * order identifier as a field answer, and only then opens the web view. The token request is built
 * from field values: two URLs resolved against system-parameter bases, a callback URL rewritten to
 * the app's own scheme, the amount in cents, and a recipient split from one of three sources. Each
 * failure ends in showMessage, which shows a toast when no linked action is set, or otherwise
 * attaches the message to the linked action's result.
 */
package com.cyvavik.umovandroid.service.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SimpleModelFromFieldHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.payment.Payment;
import com.cyvavik.umovandroid.model.payment.PaymentError;
import com.cyvavik.umovandroid.model.payment.PaymentTokenResult;
import com.cyvavik.umovandroid.model.payment.PaymentValue;
import com.cyvavik.umovandroid.model.payment.Split;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityDoPaymentWebview;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zenromex.auth.client.model.LoginResponse;

import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_API_URI_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_PAYMENT_METHODS;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_SPLIT_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION;
import static com.cyvavik.umovandroid.type.FieldStructuralFunctionsType.PAYMENT_WEB_URI_STRUCTURAL_FUNCTION;

public class PaymentService {

    private Context context;
    /**
     * Every structural-function field lookup in this class searches only these sections.
     */
    private List<Section> sections;
    /**
     * Set by executePayment; while it is null, showMessage falls back to a toast instead of an
     * action message.
     */
    private LinkedAction linkedAction;
    private FieldService fieldService;
    private FieldHistoricalService fieldHistoricalService;
    private SystemParametersService systemParametersService;
    private SectionService sectionService;
    private AgentService agentService;
    /**
     * Read once in the constructor and used for the payment base URLs and the connection timeout.
     * savePaymentField and removeInvalidPaymentRequestId instead read fresh parameters through
     * systemParametersService.
     */
    private SystemParameters systemParameters;
    private UMovUtils uMovUtils;
    private CustomFieldService customFieldService;
    private CustomFieldValueService customFieldValueService;
    private CustomEntityEntryService customEntityEntryService;
    private SettingsPropertiesService settingsPropertiesService;
    private AuthService authService;

    /**
     * All services are built on the same context. The dismiss callback in showMessage casts this
     * context to Activity, so an Activity context is expected whenever a linked action is in use.
     */
    public PaymentService(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
        this.fieldService = new FieldService(this.context);
        this.fieldHistoricalService = new FieldHistoricalService(this.context);
        this.systemParametersService = new SystemParametersService(this.context);
        this.sectionService = new SectionService(this.context);
        this.agentService = new AgentService(this.context);
        this.systemParameters = new SystemParametersService(this.context).getSystemParameters();
        this.uMovUtils = new UMovUtils(this.context);
        this.customFieldService = new CustomFieldService(this.context);
        this.customFieldValueService = new CustomFieldValueService(this.context);
        this.customEntityEntryService = new CustomEntityEntryService(this.context);
        this.settingsPropertiesService = new SettingsPropertiesService(context);
        this.authService = new AuthService(context);
    }

    /**
     * Each connector entry becomes one recipient: its id is the recipient, its value converted by
     * convertToCents is the fixed value, and the percentage is left empty. Only the first entry in
     * list order is marked as main recipient. An empty input gives an empty list, which
     * seralizePaymentToJson treats as no split.
     */
    private List<Split> doSplitFromConnector(List<SimpleModelFromFieldHistorical> simpleSplit) {
        List<Split> paymentSplit = new ArrayList<>(simpleSplit.size());
        for (int i = 0; i < simpleSplit.size(); i++) {
            SimpleModelFromFieldHistorical simpleValue = simpleSplit.get(i);
            Split value = new Split();
            value.setRecipient(simpleValue.getId());
            value.setFixedValue(String.valueOf(uMovUtils.convertToCents(simpleValue.getValue())));
            value.setPercentualValue("");
            if (i == 0) {
                value.setMainRecipient(true);
            } else {
                value.setMainRecipient(false);
            }
            paymentSplit.add(value);
        }
        return paymentSplit;
    }

    /**
     * Each entry's objectId names a custom entity record, and that objectId must parse as a long.
     * The recipient is the record's alternative id. Its split type and split value are read from
     * the two structural custom fields. If either custom field is not defined, the loop is skipped
     * and an empty list is returned.
     */
    private List<Split> doSplitFromCustomField(List<SimpleModelFromFieldHistorical> simpleSplit) {
        List<Split> paymentSplit = new ArrayList<>(simpleSplit.size());
        CustomField splitTypeField = customFieldService.retrieveStructuralCustomField(CustomFieldEntityType.CUSTOM_ENTITY, CustomFieldStructuralFunctionType.SPLIT_TYPE);
        CustomField splitValueField = customFieldService.retrieveStructuralCustomField(CustomFieldEntityType.CUSTOM_ENTITY, CustomFieldStructuralFunctionType.SPLIT_VALUE);
        if (splitTypeField != null && splitValueField != null) {
            for (int i = 0; i < simpleSplit.size(); i++) {
                SimpleModelFromFieldHistorical simpleValue = simpleSplit.get(i);
                CustomEntityEntry customEntityEntry = customEntityEntryService.retrieveById(Long.valueOf(simpleValue.getObjectId()));
                DataResult<CustomFieldValue> splitTypeValueResult = customFieldValueService.retrieveByRecordIdAndCustomFieldId(Long.valueOf(simpleValue.getObjectId()), splitTypeField.getCentralId());
                DataResult<CustomFieldValue> splitValueValueResult = customFieldValueService.retrieveByRecordIdAndCustomFieldId(Long.valueOf(simpleValue.getObjectId()), splitValueField.getCentralId());
                // A missing record or missing type or value aborts the whole split with null, so
                // no partial recipient list is ever sent.
                if (customEntityEntry != null && splitTypeValueResult.isOkAndNotEmpty() && splitValueValueResult.isOkAndNotEmpty()) {
                    String splitTypeValue = splitTypeValueResult.getQueryResult().get(0).getExternalValue();
                    String splitValueValue = splitValueValueResult.getQueryResult().get(0).getExternalValue();
                    Split value = new Split();
                    value.setRecipient(customEntityEntry.getAlternativeId());
                    if (i == 0) {
                        value.setMainRecipient(true);
                    } else {
                        value.setMainRecipient(false);
                    }
                    // For "percentageValue" the stored value is sent as-is in the percentage slot.
                    // For "fixedValue" it is converted to cents. Any other type rejects the whole
                    // split.
                    switch (splitTypeValue) {
                        case "percentageValue": {
                            value.setPercentualValue(splitValueValue);
                            value.setFixedValue("");
                            break;
                        }
                        case "fixedValue": {
                            value.setFixedValue(String.valueOf(uMovUtils.convertToCents(splitValueValue)));
                            value.setPercentualValue("");
                            break;
                        }
                        default: {
                            return null;
                        }
                    }
                    paymentSplit.add(value);
                } else {
                    return null;
                }
            }
        }
        return paymentSplit;
    }

    /**
     * Exchanges the current agent's token for a code for the payment module. Returns null when the
     * login response is not successful, which executePayment reports as an authorization error.
     */
    private String getAuthorizationCodeForPaymentModule() {
        String agentCode = agentService.getCurrentAgent().getToken();
        LoginResponse loginResponse = authService.getAuthorizationCodeForPaymentModule(agentCode);
        String authorizationCode = null;
        if (loginResponse.isSuccess()) {
            authorizationCode = loginResponse.getAuthorizationCode();
        }
        return authorizationCode;
    }

    private String getCallbackUrl() {
        String callbackUrl = getFieldValue(PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(callbackUrl)) {
            return "";
        } else {
            return (getSchema() + removeUmovSchema(callbackUrl));
        }
    }

    /**
     * Returns null when no field in the sections has this structural function, or when that field
     * has no stored historical. Otherwise it returns the first historical found for the field's
     * section and id.
     */
    private FieldHistorical getFieldHistorical(FieldStructuralFunctionsType structuralFunction) {
        Field field = fieldService.retrieveStructuralFunctionField(sections, structuralFunction);
        if (field == null) {
            return null;
        } else {
            List<FieldHistorical> values = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndFieldId(field.getSectionId(), field.getId()).getQueryResult();
            if (values.isEmpty()) {
                return null;
            }
            return values.get(0);
        }
    }

    /**
     * An empty field value gives null, so getPaymentToken stops. A value starting with "/" is
     * treated as relative and prefixed with the API or web base URL from system parameters; for
     * example, base B with "/token" gives B + "/token". Values that are not relative, and
     * structural functions other than the two URL ones, are returned unchanged.
     */
    private String getPaymentFullUrl(FieldStructuralFunctionsType structuralFunction) {
        String url = getFieldValue(structuralFunction);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isUri(url)) {
            switch (structuralFunction) {
                case PAYMENT_API_URI_STRUCTURAL_FUNCTION: {
                    url = systemParameters.getPaymentApiUrl() + url;
                    break;
                }
                case PAYMENT_WEB_URI_STRUCTURAL_FUNCTION: {
                    url = systemParameters.getPaymentWebUrl() + url;
                    break;
                }
            }
        }
        return url;
    }

    /**
     * The scheme is the lower-cased compilation setting plus "://". It is used both to build the
     * callback URL and as the web view extra, so the two always match.
     */
    private String getSchema() {
        String scheme = settingsPropertiesService.getSettingsProperties().getCompilation().toLowerCase();
        return scheme + "://";
    }

    /**
     * The historical's JSON value is parsed as a list of simple models through Gson's TypeToken,
     * which keeps the generic element type.
     */
    private List<SimpleModelFromFieldHistorical> getSimpleModelsFromFieldHistorical(FieldHistorical fieldHistorical) {
        Type type = new TypeToken<List<SimpleModelFromFieldHistorical>>() { }.getType();
        return new Gson().fromJson(fieldHistorical.getJsonValue(), type);
    }

    /**
     * A single recipient receives 100 percent of the payment with an empty fixed value and is
     * marked as main recipient.
     */
    private List<Split> getSingleRecipient(FieldHistorical fieldHistorical){
        List<Split> paymentSingleRecipient = new ArrayList<>(1);
        Split value = new Split();
        value.setMainRecipient(true);
        value.setRecipient(fieldHistorical.getValue());
        value.setPercentualValue("100");
        value.setFixedValue("");
        paymentSingleRecipient.add(value);
        return paymentSingleRecipient;
    }

    private boolean isUri(String url){
        return url.startsWith("/");
    }

    private String removeUmovSchema(String url){
        String urlNovo = url;
        if (urlNovo.startsWith("umov://")) {
            int posicaoUltimaBarra = urlNovo.lastIndexOf('/');
            urlNovo = urlNovo.substring(posicaoUltimaBarra + 1, urlNovo.length());
        }
        return urlNovo;
    }

    /**
     * A toast must be shown on the UI thread, so it is posted to the main looper and this method
     * can be called from any thread. With a linked action, the message is set on the action's
     * result instead. Dismissing that message sends the user back through the section service,
     * using the context cast to Activity.
     */
    private void showMessage(final String message) {
        if (linkedAction == null) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            ActionMessage actionMessage = new ActionMessage(null, message, ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean showAlways) {
                    SectionService sectionService = new SectionService(context);
                    sectionService.gotSectionsAndConferenceOnStructuralFunctionErrorOrBack((Activity) context);
                }
            });
            linkedAction.getResult().setMessage(actionMessage);
        }
    }

    /**
     * A positive custom entity id means the split entries refer to custom entity records; any
     * other value means they come from a connector.
     */
    private boolean splitFromCustomField(FieldHistorical fieldHistoricalSplit) {
        return fieldHistoricalSplit.getCustomEntityId() > 0L;
    }

    /**
     * Steps run in a fixed order and each one needs the previous one to have succeeded:
     * authorization code, payment token, then saving the order identifier. The web view opens only
     * when the order identifier was stored; otherwise saveOrderIdentifier has already shown its
     * own error.
     */
    public void executePayment(LinkedAction linkedAction) {
        this.linkedAction = linkedAction;
        String authorizationCode = getAuthorizationCodeForPaymentModule();
        if (TextUtils.isEmpty(authorizationCode)) {
            showMessage(context.getResources().getString(R.string.getAuthorizationCodeForPaymentModuleError));
        } else {
            // Null covers missing URLs, an empty request body, a server error, or an unparsable
            // client-error body. All of these share the same token error message.
            Object results = getPaymentToken(authorizationCode);
            if (results == null) {
                showMessage(context.getResources().getString(R.string.getUPaymentTokenError));
            } else {
                if (results instanceof PaymentTokenResult) {
                    PaymentTokenResult tokenResult = (PaymentTokenResult) results;
                    if (tokenResult.isSuccess()) {
                        boolean stored = saveOrderIdentifier(tokenResult);
                        if (stored) {
                            openDoPaymentWebview(tokenResult);
                        }
                    } else {
                        String message = tokenResult.getMessage();
                        showMessage(message);
                    }
                } else if (results instanceof PaymentError) {
                    PaymentError error = (PaymentError) results;
                    String message = error.getError() + " - " + error.getMessage();
                    showMessage(message);
                }
            }
        }
    }

    /**
     * Returns an empty string when the field or its historical is absent, so callers can test the
     * result with TextUtils.isEmpty.
     */
    public String getFieldValue(FieldStructuralFunctionsType structuralFunction) {
        FieldHistorical fieldHistorical = getFieldHistorical(structuralFunction);
        if (fieldHistorical == null){
            return "";
        }
        return fieldHistorical.getValue();
    }

    /**
     * A single-recipient field that has a stored value takes precedence over the split field.
     * Returns null when neither field has a stored value, or when the custom-field split was
     * rejected.
     */
    public List<Split> getPaymentSplit() {
        FieldHistorical fieldHistoricalSingleRecipient = getFieldHistorical(PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION);
        if (fieldHistoricalSingleRecipient == null) {
            FieldHistorical fieldHistoricalSplit = getFieldHistorical(PAYMENT_SPLIT_STRUCTURAL_FUNCTION);
            if (fieldHistoricalSplit == null) {
                return null;
            } else {
                List<Split> paymentSplit = null;
                if (splitFromCustomField(fieldHistoricalSplit)) {
                    List<SimpleModelFromFieldHistorical> values = getSimpleModelsFromFieldHistorical(fieldHistoricalSplit);
                    paymentSplit = doSplitFromCustomField(values);
                } else {
                    List<SimpleModelFromFieldHistorical> values = getSimpleModelsFromFieldHistorical(fieldHistoricalSplit);
                    paymentSplit = doSplitFromConnector(values);
                }
                return paymentSplit;
            }
        } else {
            return getSingleRecipient(fieldHistoricalSingleRecipient);
        }
    }

    /**
     * Both URLs are checked before the body is built, so a missing URL field never triggers the
     * split and database work. The authorization code is sent as the Authorization header value
     * as-is. A success body is parsed as PaymentTokenResult and a client-error body as
     * PaymentError; any other response returns null.
     */
    public Object getPaymentToken(String authorizationCode){
        String paymentUrl = getPaymentFullUrl(PAYMENT_API_URI_STRUCTURAL_FUNCTION);
        String webUrl = getPaymentFullUrl(PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(paymentUrl) || TextUtils.isEmpty(webUrl)) {
            return null;
        }
        String paymentAsJson = seralizePaymentToJson();
        if (TextUtils. isEmpty(paymentAsJson)) {
            return null;
        }
        HttpConnector connector = new HttpConnector(context, systemParameters.getTimeTimeOutConnection());
        connector.addRequestProperty("Content-Type", "application/json");
        connector.addRequestProperty("Authorization", authorizationCode);
        HttpConnectorResult httpResults = connector.connectWithoutEncodingData(paymentUrl, paymentAsJson);
        Gson converter = new Gson();
        if (httpResults.isSuccess()) {
            return converter.fromJson(httpResults.getReceivedDataAsString(), PaymentTokenResult.class);
        } else if (httpResults.isClientErrorCategory()) {
            try {
                return converter.fromJson(httpResults.getReceivedDataAsString(), PaymentError.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * True only when the payment value field is non-empty and converts to a non-zero number of
     * cents.
     */
    public boolean hasPaymentValue(){
        String value = getFieldValue(PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION);
        return !TextUtils.isEmpty(value) && uMovUtils.convertToCents(value) != 0L;
    }

    /**
     * A payment-methods value of "0" turns the payment off. Any other value, including the empty
     * string returned for a missing field, falls through to the payment value check.
     */
    public boolean mustShowUPayment() {
        String paymentMethods = getFieldValue(PAYMENT_PAYMENT_METHODS);
        switch (paymentMethods) {
            case "0" : {
                return false;
            }
            default: {
                return hasPaymentValue();
            }
        }
    }

    /**
     * The web URL is resolved again from the field and the token is appended as the paymentToken
     * query parameter. FLAG_ACTIVITY_NO_HISTORY keeps the payment page out of the back stack once
     * the user leaves it.
     */
    public void openDoPaymentWebview(PaymentTokenResult result){
        String paymentWebUrl = getPaymentFullUrl(PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);
        String fullPaymentWebUrl = paymentWebUrl + "?paymentToken=" + result.getPaymentToken();
        Intent intent = new Intent(context, ActivityDoPaymentWebview.class);
        intent.putExtra("EXTRA_DO_PAYMENT_URL", fullPaymentWebUrl);
        intent.putExtra("EXTRA_URL_SCHEMA", getSchema());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Deletes the stored answer for this field under the default item, the field's section and the
     * current activity historical. The field and its section must exist, because their lookups are
     * dereferenced directly.
     */
    public void removeInvalidPaymentRequestId(long fieldId){
        long itemId = systemParametersService.getSystemParameters().getDefaultItemId();
        Item item = new Item();
        item.setId(itemId);
        Field field = fieldService.retrieveById(fieldId);
        long sectionId = sectionService.retrieveById(field.getSectionId()).getId();
        long activityHistoricalId = TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId();
        fieldHistoricalService.deleteByFieldItemSectionAndActivityHistorical(fieldId, item, sectionId, activityHistoricalId);
    }

    /**
     * Returns true only when the token result carried a non-empty payment request id and that id
     * was saved. If the order-identifier field is absent, the lookup result is null and the
     * exception from using it is caught and reported as a store error.
     */
    public boolean saveOrderIdentifier(PaymentTokenResult result){
        boolean stored = false;
        String orderCode = result.getPaymentRequestId();
        if (TextUtils.isEmpty(orderCode)) {
            showMessage(context.getResources().getString(R.string.notGeneratedOrderIdentifierError));
        } else {
            try {
                Field orderIdField = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION);
                savePaymentField(orderCode, orderIdField.getId());
                stored = true;
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(context.getResources().getString(R.string.storeOrderIdentifierError));
            }
        }
        return stored;
    }

    /**
     * Saves the value the same way a user answer would be saved: a component is built for the
     * field, given the value as its answer, and stored against the current activity under the
     * default item. Exceptions from the lookups or the save go to the caller.
     */
    public void savePaymentField(String value, long fieldId) throws Exception {
        ComponentsFactory componentsFactory = new ComponentsFactory();
        long itemId = systemParametersService.getSystemParameters().getDefaultItemId();
        Item item = new Item();
        item.setId(itemId);
        Field field = fieldService.retrieveById(fieldId);
        Section section = sectionService.retrieveById(field.getSectionId());
        TTComponent ttComponent = componentsFactory.makeComponent(field, context, TaskExecutionManager.getInstance());
        ttComponent.setAnswer(value);
        fieldHistoricalService.saveFieldHistoricalToCurrentActivity(ttComponent, item, section, TaskExecutionManager.getInstance());
    }

    /**
     * Returns an empty string, which getPaymentToken treats as failure, when the split is null or
     * empty, the callback URL is empty, or the payment value is empty. The order identifier is
     * sent even when empty. The amount is sent in cents, together with the current date and the
     * current activity task's description.
     */
    public String seralizePaymentToJson(){
        List<Split> paymentSplit = getPaymentSplit();
        if (paymentSplit == null || paymentSplit.isEmpty()) {
            return "";
        }
        String paymentRequestId = getFieldValue(FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION);
        String callbackUrl = getCallbackUrl();
        if (TextUtils.isEmpty(callbackUrl)) {
            return "";
        }
        String paymentValue = getFieldValue(PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(paymentValue)) {
            return "";
        }else {
            paymentValue = String.valueOf(uMovUtils.convertToCents(paymentValue));
        }

        String currentDate = new DateFormatter().convertDateToStringDBFormat(new Date(), true, false);
        String description = TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription();
        PaymentValue paymentValueInfo = new PaymentValue();
        paymentValueInfo.setDate(currentDate);
        paymentValueInfo.setValue(paymentValue);
        paymentValueInfo.setDescription(description);
        Payment payment = new Payment();
        payment.setPaymentRequestId(paymentRequestId);
        payment.setCallbackUrl(callbackUrl);
        payment.setPayment(paymentValueInfo);
        payment.setSplit(paymentSplit);
        Gson converter = new Gson();
        return converter.toJson(payment);
    }

    /**
     * Checks only that each field exists in the sections, not that it has a value. Required fields
     * are: API URI, web URI, callback, split or single recipient, payment value, transaction id
     * and order identifier. Any missing one returns false.
     */
    public boolean verifyMandatoryPaymentSectionFields() {
        Field difApi = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_API_URI_STRUCTURAL_FUNCTION);
        if (difApi == null) {
            return false;
        }
        Field difWeb = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);
        if (difWeb == null){
            return false;
        }
        Field difCallback = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION);
        if (difCallback == null){
            return false;
        }
        // Either recipient field satisfies this check, matching the fallback order used in
        // getPaymentSplit.
        Field difSplit = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_SPLIT_STRUCTURAL_FUNCTION);
        if (difSplit == null) {
            difSplit = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION);
            if (difSplit == null) {
                return false;
            }
        }
        Field difValue = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION);
        if (difValue == null) {
            return false;
        }
        Field difTransaction = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION);
        if (difTransaction == null) {
            return false;
        }
        Field difOrderId = fieldService.retrieveStructuralFunctionField(sections, PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION);
        if (difOrderId == null){
            return false;
        }
        return true;
    }

}
