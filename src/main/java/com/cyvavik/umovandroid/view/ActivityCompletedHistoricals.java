/*
 * Shows a list of completed historical records handed over in the launching intent and lets the
 * user delete them from the options menu. onCreateBusiness sets the layout before building the
 * list, because createList looks the ListView up in that layout. The same list object goes to both
 * the adapter and the delete action, so changes made to it appear once refreshAdapter asks the
 * adapter to redraw.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityCompletedHistoricalsDelete;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.CompletedHistoricalsAdapter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityCompletedHistoricals extends TTActionBarActivity {

    /**
     * Key of the intent extra holding a DataResult whose query result must be a List of
     * ActivityHistorical; createList casts it without any check.
     */
    public static final String EXTRA_COMPLETED_HISTORICALS = "com.cyvavik.umovandroid.view.ActivityCompletedHistoricals.EXTRA_COMPLETED_HISTORICALS";

    /**
     * Position, not id, of the delete entry in the inflated menu, used with Menu.getItem; it holds
     * only while delete is the first item of menu_activity_completed_historicals.
     */
    private static final int MENU_DELETE_COMPLETED_HISTORICALS = 0;

    private CompletedHistoricalsAdapter completedHistoricalsAdapter;

    private List<ActivityHistorical> activityHistoricals;

    private ListView listView;

    public ActivityCompletedHistoricals() {
        super();

    }

    private void createList() {
        // obtem o resultado da task

        DataResult result = (DataResult)getIntent().getSerializableExtra(EXTRA_COMPLETED_HISTORICALS);

        // Unchecked cast; this list object is kept by reference and later handed to the delete
        // action.
        activityHistoricals = (List<ActivityHistorical>)result.getQueryResult();

        completedHistoricalsAdapter = new CompletedHistoricalsAdapter(this, activityHistoricals);

        listView = (ListView) findViewById(R.id.activity_completed_historicals_list);
        listView.setAdapter(completedHistoricalsAdapter);
        listView.setOnItemClickListener(getListItemClickListener());

    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_completed_historicals);

        setBackAction(new ActionBack(this));

        this.createList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_activity_completed_historicals, menu);

        return true;
    }

    /**
     * Calls the base handler first and then starts the delete action for the delete entry; every
     * item is reported as consumed by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.deleteCompletedHistoricals:
                new ActionActivityCompletedHistoricalsDelete(this, activityHistoricals).execute();
                break;
        }

        return true;
    }

    /**
     * Runs on each menu preparation, giving the delete entry a title in the theme's primary colour
     * and an icon from the theme's button icon group.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setTitle language.
        menu.getItem(MENU_DELETE_COMPLETED_HISTORICALS).setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.delete")));

        // set icons.
        menu.getItem(MENU_DELETE_COMPLETED_HISTORICALS).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_trash"));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Redraws the list from the adapter's data; needed after the shared activityHistoricals list
     * has been changed in place.
     */
    public void refreshAdapter() {
        this.completedHistoricalsAdapter.notifyDataSetChanged();
    }

}
