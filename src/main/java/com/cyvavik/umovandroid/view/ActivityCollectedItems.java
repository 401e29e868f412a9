package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

/**
 * Items of the current section that already have collected data (old interface). The list comes
 * in the intent, built by ActionManageCollectedItemsViewMode, so no items are loaded here; an
 * item is opened or cancelled as on the items screen.
 */
public class ActivityCollectedItems extends ActivityItemsNew {

    /**
     * The caller puts a DataResult of Item under this key. Without it, getItemsList throws.
     */
    public final static String ID_EXTRA_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST";

    @Override
    protected ItemListAdapterNew getItemListAdapterNew(boolean showAllItemsMenuIsVisible, ExecutionState executionState, boolean isGrid, Task task) {
        // The task given by the parent is not used: the items come from the intent, and only the
        // section comes from the execution manager.
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        return new ItemListAdapterNew(this, getItemsList(), showAllItemsMenuIsVisible, executionState, isGrid, currentSection);
    }

    @SuppressWarnings("unchecked")
    protected List<Item> getItemsList() {
        // Read from the intent on every call, so each call yields the same collected list.
        return ((DataResult<Item>) getIntent().getSerializableExtra(ID_EXTRA_ITEMS_LIST)).getQueryResult();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        super.onCreateBusiness(savedInstanceState);

        TextView headerDescription = (TextView) findViewById(R.id.headerDescription2);
        headerDescription.setVisibility(View.VISIBLE);
        headerDescription.setText(LanguageService.getValue(this, "general.collectedItems"));
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Ordering and "show all" would reload the items and replace the collected ones.
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_activity_items_new_show_items_order_suggestion).setVisible(false);
        menu.findItem(R.id.menu_activity_items_new_show_all_items).setVisible(false);
        return true;
    }

    @Override
    protected boolean showCollectedItemsMenuItem() {
        // This screen already shows them.
        return false;
    }
}
