/*
 * Lets expressions read, write, show and hide the fields of the activity being executed. A field
 * id is first resolved against the current activity's fields, and then the live on-screen
 * component for that field is preferred. Without a component, reads and writes fall back to stored
 * field historicals for the current item, for the section's default item, or for the current item
 * in another section. Values travel as ExpressionValue objects, and multiple-choice list fields
 * carry their selected elements. A flag set through
 * setMustReturnFormattedListElementsWithAnswerAsValue switches reads to the formatted list text.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manipulador de campos usado pelas expressões
 */
public class ActivityFieldManipulator {
	
	private final SystemParametersService systemParametersService;
	private final FieldHistoricalService fieldHistoricalService;
	private final Context context;
	private final SectionService sectionService;
	
	/**
	 * Last section loaded by getSectionFromField. It is reused only while later fields share its
	 * id and is reloaded otherwise, so its default Item and that Item's timestamp persist across
	 * calls for the same section.
	 */
	private Section cachedSection;
	private final TaskExecutionManager taskExecutionManager;
	private final FeatureToggleService featureToggleService;
	/**
	 * When true, reads use the formatted list-elements-with-answer text, and multiple-list fields
	 * return text plus list instead of the bare list. It stays false until the setter changes it.
	 */
	private boolean mustReturnFormattedListElementsWithAnswerAsValue;
	
	/**
	 * The three services are built per instance from the context. The task execution manager is
	 * shared and supplies the current activity, section, item, components and activity historical.
	 */
	public ActivityFieldManipulator(Context context, TaskExecutionManager taskExecutionManager) {
		systemParametersService = new SystemParametersService(context);
		fieldHistoricalService = new FieldHistoricalService(context);
		this.context = context;
		this.sectionService = new SectionService(context);
		this.taskExecutionManager = taskExecutionManager;
		this.featureToggleService = new FeatureToggleService();
	}

	/**
	 * Multiple-choice lists (type "L", list type "M") normally yield a list-only value, with null
	 * becoming an empty list, built with the legacy-mode feature toggle. With the formatted flag
	 * set, or for any other field, the result is text with the list attached.
	 */
	private ExpressionValue createExpressionValueFromField(String value, List<SimpleModel> listValue, Field field) {
		if (isMultipleListField(field)) {
			return isMustReturnFormattedListElementsWithAnswerAsValue()
					? createExpressionValueWithValues(value, listValue)
					: new ExpressionValue(listValue == null
							? new ArrayList<SimpleModel>()
							: listValue, featureToggleService.getFeatureToggle().isLegacyModeOnListExpressions());
		}
		return createExpressionValueWithValues(value, listValue);
	}

	/**
	 * A null historical gives the empty value the field type calls for. Otherwise the result is
	 * either the JSON of the last value set by value expressions, or text (formatted or raw, per
	 * the flag) plus the historical's list.
	 */
	private ExpressionValue createExpressionValueFromFieldHistorical(FieldHistorical fieldHistorical, Field field,
			boolean mustReturnLastValueSettedByExpressions) {
		if (fieldHistorical != null) {
			if (mustReturnLastValueSettedByExpressions) {
				return ExpressionValue
					.createFromJsonString(fieldHistorical
						.getLastValueSettedByValueExpressions());
			}
			return isMustReturnFormattedListElementsWithAnswerAsValue()
				? createExpressionValueFromField(
					fieldHistorical.getFormattedListElementsWithAnswer(),
					fieldHistorical.getListValue(),
					field)
				: createExpressionValueFromField(fieldHistorical.getValue(), fieldHistorical.getListValue(), field);
		}
		return createExpressionValueFromField("", new ArrayList<SimpleModel>(), field);
	}
	
	/**
	 * Null or empty text becomes "". A null or empty list is never set on the result.
	 */
	private ExpressionValue createExpressionValueWithValues(String value, List<SimpleModel> listValue) {
		ExpressionValue result = new ExpressionValue(TextUtils.isEmpty(value) ? "" : value);
		if (listValue != null && !listValue.isEmpty()) {
			result.setListValue(listValue);
		}
		return result;
	}

	/**
	 * True only when a current item and a current section both exist and the field's section id
	 * equals the current section's id.
	 */
	private boolean fieldIsOnCurrentSectionAndHasCurrentItem(Field field) {
		Item currentItem = getCurrentItem();
		BaseEntity currentSection = taskExecutionManager.getCurrentSection();
		return currentItem != null && currentSection != null && field.getSectionId() == currentSection.getId();
	}
	
	private Item getCurrentItem() {
		return taskExecutionManager.getCurrentItemForExpression();
	}

	/**
	 * False whenever there is no item being evaluated.
	 */
	private boolean isFieldHistoricalFromCurrentItem(FieldHistorical fieldHistorical) {
		Item currentItem = getCurrentItem();
		return currentItem != null && fieldHistorical.getItemId() == currentItem.getId();
	}

	/**
	 * Both codes are compared case-sensitively, unlike the "N"/"A" checks in
	 * setValueToFieldAndItem, which ignore case.
	 */
	private boolean isMultipleListField(Field field) {
		return field.getFieldType().equals("L") && field.getListType().equals("M");
	}

	/**
	 * Linear search of the current activity's fields. A null list or an absent id throws code 2,
	 * which public callers either propagate or swallow.
	 */
	private Field loadField(long fieldId) throws FieldManipulationException {
		List<Field> fields = this.taskExecutionManager.getCurrentActivityFields();
		if (fields != null) {
			for (Field sectionField : fields) {
				if (sectionField.getId() == fieldId) {
					return sectionField;
				}
			}
		}
		throw new FieldManipulationException(2);
	}
	
	/**
	 * Copies the insert/update timestamp from any historical already stored for this item, in the
	 * field's section of the current activity historical, onto the item. Nothing changes if the
	 * field or the historical is not found.
	 */
	private void setDateTimeOnInsertOrUpdateItemOnItem(Item item, long sectionFieldId) {
		FieldService fieldService = new FieldService(this.context);
		Field field = fieldService.retrieveById(sectionFieldId);
		if (field != null) {
			long itemId = item.getId();
			long sectionId = field.getSectionId();
			long activityHistoricalId = taskExecutionManager.getCurrentActivityHistorical().getId();
			FieldHistorical fieldHistorical = 
					this.fieldHistoricalService.retrieveAnyFieldHistoricalByActivityHistoricalSectionAndItem(activityHistoricalId, sectionId, itemId);
			if (fieldHistorical != null) {
				item.setDateTimeOnInsertOrUpdateItem(fieldHistorical.getDateTimeOnInsertOrUpdateItem());
			}
		}
	}

	/**
	 * For "N" and "A" fields the allowed length is the field size, plus the decimal size and one
	 * separator when decimals exist. For example, size 5 with 2 decimals allows 5+2+1 = 8
	 * characters, and a 9-character value throws code 3.
	 */
	private void setValueToFieldAndItem(ExpressionValue value, Field field, Item item) throws FieldManipulationException {
		// Verifica o tamanho do campo
		if (field.getFieldType().equalsIgnoreCase("N") || field.getFieldType().equalsIgnoreCase("A")) {
			int fieldSize = field.getFieldSize();
			if (field.hasDecimalSize())
				fieldSize += field.getDecimalSize() + 1;

			// Numbers are reformatted with the field's decimals before the length check, so the
			// check measures the formatted text.
			if (field.getFieldType().equalsIgnoreCase("N"))
				value = new ExpressionValue(new NumberFormatter(value.toString()).toString(field.getDecimalSize(),
						true));

			if (value != null && value.toString().length() > fieldSize)
				throw new FieldManipulationException(3);
		}

		// Persisting goes through a freshly made component: it receives the value, and then a
		// historical is saved for the given item and the field's section. A null component means
		// nothing is saved and no error is raised.
		TTComponent component = ComponentsFactory.getInstance().makeComponent(field, this.context, this.taskExecutionManager);
		if (component != null) {
			component.setExpressionValue(value);
			this.fieldHistoricalService.saveFieldHistoricalToCurrentActivity(component, item,
					getSectionFromField(component.getField()), taskExecutionManager);
		}
	}
	
	/**
	 * A new service instance does the sorting, and the caller then iterates the same list it
	 * passed in.
	 */
	private void sortHistoricalsByItemDescriptionAndHistoricalId(List<FieldHistorical> fieldHistoricals) {
		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);
		fieldHistoricalService.sortByItemDescriptionAndLastModification(fieldHistoricals);
	}

	/**
	 * Retorna todos os valores digitados de um campo, tanto do componente
	 * atual como dos históricos da seção.
	 * 
	 * @param fieldId
	 * @return a lista de valores do campo usado pelo Expression
	 */
	public List<ExpressionValue> getAllValuesFromFieldId(long fieldId) {
		// A live component's value comes first. It is followed by this field's historicals from
		// the section, sorted, each converted without the last-expression-value option.
		List<ExpressionValue> result = new ArrayList<ExpressionValue>();
		List<FieldHistorical> fieldHistoricals = new ArrayList<FieldHistorical>();
		try {
			Field field = loadField(fieldId);
			TTComponent component = getComponent(fieldId);
			if (component != null) {
				result.add(createExpressionValueFromField(component.getAnswer(), component.getAnswerListValue(), field));
			}
			// Each inner map is looked up by the field id. Items that lack a historical for this
			// field contribute nothing.
			Map<String, Map<Long, FieldHistorical>> currentFieldHistoricals = FieldHistoricalService
					.retrieveCurrentFieldHistoricalsFromSection(field.getSectionId(), taskExecutionManager);
			if (currentFieldHistoricals != null) {
				for (Map<Long, FieldHistorical> historicals : currentFieldHistoricals.values()) {
					if (historicals != null) {
						FieldHistorical fieldHistorical = historicals.get(fieldId);
						// A historical is kept unless a component exists and the historical
						// belongs to the current item, because that item's value was already added
						// from the component.
						if (fieldHistorical != null && (component == null || !isFieldHistoricalFromCurrentItem(fieldHistorical))) {
							fieldHistoricals.add(fieldHistorical);
						}
					}
				}
			}
			sortHistoricalsByItemDescriptionAndHistoricalId(fieldHistoricals);
			for (FieldHistorical fieldHistorical : fieldHistoricals) {
				result.add(createExpressionValueFromFieldHistorical(fieldHistorical, field, false));
			}
		} catch (FieldManipulationException e) {
			// An unknown field id fails in loadField before anything is added, so the list
			// returned is empty.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pega o componente especificado pelo ID. Se o componente não for
	 * encontrado, retorna null.
	 * 
	 * @param fieldId
	 * @return componente ou null
	 */
	public TTComponent getComponent(long fieldId) {
		// Only fields currently on screen have components. The first component whose section field
		// id matches wins.
		List<TTComponent> currentComponents = taskExecutionManager.getCurrentComponents();
		if (currentComponents != null) {
			for (TTComponent component : currentComponents) {
				if (component.getSectionField().getId() == fieldId) {
					return component;
				}
			}
		}
		return null;
	}

	/**
	 * Retorna a quantidade de itens selecionados no componente. Se o componente
	 * não tiver itens selecionados, retorna 0.
	 * 
	 * @param fieldId
	 * @return quantidade de elementos selecionados
	 */
	public int getCountSelectedListElements(long fieldId) {
		// Fields that are not multiple lists, and any exception including an unknown id, give 0.
		int countSelectedListElements = 0;
		try {
			Field field = this.loadField(fieldId);
			// Se o campo não for uma lista múltipla, retorna 0.
			if (!this.isMultipleListField(field)) {
				return countSelectedListElements;
			}
			// The count follows the same component and historical fallback as getFieldValue,
			// reading the answer rather than the last expression value.
			countSelectedListElements = this.getFieldValue(fieldId, false).toList().size();
		} catch (Exception e) {
		}
		return countSelectedListElements;
	}

	/**
	 * Retorna a descrição do campo, atributo description. Caso não seja
	 * encontrado, é lançada uma exceção.
	 * 
	 * @param fieldId
	 * @return descrição do campo
	 * @throws FieldManipulationException
	 */
	public String getFieldDescription(long fieldId) throws FieldManipulationException {
		// An unknown id throws code 2 from loadField.
		Field field = loadField(fieldId);
		return field.getDescription();
	}

	/**
	 * Retorna o valor do campo informado
	 * 
	 * @param fieldId
	 *            , ID do campo
	 * @param mustReturnLastValueSettedByExpressions
	 * @return valor do campo
	 */
	public ExpressionValue getFieldValue(long fieldId, boolean mustReturnLastValueSettedByExpressions) throws FieldManipulationException {
		// Resolution order is: live component; then the current item's historical when the field
		// is in the current section; then the default item's historical; then "" when there is no
		// item; and finally the current item's historical in the field's own section.
		Field field = loadField(fieldId);
		TTComponent component = getComponent(fieldId);
		if (component != null) {
			if (mustReturnLastValueSettedByExpressions) {
				return ExpressionValue
						.createFromJsonString(component
								.getLastValueSettedByValueExpressions());
			}
			return isMustReturnFormattedListElementsWithAnswerAsValue()
				? createExpressionValueFromField(
					component.getFormattedListElementsWithAnswer(),
					component.getAnswerListValue(),
					field)
				: createExpressionValueFromField(component.getAnswer(), component.getAnswerListValue(), field);
		}
		// This lookup passes the current item's grouping duplicate id, while the two later lookups
		// pass 0.
		if (fieldIsOnCurrentSectionAndHasCurrentItem(field)) {
			FieldHistorical fieldHistorical = fieldHistoricalService
					.retrieveCurrentFieldHistorical(field.getSectionId(),
							getCurrentItem().getId(), field.getId(), getCurrentItem()
									.getGroupingDuplicateItemId(), taskExecutionManager);
			return createExpressionValueFromFieldHistorical(fieldHistorical, field, mustReturnLastValueSettedByExpressions);
		}
		// The default item id comes from system parameters rather than from the Item cached on the
		// section.
		if (getSectionFromField(field).isUsesDefaultItem()) {
			FieldHistorical fieldHistorical = this.fieldHistoricalService
					.retrieveCurrentFieldHistorical(field.getSectionId(),
							this.systemParametersService
									.getSystemParameters().getDefaultItemId(),
							fieldId, 0, taskExecutionManager);
			return createExpressionValueFromFieldHistorical(fieldHistorical, field, mustReturnLastValueSettedByExpressions);
		}
		// Without a current item there is nothing to look up, so plain empty text is returned.
		if (getCurrentItem() == null)
			return new ExpressionValue("");
		FieldHistorical fieldHistorical = this.fieldHistoricalService
				.retrieveCurrentFieldHistorical(field.getSectionId(), getCurrentItem().getId(),
						fieldId, 0, taskExecutionManager);
		return createExpressionValueFromFieldHistorical(fieldHistorical, field, mustReturnLastValueSettedByExpressions);
	}
	
	/**
	 * Returns the manager's current section when the ids match. Otherwise it uses or reloads the
	 * one-entry cache.
	 */
	public Section getSectionFromField(Field field) {
		if (taskExecutionManager.getCurrentSection() != null 
			&& taskExecutionManager.getCurrentSection().getId() == field.getSectionId())
			return taskExecutionManager.getCurrentSection();
		if (this.cachedSection == null || this.cachedSection.getId() != field.getSectionId()) {
			this.cachedSection = this.sectionService.retrieveById(field.getSectionId());
			// A section that uses a default item gets a new Item carrying only the system default
			// id. setValueToField later fills in that Item's timestamp.
			if (this.sectionService.sectionUsesDefaultItem(cachedSection)) {
				Item defaultItem = new Item();
				defaultItem.setId(this.systemParametersService.getSystemParameters().getDefaultItemId());
				this.cachedSection.setUsesDefaultItem(true);
				this.cachedSection.setDefaultItem(defaultItem);
			}
		}
		return cachedSection;
	}
	
	/**
	 * Does nothing for fields without a component. The hidden-by-expressions mark can be cleared
	 * by resetFieldHiddenByExpressions or showField.
	 */
	public void hideField(long fieldId) {
		TTComponent component = this.getComponent(fieldId);
		if (component != null) {
			component.setVisible(false);
			component.hideView();
			component.setHiddenByExpressions(true);
		}
	}

	/**
	 * Fields with no live component count as not visible, whatever their stored definition says.
	 */
	public boolean isFieldVisibleForValidations(long fieldId) {
		TTComponent taskDefinitionForExpressions = this.getComponent(fieldId);
		if (taskDefinitionForExpressions != null) {
			return taskDefinitionForExpressions.mustShow();
		}
		return false;
	}

	public boolean isMustReturnFormattedListElementsWithAnswerAsValue() {
		return mustReturnFormattedListElementsWithAnswerAsValue;
	}

	/**
	 * Clears only the mark; the visibility and the view are left as they are.
	 */
	public void resetFieldHiddenByExpressions(long fieldId) {
		TTComponent component = this.getComponent(fieldId);
		if (component != null) {
			component.setHiddenByExpressions(false);
		}
	}

	public void setMustReturnFormattedListElementsWithAnswerAsValue(boolean mustReturnFormattedListElementsWithAnswerAsValue) {
		this.mustReturnFormattedListElementsWithAnswerAsValue = mustReturnFormattedListElementsWithAnswerAsValue;
	}

	/**
	 * Seta para o atributo informado, o valor informado
	 * 
	 * @param fieldId
	 * @param value
	 * @throws FieldManipulationException
	 */
	public void setValueToField(long fieldId, ExpressionValue value) throws FieldManipulationException {
		// A live component takes the value directly, with no size check and no immediate
		// historical save. Only the historical paths validate the value and persist it.
		Field field = this.loadField(fieldId);
		TTComponent component = this.getComponent(fieldId);

		if (component != null) {
			component.setExpressionValue(value);
			return;
		}

		// Otherwise the value is written for the current item when the field is in the current
		// section, then for the section's default item, and in any other case code 1 is thrown.
		if (fieldIsOnCurrentSectionAndHasCurrentItem(field)) {
			setValueToFieldAndItem(value, field, getCurrentItem());
		} else if (getSectionFromField(field).isUsesDefaultItem()) {
			Item defaultItem = getSectionFromField(field).getDefaultItem();
			// A zero timestamp on the cached default item triggers a lookup of an existing one
			// before saving. Once a timestamp is copied, later writes skip the lookup while the
			// section stays cached.
			if (defaultItem.getDateTimeOnInsertOrUpdateItem() == 0) {
				setDateTimeOnInsertOrUpdateItemOnItem(defaultItem, fieldId);
			}
			setValueToFieldAndItem(value, field, defaultItem);
		} else {
			throw new FieldManipulationException(1);
		}
	}

	/**
	 * Acts only when the field definition is visible, so fields hidden by definition stay hidden.
	 * The view is shown only if mustShow allows it.
	 */
	public void showField(long fieldId) {
		TTComponent taskDefinitionForExpressions = this.getComponent(fieldId);
		if (taskDefinitionForExpressions != null) {
			if (taskDefinitionForExpressions.getSectionField().isVisible()) {
				taskDefinitionForExpressions.setVisible(true);
				if (taskDefinitionForExpressions.mustShow()) {
					taskDefinitionForExpressions.showView();
				}
				taskDefinitionForExpressions.setHiddenByExpressions(false);
			}
		}
	}	
}
