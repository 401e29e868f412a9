/*
 * Keeps a custom field's settings and its answer on one record as plain state, set and read
 * through getters and setters that check nothing. The only derived value is
 * hasDataFromCustomEntity, computed from customEntityDataSourceId.
 * CustomFieldManager.getCustomFieldExpressionValue reads the record part: with no identifiers it
 * takes value, with one identifier it builds a single model, and with several it builds a list of
 * models that pair identifiers and values by index.
 */
package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.model.BaseEntity;

import java.util.Vector;

/**
 * Campo personalizado de uma entidade (tarefa, local, pessoa, item, entidade personalizada...).
 * Its attributes are the columns of CUSTOMFIELD; identifiers, values and value hold the values of
 * the field on one record, as the old custom field structure kept them.
 */
public class CustomField extends BaseEntity {

	private long centralId;
	private String description;
	/** Field type code, for example "N" for numeric. */
	private String type;
	private String subType;
	private boolean allowedToView;
	private boolean editable;
	private boolean active;
	private boolean mandatory;
	private boolean showAsSearchCriteria;
	/** Entity the field belongs to (column entityRelationship). */
	private CustomFieldEntityType ownerEntityType;
	/** Custom entity the field belongs to when its owner is a custom entity. */
	private long customEntityId;
	/** Custom entity whose entries are the options of the field; 0 when there is none. */
	private long customEntityDataSourceId;
	private int displayOrder;
	private String internalListField;
	private String externalListField;
	private String alternativeId;
	private String defaultValue;
	private int size;
	private boolean structural;
	/**
	 * Can hold null, since CustomFieldStructuralFunctionType.parseByIdentifier returns null for an
	 * unknown code, so code that reads it has to allow for that.
	 */
	private CustomFieldStructuralFunctionType structuralFunction;
	private String function;

	/**
	 * Identifiers and values are parallel by index, and their elements are raw objects that
	 * CustomFieldManager turns into text with String.valueOf. When values is null or shorter, the
	 * identifier serves as its own value, so identifiers [7, 9] with values ["A"] give the models
	 * 7/"A" and 9/"9".
	 */
	private Vector identifiers = new Vector();
	private Vector values = new Vector();
	/**
	 * Read only when identifiers is null or empty, and a null value is then taken as "".
	 */
	private String value;

	public String getAlternativeId() {
		return alternativeId;
	}

	public long getCentralId() {
		return centralId;
	}

	public long getCustomEntityDataSourceId() {
		return customEntityDataSourceId;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public String getExternalListField() {
		return externalListField;
	}

	public String getFunction() {
		return function;
	}

	/**
	 * Returns the held Vector itself, not a copy, so a caller that adds to it changes this field's
	 * answer.
	 */
	public Vector getIdentifiers() {
		return identifiers;
	}

	public String getInternalListField() {
		return internalListField;
	}

	public CustomFieldEntityType getOwnerEntityType() {
		return ownerEntityType;
	}

	public int getSize() {
		return size;
	}

	public CustomFieldStructuralFunctionType getStructuralFunction() {
		return structuralFunction;
	}

	public String getSubType() {
		return subType;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public Vector getValues() {
		return values;
	}

	/**
	 * True when the options of the field are the entries of a custom entity.
	 */
	public boolean hasDataFromCustomEntity() {
		// Zero means there is no data source, so an id of 12 gives true and the default 0 gives
		// false.
		return customEntityDataSourceId != 0;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isAllowedToView() {
		return allowedToView;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isShowAsSearchCriteria() {
		return showAsSearchCriteria;
	}

	public boolean isStructural() {
		return structural;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllowedToView(boolean allowedToView) {
		this.allowedToView = allowedToView;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public void setCustomEntityDataSourceId(long customEntityDataSourceId) {
		this.customEntityDataSourceId = customEntityDataSourceId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setExternalListField(String externalListField) {
		this.externalListField = externalListField;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * A null Vector is accepted; CustomFieldManager treats it like an empty one and falls back to
	 * value.
	 */
	public void setIdentifiers(Vector identifiers) {
		this.identifiers = identifiers;
	}

	public void setInternalListField(String internalListField) {
		this.internalListField = internalListField;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * CustomFieldEntityType.parseByIdentifier returns null for an unknown identifier, so null can
	 * arrive here.
	 */
	public void setOwnerEntityType(CustomFieldEntityType ownerEntityType) {
		this.ownerEntityType = ownerEntityType;
	}

	public void setShowAsSearchCriteria(boolean showAsSearchCriteria) {
		this.showAsSearchCriteria = showAsSearchCriteria;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setStructural(boolean structural) {
		this.structural = structural;
	}

	public void setStructuralFunction(CustomFieldStructuralFunctionType structuralFunction) {
		this.structuralFunction = structuralFunction;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * With a null Vector, every identifier is used as its own value when models are built.
	 */
	public void setValues(Vector values) {
		this.values = values;
	}
}
