/*
 * Runs an item search for the material-design items screen within the section captured at
 * construction. When exactly one match meets the section's auto-execute rules, it queues
 * ActionExecuteItem as the LinkedAction's next action. Otherwise it loads the result into
 * ItemsFragmentMD on the UI thread, marking an empty result as failed with a no-results message.
 * Beeps depend on the section's play-beep mode: beep2 for found items in modes 2 and 3, beep for
 * not found in modes 1 and 3. undoAction re-reads the section and may show the search bar again.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.List;

public class ActionSearchItemsMD extends LinkedAction {

    private ItemQuery itemQuery;
    /**
     * Receives the search result on the UI thread; doAction does nothing when it is null.
     */
    private ItemsFragmentMD itemsFragment;
    /**
     * May be null; clearing the visible search text is then skipped.
     */
    private EditText searchValue;

    private ItemService itemService;
    /**
     * Captured in the constructor, so doAction and mustExecuteItem use the section current at
     * construction; undoAction reads it afresh.
     */
    private Section currentSection;

    private SectionService sectionService;

    public ActionSearchItemsMD(Activity activity, ItemsFragmentMD itemsFragment, ItemQuery itemQuery, EditText searchValue) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.itemsFragment = itemsFragment;
        this.itemQuery = itemQuery;
        this.itemService = new ItemService(activity);
        this.currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        this.sectionService = new SectionService(activity);
        this.searchValue = searchValue;
    }

    /**
     * Posts to the UI thread because it edits an EditText view.
     */
    private void clearUISearchValue(){
        if(searchValue != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchValue.setText("");
                }
            });
        }
    }

    private void loadResultFromItemSearch(final DataResult<Item> dataResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.loadResultFromItemsFilter(dataResult);
            }
        });
    }

    /**
     * Returns true only when the list has exactly one item, the section enables one-element or
     * search-only execution, and any duplicate-item rule is satisfied. For example, one item with
     * execute-only-by-search and no duplicates gives true, while two items give false.
     */
    private boolean mustExecuteItem(List<Item> itemList){

        boolean mustExecuteItem = true;

        if(!currentSection.isExecuteItemOnSearchResultWithOnlyOneElement() && !currentSection.isExecuteItemOnlyBySearch()){
            mustExecuteItem = false;
        }

        // The list must be non-null because size() is called on it.
        if(itemList.size() != 1 || !mustExecuteItem) return false;


        // Where a section allows duplicate items, a single hit is executed only if the feature
        // toggle permits it.
        if(currentSection.isAllowDuplicateItems()){
            FeatureToggleService featureToggleService = new FeatureToggleService(getActivity());
            return featureToggleService.getFeatureToggle().isAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem();
        }

        return true;
    }

    /**
     * Requires a fragment, a query and non-empty keywords; null or "" keywords fail.
     */
    private boolean verifyNullAttributes(){
        if(itemsFragment != null && itemQuery != null && !TextUtils.isEmpty(itemQuery.getSearchKeywords())){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void doAction() {
        // Selected item tags are reset before the guard, so they are cleared even when nothing is
        // searched.
        TaskExecutionManager.getInstance().setSelectedItemsTags(null);
        if(!verifyNullAttributes()) return;

        //checks if the typed string contains single quotes
        if(itemQuery.getSearchKeywords().contains("'")){
            // The keyword stored in the manager is cleared and the message is put on the action
            // result; no search runs.
            TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
            getResult().setMessage(LanguageService.getValue(getActivity(), "messages.invalidCharacters"));
            return;
        }

        // Null master and item groups search across the whole section.
        DataResult<Item> dataResult = itemService.searchItems(
                itemQuery,
                TaskExecutionManager.getInstance().getCurrentTask(),
                currentSection,
                null,
                null,
                TaskExecutionManager.getInstance());

        // The result's ok flag is not checked; only its query result list is used.
        if(mustExecuteItem(dataResult.getQueryResult())){

            // Auto-execute path: the search box and stored keyword are cleared and the single item
            // is saved as the manager's items before ActionExecuteItem is queued as the next
            // action.
            clearUISearchValue();
            TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
            TaskExecutionManager.getInstance().setItems(dataResult.getQueryResult());

            if (currentSection.getPlayBeepOnItemsSearchMode() == 2 ||
                    currentSection.getPlayBeepOnItemsSearchMode() == 3 ){
                new SoundPlayerService(getActivity(), R.raw.beep2).playSound();
            }

            getResult().setNextAction(new ActionExecuteItem(getActivity(), dataResult.getQueryResult().get(0), currentSection));
        }else{

            // Items display mode 1 is set on both the empty and the non-empty listing paths.
            TaskExecutionManager.getInstance().setModeShowItems(1);

            if(dataResult.getQueryResult().isEmpty()){

                if(currentSection.isMustCleanSearchCriteriaAfterItemNotLocalized()){
                    clearUISearchValue();
                }

                if (currentSection.getPlayBeepOnItemsSearchMode() == 1 ||
                        currentSection.getPlayBeepOnItemsSearchMode() == 3 ){
                    new SoundPlayerService(getActivity(), R.raw.beep).playSound();
                }

                // An empty result is turned into a failure, e.g. keywords abc give the
                // noSearchResults text followed by 'abc'.
                dataResult.setOk(false);
                dataResult.setMessage(getActivity().getResources().getString(R.string.noSearchResults) + " '" + itemQuery.getSearchKeywords() + "'");

            }else{

                if (currentSection.getPlayBeepOnItemsSearchMode() == 2 ||
                        currentSection.getPlayBeepOnItemsSearchMode() == 3 ){
                    new SoundPlayerService(getActivity(), R.raw.beep2).playSound();
                }

            }

            // Delivered on the UI thread whether the result holds items or the no-results failure.
            loadResultFromItemSearch(dataResult);
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    /**
     * The search bar is shown again only when the section executes by search or select-with-focus,
     * or only by search, and the activity is an ActivityItemsMD.
     */
    @Override
    public void undoAction() {

        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

        if(currentSection != null &&
                (   currentSection.isExecuteItemBySearchOrSelectWithFocus() || currentSection.isExecuteItemOnlyBySearch()) &&
                getActivity() instanceof ActivityItemsMD){

            getActivity().runOnUiThread(() -> {
                ActivityItemsMD activityItemsMD = (ActivityItemsMD) getActivity();
                activityItemsMD.showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus();
            });

        }

    }
}
