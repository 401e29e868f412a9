package com.cyvavik.umovandroid.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.LanguageService;

/**
 * Agent API provider. Save Agent on API.
 */
public class AgentApiService extends ApiService<Agent> {

    /**
     * Holds the agent of the latest public call, so overridden hooks such as
     * getAlternativeIdentifier and the follow-up requests can reach it without a parameter.
     */
    private Agent agent;

    private String agentType;

    /**
     * Client using API.
     */
    private String customer;

    /**
     * AgentApiService Constructor
     *
     * @param context Context
     */
    public AgentApiService(Context context) {
        super(context, "agent");
    }

    /**
     * Add tag on XML document. If there is no customer, then the document will be the same.
     *
     * @param xml XML for add tag
     * @return XML with added tag
     */
    private String addTagOnXml(String xml) {
        String document;

        if (TextUtils.isEmpty(this.customer)) {
            document = xml;
        } else {
            // Swaps the closing tag for the custom fields block and appends it again, so the
            // fields become the last children of agent; the closing tag is assumed to appear only
            // once.
            document = xml.replace("</agent>", getAgentCustomFieldXml());
            document = document + "</agent>";
        }

        return document;
    }

    /**Build the Shampoo data when Agent is created and the type is 'Salão'.*/
    private DataResult<Agent> createSshampooLocalWhenAgentIsSalaoType() {
        DataResult<Agent> shampooData = super.createSshampooLocalWhenAgentIsSalaoType(agent);

        if (!TextUtils.isEmpty(shampooData.getMessage())) {
            // Any server or connection message is replaced by the same generic localized text, so
            // the original detail is lost to the caller.
            shampooData.setMessage(getDefaultCreateErrorMessage());
        }

        if (shampooData.isOk()) {
            // The task request runs only after the local request succeeds, so a failed local
            // creation leaves no schedule behind.
            shampooData = createSshampooTaskWhenAgentIsSalaoType();
        }

        return shampooData;
    }

    private DataResult<Agent> createSshampooTaskWhenAgentIsSalaoType() {
        DataResult<Agent> shampooData = super.createSshampooTaskWhenAgentIsSalaoType(agent);

        if (!TextUtils.isEmpty(shampooData.getMessage())) {
            shampooData.setMessage(getDefaultCreateErrorMessage());
        }

        return shampooData;
    }

    /**Add an Agent to Shampoo.*/
    public DataResult<Agent> addAgentOnSshampooRoute(Agent agent, String agentType) {
        this.agent = agent;
        this.agentType = agentType;
        DataResult<Agent> dataResult = super.addAgentOnSshampooRoute(agent);

        if (!TextUtils.isEmpty(dataResult.getMessage())) {
            dataResult.setMessage(getDefaultCreateErrorMessage());
        }

        // The follow-up requests run only when the route call reported 201 and the type matches
        // "Salão" ignoring case; a null agentType throws here.
        if (dataResult.isOk() && agentType.equalsIgnoreCase("Salão")){
            dataResult = createSshampooLocalWhenAgentIsSalaoType();
        }

        return dataResult;
    }

    /**
     * Create new Agent
     *
     * @param agent Agent to save
     * @return Result
     */
    public DataResult<Agent> create(Agent agent, String agentType, String customer) {

        this.agent = agent;
        this.agentType = agentType;
        // Only create sets the customer; update and the route call keep whatever customer an
        // earlier create left on this instance.
        this.customer = customer;
        DataResult<Agent> dataResult = super.create(agent);

        if (!TextUtils.isEmpty(dataResult.getMessage())) {
            dataResult.setMessage(this.getDefaultCreateErrorMessage());
        }

        return dataResult;
    }

    /**
     * Render agent custom fields data.
     *
     * @return String xml
     */
    public String getAgentCustomFieldXml() {

        StringBuilder customFieldsData = new StringBuilder();
        customFieldsData.append("<customFields>");

        // Customers other than these two still get an empty customFields element.
        if ("saboroso".equals(this.customer)) {
            customFieldsData.append("<tempo_max_inativo>480</tempo_max_inativo>");
            customFieldsData.append("<psa_tab_preco><alternativeIdentifier>tabela_padrao</alternativeIdentifier></psa_tab_preco>");
        } else if("intechlog".equals(this.customer)) {
            customFieldsData.append("<enviou_doc>N</enviou_doc>");
        }

        customFieldsData.append("</customFields>");

        return customFieldsData.toString();
    }

    /**
     * Get agent alternative identifier.
     *
     * @return String
     */
    @Override
    public String getAlternativeIdentifier() {
        // Throws NullPointerException if no public method has set the agent yet.
        return this.agent.getAlternativeIdentifier();
    }

    /**
     * Default message while showing an error when creating agent.
     *
     * @return String
     */
    protected String getDefaultCreateErrorMessage() {
        return LanguageService.getValue(this.getContext(), "api.cantInsertOrUpdateAgent");
    }

    /**
     * Update Agent information on API.
     *
     * @param agent Agent to update.
     * @param agentType Agent type.
     * @return Result
     */
    public DataResult<Agent> update(Agent agent, String agentType) {

        this.agent = agent;
        this.agentType = agentType;
        DataResult<Agent> dataResult = super.update(agent);

        if (!TextUtils.isEmpty(dataResult.getMessage())) {
            dataResult.setMessage(this.getDefaultCreateErrorMessage());
        }

        return dataResult;
    }

    /**
     * Transform agent to XML format for API.
     *
     * @param model Requested model
     * @param request Request type
     * @return String return
     */
    @Override
    protected String parseModelToXML(Agent model, int request) {
        String xmlModelData;

        switch (request) {
            case REQUEST_CREATE:

                // Only creation sends the agent body; every other request posts "data=" with an
                // empty document.
                xmlModelData = addTagOnXml(super.parseModelToXML(model, request));

                break;

            default:

                // Update, route and follow-up requests depend on the URL and an empty body rather
                // than on serialized agent data.
                xmlModelData = "";
        }

        return xmlModelData;
    }
}
