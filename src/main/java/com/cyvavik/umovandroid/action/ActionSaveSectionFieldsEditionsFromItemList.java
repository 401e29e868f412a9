/*
 * Saves the values edited inline on an item row, up to one text section field and one logic
 * section field, and then runs the item through automatic activity execution. Before writing, it
 * clones the item's current field historicals. It then builds a component for each field that is
 * not null, sets its answer and saves its historical. It reloads the item and executes it with
 * only those components as current. On success, pending section values for the item are dropped;
 * on failure, the clones are written back. Any message goes to the result, and the row is
 * refreshed on the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.AutomaticActivityExecutionService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionSaveSectionFieldsEditionsFromItemList extends LinkedAction {

    /**
     * Told which two fields were edited before executeItem is called.
     */
    private AutomaticActivityExecutionService automaticActivityExecutionService;

    private Item item;

    /**
     * Field and value pairs for the text and the logic inputs; a null field is skipped when
     * saving.
     */
    private Field editTextSectionFieldFromListItems;
    private String editTextSectionFieldValueFromListItems;
    private Field logicSectionFieldFromListItems;
    private String logicSectionFieldValueFromListItems;

    private ItemsAdapterForRecyclerViewMD.ViewHolderItem viewHolderItem;
    private ItemsAdapterForRecyclerViewMD itemsAdapterForRecyclerView;

    private FieldHistoricalService fieldHistoricalService;

    private ItemService itemService;
    /**
     * Filled by saveFieldHistoricalFromItemsListSectionFields with zero to two components, then
     * set as the manager's current components.
     */
    private List<TTComponent> editableComponents;

    /**
     * Given to each component before its answer is set.
     */
    private String editTextComponentLastValueSettedByValueExpressions;
    private String logicComponentLastValueSettedByValueExpressions;
    private TaskExecutionManager taskExecutionManager;
    /**
     * Clones of the item's historicals taken before any write; doFieldHistoricalsRestore uses them
     * after a failed execution.
     */
    private List<FieldHistorical> fieldHistoricalsBackup;

    private EditText editText;

    public ActionSaveSectionFieldsEditionsFromItemList(Activity activity,
                                                       Item item,
                                                       Field editTextSectionFieldFromListItems,
                                                       String editTextSectionFieldValueFromListItems,
                                                       Field logicSectionFieldFromListItems,
                                                       String logicSectionFieldValueFromListItems,
                                                       ItemsAdapterForRecyclerViewMD.ViewHolderItem viewHolderItem,
                                                       ItemsAdapterForRecyclerViewMD itemsAdapterForRecyclerView,
                                                       String editTextComponentLastValueSettedByValueExpressions,
                                                       String logicComponentLastValueSettedByValueExpressions,
                                                       EditText editText) {
        super(activity);
        this.item = item;
        this.automaticActivityExecutionService = new AutomaticActivityExecutionService(getActivity());
        this.itemService = new ItemService(getActivity());
        this.editTextSectionFieldFromListItems = editTextSectionFieldFromListItems;
        this.editTextSectionFieldValueFromListItems = editTextSectionFieldValueFromListItems;
        this.logicSectionFieldFromListItems = logicSectionFieldFromListItems;
        this.logicSectionFieldValueFromListItems = logicSectionFieldValueFromListItems;
        this.viewHolderItem = viewHolderItem;
        this.itemsAdapterForRecyclerView = itemsAdapterForRecyclerView;
        this.fieldHistoricalService = new FieldHistoricalService(getActivity());
        this.taskExecutionManager = TaskExecutionManager.getInstance();
        this.fieldHistoricalsBackup = new ArrayList<>();
        this.editableComponents = new ArrayList<TTComponent>();
        this.editTextComponentLastValueSettedByValueExpressions = editTextComponentLastValueSettedByValueExpressions;
        this.logicComponentLastValueSettedByValueExpressions = logicComponentLastValueSettedByValueExpressions;
        this.editText = editText;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        closeKeyboard();
        // Execute-item mode 1 stops the save before any backup or write; only the deny message is
        // set, and the row is not refreshed.
        if (taskExecutionManager.getCurrentSection().getModeExecuteItem() == 1) {
            getResult().setMessage(getActivity().getString(R.string.denySaveFieldsOnItemScreenWhenItemsInsertModeIsOnlyBySearch));
            return;
        }
        TaskExecutionManager.getInstance().clearCurrentItemForExpression();
        // The backup must come before the two saves below, or it would capture the new values
        // instead of the old ones.
        doItemFieldHistoricalsBackup();
        saveFieldHistoricalFromItemsListSectionFields(item, editTextSectionFieldFromListItems, editTextSectionFieldValueFromListItems, editTextComponentLastValueSettedByValueExpressions);
        saveFieldHistoricalFromItemsListSectionFields(item, logicSectionFieldFromListItems, logicSectionFieldValueFromListItems, logicComponentLastValueSettedByValueExpressions);
        // The item is read again by id after the saves; this fresh instance is executed and later
        // passed to the adapter.
        item = this.itemService.retrieveById(item.getId());
        // Only the components built in this action are set as current, so execution considers just
        // the edited fields.
        taskExecutionManager.setCurrentComponents(editableComponents);
        automaticActivityExecutionService.setEditTextSectionFieldFromListItems(editTextSectionFieldFromListItems);
        automaticActivityExecutionService.setLogicSectionFieldFromListItems(logicSectionFieldFromListItems);
        GeneralStatusAndMessage generalStatusAndMessage = automaticActivityExecutionService.executeItem(
                item, taskExecutionManager, true);
        if (generalStatusAndMessage.isOk()) {
            // On success, the values still pending for this item id on the list are dropped.
            taskExecutionManager.removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());
        } else {
            // On failure, the backed-up historicals are created again and added back as current.
            doFieldHistoricalsRestore();
        }
        // A non-empty message is shown whether execution succeeded or not.
        if (!TextUtils.isEmpty(generalStatusAndMessage.getMessage())) {
            getResult().setMessage(generalStatusAndMessage.getMessage());
        }
        showResult(generalStatusAndMessage.isOk());
    }

    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        UMovUtils umovUtils = new UMovUtils(getActivity());
        umovUtils.closeKeyboard(editText, inputMethodManager);
    }

    /**
     * An empty backup, for example when the item had no current historicals, means nothing is
     * restored.
     */
    private void doFieldHistoricalsRestore() {
        if (!this.fieldHistoricalsBackup.isEmpty()) {
            for (FieldHistorical fieldHistorical : fieldHistoricalsBackup) {
                fieldHistoricalService.create(fieldHistorical);
                fieldHistoricalService.addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
            }
        }
    }

    private void doItemFieldHistoricalsBackup() {
        // Historicals are grouped by a key built from the item id and a grouping duplicate id;
        // only the entry with grouping id 0 for this item is backed up.
        Map<String, Map<Long, FieldHistorical>> mapOfItemFieldHistoricals = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(taskExecutionManager.getCurrentSection().getId(), taskExecutionManager);
        if (mapOfItemFieldHistoricals != null && !mapOfItemFieldHistoricals.isEmpty()) {
            String key = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(this.item.getId(), 0L);
            // A null or empty map, or a missing key, leaves the backup empty.
            if (mapOfItemFieldHistoricals.containsKey(key)) {
                Map<Long, FieldHistorical> itemFieldHistoricals = mapOfItemFieldHistoricals.get(key);
                Set<Long> fieldHistoricalsIds = itemFieldHistoricals.keySet();
                // backup fields historicals
                for (Long fieldHistoricalId : fieldHistoricalsIds) {
                    try {
                        FieldHistorical fieldHistorical = itemFieldHistoricals.get(fieldHistoricalId);
                        // A clone is stored so that later changes to the live historical do not
                        // change the backup. An entry that cannot be cloned is skipped.
                        fieldHistoricalsBackup.add((FieldHistorical) fieldHistorical.clone());
                    } catch (CloneNotSupportedException e) {
                    }
                }
            }
        }
    }

    /**
     * A null field is skipped, so with both fields null no component is added and nothing is
     * saved.
     */
    private void saveFieldHistoricalFromItemsListSectionFields(Item item, Field field, String fieldValue, String componentLastValueSettedByValueExpressions) {
        if (field != null) {
            TTComponent component = ComponentsFactory.getInstance().makeComponent(field, getActivity(), taskExecutionManager);
            component.setLastValueSettedByValueExpressions(componentLastValueSettedByValueExpressions);
            try {
                // An exception from setAnswer is swallowed, and the historical is still saved with
                // whatever answer the component holds.
                component.setAnswer(fieldValue);
            } catch (Exception e) {
            }
            fieldHistoricalService.saveFieldHistoricalToCurrentActivity(component, item, taskExecutionManager.getCurrentSection(), taskExecutionManager);
            editableComponents.add(component);
        }
    }

    /**
     * On success the row's edit buttons are updated with false and a snackbar confirms the add;
     * the adapter is refreshed either way.
     */
    private void showResult(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    itemsAdapterForRecyclerView.manageEditableSectionFieldsButtons(item, viewHolderItem, false);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getString(R.string.itemAddedSuccessfully), Snackbar.LENGTH_SHORT).show();
                }
                itemsAdapterForRecyclerView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void saveStateForRestore() {

    }
}
