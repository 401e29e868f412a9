/*
 * Stores, reads, deletes and converts custom field values through CustomFieldValueDAO. Reads for
 * expressions first resolve which record a field belongs to from the current task execution
 * (retrieveByCustomField), then wrap the stored values in ExpressionValue objects.
 * retrieveExpressionValue tries legacy JSON, then the list relationship with custom entities, and
 * finally the database. Location values can also be folded back into the older CustomField
 * structure and saved as one JSON string on the Location. Values created on the device get
 * negative central ids from the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cyvavik.umovandroid.dao.CustomFieldValueDAO;
import com.cyvavik.umovandroid.expressions.EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CustomFieldValueService extends CrudService<CustomFieldValue>{

    private CustomFieldValueDAO customFieldValueDao;

    public CustomFieldValueService(Context context) {
        super(new CustomFieldValueDAO(context));
        // Keeps the DAO given to super under its concrete type, so the DAO-specific queries below
        // can be called without casting each time.
        customFieldValueDao = (CustomFieldValueDAO) getDAO();
    }
    private SimpleModel convertCustomFieldValueToSimpleModel(CustomFieldValue customFieldValue) {
		SimpleModel simpleModel = new SimpleModel(customFieldValue.getInternalValue(), customFieldValue.getExternalValue(), "");
		return simpleModel;
	}

	/**
	 * Chooses the shape by count: no values gives an ExpressionValue of "", one value gives a
	 * single SimpleModel, and two or more give a Vector of SimpleModels. fieldDescription must not
	 * be null; callers pass "" when the field is unknown, and then no description is set.
	 */
	private ExpressionValue convertCustomFieldValuesListToExpressionValue(List<CustomFieldValue> customFieldValuesList, String fieldDescription) {
		ExpressionValue expressionValue;
		if (customFieldValuesList.size() == 0) {
			expressionValue = new ExpressionValue("");
		} else if (customFieldValuesList.size() == 1) {
			expressionValue = new ExpressionValue(convertCustomFieldValueToSimpleModel(customFieldValuesList.get(0)));
		} else {
			Vector<SimpleModel> simpleModelVector = convertCustomFieldValuesListToSimpleModelVector(customFieldValuesList);
			expressionValue = new ExpressionValue(simpleModelVector);
		}
		if (!fieldDescription.isEmpty()) {
			expressionValue.setFieldDescription(fieldDescription);
		}
		return expressionValue;
	}

	private Vector<SimpleModel> convertCustomFieldValuesListToSimpleModelVector(List<CustomFieldValue> customFieldValueslist) {
		Vector<SimpleModel> simpleModels = new Vector<SimpleModel>();
		for (CustomFieldValue customFieldValue : customFieldValueslist) {
			simpleModels.add(convertCustomFieldValueToSimpleModel(customFieldValue));
		}
		return simpleModels;
	}

	/**
	 * Writes only customFieldId, internalValue and externalValue, so other properties of a value
	 * never appear in the JSON.
	 */
	private JsonSerializer<CustomFieldValue> createJsonSerializer() {
		return new JsonSerializer<CustomFieldValue>() {
			@Override
			public JsonElement serialize(CustomFieldValue customFieldValue, Type typeOfSrc, JsonSerializationContext context) {
				JsonObject colorObject = new JsonObject();
				colorObject.addProperty("customFieldId", customFieldValue.getCustomFieldId());
				colorObject.addProperty("internalValue", customFieldValue.getInternalValue());
				colorObject.addProperty("externalValue", customFieldValue.getExternalValue());
				return colorObject;
			}
		};
	}

	/**
	 * Prefers the item set for expression evaluation, then the current item, and falls back to 0
	 * when neither is set.
	 */
	private long getCurrentItemId(TaskExecutionManager execution) {
		long currentItemId;
		if (execution.getCurrentItemForExpression() == null) {
			currentItemId = execution.getCurrentItem() == null ? 0 : execution.getCurrentItem().getId();
		} else {
			currentItemId = execution.getCurrentItemForExpression().getId();
		}
		return currentItemId;
	}

	/**
	 * Takes only the first stored value per field and skips fields that have none, so the result
	 * can be shorter than the list of fields.
	 */
	private ArrayList<CustomFieldValue> getCustomFieldsValueByCustomFieldLocation(List<CustomField> customFieldCustomFieldLoactionList) {
		ArrayList<CustomFieldValue> customFieldValueList = new ArrayList<>();
		for (CustomField customField : customFieldCustomFieldLoactionList) {
			DataResult<CustomFieldValue> customFieldValueDataResult = retrieveByCustomField(customField, TaskExecutionManager.getInstance());
			if (!customFieldValueDataResult.getQueryResult().isEmpty()) {
				customFieldValueList.add(customFieldValueDataResult.getQueryResult().get(0));
			}
		}
		return customFieldValueList;
	}

	/**
	 * The legacy-mode flag comes from the feature toggle on each call, so changing the toggle
	 * affects the next evaluation.
	 */
	private ExpressionValue getExpressionValueFromLegacyJson(String argument, Hashtable<String, CustomFieldImpl> customFields) {
		FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();
		ExpressionValue expressionValue = new CustomFieldManager().getCustomFieldExpressionValue(customFields, argument, featureToggle.isLegacyModeOnListExpressions());
		return expressionValue;
	}

    /**
     * Appends the value's internal and external values to the identifiers and values of the field
     * looked up by central id, changing that field object. Returns null when no field has that id.
     */
    public CustomField convertCustomFieldValueToOldCustomFieldStructure(CustomFieldValue customFieldValue) {
		CustomField customField = getServiceProvider().getService(CustomFieldService.class)
				.retrieveByCentralId(customFieldValue.getCustomFieldId());
		if (customField != null) {
			customField.getIdentifiers().add(customFieldValue.getInternalValue());
			customField.getValues().add(customFieldValue.getExternalValue());
			return customField;
		}
		return null;
	}

    /**
     * Starts from the location fields that already have values, keyed by their central id as a
     * string. Each converted value then replaces its entry, or removes it when the first
     * identifier and first value are both "". The resulting table is serialized and stored on the
     * location as a single JSON field.
     */
    public void convertCustomFieldValuesToLocalCustomFields(List<CustomFieldValue> customFieldValueList, Location location) {
		CustomFieldService customFieldService = new CustomFieldService(getContext());
		List<CustomFieldImpl> customFieldImplList = customFieldService.getCustomFieldsLocationWithValues(true);
		Hashtable<String, CustomFieldImpl> customFieldHashtable = new Hashtable<>();
		for (CustomFieldImpl customFieldImpl : customFieldImplList) {
			customFieldHashtable.put(String.valueOf(customFieldImpl.getCentralId()), customFieldImpl);
		}
		for (CustomFieldValue customFieldValue : customFieldValueList) {
			CustomField customField = convertCustomFieldValueToOldCustomFieldStructure(customFieldValue);
			if (customField != null) {
				if (customField.getIdentifiers().get(0).equals("") && customField.getValues().get(0).equals("")) {
					customFieldHashtable.remove(String.valueOf(customField.getCentralId()));
				} else {
					customFieldHashtable.put(String.valueOf(customField.getCentralId()), new CustomFieldImpl(customField));
				}
			}
		}
		String customFieldJson = new CustomFieldManager().getCustomFieldsAsJSON(customFieldHashtable);
		location.setCustomFieldsUniqueField(customFieldJson);
	}

	/**
	 * Only fields with a non-zero custom entity data source are converted, and only when the value
	 * reads as an integer. For example, a value of 15 whose entry exists becomes a SimpleModel of
	 * that entry's alternative id and description. In every other case the value is returned
	 * unchanged.
	 */
	public ExpressionValue convertExpressionValueWithInternalIdToValueWithCustomEntityEntry(ExpressionValue expressionValue, CustomField customField) {
		if (customField.getCustomEntityDataSourceId() != 0) {
			CustomEntityEntryService customEntityEntryService = (CustomEntityEntryService) getServiceProvider().getService(CustomEntityEntryService.class);
			if (expressionValue.toInteger() != null) {
				CustomEntityEntry customEntityEntry = customEntityEntryService.retrieveById(expressionValue.toInteger().longValue());
				if (customEntityEntry != null) {
					expressionValue = new ExpressionValue(new SimpleModel(customEntityEntry.getAlternativeId(), customEntityEntry.getDescription(), ""));
				}
			}
		}
		return expressionValue;
	}

	/**
	 * Gives a JSON array with one object of three properties per value, using the serializer
	 * registered for CustomFieldValue.
	 */
	public String convertValuesToJson(List<CustomFieldValue> customFieldValueList) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(CustomFieldValue.class, createJsonSerializer());
		Gson Gson = gsonBuilder.create();
		return Gson.toJson(customFieldValueList);
	}

    public DataResult<CustomFieldValue> deleteByCustomEntity(CustomEntity customEntity) {
        return customFieldValueDao.deleteByCustomEntity(customEntity);
    }

    public DataResult<CustomFieldValue> deleteByCustomFieldIdAndRecordId(long customFieldCentralId, long recordId) {
        return customFieldValueDao.deleteByCustomFieldIdAndRecordId(customFieldCentralId, recordId);
    }

    public DataResult<CustomFieldValue> deleteByCustomFieldIdIn(Set<Long> customFieldIds) {
        return customFieldValueDao.deleteByCustomFieldIdIn(customFieldIds);
    }

    public DataResult<CustomFieldValue> deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType customFieldEntityType, Set<Long> recordIds) {
        return customFieldValueDao.deleteByEntityTypeAndRecordIdIn(customFieldEntityType, recordIds);
    }

    public DataResult<CustomFieldValue> deleteByLocal(Location location) {
        // Location values are addressed by the LOCATION entity type and the location's central id.
        return customFieldValueDao.deleteByEntityTypeAndId(CustomFieldEntityType.LOCATION, location.getCentralId());
    }

    public DataResult<CustomFieldValue> deleteValuesFromUnknowItems() {
        return customFieldValueDao.deleteValuesFromUnknowItems();
    }

    /**
     * Returns the external value of the first entry whose custom field id equals the field's
     * central id, or "" when none matches.
     */
    public String findExternalValueByCustomField(List<CustomFieldValue> valuesList, CustomField helpCustomField) {
		for (CustomFieldValue customFieldValue : valuesList) {
			if (customFieldValue.getCustomFieldId() == helpCustomField.getCentralId()) {
				return customFieldValue.getExternalValue();
			}
		}
		return "";
	}

	public ExpressionValue getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(String arguments, TaskExecutionManager execution) {
		EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity attributeRetriever = new EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity(getContext(), execution);
		ExpressionValue expressionValue = attributeRetriever.getValue(arguments);
		return expressionValue;
	}

	/**
	 * Any exception during the lookup is printed and turned into an ExpressionValue of "", so
	 * callers always get a value back.
	 */
	public ExpressionValue getExpressionValueFromDatabase(long recordId, long customFieldCentralId) {
		try {
			CustomFieldService customFieldService = new CustomFieldService(getContext());
			CustomField customField = customFieldService.retrieveByCentralId(customFieldCentralId);
			DataResult<CustomFieldValue> dataResult = retrieveByRecordIdAndCustomFieldId(recordId, customFieldCentralId);
			String fieldDescription = customField != null ? customField.getDescription() : "";
			return convertCustomFieldValuesListToExpressionValue(dataResult.getQueryResult(), fieldDescription);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ExpressionValue("");
	}

    /**
     * Gives the next negative central id for values created on the device, as saveValue does for
     * new values.
     */
    public long getNextMinorNegativeCentralId(){
        return customFieldValueDao.getNextMinorNegativeValue("centralId");
    }

    /**
     * With defaults, builds unsaved values that use the field's default as both internal and
     * external value, bound to the location's central id. Without defaults, reads stored values
     * through the current task execution.
     */
    public ArrayList<CustomFieldValue> populateCustomFieldValuesWithDefaultValuesOrOwnValues(Location location, List<CustomField> customFieldCustomFieldLoactionList, boolean populateWithDefaultValues) {
		ArrayList<CustomFieldValue> customFieldValuesList = new ArrayList<>();
		if (populateWithDefaultValues) {
			for (CustomField customField : customFieldCustomFieldLoactionList) {
				CustomFieldValue customFieldValue = new CustomFieldValue();
				customFieldValue.setCustomFieldId(customField.getCentralId());
				customFieldValue.setEntityType(CustomFieldEntityType.LOCATION);
				customFieldValue.setExternalValue(customField.getDefaultValue());
				customFieldValue.setInternalValue(customField.getDefaultValue());
				customFieldValue.setCustomEntityId(customField.getCustomEntityId());
				customFieldValue.setRecordId(location.getCentralId());
				customFieldValuesList.add(customFieldValue);
			}
		} else {
			customFieldValuesList = getCustomFieldsValueByCustomFieldLocation(customFieldCustomFieldLoactionList);
		}
		return customFieldValuesList;
	}

    public HashSet<Long> retrieveAllIds() {
        return customFieldValueDao.retrieveAllIds("centralId");
    }

    /**
     * The record id depends on the field's owner type and the current execution. For example, a
     * TASK field with a current task of id 42 reads record 42. Owner types not listed here, or a
     * missing current task, leave the record id at 0, and the query then runs against record 0.
     */
    public DataResult<CustomFieldValue> retrieveByCustomField(CustomField customField, TaskExecutionManager execution) {
		long recordId = 0;
		switch (customField.getOwnerEntityType()) {
			case LOCATION:
				if (execution.getCurrentTask() != null) {
					recordId = execution.getCurrentTask().getLocationId();
				}
				break;
			case ITEM:
				recordId = getCurrentItemId(execution);
				break;
			case PERSON:
				recordId = new AgentService(getContext()).getCurrentAgent().getCentralId();
				break;
			case LOCATION_TYPE:
				try {
					recordId = Long.parseLong(execution.getCurrentTask().getLocation().getLocationTypeId());
				} catch (Exception e) {
					// no task, location or numeric location type: record id stays 0
				}
				break;
			case TASK:
				if (execution.getCurrentTask() != null) {
					recordId = execution.getCurrentTask().getId();
				}
				break;
			case TASK_ITEM:
				TaskItemService taskItemService = new TaskItemService(getContext());
				// TASK_ITEM and LOCATION_ITEM need a current task; without one the record id stays 0.
				if (execution.getCurrentTask() != null) {
					recordId = taskItemService.getIdByTaskAndItem(execution.getCurrentTask().getId(), getCurrentItemId(execution));
				}
				break;
			case LOCATION_ITEM:
				LocationItemService locationItemService = new LocationItemService(getContext());
				if (execution.getCurrentTask() != null) {
					recordId = locationItemService.getIdByLocationAndItem(execution.getCurrentTask().getLocationId(), getCurrentItemId(execution));
				}
				break;
		}
		return retrieveByRecordIdAndCustomFieldId(recordId, customField.getCentralId());
	}

    public DataResult<CustomFieldValue> retrieveByRecordIdAndCustomFieldId(long recordId, long customFieldId) {
        return customFieldValueDao.retrieveByRecordIdAndCustomFieldId(recordId,customFieldId);
    }

    public List<CustomFieldValue> retrieveCustomFieldIdAndEntityIdAndCentralId() {
        return customFieldValueDao.retrieveCustomFieldIdAndEntityIdAndCentralId().getQueryResult();
    }

    /**
     * When only the legacy-JSON flag is set, that source alone is used. The list-relationship flag
     * tries the relationship and falls back to the database. With neither flag, legacy JSON, then
     * the relationship, then the database are tried until a value is not blank. Whenever the
     * database fallback is reached, argument must be a numeric custom field central id, or
     * parseLong throws.
     */
    public ExpressionValue retrieveExpressionValue(long recordId, String argument, Hashtable<String, CustomFieldImpl> customFields, TaskExecutionManager taskExecutionManager, boolean fromCustomFieldWithLegacyJsonEnabled, boolean fromCustomFieldListRelationshipWithCustomEntity) {
		ExpressionValue expressionValue;
		if (fromCustomFieldWithLegacyJsonEnabled) {
			expressionValue = getExpressionValueFromLegacyJson(argument, customFields);
		} else if (fromCustomFieldListRelationshipWithCustomEntity) {
			expressionValue = getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(argument, taskExecutionManager);
			if (expressionValue.isBlankValue()) {
				return getExpressionValueFromDatabase(recordId, Long.parseLong(argument));
			}
		} else {
			expressionValue = getExpressionValueFromLegacyJson(argument, customFields);
			if (expressionValue.isBlankValue()) {
				expressionValue = getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(argument, taskExecutionManager);
			}
			if (expressionValue.isBlankValue()) {
				return getExpressionValueFromDatabase(recordId, Long.parseLong(argument));
			}
		}
		return expressionValue;
	}

	/**
	 * Returns null when there is no structural value or its external value is not an integer. For
	 * example, "12" gives 12, while "abc" is printed and gives null.
	 */
	public Integer retrieveIntStructuralCustomFieldValue(CustomFieldEntityType customFieldEntityType, CustomFieldStructuralFunctionType customFieldStructuralFunctionType, long recordId) {
		SimpleModel customFieldValue = retrieveStructuralCustomFieldValue(customFieldEntityType, customFieldStructuralFunctionType, recordId);
		if (customFieldValue != null) {
			try {
				return Integer.parseInt(customFieldValue.getExternalValue());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the first stored value of the structural field for this entity and function type on
	 * the record, or null when the field or any value is missing.
	 */
	public CustomFieldValue retrieveStructuralCustomFieldValue(CustomFieldEntityType customFieldEntityType, CustomFieldStructuralFunctionType customFieldStructuralFunctionType, long recordId) {
		CustomFieldService customFieldService = getServiceProvider().getService(CustomFieldService.class);
		CustomField customField = customFieldService.retrieveStructuralCustomField(customFieldEntityType, customFieldStructuralFunctionType);
		if (customField != null) {
			List<CustomFieldValue> listResult = retrieveByRecordIdAndCustomFieldId(recordId, customField.getCentralId())
					.getQueryResult();
			if (listResult.size() > 0) {
				return listResult.get(0);
			}
		}
		return null;
	}

    /**
     * Writes the value of the custom field for the record: the stored value is changed, or a new
     * one (with a negative central id, as it does not come from the server) is made. For a field
     * whose options are entries of a custom entity the internal value is the entry's id and, when
     * no external value is given, the entry's description is shown. A null internal value removes
     * the stored value. customEntityId is the entity of the record when the record is an entry.
     */
    public void saveValue(long customFieldId, CustomFieldEntityType entityType, long recordId, long customEntityId,
            String internalValue, String externalValue) {
        if (internalValue == null) {
            deleteByCustomFieldIdAndRecordId(customFieldId, recordId);
            return;
        }

        // An existing value is matched by record and custom field. Only when none exists is a new
        // one built with its identity fields set.
        CustomFieldValue customFieldValue = retrieveByRecordIdAndCustomFieldId(recordId, customFieldId).getFirstElementFromQueryResult();
        boolean isNew = customFieldValue == null;
        if (isNew) {
            customFieldValue = new CustomFieldValue();
            customFieldValue.setCentralId(getNextMinorNegativeCentralId());
            customFieldValue.setCustomFieldId(customFieldId);
            customFieldValue.setEntityType(entityType);
            customFieldValue.setRecordId(recordId);
            customFieldValue.setCustomEntityId(customEntityId);
        }

        CustomField customField = new CustomFieldService(getContext()).retrieveByCentralId(customFieldId);
        long relatedEntryId = 0;
        // An internal value that does not parse as a number, such as "abc", gives an entry id of
        // 0. Fields without custom entity data always use 0.
        if (customField != null && customField.hasDataFromCustomEntity()) {
            try {
                relatedEntryId = Long.parseLong(internalValue.trim());
            } catch (NumberFormatException e) {
                relatedEntryId = 0;
            }
        }
        String description = externalValue;
        // For example, an internal value of "15" with a null external value and an entry described
        // "North" stores entry id 15 and shows "North". If the entry is missing, the internal
        // value itself is shown.
        if (description == null && relatedEntryId != 0) {
            CustomEntityEntry relatedEntry = new CustomEntityEntryService(getContext()).retrieveById(relatedEntryId);
            description = relatedEntry == null ? null : relatedEntry.getDescription();
        }
        customFieldValue.setCustomEntityEntryId(relatedEntryId);
        customFieldValue.setInternalValue(internalValue);
        customFieldValue.setExternalValue(description == null ? internalValue : description);

        // New values are inserted. Existing ones are updated by custom field id and record id
        // rather than by central id.
        if (isNew) {
            create(customFieldValue);
        } else {
            updateByCustomFieldIdAndRecordId(customFieldValue);
        }
    }

    public DataResult<CustomFieldValue> updateByCustomFieldIdAndRecordId(CustomFieldValue customFieldValue) {
        return customFieldValueDao.updateByCustomFieldIdAndRecordId(customFieldValue);
    }
}
