/*
 * Searches the current section's items and either passes the matches to ActionShowFilteredItems or
 * reports a not-found message. The first constructor takes the search origin and keywords from the
 * TaskExecutionManager singleton and the query type from the mobile parameters. The second
 * constructor takes the query and origin from the caller. run() drops the group context that the
 * origin says to ignore and rejects keywords containing a single quote. It then calls
 * ItemService.searchItems and branches on whether the result is ok and non-empty. Screen updates
 * are posted to the activity's handler, and the not-found path shows a localized message that
 * refocuses the search field and may beep.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ISearchItemsRequestFocus;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.List;

public class ActionSearchItems extends ActionBehavior {

    /**
     * Origin codes stored in whereTheSearchComesFrom; MASTER_GROUPS and ITEM_GROUPS make run()
     * discard group context before searching, the others keep it.
     */
    public static final int SEARCH_COMES_FROM_ITEM_SELECTION = 0;
    public static final int SEARCH_COMES_FROM_MASTER_GROUPS = 1;
    public static final int SEARCH_COMES_FROM_ITEM_GROUPS = 2;
    public static final int SEARCH_COMES_FROM_ITEMS = 3;

    private int whereTheSearchComesFrom;
    private SystemParameters systemParameters;
    /**
     * Keywords must be non-null, since run() calls contains on them before searching.
     */
    private ItemQuery itemQuery;

    /**
     * Reads origin and keywords from the manager when the action is built, not when it runs; true
     * is passed as closeActivityBeforeRun.
     */
    public ActionSearchItems(Activity activity) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.whereTheSearchComesFrom = TaskExecutionManager.getInstance().getWhereTheSearchComes();
        this.systemParameters = new SystemParametersService(activity).getSystemParameters();

        ItemQuery itemQuery = new ItemQuery();
        itemQuery.setSearchKeywords(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
        // The query type comes from the device's mobile parameters search option.
        itemQuery.setQueryType(new MobileParametersService(activity).getMobileParameters().getOptionSearchItems());
        this.itemQuery = itemQuery;
    }
    /**
     * The caller supplies a prepared query and origin code; the manager is not consulted for
     * either here.
     */
    public ActionSearchItems(Activity activity, boolean closeActivityBeforeRun, ItemQuery itemQuery, int whereTheSearchComesFrom){
        super(activity, closeActivityBeforeRun);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.whereTheSearchComesFrom = whereTheSearchComesFrom;
        this.itemQuery = itemQuery;
    }

    /**
     * Focus is requested whenever the activity implements ISearchItemsRequestFocus; the typed text
     * is cleared only when clearText is true. The activity must be a TTActivityBase, since its
     * handler is used to reach the UI thread.
     */
    private void clearSearchValue(final boolean clearText){
        final TTActivityBase activity = (TTActivityBase) getActivity();
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Activities without the search-focus interface are left untouched.
                if(getActivity() instanceof ISearchItemsRequestFocus) {

                    final ISearchItemsRequestFocus requestFocus = (ISearchItemsRequestFocus) getActivity();
                    requestFocus.doRequestFocus();

                    if(clearText) requestFocus.clearEditTextSearchItems();

                }
            }
        });

    }

    /**
     * The message is looked up through LanguageService.getValue, so callers pass a language key or
     * the service's own message text.
     */
    private void showSearchNotFoundItems(String message){

        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

        // The ActionBehavior built with false does not close the activity; its run posts the
        // refocus work to the activity's handler.
        showMessage(
                LanguageService.getValue(getActivity(), message),
                new ActionBehavior(getActivity(), false) {
                    @Override
                    public void run() {
                        final TTActivityBase activity = (TTActivityBase) getActivity();
                        activity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The section is re-read inside the callback instead of reusing
                                // the one captured when the message was shown.
                                Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
                                if (getActivity() instanceof ISearchItemsRequestFocus) {
                                    final ISearchItemsRequestFocus requestFocus = (ISearchItemsRequestFocus) getActivity();
                                    requestFocus.doRequestFocus();
                                    // The text is cleared only for sections configured to clean
                                    // criteria after an item is not found; otherwise the search
                                    // box just regains focus.
                                    if(currentSection.isMustCleanSearchCriteriaAfterItemNotLocalized()){
                                        requestFocus.clearEditTextSearchItems();
                                    }
                                }
                            }
                        });



                    }
                }

        );

        // Only beep mode 1 plays a sound on this not-found path; currentSection must be non-null.
        if (currentSection.getPlayBeepOnItemsSearchMode() == 1){
            new SoundPlayerService(getActivity(), R.raw.beep).playSound();
        }
    }

    @Override
    public void run() {
        TaskExecutionManager taskExceutionManager = TaskExecutionManager.getInstance();

        // The shared manager state is reset to match the search scope: a master-group origin
        // clears both groups, while an item-group origin clears only the item group.
        if(whereTheSearchComesFrom == SEARCH_COMES_FROM_MASTER_GROUPS){
            taskExceutionManager.setCurrentMasterGroup(null);
            taskExceutionManager.setCurrentItemGroup(null);
        }else if(whereTheSearchComesFrom == SEARCH_COMES_FROM_ITEM_GROUPS){
            taskExceutionManager.setCurrentItemGroup(null);
        }

        ItemService itemService = new ItemService(getActivity());

        DataResult<Item> dataResultSearchItems;
        List<Item> itemList;

        Task currentTask = taskExceutionManager.getCurrentTask();
        Section currentSection = taskExceutionManager.getCurrentSection();
        // Read after the reset above, and the switch below nulls the locals for the same origins,
        // so searchItems gets group filters consistent with the origin.
        MasterGroup currentMasterGroup = taskExceutionManager.getCurrentMasterGroup();
        ItemGroup currentItemGroup = taskExceutionManager.getCurrentItemGroup();

        switch (whereTheSearchComesFrom){
            case SEARCH_COMES_FROM_ITEM_SELECTION:
                break;
            case SEARCH_COMES_FROM_MASTER_GROUPS:
                currentMasterGroup = null;
                currentItemGroup = null;
                break;
            case SEARCH_COMES_FROM_ITEM_GROUPS:
                currentItemGroup = null;
                break;
            case SEARCH_COMES_FROM_ITEMS:
                break;
        }

        //checks if the typed string contains single quotes
        if(itemQuery.getSearchKeywords().contains("'")){
            // A quote rejects the search before the service runs, reported under the
            // invalid-characters key; the typed text is not cleared here.
            showSearchNotFoundItems("messages.invalidCharacters");
            return;
        }

        // The manager itself is passed so the service can read further execution state.
        dataResultSearchItems = itemService.searchItems(itemQuery, currentTask, currentSection, currentMasterGroup, currentItemGroup, taskExceutionManager);

        // Three outcomes follow: ok and non-empty delegates, ok and empty shows the itemNotFound
        // key, and not ok shows the service's message.
        if(dataResultSearchItems.isOk()){
            itemList = dataResultSearchItems.getQueryResult();
            if(!itemList.isEmpty()) {

                // Focus returns to the search box, but its text is wiped only when the section
                // executes items only by search.
                clearSearchValue(currentSection.isExecuteItemOnlyBySearch());

                // The full DataResult and origin go to ActionShowFilteredItems, which is run
                // through executeProxyAction.
                executeProxyAction(new ActionShowFilteredItems(getActivity(), dataResultSearchItems, whereTheSearchComesFrom));

            } else {
                showSearchNotFoundItems("message.itemNotFound");
            }
        }else{
            showSearchNotFoundItems(dataResultSearchItems.getMessage());
        }

    }

}
