/*
 * Keeps the answers given to form fields during a task execution in step between the database and
 * an in-memory structure held by TaskExecutionManager. That structure maps a section id to an
 * "itemId_grouping" key, then a field id to its FieldHistorical. A second map, keyed
 * "sectionId_itemGroupId", holds the ids of items that have at least one answer. Saving a
 * component's answer builds or updates a FieldHistorical, stores it through the DAO and mirrors it
 * in memory, while the remove methods prune memory level by level and drop emptied maps. Values
 * move between masked display text and stored form according to field mask flags and a feature
 * toggle.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTSection;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.util.mask.MaskListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides the CRUD calls inherited from CrudService, methods here either delegate to
 * FieldHistoricalDAO or read and change the maps stored in the TaskExecutionManager passed in, so
 * the caller decides which execution state is touched.
 */
public class FieldHistoricalService extends CrudService<FieldHistorical> {

    /**
     * The same DAO instance given to the superclass, cast back so the DAO-specific queries can be
     * called.
     */
    private final FieldHistoricalDAO fieldHistoricalDao;
    private final AgentService agentService;
    private final MediaHistoricalService mediaHistoricalService;
    /**
     * Read once in the constructor, so a toggle change after this service is built is not seen by
     * it. It chooses between the new numeric behaviour and the older currency and decimal
     * conversions.
     */
    private final FeatureToggle featureToggle;

    public FieldHistoricalService(Context ctx) {
        super(new FieldHistoricalDAO(ctx));
        fieldHistoricalDao = (FieldHistoricalDAO) getDAO();
        agentService = new AgentService(getContext());
        mediaHistoricalService = new MediaHistoricalService(getContext());
        featureToggle = new FeatureToggleService(getContext()).getFeatureToggle();
    }

    /**
     * Builds agentCentralId_taskId_activityTaskId_sectionId_itemId_fieldId_millis. For example,
     * agent 9, task 100, activity task 200, section 7, item 42 and field 5 at time T give
     * "9_100_200_7_42_5_T". The millisecond suffix keeps two captures of the same field apart
     * unless they fall in the same millisecond.
     */
    private String createMediaIdentifier(Agent agent, Task task, ActivityTask activityTask, Item item, TTComponent component) {
        String agentId = String.valueOf(agent.getCentralId());
        Long taskId = task.getId();
        Long activityTaskId = activityTask.getId();

        Long sectionId = component.getSectionField().getSectionId();
        Long itemId = item.getId();
        Long fieldId = component.getSectionField().getId();

        return agentId + "_" + taskId + "_" + activityTaskId + "_" + sectionId + "_" + itemId + "_" + fieldId + "_" +
                System.currentTimeMillis();
    }

    /**
     * Rebuilds a Field from the stored decimal size and financial symbol so MaskListener can
     * format the stored value without the section field row. Flags are checked in the order
     * monetary, US currency, decimal, and the first true one wins and sets its mask code. The
     * decimal flag uses applyDecimalMask only when the new numeric toggle is on, and the currency
     * path otherwise. With no flag set, the stored value is returned as is.
     */
    private String getAnswerWithMask(FieldHistorical fieldHistorical) {
        String answerWithMask;
        Field field = new Field();
        field.setDecimalSize(fieldHistorical.getFieldDecimalSize());
        field.setFinancialSymbol(fieldHistorical.getFieldFinancialSymbol());
        MaskListener mascaraManager = new MaskListener(null, field);

        if (fieldHistorical.isApplyMonetaryMask()) {
            field.setApplyMask(5);
            answerWithMask = mascaraManager.applyCurrencyMask(field, fieldHistorical);
        } else if (fieldHistorical.isApplyMaskUsCurrency()) {
            field.setApplyMask(6);
            answerWithMask = mascaraManager.applyCurrencyMask(field, fieldHistorical);
        } else if (fieldHistorical.isApplyDecimalMask()) {
            field.setApplyMask(7);
            if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {
                answerWithMask = mascaraManager.applyDecimalMask(field, fieldHistorical);
            } else {
                answerWithMask = mascaraManager.applyCurrencyMask(field, fieldHistorical);
            }
        } else {
            answerWithMask = fieldHistorical.getValue();
        }
        return answerWithMask;
    }

    /**
     * Returns the text after the first underscore of a key made by
     * getKeyForItemIdAndGroupingDuplicateItemId, so "42_3" gives "3". A key without an underscore
     * splits into one element, so index 1 throws ArrayIndexOutOfBoundsException.
     */
    public static String getGroupingDuplicateItemIdForKeyItemIdAndGroupingDuplicateItemId(String keyItemIdAndGroupingDuplicateItemId) {
        String[] valores = keyItemIdAndGroupingDuplicateItemId.split("_");
        return valores[1];
    }

    /**
     * Returns the part before the first underscore, so "42_3" gives "42". A key with no underscore
     * is returned whole.
     */
    public static String getItemIdForKeyItemIdAndGroupingDuplicateItemId(String keyItemIdAndGroupingDuplicateItemId) {
        String[] valores = keyItemIdAndGroupingDuplicateItemId.split("_");
        return valores[0];
    }

    /**
     * Same split as above, parsed to long. A non-numeric prefix throws NumberFormatException,
     * which hasSomeHistoricalFromSectionAndItem catches.
     */
    private long getItemIdFromKey(String key) {
        String[] temp = key.split("_");
        return Long.parseLong(temp[0]);
    }

    /**
     * Key of the completed-items map: section 7 with item group 3 gives "7_3".
     */
    private String getKeyForCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId) {
        return sectionId+"_"+itemGroupId;
    }

    /**
     * Key of the item level in the in-memory answers. Item 42 with grouping value 0 gives "42_0",
     * so the same item answered under grouping 1 lives in a separate entry, "42_1".
     */
    public static String getKeyForItemIdAndGroupingDuplicateItemId(long itemId, long groupingDuplicateItemId) {
        return itemId + "_" + groupingDuplicateItemId;
    }

    /**
     * Reads the unmasked currency digits as cents and divides them by 100. "1250" becomes 12.5,
     * printed "12.5" with one decimal and padded to "12.50". "1200" becomes 12 with no dot, so
     * ".00" is added, giving "12.00". "1234" stays "12.34". A non-numeric unmasked string makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    private String getValueWithoutMaskCurrency(String valueWithMask) {
        String valueWithoutMask = MaskListener.unmaskCurrency(valueWithMask);
        BigDecimal bigValue = new BigDecimal(valueWithoutMask).divide(new BigDecimal(100));

        String value = String.valueOf(bigValue);
        int qtDecimals = value.indexOf('.');

        if (qtDecimals > -1) {
            int length = value.substring(qtDecimals + 1, value.length()).length();
            //must have at least 2 decimals
            if (length == 1) {
                value += "0";
            }
        } else {
            value += ".00";
        }

        return value;
    }

    /**
     * Only swaps every comma for a dot, so "3,75" becomes "3.75". All other characters are kept.
     */
    private String getValueWithoutMaskDecimal(String valueWithMask) {
        String valueWithoutMask = valueWithMask;

        if (valueWithMask.contains(",")) {
            valueWithoutMask = valueWithMask.replaceAll("[,]", ".");
        }

        return valueWithoutMask;
    }

    /**
     * True whenever the in-memory map for this section and "itemId_grouping" key exists, even if
     * it holds no fields; the method below also requires it to be non-empty. As a static
     * synchronized method it locks on the class object, not on a service instance.
     */
    public static synchronized boolean hasFieldHistoricalsForSectionAndItemAndGroupingDuplicateItem(Section section, long itemId, long groupingDuplicateItemId, TaskExecutionManager taskExecutionManager) {
        boolean hasFieldHistoricalsForSectionAndItem = false;

        Map<Long, FieldHistorical> mapFieldHistorical = retrieveFieldHistoricalsFromItemAndSection(section, itemId, groupingDuplicateItemId, taskExecutionManager);

        if (mapFieldHistorical != null) {
            hasFieldHistoricalsForSectionAndItem = true;
        }

        return hasFieldHistoricalsForSectionAndItem;
    }

    /**
     * Same lookup as above, but an empty field map counts as no answers.
     */
    public static boolean hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem(Section section, long itemId, long groupingDuplicatedItemId, TaskExecutionManager taskExecutionManager) {
        boolean hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem = false;

        Map<Long, FieldHistorical> mapFieldHistorical = retrieveFieldHistoricalsFromItemAndSection(section, itemId, groupingDuplicatedItemId, taskExecutionManager);

        if (mapFieldHistorical != null && !mapFieldHistorical.isEmpty()) {
            hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem = true;
        }

        return hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem;
    }

    private void loadMediaTypeAnswer(TTComponent component, FieldHistorical field) {
        //Retorna o caminho da media para o localstorage desse
        //fieldhistorical e seta como resposta do componente.
        MediaHistorical media = new MediaHistorical();
        // The stored value of a media answer is the id of its MediaHistorical row, so it must
        // parse as a long.
        media.setId(Long.parseLong(field.getValue()));
        MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
        // Takes the first row of the lookup, so an empty result throws IndexOutOfBoundsException.
        BaseEntity entity = mediaHistoricalService.retrieve(media).getQueryResult().get(0);
        String oldMediaFullPath = ((MediaHistorical)entity).getFileNameWithPath();
        // If setAnswer throws FieldManipulationException, the answer is left unset, but the
        // historical id is still recorded on the component below.
        try {
            component.setAnswer(oldMediaFullPath);
        } catch (FieldManipulationException e) {}
        // The recorded id lets removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId find
        // this row later.
        component.setFieldHistoricalId(field.getId());
    }

    /**
     * Marks an item as having answers within its section and item group. The outer map is created
     * on first use. Inner maps use the item id as both key and value, so they act as a set and a
     * repeat call changes nothing. For example, items 42 and 43 answered in section 7, group 3
     * give key "7_3" holding two entries, which getCountCompletedItemsBySectionAndItemGroup
     * reports as 2.
     */
    private void manageCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId, long itemId, TaskExecutionManager taskExecutionManager) {

        if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() == null) {
            HashMap<String, HashMap<Long, Long>> completedItemsBySectionAndItemGroup = new HashMap<>();
            taskExecutionManager.setCompletedItemsBySectionAndItemGroup(completedItemsBySectionAndItemGroup);
        }

        String keyCompletedItemsBySectionAndItemGroup = getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId);

        if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup().containsKey(keyCompletedItemsBySectionAndItemGroup)) {

            Map<Long, Long> map = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(keyCompletedItemsBySectionAndItemGroup);

            if (!map.containsKey(itemId)) {

                map.put(itemId, itemId);
            }
        } else {

            HashMap<Long, Long> map = new HashMap<>();
            map.put(itemId, itemId);

            taskExecutionManager.getCompletedItemsBySectionAndItemGroup().put(keyCompletedItemsBySectionAndItemGroup, map);
        }
    }

    /**
     * Groups a flat list into section, "itemId_grouping" and field levels, then returns only the
     * requested section's map, or null when no row belongs to it. Rows of other sections are
     * grouped and then discarded. Two rows with the same section, item key and field id leave only
     * the later one.
     */
    public static Map<String, Map<Long, FieldHistorical>> mountStructureOfHistoricals(long sectionId, List<FieldHistorical> fieldHistoricals) {
        // Montando a estrutura em memória
        Map<Long, Map<String, Map<Long, FieldHistorical>>> structureOfHistoricals = new HashMap<Long, Map<String, Map<Long, FieldHistorical>>>();

        for (FieldHistorical field : fieldHistoricals) {

            // Each section has its own map of items, and each item (with its grouping value) its
            // own map of fields.
            Map<String, Map<Long, FieldHistorical>> itemsHistoricals = structureOfHistoricals.get(field.getSectionId());
            if (itemsHistoricals == null) {
                itemsHistoricals = new HashMap<String, Map<Long, FieldHistorical>>();
                structureOfHistoricals.put(field.getSectionId(), itemsHistoricals);
            }

            String itemKey = getKeyForItemIdAndGroupingDuplicateItemId(field.getItemId(), field.getGroupingDuplicateItem());
            Map<Long, FieldHistorical> fieldsHistoricals = itemsHistoricals.get(itemKey);
            if (fieldsHistoricals == null) {
                fieldsHistoricals = new HashMap<Long, FieldHistorical>();
                itemsHistoricals.put(itemKey, fieldsHistoricals);
            }

            fieldsHistoricals.put(field.getFieldId(), field);
        }

        return structureOfHistoricals.get(sectionId);
    }

    /**
     * Must run after the item's entry was dropped from the current answers, as
     * removeCurrentFieldHistorical does, so the check below sees only the item's other grouping
     * values. For example, with "42_0" removed and "42_1" still present, item 42 stays marked.
     */
    private void removeCompletedItem(long sectionId, long itemGroupId, long itemId, TaskExecutionManager taskExecutionManager) {

        if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
            String keyCompletedItemsBySectionAndItemGroup = getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId);

            Map<Long, Long> map = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(keyCompletedItemsBySectionAndItemGroup);
            // The item keeps counting as completed while it is still present under another
            // grouping value.
            if (!thereIsFieldHistoricalFromItemBySection(sectionId, itemId, taskExecutionManager)) {
                map.remove(itemId);
            }
        }
    }

    /**
     * Like removeCompletedItem, but takes the group and id from the item and does nothing when the
     * group has no completed map. Called after the item's key was removed from the section map.
     */
    private void removeCompletedItemFromSectionAndItem(long sectionId, Item item, TaskExecutionManager taskExecutionManager) {

        if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
            String keyCompletedItemsBySectionAndItemGroup = getKeyForCompletedItemsBySectionAndItemGroup(sectionId, item.getItemGroupId());

            Map<Long, Long> map = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(keyCompletedItemsBySectionAndItemGroup);

            if (map != null && !thereIsFieldHistoricalFromItemBySection(sectionId, item.getId(), taskExecutionManager)) {
                map.remove(item.getId());
            }
        }
    }

    /**
     * Reads the section's item groups from the database and drops the "sectionId_groupId" entry of
     * each, so every completed count of the section reads 0 afterwards. Nothing is removed when
     * the query is not ok.
     */
    private void removeCompletedItemsFromSection(Section section, TaskExecutionManager taskExecutionManager) {
        ItemGroupService ehGrupoItemService = new ItemGroupService(getContext());
        DataResult<ItemGroup> ehGrupoItemDao = ehGrupoItemService.retrieveItemGroupBySection(section);

        if (ehGrupoItemDao.isOk()) {

            List<ItemGroup> itemGroups = ehGrupoItemDao.getQueryResult();

            for (ItemGroup itemGroup : itemGroups) {

                if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
                    taskExecutionManager.getCompletedItemsBySectionAndItemGroup().remove(getKeyForCompletedItemsBySectionAndItemGroup(section.getId(), itemGroup.getId()));
                }
            }
        }
    }

    /**
     * Returns null both when no answers are held at all and when the section has none, so callers
     * test for null rather than for emptiness.
     */
    public static Map<String, Map<Long, FieldHistorical>> retrieveCurrentFieldHistoricalsFromSection(long sectionId, TaskExecutionManager taskExecutionManager) {

        Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection = null;

        if (taskExecutionManager.getCurrentFieldHistoricals() != null && !taskExecutionManager.getCurrentFieldHistoricals().isEmpty()) {

            currentFieldHistoricalsFromSection = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);
        }

        return currentFieldHistoricalsFromSection;
    }

    /**
     * Returns null when the section is null, the section has no answers, or no "itemId_grouping"
     * entry exists. Otherwise it returns the live field map, so changes made to it alter the
     * execution state.
     */
    public static Map<Long, FieldHistorical> retrieveFieldHistoricalsFromItemAndSection(Section section, long itemId, long groupingDuplicatedId, TaskExecutionManager taskExecutionManager) {
        Map<Long, FieldHistorical> fieldsHistoricals = null;

        if (section != null) {
            Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection = retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);

            if (currentFieldHistoricalsFromSection != null) {
                String keyForItemId = getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicatedId);
                fieldsHistoricals = currentFieldHistoricalsFromSection.get(keyForItemId);
            }
        }

        return fieldsHistoricals;
    }

    /**
     * The section must be non-null, since its id is read before any check.
     */
    public static boolean thereAreHistoricalsFromSection(Section section, TaskExecutionManager taskExecutionManager) {
        boolean thereAreHistoricalsFromSection = false;

        Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection = retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);

        if (currentFieldHistoricalsFromSection != null && !currentFieldHistoricalsFromSection.isEmpty()) {
            thereAreHistoricalsFromSection = true;
        }

        return thereAreHistoricalsFromSection;
    }

    /**
     * Inserts or replaces the answer in memory under section, "itemId_grouping" and field id,
     * creating any missing level. A second call for the same field replaces the first. The item is
     * marked completed in its section and group as soon as any one field is added, so completion
     * here means having at least one answer. Nothing is written to the database.
     */
    public void addCurrentFieldHistorical(FieldHistorical field, TaskExecutionManager taskExecutionManager) {
        long sectionId = field.getSectionId();
        long itemGroupId = field.getItemGroupId();
        long itemId = field.getItemId();
        long fieldId = field.getFieldId();
        long groupingDuplicateItemId = field.getGroupingDuplicateItem();

        if (taskExecutionManager.getCurrentFieldHistoricals() == null) {
            HashMap<Long, Map<String, Map<Long, FieldHistorical>>> currentFieldHistoricals = new HashMap<>();
            taskExecutionManager.setCurrentFieldHistoricals(currentFieldHistoricals);
        }

        manageCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId, itemId, taskExecutionManager);

        Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);

        if (mapBySection == null) {
            //Se não existir o mapa por section (=label) ainda, é instanciado um novo.
            mapBySection = new HashMap<>();
            taskExecutionManager.getCurrentFieldHistoricals().put(sectionId, mapBySection);
        }

        Map<Long, FieldHistorical> mapByItem = mapBySection.get(getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId));

        if (mapByItem == null) {
            //Se não existir o mapa por item ainda, é instanciado um novo.
            mapByItem = new HashMap<>();
            mapBySection.put(getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId), mapByItem);
        }

        //Coloca no mapa o fieldHistorical em questão
        mapByItem.put(fieldId, field);
    }

    /**
     * Deletes each stored answer whose section, item or field no longer exists. An item id equal
     * to the system default item id stays valid without an item row. The counter starts at the
     * number of answers and drops per deletion, so it reaches 0 when every answer was deleted or
     * none existed. Then the activity historical and its children are deleted too. For example, 3
     * answers with 3 invalid reach 0, while 2 invalid leave 1.
     */
    public void checkFieldHistoricalsIntegrity(ActivityHistorical activityHistorical, Task task) {
        FieldService fieldService = getServiceProvider().getService(FieldService.class);
        ItemService itemService = getServiceProvider().getService(ItemService.class);
        SectionService sectionService = getServiceProvider().getService(SectionService.class);

        ActivityHistoricalService service = getServiceProvider().getService(ActivityHistoricalService.class);

        DataResult<FieldHistorical> forActivityHistorical = retrieveFieldHistoricalsByActivityHistorical(activityHistorical);
        List<FieldHistorical> fieldHistoricals = forActivityHistorical.getQueryResult();

        int sectionsCount = fieldHistoricals.size();

        for (FieldHistorical currentFieldHistorical : fieldHistoricals) {
            boolean itemOrSectionOrFieldIsInvalid = false;

            if (sectionService.retrieveById(currentFieldHistorical.getSectionId()) == null) {
                itemOrSectionOrFieldIsInvalid = true;
            } else {
                // The section exists, so the item is checked next, and the field only if the item
                // passes.
                SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
                if (itemService.retrieveById(currentFieldHistorical.getItemId()) == null && currentFieldHistorical.getItemId() !=
                        systemParametersService.getSystemParameters().getDefaultItemId()) {
                    itemOrSectionOrFieldIsInvalid = true;
                } else if (fieldService.retrieveById(currentFieldHistorical.getFieldId()) == null) {
                    itemOrSectionOrFieldIsInvalid = true;
                }
            }

            if (itemOrSectionOrFieldIsInvalid) {
                delete(currentFieldHistorical);

                sectionsCount--;
            }
        }

        if (sectionsCount == 0) {
            service.deleteActivityHistoricalAndChildren(activityHistorical);
        }
    }

    /**
     * The null checks elsewhere read these nulls as no answers and no completed items.
     * loadCurrentActivityFieldsHistorical calls this before refilling.
     */
    public void clearCurrentFieldHistoricalsAndCompletedItems(TaskExecutionManager taskExecutionManager) {
        taskExecutionManager.setCurrentFieldHistoricals(null);
        taskExecutionManager.setCompletedItemsBySectionAndItemGroup(null);
    }

    /**
     * Resets execution state after an answer was removed. Incomplete information is cleared, the
     * item is marked incomplete and its group removed from the completed groups. Real-time
     * expression results and the current components are cleared after that. manageSectionStatus
     * runs last so the section status is worked out from the updated state.
     */
    public void clearExecutionAfterRemoveFieldHistorical(Activity activity, Item item, Section section, TaskExecutionManager taskExecutionManager) {
        ExecutionStateService executionStateService = new ExecutionStateService(activity);
        ItemGroupService ehGrupoItemService = new ItemGroupService(activity);
        SectionService sectionService = new SectionService(activity);

        Task task = taskExecutionManager.getCurrentTask();
        ActivityHistorical hisRealizacaoAtividade = taskExecutionManager.getCurrentActivityHistorical();

        executionStateService.clearIncompleteSectionSubgroupAndItemInformation();
        sectionService.onItemIncompleted(item, taskExecutionManager, section);
        ehGrupoItemService.removeItemGroupOfCompletedItemGroups(item, taskExecutionManager, section);

        ExpressionsController expressionsController = ExpressionsController.getInstance(activity);
        expressionsController.clearExpressionsFlowShowMessageAndBlockByExpressionExecutedInRealTime();

        taskExecutionManager.setCurrentComponents(null);

        sectionService.manageSectionStatus(task, section, hisRealizacaoAtividade, taskExecutionManager);
    }

    /**
     * Takes a snapshot, keyed by field id, of the components' current answers for this section,
     * item and grouping value. The map holds the objects returned by clone() rather than the live
     * ones. Fields with no answer are absent, and a field whose clone fails is logged and left
     * out. overrideHistoricalsForComponents treats an absent field as one to delete.
     */
    public HashMap<Long, FieldHistorical> copyCurrentHistoricalsOfComponents(List<TTComponent> components, Section section, Item item, TaskExecutionManager taskExecutionManager) {
        HashMap<Long, FieldHistorical> fieldsHistoricalsOfSection = new HashMap<>();

        if (components != null && components.size() > 0) {

            for (TTComponent component : components) {
                long fieldId = component.getSectionField().getId();

                FieldHistorical fieldHistoricalOfCurrentField = retrieveCurrentFieldHistorical(section.getId(), item.getId(), fieldId, item.getGroupingDuplicateItemId(), taskExecutionManager);

                if (fieldHistoricalOfCurrentField != null) {
                    try {
                        FieldHistorical cloneOfFieldHistoricalOfCurrentField = (FieldHistorical) fieldHistoricalOfCurrentField.clone();
                        fieldsHistoricalsOfSection.put(fieldId, cloneOfFieldHistoricalOfCurrentField);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return fieldsHistoricalsOfSection;
    }

    /**
     * Builds a new answer for the component but neither stores it nor adds it to memory; callers
     * do both. For a media component, a MediaHistorical is created under a fresh identifier and
     * the value returned by that call becomes the answer's value, which loadMediaTypeAnswer later
     * parses as the media id. Otherwise the value comes from getValueAccordingToPersistenceRules.
     * A current task, activity task and activity historical must be set in the manager.
     */
    public FieldHistorical createFieldHistorical(TTComponent component, Item item, Section section, TaskExecutionManager taskExecutionManager) {
        FieldHistorical fieldHistorical = new FieldHistorical();

        // Stays empty for non-media answers.
        String mediaIdentifier = "";
        if (component.isMediaType()) {
            Agent agent = agentService.getCurrentAgent();
            mediaIdentifier = createMediaIdentifier(agent,
                    taskExecutionManager.getCurrentTask(),
                    taskExecutionManager.getCurrentActivityTask(),
                    item,
                    component);

            fieldHistorical.setValue(String.valueOf(mediaHistoricalService.createMediaHistoricalForSectionField(component,
                    taskExecutionManager.getCurrentTask().getId(),
                    taskExecutionManager.getCurrentActivityTask().getId(),
                    taskExecutionManager.getCurrentActivityHistorical(),
                    mediaIdentifier)));
            fieldHistorical.setMediaAnswer(true);
        } else {
            // Realiza o tratamento do conteudo do field historical quando passado alguma mascara.
            String valueForPersistence = getValueAccordingToPersistenceRules(component);
            fieldHistorical.setValue(valueForPersistence);
            fieldHistorical.setMediaAnswer(false);
        }

        fieldHistorical.setActivityHistoricalId(taskExecutionManager.getCurrentActivityHistorical().getId());
        fieldHistorical.setFieldId(component.getSectionField().getId());
        fieldHistorical.setItemId(item.getId());
        fieldHistorical.setSectionId(component.getSectionField().getSectionId());

        fieldHistorical.setLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());

        fieldHistorical.setExternalValue(component.getAnswerExternalValue());
        fieldHistorical.setListValue(component.getAnswerListValue());

        fieldHistorical.setMediaIdentifier(mediaIdentifier);
        fieldHistorical.setItemDescription(item.getDescription());
        fieldHistorical.setItemAlternativeId(item.getAlternativeId());
        // The grouping value becomes part of the in-memory key, which keeps repeated executions of
        // the same item apart.
        fieldHistorical.setGroupingDuplicateItem(item.getGroupingDuplicateItemId());
        fieldHistorical.setSectionDescription(section.getDescription());
        fieldHistorical.setSectionAlternativeId(section.getAlternativeId());
        fieldHistorical.setFieldDescription(component.getSectionField().getDescription());

        fieldHistorical.setFieldType(component.getSectionField().getFieldType());
        fieldHistorical.setFieldAlternativeId(component.getSectionField().getAlternativeId());
        fieldHistorical.setFieldVisible(component.getSectionField().isVisible());
        fieldHistorical.setFieldShowAtCheckData(component.getSectionField().isShowAtCheckData());
        fieldHistorical.setLastModificationTimestamp(System.currentTimeMillis());
        fieldHistorical.setMustSaveHistorical(component.getSectionField().isMustSaveHistorical());
        fieldHistorical.setItemGroupId(item.getItemGroupId());
        fieldHistorical.setFieldSingleValue(component.getSectionField().getSingleValue());
        fieldHistorical.setSubType(component.getSectionField().getSubType());
        // The show-at-item-list setting is true only when stored as 1; any other number gives
        // false.
        fieldHistorical.setFieldShowAtItemsList(component.getSectionField().getShowAtItemList() == 1);
        fieldHistorical.setFieldListType(component.getSectionField().getListType());
        fieldHistorical.setFormattedListElementsWithAnswer(component.getFormattedListElementsWithAnswer());
        fieldHistorical.setExhibitionOrderSection(section.getExhibitionOrder());
        fieldHistorical.setCustomEntityId(component.getCustomEntityId());
        fieldHistorical.setApplyMask(component.getSectionField().getApplyMask());
        fieldHistorical.setMasterGroupId(item.getMasterGroupId());
        fieldHistorical.setSectionAllowsMultipleSameItemExecutions(section.isAllowDuplicateItems());
        fieldHistorical.setDateTimeOnInsertOrUpdateItem(item.getDateTimeOnInsertOrUpdateItem());
        fieldHistorical.setFieldDecimalSize(component.getSectionField().getDecimalSize());
        fieldHistorical.setFieldFinancialSymbol(component.getSectionField().getFinancialSymbol());
        return fieldHistorical;
    }

    /**
     * Goes straight to the DAO rather than through the superclass.
     */
    @Override
    public DataResult<FieldHistorical> createOrUpdate(FieldHistorical baseEntity) {
        return fieldHistoricalDao.createOrUpdate(baseEntity);
    }

    public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
        return fieldHistoricalDao.deleteByActivityHistorical(activityHistoricalId);
    }

    public DataResult<FieldHistorical> deleteByActivityHistoricalAndSection(long activityHistoricalId, long sectionId) {
        return fieldHistoricalDao.deleteByActivityHistoricalAndSection(activityHistoricalId, sectionId);
    }

    public DataResult<FieldHistorical> deleteByActivityHistoricalWithoutTriggerDeletionListener(long activityHistoricalId) {
        return fieldHistoricalDao.deleteByActivityHistoricalWithoutTriggerDeletionListener(activityHistoricalId);
    }

    public DataResult<FieldHistorical> deleteByFieldItemAndActivityHistorical(FieldHistorical fieldHistorical) {
        return fieldHistoricalDao.deleteByFieldItemAndActivityHistorical(fieldHistorical);
    }

    public DataResult<FieldHistorical> deleteByFieldItemSectionAndActivityHistorical(long fieldId, Item item, long sectionId,
                                                                                     long activityHistoricalId) {
        return fieldHistoricalDao.deleteByFieldItemSectionAndActivityHistorical(fieldId, item, sectionId, activityHistoricalId);
    }

    public DataResult<FieldHistorical> deleteByItemSectionAndActivityHistorical(long itemId, long sectionId,
                                                                                long activityHistoricalId, long groupingDuplicateId) {
        return fieldHistoricalDao.deleteByItemSectionAndActivityHistorical(itemId, sectionId, activityHistoricalId,
                groupingDuplicateId);
    }

    /**
     * idsCampo is a comma-separated list of field ids, and the DAO count of those with answers is
     * compared with the number of ids. For example, "3,5,9" has 3 ids, so a count of 2 gives true.
     * An empty string still splits into one element.
     */
    public boolean existsMandatoryFieldWithoutHistorical(long sectionId, long activityHistoricalId, String idsCampo) {
        int existentesPreenchidos = fieldHistoricalDao.existsMandatoryFieldWithoutHistorical(sectionId, activityHistoricalId, idsCampo);
        boolean exist = existentesPreenchidos != idsCampo.split(",").length;
        return exist;
    }

    /**
     * True when the DAO returns null, nothing, or a number of answers different from the number of
     * ids. For example, ids "3,5" with both answered give false.
     */
    public boolean existsMandatoryFieldsWithoutHistoricalWhenHasItems(long activityHistoricalId, long sectionId, long itemId, String idsCampo) {
        List<FieldHistorical> fieldHistoricals = fieldHistoricalDao.getHistoricalsWithMandatoryFieldsWhenHasItems(activityHistoricalId, sectionId, itemId, idsCampo).getQueryResult();
        boolean exist = fieldHistoricals == null || fieldHistoricals.isEmpty() || fieldHistoricals.size() != idsCampo.split(",").length;
        return exist;
    }

    /**
     * Returns 0 when no completed map exists or the section and group key is absent.
     */
    public int getCountCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId, TaskExecutionManager taskExecutionManager) {
        int countCompletedItemsBySectionAndItemGroup = 0;

        if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {

            Map<Long, Long> map = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId));

            if (map != null) {

                countCompletedItemsBySectionAndItemGroup = map.size();
            }
        }

        return countCompletedItemsBySectionAndItemGroup;
    }

    public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long itemId, long groupingDuplicatedItemId) {
        return fieldHistoricalDao.getDistinctByItemIdAndGroupingDuplicatedId(itemId, groupingDuplicatedItemId);
    }

    /**
     * Returns the first matching answer's value, or an empty string when there is none.
     */
    public String getFieldHistoricalByActivityHistoricalIdAndFieldId(long activityHistoricalId, long fieldId) {
        DataResult<FieldHistorical> res = retrieveByActivityHistoricalAndField(activityHistoricalId, fieldId);
        List<FieldHistorical> queryResult = res.getQueryResult();
        if(queryResult.size() > 0) {
            return queryResult.get(0).getValue();
        } else {
            return "";
        }
    }

    /**
     * Type "L" is built from list data: list type "U" shows the external value, and other list
     * types join the selected descriptions with commas, so ["Red","Blue"] gives "Red,Blue". Type
     * "I" shows a localized label instead of the value. "D" converts the stored database date to
     * the local format. Mask flags route to getAnswerWithMask, and everything else returns the raw
     * value. The field type, and for "L" the list type, must be non-null.
     */
    public String getFormattedAnswer(FieldHistorical fieldHistorical, Context context) {
        String answerWithMask;
        if (fieldHistorical.getFieldType().equals("L")) {

            if (fieldHistorical.getFieldListType().equals("U")) {
                answerWithMask = fieldHistorical.getExternalValue();

            } else {

                StringBuilder listElementsSelected = new StringBuilder();

                for (SimpleModel element : fieldHistorical.getListValue()) {
                    listElementsSelected.append(element.getDescription()).append(',');
                }
                // With no list values, the answer stays empty.
                if (listElementsSelected.length() > 0) {
                    listElementsSelected.deleteCharAt(listElementsSelected.length() - 1); //Removing trailing comma
                }

                answerWithMask = listElementsSelected.toString();
            }
        } else if (fieldHistorical.getFieldType().equals("I")) {
            answerWithMask = LanguageService.getValue(context, "general.picture");
        } else if (fieldHistorical.getFieldType().equals("D")) {
            DateFormatter dateFormatter = new DateFormatter();
            answerWithMask = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
        } else if (fieldHistorical.isApplyCurrencyOrDecimalMask()) {
            answerWithMask = getAnswerWithMask(fieldHistorical);
        } else {
            answerWithMask = fieldHistorical.getValue();
        }

        return answerWithMask;
    }

    /**
     * Parses the digits before the first underscore, so "42_3" gives 42. A key without an
     * underscore makes substring(0, -1) throw.
     */
    public long getItemIdFromItemIdAndGroupingDuplicateItemKey(String key) {
        int indiceUnderscore = key.indexOf('_');
        return Long.parseLong(key.substring(0, indiceUnderscore));
    }

    /**
     * Converts only when the field asks to persist without mask; otherwise the displayed answer is
     * stored as typed. Any generic mask is stripped with MaskListener.unmask. Monetary or decimal
     * masks keep the answer unchanged when the new numeric toggle is on. With the toggle off,
     * decimal text gets its commas turned into dots, and currency text is read as cents with two
     * decimals, so digits "1250" are stored as "12.50".
     */
    public String getValueAccordingToPersistenceRules(TTComponent component) {
        Field field = component.getSectionField();
        String valueForPersistence = component.getAnswer();

        if (field.isPersistenceRulesWithoutMask()) {

            if (field.isApplyAnyMask()) {

                valueForPersistence = MaskListener.unmask(component.getAnswer());
            } else if (field.useMonetaryOrDecimalMask()) {
                if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {
                    valueForPersistence = component.getAnswer();
                } else {
                    if (field.useDecimalNumericMask()) {
                        valueForPersistence = getValueWithoutMaskDecimal(component.getAnswer());
                    } else {
                        valueForPersistence = getValueWithoutMaskCurrency(component.getAnswer());
                    }
                }
            }
        }

        return valueForPersistence;
    }

    public boolean hasAtLeastOneFieldHistoricalByItemGroup(long itemGroupId) {
        return fieldHistoricalDao.hasAtLeastOneFieldHistoricalByItemGroup(itemGroupId);
    }

    public boolean hasAtLeastOneFieldHistoricalByMasterGroup(long masterGroupId) {
        return fieldHistoricalDao.hasAtLeastOneFieldHistoricalByMasterGroup(masterGroupId);
    }

    /**
     * Queries the database, not memory, across all activity historicals and grouping values for
     * this section and item.
     */
    public boolean hasFieldHistoricalsForSectionAndItemId(Section section, long itemId) {
        boolean thereIsFieldHistorical = false;

        DataResult<FieldHistorical> fieldHistoricals = retrieveFieldHistoricalsBySectionIdAndItemId(section.getId(), itemId);

        if (!fieldHistoricals.getQueryResult().isEmpty()) {
            thereIsFieldHistorical = true;
        }

        return thereIsFieldHistorical;
    }

    /**
     * Any exception, such as from a null manager, is caught and read as false.
     */
    public boolean hasSomeHistoricalFromSection(long sectionId, TaskExecutionManager taskExecutionManager) {
        boolean hasFieldHistoricalsInTheSection = false;

        try {
            if (retrieveCurrentFieldHistoricalsFromSection(sectionId, taskExecutionManager) != null) {
                hasFieldHistoricalsInTheSection = true;
            }
        } catch (Exception e) {

        }

        return hasFieldHistoricalsInTheSection;
    }

    /**
     * Matches on the item id prefix of each key, so any grouping value counts: "42_0" and "42_1"
     * both match item 42. An exception during the scan is printed and leaves the result false
     * unless a match was already found.
     */
    public boolean hasSomeHistoricalFromSectionAndItem(long sectionId, long itemId, TaskExecutionManager taskExecutionManager) {
        boolean hasFieldHistoricalsForSectionAndItem = false;

        try {
            Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection = retrieveCurrentFieldHistoricalsFromSection(sectionId, taskExecutionManager);

            if (currentFieldHistoricalsFromSection != null) {

                for (String key : currentFieldHistoricalsFromSection.keySet()) {

                    if (getItemIdFromKey(key) == itemId) {

                        hasFieldHistoricalsForSectionAndItem = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasFieldHistoricalsForSectionAndItem;
    }

    /**
     * Rebuilds the in-memory answers from the database for the current activity historical.
     * Clearing comes first so entries and completed marks of a previous load do not survive. Each
     * addCurrentFieldHistorical call then re-creates both maps. The database result is returned
     * unchanged, and a current activity historical must be set.
     */
    public DataResult<FieldHistorical> loadCurrentActivityFieldsHistorical(TaskExecutionManager taskExecutionManager) {
        DataResult<FieldHistorical> fieldHistoricalsDao = retrieveByActivityHistorical(taskExecutionManager.getCurrentActivityHistorical().getId());
        List<FieldHistorical> fieldHistoricals = fieldHistoricalsDao.getQueryResult();
        clearCurrentFieldHistoricalsAndCompletedItems(taskExecutionManager);
        for (FieldHistorical field : fieldHistoricals) {
            addCurrentFieldHistorical(field, taskExecutionManager);
        }
        return fieldHistoricalsDao;
    }

    /**
     * Fills components from the in-memory answers of the manager's current section and item, while
     * section components load their own list elements instead. A FieldManipulationException aborts
     * only the component it occurred on. Components without an answer are left untouched.
     */
    public void loadHistoricalsIntoComponents(List<TTComponent> components, TaskExecutionManager taskExecutionManager) {
        FieldHistorical field;

        if (components != null) {

            for (TTComponent component : components) {

                if (component instanceof TTSection) {

                    ((TTSection) component).loadElementsToShowOnSectionListElements();
                } else {
                    long fieldId = component.getSectionField().getId();
                    field = retrieveCurrentFieldHistoricalFromField(fieldId, taskExecutionManager);

                    if (field != null) {

                        try {
                            component.setLastValueSettedByValueExpressions(field.getLastValueSettedByValueExpressions());

                            if (component.isMediaType()) {
                                loadMediaTypeAnswer(component, field);
                            } else {
                                component.setAnswer(field.getValue(), field.getExternalValue(), field.getListValue());
                            }
                        } catch (FieldManipulationException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores a snapshot taken by copyCurrentHistoricalsOfComponents. A field present in the map
     * is put back into memory and created or updated in the database. A field missing from it is
     * deleted from both database and memory, unless its section field keeps a file on storage.
     */
    public void overrideHistoricalsForComponents(HashMap<Long, FieldHistorical> fieldsHistoricals, List<TTComponent> components,
                                                 Section section, Item item, ActivityHistorical activityHistorical,
                                                 TaskExecutionManager taskExecutionManager) {
        for (TTComponent component : components) {
            long fieldId = component.getSectionField().getId();
            FieldHistorical fieldHistorical = fieldsHistoricals.get(fieldId);

            if (fieldHistorical == null) {
                // Fields that keep their file on storage are not deleted here.
                if (!component.getSectionField().saveFileOnStorageWhenSaveFieldHistorical()) {

                    deleteByFieldItemSectionAndActivityHistorical(fieldId, item, section.getId(), activityHistorical.getId());

                    removeCurrentFieldHistoricalsFromSectionItemAndField(section, item, component.getSectionField(),
                            taskExecutionManager);
                }
            } else {
                addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
                createOrUpdate(fieldHistorical);
            }
        }
    }

    /**
     * Removes one field's answer from memory and cascades upward. An emptied item entry is
     * removed, then its completed mark unless the item remains under another grouping value, then
     * an emptied section. Once no section is left, the whole structure is set to null. The
     * database is not touched.
     */
    public void removeCurrentFieldHistorical(FieldHistorical field, TaskExecutionManager taskExecutionManager) {
        long sectionId = field.getSectionId();
        long itemGroupId = field.getItemGroupId();
        long itemId = field.getItemId();
        long fieldId = field.getFieldId();
        String keyItemIdAndGroupingDuplicateItemId = getKeyForItemIdAndGroupingDuplicateItemId(itemId, field.getGroupingDuplicateItem());

        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {

            Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);

            if (mapBySection != null) {

                //Retira do mapa o fieldHistorical em questão;
                Map<Long, FieldHistorical> mapByItem = mapBySection.get(keyItemIdAndGroupingDuplicateItemId);

                if (mapByItem != null) {

                    mapByItem.remove(fieldId);

                    if (mapByItem.isEmpty()) {
                        // The item key goes before removeCompletedItem runs, so that method's
                        // check does not find this entry.
                        mapBySection.remove(keyItemIdAndGroupingDuplicateItemId);
                        removeCompletedItem(sectionId, itemGroupId, itemId, taskExecutionManager);

                        if (mapBySection.isEmpty()) {
                            taskExecutionManager.getCurrentFieldHistoricals().remove(sectionId);

                            if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()) {
                                taskExecutionManager.setCurrentFieldHistoricals(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every answer of the section from memory, together with the completed entries of all
     * its item groups, and resets the structure to null when no section remains. Completed entries
     * are cleared only when the structure exists.
     */
    public void removeCurrentFieldHistoricalsFromSection(Section section, TaskExecutionManager taskExecutionManager) {
        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {

            taskExecutionManager.getCurrentFieldHistoricals().remove(section.getId());
            removeCompletedItemsFromSection(section, taskExecutionManager);

            if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()) {
                taskExecutionManager.setCurrentFieldHistoricals(null);
            }
        }
    }

    /**
     * Removes only the item entry under the item's current grouping value; the completed mark is
     * cleared only when the item is not present under another grouping value.
     */
    public void removeCurrentFieldHistoricalsFromSectionAndItem(Section section, Item item, TaskExecutionManager taskExecutionManager) {
        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
            Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(section.getId());

            if (mapBySection != null) {

                mapBySection.remove(getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
                removeCompletedItemFromSectionAndItem(section.getId(), item, taskExecutionManager);

                //Se o mapa da seção ficar vazio, retira a seção do mapa.
                if (mapBySection.isEmpty()) {

                    taskExecutionManager.getCurrentFieldHistoricals().remove(section.getId());

                    if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()) {
                        taskExecutionManager.setCurrentFieldHistoricals(null);
                    }
                }
            }
        }
    }

    /**
     * Removes one field's answer from memory. If the item entry is left empty, removal is
     * delegated so the item, its completed mark and an empty section are cleaned up too.
     */
    public void removeCurrentFieldHistoricalsFromSectionItemAndField(Section section, Item item, Field sectionField,
                                                                     TaskExecutionManager taskExecutionManager) {
        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
            Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(section.getId());

            if (mapBySection != null) {
                String keyItemIdAndGroupingDuplicateItemId = getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId());
                Map<Long, FieldHistorical> mapByItem = mapBySection.get(keyItemIdAndGroupingDuplicateItemId);
                FieldHistorical currentFieldHistorical;

                if (mapByItem != null) {
                    currentFieldHistorical = mapByItem.get(sectionField.getId());
                    if (currentFieldHistorical != null) {
                        mapByItem.remove(sectionField.getId());
                    }
                }

                //Se o mapa do item ficar vazio, retira o item da seção.
                if (mapByItem != null && mapByItem.isEmpty()) {
                    removeCurrentFieldHistoricalsFromSectionAndItem(section, item, taskExecutionManager);
                }
            }
        }
    }

    /**
     * Removes the answer from memory first, then deletes it from the database by field, item and
     * activity historical.
     */
    public void removeFieldHistoricalFromMemoryAndDatabase(FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager) {
        removeCurrentFieldHistorical(fieldHistorical, taskExecutionManager);

        deleteByFieldItemAndActivityHistorical(fieldHistorical);
    }

    /**
     * Acts only when the component carries an id above 0, as loadMediaTypeAnswer sets. The row is
     * read back so every key needed for memory removal is known, and an unknown id throws on
     * get(0). Resetting the id to 0 makes a second call do nothing.
     */
    public void removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(TTComponent component, TaskExecutionManager taskExecutionManager) {
        if (component.getFieldHistoricalId() > 0) {
            FieldHistorical dbFieldHistorical = new FieldHistorical();
            dbFieldHistorical.setId(component.getFieldHistoricalId());

            dbFieldHistorical = retrieve(dbFieldHistorical).getQueryResult().get(0);
            removeFieldHistoricalFromMemoryAndDatabase(dbFieldHistorical, taskExecutionManager);
            component.setFieldHistoricalId(0);
        }
    }

    public FieldHistorical retrieveAnyFieldHistoricalByActivityHistoricalSectionAndItem(long activityHistoricalId, long sectionId, long itemId) {
        return fieldHistoricalDao.retrieveAnyFieldHistoricalByActivityHistoricalSectionAndItem(activityHistoricalId, sectionId, itemId);
    }

    /**
     * Retrieves all FieldHistoricals by ActivityHistorical
     */
    public DataResult<FieldHistorical> retrieveByActivityHistorical(long idActivityHistorical) {
        return fieldHistoricalDao.retrieveByActivityHistorical(idActivityHistorical);
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalAndField(long activityHistoricalId, long fieldId) {
        return fieldHistoricalDao.retrieveByActivityHistoricalAndField(activityHistoricalId, fieldId);
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(long idActivityHistorical, long fieldId, long itemId, long groupingDuplicatedItemId) {
        return fieldHistoricalDao.retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(idActivityHistorical, fieldId, itemId, groupingDuplicatedItemId);
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(long activityHistoricalId) {
        return fieldHistoricalDao.retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(activityHistoricalId);
    }

    public FieldHistorical retrieveByFieldId(long fieldId) {
        return fieldHistoricalDao.retrieveByFieldId(fieldId);
    }

    /**
     * Walks the section, "itemId_grouping" and field levels, and returns null at the first missing
     * level.
     */
    public FieldHistorical retrieveCurrentFieldHistorical(long sectionId, long itemId, long fieldId, long groupingDuplicatedItemId, TaskExecutionManager taskExecutionManager) {
        FieldHistorical fieldHistorical = null;
        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
            Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);

            if (mapBySection != null) {
                String keyItemIdAndGroupingDuplicateItemId = getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicatedItemId);
                Map<Long, FieldHistorical> mapByItem = mapBySection.get(keyItemIdAndGroupingDuplicateItemId);

                if (mapByItem != null) {

                    fieldHistorical = mapByItem.get(fieldId);
                }
            }
        }

        return fieldHistorical;
    }

    /**
     * Uses the manager's current section and item, both of which must be set.
     */
    public FieldHistorical retrieveCurrentFieldHistoricalFromField(long fieldId, TaskExecutionManager taskExecutionManager) {
        BaseEntity section = taskExecutionManager.getCurrentSection();
        Item item = taskExecutionManager.getCurrentItem();

        return retrieveCurrentFieldHistorical(section.getId(), item.getId(), fieldId, item.getGroupingDuplicateItemId(), taskExecutionManager);
    }

    public List<ItemIdAndGroupingDuplicatedItem> retrieveDistinctItemsAndGroupingDuplicateItemsByActivityHistorical(long activityHistoricalId) {
        return fieldHistoricalDao.retrieveDistinctItemsAndGroupingDuplicateItemsByActivityHistorical(activityHistoricalId);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(long activityHistoricalId) {
        return fieldHistoricalDao.retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(activityHistoricalId);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsByActivityHistorical(ActivityHistorical activityHistorical) {
        return fieldHistoricalDao.retrieveFieldHistoricalsByActivityHistorical(activityHistorical.getId());
    }


    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndActivityHistorical(long sectionId, ActivityHistorical activityHistorical) {
        return fieldHistoricalDao.retrieveFieldHistoricalsBySectionIdAndActivityHistoricalId(sectionId, activityHistorical.getId());
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndFieldId(long sectionId, long fieldId) {
        return fieldHistoricalDao.retrieveFieldHistoricalsBySectionIdAndFieldId(sectionId, fieldId);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndItemId(long sectionId, long itemId) {
        return fieldHistoricalDao.retrieveFieldHistoricalsBySectionIdAndItemId(sectionId, itemId);
    }

    /**
     * Returns the Historicals for the ECA_HASH parsing, meaning, the Historicals from the current ActivityHistorical
     * which have the field alternativeId
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsForEcaHashParsing(ActivityHistorical activityHistorical, Item item) {
        DataResult updateResult;

        // A null activity historical yields a DataResult built with true and two nulls instead of
        // running a query.
        if (activityHistorical == null) {
            updateResult = new DataResult<FieldHistorical>(true, null, null);
        } else {
            SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
            ArrayList<Long> validItems = new ArrayList<>();

            // The default item id is always included, so answers outside any item come back with
            // those of the given item.
            validItems.add(systemParametersService.getSystemParameters().getDefaultItemId());

            if (item != null) {
                validItems.add(item.getId());
            }

            // Only answers of field types "N" and "A" are returned.
            List<String> validFieldTypes = Arrays.asList("N", "A");

            updateResult = fieldHistoricalDao.retrieveFieldHistoricalsWithFieldAlternativeIdFromActivityHistoricalAndItemsAndTypes(
                    activityHistorical.getId(), validItems, validFieldTypes);
        }

        return updateResult;
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(long activityHistoricalId, long itemId, long sectionId) {
        return fieldHistoricalDao.retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(activityHistoricalId, itemId, sectionId);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(long activityHistoricalId, long itemId, long sectionId, long groupingDuplicatedItem) {
        return fieldHistoricalDao.retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(activityHistoricalId, itemId, sectionId, groupingDuplicatedItem);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicatedId) {
        return fieldHistoricalDao.retrieveFieldHistoricalsToShowOnConference(activityHistoricalId, sectionId, itemId, groupingDuplicatedId);
    }

    /**
     * Saves one component's answer to memory and database. A null item is replaced by the
     * section's default item, so either the item or that default must be non-null. With an
     * existing answer, an empty component answer deletes it; otherwise it is updated in place.
     * With no existing answer, a non-empty one is built, added to memory and created, and an empty
     * one is ignored.
     */
    public void saveFieldHistoricalToCurrentActivity(TTComponent component, Item item, Section section, TaskExecutionManager taskExecutionManager) {
        if (item == null) {
            if (section.getDefaultItem() != null) {

                item = section.getDefaultItem();
            }
        }

        FieldHistorical currentFieldHistorical = retrieveCurrentFieldHistorical(component.getSectionField().getSectionId(), item.getId(), component.getSectionField().getId(),
                item.getGroupingDuplicateItemId(), taskExecutionManager);

        FieldValidatorService fieldValidatorService = new FieldValidatorService(getContext(), this);

        if (currentFieldHistorical != null) {

            if (fieldValidatorService.isComponentWithEmptyAnswer(component)) {

                removeFieldHistoricalFromMemoryAndDatabase(currentFieldHistorical, taskExecutionManager);
            } else {

                // The object comes from the in-memory map, so the changes below show in memory
                // before update writes them.
                currentFieldHistorical.setDateTimeOnInsertOrUpdateItem(item.getDateTimeOnInsertOrUpdateItem());

                // For media answers the value keeps the media id, and only the media row's file
                // path changes to the component's answer.
                if (currentFieldHistorical.isMediaAnswer()) {

                    MediaHistorical media = new MediaHistorical();
                    media.setId(Long.parseLong(currentFieldHistorical.getValue()));
                    media = (MediaHistorical) mediaHistoricalService.retrieve(media).getQueryResult().get(0);

                    media.setFileNameWithPath(component.getAnswer());
                    mediaHistoricalService.update(media);

                } else {
                    currentFieldHistorical.setValue(getValueAccordingToPersistenceRules(component));
                    currentFieldHistorical.setExternalValue(component.getAnswerExternalValue());
                    currentFieldHistorical.setListValue(component.getAnswerListValue());
                    currentFieldHistorical.setLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
                    currentFieldHistorical.setLastModificationTimestamp(System.currentTimeMillis());
                    currentFieldHistorical.setFormattedListElementsWithAnswer(component.getFormattedListElementsWithAnswer());
                    currentFieldHistorical.setCustomEntityId(component.getCustomEntityId());
                    currentFieldHistorical.setApplyMask(component.getSectionField().getApplyMask());
                }

                update(currentFieldHistorical);
            }
        } else {

            if (!fieldValidatorService.isComponentWithEmptyAnswer(component)) {

                currentFieldHistorical = createFieldHistorical(component, item, section, taskExecutionManager);

                // The answer is added to memory before create, and both hold the same object.
                addCurrentFieldHistorical(currentFieldHistorical, taskExecutionManager);
                create(currentFieldHistorical);
            }
        }
    }

    /**
     * Each component is handled on its own, in list order, with the same item and section.
     */
    public void saveFieldHistoricalsToCurrentActivity(List<TTComponent> components, Item item, Section section,
                                                      TaskExecutionManager taskExecutionManager) {
        for (TTComponent component : components) {
            saveFieldHistoricalToCurrentActivity(component, item, section, taskExecutionManager);
        }
    }

    public boolean someFieldWasFilledByActivityHistoricalAndSection(long sectionId, long activityHistoricalId) {
        boolean isFilled;
        int recordsCount = fieldHistoricalDao.getRecordsCountBySectionAndActivityHistorical(sectionId, activityHistoricalId);

        if (recordsCount > 0) {
            isFilled = true;
        } else {
            isFilled = false;
        }

        return isFilled;
    }

    /**
     * Sorts in place by item description ascending, with null counting as "", then by modification
     * time ascending. For example, ("Pump",200), ("Pump",100), (null,300) becomes (null,300),
     * ("Pump",100), ("Pump",200).
     */
    public void sortByItemDescriptionAndLastModification(List<FieldHistorical> listDado) {
        Collections.sort(listDado, new Comparator<FieldHistorical>() {
            @Override
            public int compare(FieldHistorical object1, FieldHistorical object2) {
                int ret;

                String vlt1 = object1.getItemDescription();

                if (vlt1 == null) {
                    vlt1 = "";
                }

                String vlt2 = object2.getItemDescription();

                if (vlt2 == null) {
                    vlt2 = "";
                }

                ret = vlt1.compareTo(vlt2);

                if (ret == 0) {
                    ret = ((Long) object1.getLastModificationTimestamp()).compareTo(object2.getLastModificationTimestamp());
                }
                return ret;
            }
        });
    }

    /**
     * Sorts in place newest first, so timestamps 100, 300, 200 become 300, 200, 100. Equal
     * timestamps keep their order, since Collections.sort is stable.
     */
    public void sortByLastModificationTimestamp(List<FieldHistorical> listDado) {
        Collections.sort(listDado, new Comparator<FieldHistorical>() {
            @Override
            public int compare(FieldHistorical object1, FieldHistorical object2) {

                if (object1.getLastModificationTimestamp() > object2.getLastModificationTimestamp()) {
                    return -1;
                } else if (object1.getLastModificationTimestamp() < object2.getLastModificationTimestamp()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    public boolean thereAreFieldHistoricalsByActivityHistoricalAndItem(long activityHistoricalId, long sectionId, long itemId) {
        return fieldHistoricalDao.thereAreFieldHistoricalsByActivityHistoricalAndItem(activityHistoricalId, sectionId, itemId);
    }

    public boolean thereAreFieldHistoricalsForActivityHistorical(ActivityHistorical activityHistorical) {
        int fieldHistoricalsCount = fieldHistoricalDao.getFieldHistoricalsCountForActivityHistoricalId(activityHistorical.getId());

        return fieldHistoricalsCount > 0 ? true : false;
    }

    /**
     * Ignores grouping values and returns true if any key of the section begins with this item id.
     * The completed-item removals use it, so an item answered under another grouping value stays
     * completed.
     */
    public boolean thereIsFieldHistoricalFromItemBySection(long sectionId, long itemId, TaskExecutionManager taskExecutionManager) {
        boolean result = false;

        if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
            Map<String, Map<Long, FieldHistorical>> mapBySection = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);

            if (mapBySection != null) {
                Set<String> keyItemIdAndGroupingDuplicateItem = mapBySection.keySet();

                for (String keyItemIdAndGroupDuplicateItem : keyItemIdAndGroupingDuplicateItem) {

                    long ItemId = getItemIdFromItemIdAndGroupingDuplicateItemKey(keyItemIdAndGroupDuplicateItem);

                    if (itemId == ItemId) {

                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts in the database, not in memory.
     */
    public boolean thereIsSomeFieldHistoricalForCurrentActivityHistorical(long activityHistoricalId) {
        boolean thereIsFieldHistoricals = false;
        int countFieldHistoricalByActivityHistorical = fieldHistoricalDao.getCountFieldHistoricalByActivityHistorical(activityHistoricalId);
        if (countFieldHistoricalByActivityHistorical > 0) {
            thereIsFieldHistoricals = true;
        }

        return thereIsFieldHistoricals;
    }

    public void updateDateTimeOnInsertOrUpdateItem(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicateItemId) {
        fieldHistoricalDao.updateDateTimeOnInsertOrUpdateItem(activityHistoricalId, sectionId, itemId, groupingDuplicateItemId);
    }

    /**
     * Returns true when the database holds any answer for the activity historical. Otherwise the
     * execution is undone: the activity historical and its children are deleted, incomplete
     * activity information is cleared, and its task execution historicals are deleted. The current
     * task's begin-execution flag is reset and saved, and the static execution state is cleared
     * before false is returned.
     */
    public boolean verifyIfHasSomeFieldHistoricalForCurrentActivityHistorical(ActivityHistorical activityHistorical, boolean executionIsFinalized, TaskExecutionManager taskExecutionManager) {
        boolean hasSomeFieldHistoricals = false;
        if (thereIsSomeFieldHistoricalForCurrentActivityHistorical(activityHistorical.getId())) {
            hasSomeFieldHistoricals = true;
        } else {
            List<ActivityHistorical> listActivityHistorical = new ArrayList<>();
            listActivityHistorical.add(activityHistorical);
            ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
            activityHistoricalService.deleteHistoricalsAndChildren(listActivityHistorical, true);

            ExecutionStateService executionStateService = new ExecutionStateService(getContext());
            executionStateService.clearIncompleteActivityInformation();

            TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
            taskExecutionHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());

            Task currentTask = taskExecutionManager.getCurrentTask();
            if (currentTask != null) {
                currentTask.setHasBeginExecutionHistorical(false);
                TaskService taskService = new TaskService(getContext());
                taskService.update(currentTask);
            }

            TaskExecutionManager.clearExecution();
        }
        return hasSomeFieldHistoricals;
    }
}
