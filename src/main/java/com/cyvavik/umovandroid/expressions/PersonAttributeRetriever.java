/*
 * Resolves attributes of the agent returned by AgentService for expressions, fetching the agent
 * again on every call. The default label uses the key "person.customField"+name, and named
 * attributes override it with other language keys or string resources. Names that are not
 * recognized go to the custom field value service by the agent's central id.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.LoginType;

public class PersonAttributeRetriever extends DefaultEntitiesAttributeRetriever {

	public PersonAttributeRetriever(Context context,
			TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	/**
	 * Identifies persons as the custom field entity type for this retriever.
	 */
	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.PERSON;
	}

	/**
	 * The agent must be non-null, because every branch dereferences it. The default label is
	 * computed for every name but kept only by "1" to "10" and by the fallback lookup.
	 */
	public ExpressionValue getPersonFieldValue(String field) {
		AgentService agentService = new AgentService(getContext());
		Agent agent = agentService.getCurrentAgent();

		String description = LanguageService.getValue(getContext(),
				"person.customField" + field);

		if (field.equals("1"))
			return new ExpressionValue(description, agent.getCustomField1());
		else if (field.equals("2"))
			return new ExpressionValue(description, agent.getCustomField2());
		else if (field.equals("3"))
			return new ExpressionValue(description, agent.getCustomField3());
		else if (field.equals("4"))
			return new ExpressionValue(description, agent.getCustomField4());
		else if (field.equals("5"))
			return new ExpressionValue(description, agent.getCustomField5());
		else if (field.equals("6"))
			return new ExpressionValue(description, agent.getCustomField6());
		else if (field.equals("7"))
			return new ExpressionValue(description, agent.getCustomField7());
		else if (field.equals("8"))
			return new ExpressionValue(description, agent.getCustomField8());
		else if (field.equals("9"))
			return new ExpressionValue(description, agent.getCustomField9());
		else if (field.equals("10"))
			return new ExpressionValue(description, agent.getCustomField10());
		else if (field.equals("11")) {
			// "11" maps to the app version under its own label, not to a custom field.
			description = LanguageService.getValue(getContext(),
					"general.appVersion");
			return new ExpressionValue(description, agent.getAppVersion());
		} else if (field.equals("email")) {
			description = LanguageService.getValue(getContext(), "agent.email");
			return new ExpressionValue(description, agent.getEmail());
		} else if (field.equals("name")) {
			description = LanguageService.getValue(getContext(), "agent.name");
			// Agents with the VISITOR login type always read as an empty name.
			String result = agent.getLoginType() == LoginType.VISITOR ? ""
					: agent.getName();
			return new ExpressionValue(description, result);
		} else if (field.equals("idiom")) {
			description = LanguageService.getValue(getContext(), "agent.idiom");
			return new ExpressionValue(description, getSystemParameters()
					.getLocale());
		} else if (field.equals("alternativeIdentifier")) {
			description = LanguageService.getValue(getContext(),
					"agent.alternativeIdentifier");
			return new ExpressionValue(description,
					agent.getAlternativeIdentifier());
		} else if (field.equals("cellphoneIdd")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.cellphoneIdd), agent
					.getCellphoneIDD());
		} else if (field.equals("cellphoneStd")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.cellphoneDdd), agent.getCellphoneDDD());
		} else if (field.equals("cellphone")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.cellphone), agent.getCellphone());
		} else if (field.equals("phoneIdd")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.phoneIdd), agent.getIdd());
		} else if (field.equals("phoneStd")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.phoneDdd), agent.getDdd());
		} else if (field.equals("phone")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.phone), agent.getPhone());
		} else if (field.equals("lastSituation")) {
			// The active-to-work state is encoded as "1" or "0".
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.lastSituation),
					agent.isActiveToWork() ? "1" : "0");
		} else if (field.equals("lastDateSituation")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.lastDateSituation),
					agent.getLastDateSituation());
		} else if (field.equals("lastHourSituation")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.lastHourSituation),
					agent.getLastHourSituation());
		} else if (field.equals("geoCoordinate")) {
			return new ExpressionValue(this.getContext().getResources()
					.getString(R.string.agentGeocoordinates),
					agent.getAddressGeocoordinate());
		} else if (field.equals("id")) {
			// "id", "login" and "icon" carry no label. "login" takes the first element of the
			// login-and-workspace array.
			return new ExpressionValue(String.valueOf(agent.getCentralId()));
		} else if (field.equals("login")) {
			return new ExpressionValue(agent.getLoginAndWorkspace()[0]);
		} else if (field.equals("icon")) {
			// An empty or null image URL gives empty text, and otherwise the URL is wrapped in a
			// SimpleModel.
			return TextUtils.isEmpty(agent.getUrlImageAgent()) ? new ExpressionValue(
					"") : new ExpressionValue(new SimpleModel(
					agent.getUrlImageAgent()));
		}

		// Any name not matched above, such as "12", is looked up by the agent's central id, with
		// null and false for the remaining arguments.
		return getCustomFieldValueService().retrieveExpressionValue(
				agent.getCentralId(), field, null, getTaskExecutionManager(),
				false, false);
	}

}
