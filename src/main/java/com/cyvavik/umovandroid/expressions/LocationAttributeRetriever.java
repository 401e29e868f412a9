/*
 * Resolves attributes of the current task's location for expressions. Known attribute names map to
 * location getters, each paired with a localized label. The names "1" to "10" read the ten fixed
 * custom fields, "icon" and "id" are handled specially, and any other name goes to the custom
 * field value service by the location's central id. When there is no task or no location, a value
 * with a null label and empty text is returned.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

public class LocationAttributeRetriever extends DefaultEntitiesAttributeRetriever {

	public LocationAttributeRetriever(Context context,
			TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	/**
	 * Names that do not parse as a long use the key "local."+name, so "city" becomes "local.city".
	 * Numeric names use "local.customField"+name, so "3" becomes "local.customField3".
	 */
	private String getFieldDescription(String attributeName) {
		if (this.isCadastreField(attributeName)) {
			return LanguageService.getValue(this.getContext(), "local."
					+ attributeName);
		}
		return LanguageService.getValue(this.getContext(),
				"local.customField" + attributeName);
	}

	/**
	 * The attribute is compared with equals, case-sensitively and in a fixed order, so it must not
	 * be null. The first matching name returns immediately.
	 */
	public ExpressionValue getCurrentLocationAttribute(String attribute) {
		Task task = getTaskExecutionManager().getCurrentTask();
		if (task != null) {
			Location location = task.getLocation();
			if (location != null) {
				if (attribute.equals("alternativeId")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getAlternativeId());
				}
				if (attribute.equals("description")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getDescription());
				}
				if (attribute.equals("corporateName")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getCorporateName());
				}
				if (attribute.equals("streetType")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getStreetType());
				}
				if (attribute.equals("street")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getStreet());
				}
				if (attribute.equals("addressNumber")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getStreetNumber());
				}
				if (attribute.equals("streetComplement")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getStreetComplement());
				}
				if (attribute.equals("zipCode")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getZipCode());
				}
				if (attribute.equals("ddiCellphone")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getDdiCellphone());
				}
				if (attribute.equals("dddCellphone")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getDddCellphone());
				}
				if (attribute.equals("cellphoneNumber")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getNumberCellphone());
				}
				if (attribute.equals("ddiPhone")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getDdiPhone());
				}
				if (attribute.equals("dddPhone")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getDddPhone());
				}
				if (attribute.equals("phoneNumber")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getNumberPhone());
				}
				if (attribute.equals("email")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location.getEmail());
				}
				if (attribute.equals("neighborhood")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getNeighborhood());
				}
				if (attribute.equals("city")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location.getCity());
				}
				if (attribute.equals("state")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location.getState());
				}
				if (attribute.equals("country")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getCountry());
				}
				if (attribute.equals("obs")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute), location
							.getObservation());
				}
				// Only "1" to "10" read the fixed custom field getters. Other numeric names, such
				// as "11", fall through to the custom field service.
				if (attribute.equals("1")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField1());
				}
				if (attribute.equals("2")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField2());
				}
				if (attribute.equals("3")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField3());
				}
				if (attribute.equals("4")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField4());
				}
				if (attribute.equals("5")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField5());
				}
				if (attribute.equals("6")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField6());
				}
				if (attribute.equals("7")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField7());
				}
				if (attribute.equals("8")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField8());
				}
				if (attribute.equals("9")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField9());
				}
				if (attribute.equals("10")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getCustomField10());
				}
				// Carries no label. An empty or null URL gives empty text, and otherwise the URL
				// is wrapped in a SimpleModel.
				if (attribute.equals("icon")) {
					return TextUtils.isEmpty(location.getUrlIconDownload()) ? new ExpressionValue("")
							: new ExpressionValue(
									new SimpleModel(location.getUrlIconDownload()));
				}

				if (attribute.equals("geoCoordinate")) {
					return new ExpressionValue(this
							.getFieldDescription(attribute),
							location.getGeoCoordinate());
				}
				// The label comes from a string resource, and the central id is converted to text.
				if (attribute.equals("id")) {
					return new ExpressionValue(this.getContext().getResources()
							.getString(R.string.locationId), String
							.valueOf(location.getCentralId()));
				}
				// Any name not matched above is looked up by the location's central id, with null
				// and false for the remaining arguments.
				return getCustomFieldValueService().retrieveExpressionValue(
						location.getCentralId(), attribute, null,
						getTaskExecutionManager(), false, false);
			}
		}
		// Reached when there is no task or the task has no location.
		return new ExpressionValue(null, "");
	}

	/**
	 * Requires a current task that has a location. thereIsCurrentTask covers only the task part.
	 */
	public String getCurrentLocationDescription() {
		return getTaskExecutionManager().getCurrentTask().getLocation()
				.getDescription();
	}

	/**
	 * Identifies locations as the custom field entity type for this retriever.
	 */
	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.LOCATION;
	}

	/**
	 * True when the name does not parse as a long, so "city" is true and "7" or "-1" are false.
	 * Any throwable, including the one Long.parseLong raises for null, counts as not numeric.
	 */
	public boolean isCadastreField(String attribute) {
		try {
			Long.parseLong(attribute);
			return false;
		} catch (Throwable e) {
			return true;
		}
	}

	public boolean thereIsCurrentTask() {
		return getTaskExecutionManager().getCurrentTask() != null;
	}

}
