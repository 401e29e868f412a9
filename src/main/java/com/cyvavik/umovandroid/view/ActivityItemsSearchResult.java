/*
 * Shows a fixed search result on the items screen, reusing ActivityItemsNew but taking the items
 * and the search level from intent extras instead of loading them. The adapter is built straight
 * over the list in the extras, so no background load or loading dialog is involved. The search bar
 * is expanded after the menu is created and refilled with the stored search text, and the menu
 * entries that would reload the list are hidden.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsSearchResultBack;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

public class ActivityItemsSearchResult extends ActivityItemsNew {

    /**
     * Extra key for a DataResult whose query result is the list of items to show.
     */
    public final static String ID_EXTRA_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST";
    /**
     * Extra key for the int search level handed to the search bar.
     */
    public final static String ID_EXTRA_SEARCH_LEVEL = "com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL";

    @Override
    protected ItemListAdapterNew getItemListAdapterNew(boolean showAllItemsMenuIsVisible, ExecutionState executionState, boolean isGrid, Task task) {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        // No ItemService load starts; the adapter shows the list from the intent as it is.
        return new ItemListAdapterNew(this, getItemsList(), showAllItemsMenuIsVisible, executionState, isGrid, currentSection);
    }

    protected List<Item> getItemsList(){
        // Expects the DataResult extra to be present and its query result to hold Item objects.
        return (List<Item>)((DataResult)getIntent().getExtras().get(ID_EXTRA_ITEMS_LIST)).getQueryResult();
    }

    @Override
    protected int getSearchLevel(){
        // If the extra is missing, Bundle.getInt gives 0.
        return getIntent().getExtras().getInt(ID_EXTRA_SEARCH_LEVEL);
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        super.onCreateBusiness(savedInstanceState);

        // Replaces the back action set by the parent's onCreateBusiness.
        setBackAction(new ActionActivityItemsSearchResultBack(this));

        TextView headerDescription = (TextView)findViewById(R.id.headerDescription2);

        headerDescription.setVisibility(View.VISIBLE);
        headerDescription.setText(LanguageService.getValue(this, "screen.items.search.result.title"));
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // force to expand search item view
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MenuItemCompat.expandActionView(menu.findItem(getSearchBar().getActionBarSearchMenuItemId()));
                getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
            }
        });

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The result is fixed, so the two entries that reload the list are hidden.
        MenuItem suggestionsOrderMenuItem = menu.findItem(R.id.menu_activity_items_new_show_items_order_suggestion);
        suggestionsOrderMenuItem.setVisible(false);

        menu.findItem(R.id.menu_activity_items_new_show_all_items).setVisible(false);

        return true;
    }

    @Override
    protected void setLastSelectedIndex() {
        // forces to keep always the first item on the top of the grid/list view
        getListView().setSelection(0);
    }
}
