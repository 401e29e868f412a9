/*
 * Service layer for form fields that mostly hands queries to a FieldDAO and adds logic held in
 * memory on top. It turns fields into UI components, picks out the fields of one section, and
 * groups fields into ordered pages. It also decides whether the clear-edited-fields button shows,
 * using the current task state from TaskExecutionManager. Structural-function lookups (print
 * label, SMS, WhatsApp) all go through retrieveFieldWithStructuralFunction, and the "exists"
 * checks build on those lookups.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.dao.FieldDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldsPage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CRUD service for Field whose data access is the FieldDAO built in the constructor.
 */
@SuppressWarnings("ucd")
public class FieldService extends CrudService<Field> {

    /**
     * The same DAO instance held by CrudService, kept with its concrete type so FieldDAO-specific
     * queries need no cast at each call.
     */
    private FieldDAO fieldDao;

    public FieldService(Context context) {
        super(new FieldDAO(context));
        // The cast always holds because the DAO handed to super on the line above is a FieldDAO.
        fieldDao = (FieldDAO) super.getDAO();
    }

    /**
     * Returns one component per field that ComponentsFactory can build, in input order; fields for
     * which the factory returns null are dropped, so the result can be shorter than the input.
     */
    public List<TTComponent> createComponentsForFields(List<Field> fields, FieldsPagesManager fieldsPagesManager) {
        List<TTComponent> fieldsComponents = new ArrayList<>();
        for (Field field: fields) {
            TTComponent component = ComponentsFactory.getInstance().makeComponent(field, getContext(), TaskExecutionManager.getInstance());
            if (component != null) {
                // The pages manager is registered on the component before it is returned, so
                // changes made by the user or by expressions can reach the pages.
                component.setValueChangedByUserOrExpressionValue(fieldsPagesManager);
                fieldsComponents.add(component);
            }
        }
        return fieldsComponents;
    }

    /**
     * Keeps the input order and returns a new list, leaving the input list unchanged; an empty
     * input gives an empty list.
     */
    public List<Field> filterFieldsOfSection(List<Field> activityTaskFields, Section section){
        List<Field> sectionFields = new ArrayList<>();
        for (Field field : activityTaskFields) {
            if (field.getSectionId() == section.getId()){
                sectionFields.add(field);
            }
        }
        return sectionFields;
    }

    public boolean hasAddressSectionField(long sectionId) {
        return fieldDao.hasAddressSectionField(sectionId);
    }

    /**
     * Short-circuits in the order linear distance, geocoordinate, address, so once one query
     * returns true the later DAO queries are not run.
     */
    public boolean hasFieldsThatRequireLocationPermission(long sectionId) {
        return hasLinearDistanceSectionField(sectionId) ||
                hasGeocoordinateSectionField(sectionId) ||
                hasAddressSectionField(sectionId);
    }

    public boolean hasGeocoordinateSectionField(long sectionId) {
        return fieldDao.hasGeorcoordinateSectionField(sectionId);
    }

    public boolean hasLinearDistanceSectionField(long sectionId) {
        return fieldDao.hasLinearDistanceSectionField(sectionId);
    }

    /**
     * True when a print-label structural-function field is found in any of the given sections.
     */
    public boolean isPrintDPLLabelFieldsExists(List<Section> activityTaskSections) {
        Field printDPLLabelField = retrievePrintDPLLabelFieldStructuralFunctionField(activityTaskSections);
        return printDPLLabelField != null;
    }

    /**
     * Stops at the first field that is both editable and visible; an empty list gives false.
     */
    public boolean isSomeFieldEditableAndVisible(List<Field> fields) {
        boolean isSomeFieldEditableAndVisible = false;
        for (Field field : fields){
            if (field.isEditable() && field.isVisible()){
                isSomeFieldEditableAndVisible = true;
                break;
            }
        }
        return isSomeFieldEditableAndVisible;
    }

    /**
     * Shows the button only when the current section was not opened by a section field and is not
     * a consultation section, and either an item list is in use or some field of the section is
     * editable and visible.
     */
    public boolean mustShowButtonToClearEditedFields(TaskExecutionManager taskExecutionManager){
        List<Field> activityTaskFields = taskExecutionManager.getCurrentActivityFields();
        Section currentSection = taskExecutionManager.getCurrentSection();

        List<Field> sectionFields            = filterFieldsOfSection(activityTaskFields, currentSection);
        boolean     sectionOpenedBySectionTT = taskExecutionManager.currentSectionOpennedBySectionFieldType();
        boolean     isConsultationSection    = taskExecutionManager.getCurrentSection().isConsultationSection();
        boolean     isUsingItemList          = taskExecutionManager.isUsingItemList();
        // Despite its name, this is true when no field of the section is editable and visible, so
        // the negation in the return means "some field is editable". Example: not opened by a
        // section field, not a consultation section, no item list, one editable visible field
        // gives isDataEditing false and a result of true.
        boolean     isDataEditing            = !isSomeFieldEditableAndVisible(sectionFields);

        return !sectionOpenedBySectionTT && !isConsultationSection && (isUsingItemList || !isDataEditing);
    }

    public DataResult<Field> retrieveActivityTaskSectionFields(ActivityTask activityTask) {
        return fieldDao.retrieveActivityTaskSectionFields(activityTask.getId());
    }

    public DataResult<Field> retrieveByAlternativeIdAndSection(String fieldAlternativeIcaoId, long sectionId){
        return fieldDao.retrieveByAlternativeIdAndSection(fieldAlternativeIcaoId, sectionId);
    }

    /**
     * Builds a filter with only the id set and reads the first element of the inherited retrieve
     * result.
     */
    public Field retrieveById(long fieldId) {
        Field filter = new Field();
        filter.setId(fieldId);
        DataResult<Field> dataResult = retrieve(filter);
        return dataResult.getFirstElementFromQueryResult();
    }

    public DataResult<Field> retrieveBySection(Section section) {
        return fieldDao.retrieveFieldsFromSection(section.getId());
    }

    public Field retrieveEditableLogicFieldToShowOnListItems(long sectionId) {
        return fieldDao.retrieveEditableLogicFieldToShowOnListItems(sectionId);
    }

    public Field retrieveEditableNumericTextFieldToShowOnListItems(long sectionId) {
        return fieldDao.retrieveEditableNumericTextFieldToShowOnListItems(sectionId);
    }

    /**
     * Returns null when the query finds nothing, otherwise the first field found.
     */
    public Field retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(List<Section> activityTaskSections, String alternativeId) {
        DataResult<Field> result = fieldDao.retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(activityTaskSections, alternativeId);
        List<Field> resultFields = result.getQueryResult();
        return resultFields.isEmpty()? null : resultFields.get(0);
    }

    /**
     * All the structural-function helpers below pass through here with a fixed function type.
     */
    public Field retrieveFieldWithStructuralFunction(List<Section> sections, FieldStructuralFunctionsType funcitonType) {
        DataResult<Field> result = fieldDao.retrieveFieldWithStructuralFunction(sections, funcitonType);
        return result.getFirstElementFromQueryResult();
    }

    public DataResult<Field> retrieveFieldsEnabledToShowAtItemsListFromSection(Section section) {
        return fieldDao.retrieveFieldsEnabledToShowAtItemsListFromSection(section.getId());
    }

    public Field retrievePrintDPLLabelFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.PRINT_LABEL_STRUCTURAL_FUNCTION);
    }

    public Field retrieveReadOnlySectionFieldToShowOnListItems(long sectionId) {
        return fieldDao.retrieveReadOnlySectionFieldToShowOnListItems(sectionId);
    }

    public Field retrieveSendSmsBodyFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_SMS_BODY_FIELD_STRUCTURAL_FUNCTION);
    }

    public Field retrieveSendSmsToFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_SMS_TO_FIELD_STRUCTURAL_FUNCTION);
    }

    public Field retrieveSendWhatsAppContentStructuralFunctionField(List<Section> sections){
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_WHATSAPP_CONTENT);
    }

    public Field retrieveSendWhatsAppRecipientStructuralFunctionField(List<Section> sections){
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_WHATSAPP_RECIPIENT);
    }

    public DataResult<Field> retrieveShowAtCheckDataFromSection(Section section) {
        return fieldDao.retrieveShowAtCheckDataFromSection(section.getId());
    }

    public Field retrieveStructuralFunctionField(List<Section> sections, FieldStructuralFunctionsType functionType) {
        return retrieveFieldWithStructuralFunction(sections, functionType);
    }

    /**
     * Groups fields by page number, keeping each page's fields in input order. The HashMap has no
     * order, so the pages are then sorted by FieldsPage's natural ordering. Example: fields a(page
     * 2), b(page 1), c(page 2) give one page 1 with [b] and one page 2 with [a, c].
     */
    public List<FieldsPage> separateFieldsIntoPages(List<Field> fields) {
        Map<Integer, FieldsPage> fieldsPages = new HashMap<>();
        for (Field field : fields) {
            Integer page = field.getPage();
            // Creates the page holder on the first field seen for that page number, so each number
            // maps to exactly one FieldsPage.
            if (!fieldsPages.containsKey(page)){
                FieldsPage fieldsPage = new FieldsPage();
                fieldsPage.setPage(page);
                fieldsPage.setFields(new ArrayList<Field>());
                fieldsPages.put(page, fieldsPage);
            }

            FieldsPage fieldsPageForCurrentField = fieldsPages.get(page);
            fieldsPageForCurrentField.getFields().add(field);
        }
        List<FieldsPage> orderedFieldsPages = new ArrayList<>(fieldsPages.values());
        Collections.sort(orderedFieldsPages);
        return orderedFieldsPages;
    }

    /**
     * Both lookups run before the check; the result is true only when a recipient field and a
     * content field were both found.
     */
    public boolean thereAreAllWhatsAppFields(List<Section> sections){
        boolean thereAreAllWhatsAppFields = false;

        Field recipientFields = retrieveSendWhatsAppRecipientStructuralFunctionField(sections);
        Field contentFields   = retrieveSendWhatsAppContentStructuralFunctionField(sections);

        // Garanto que os meus dois campos não sejam nulos.
        if (recipientFields != null && contentFields != null){
            thereAreAllWhatsAppFields = true;
        }

        return thereAreAllWhatsAppFields;
    }

    public boolean thereAreAudioRecorderFieldsOnActivityTask(long activityTaskId) {
        return fieldDao.thereAreAudioRecorderFieldsOnActivityTask(activityTaskId);
    }

    /**
     * Hands the whole change to the DAO; nothing is returned to the caller.
     */
    public void transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType(){
        fieldDao.transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType();
    }
}
