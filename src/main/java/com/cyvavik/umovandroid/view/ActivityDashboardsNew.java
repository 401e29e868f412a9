/*
 * Lists the dashboards passed in the intent and opens the chosen one in ActivityDashboardNew.
 * onCreateBusiness builds the adapter from the EXTRA_DASHBOARDS list and keeps it in a field.
 * onItemClick then uses that field to turn a tapped position back into its Dashboard. That
 * Dashboard is forwarded under ActivityDashboardNew.EXTRA_DASHBOARD.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.DashboardsListAdapterNew;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;

public class ActivityDashboardsNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the serializable ArrayList of Dashboard objects to list.
     */
    public static final String EXTRA_DASHBOARDS = "EXTRA_DASHBOARDS";

    /**
     * Kept as a field so onItemClick can read the Dashboard at a tapped position.
     */
    private DashboardsListAdapterNew dashboardsListAdapter;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dashboards);

        setBackAction(LanguageService.getValue(this, "menu.dashboards"),
                new ActionBack(this));

        ListView dashboardsList = (ListView) findViewById(R.id.listViewDashboards);
        dashboardsList.setOnItemClickListener(this);

        // The cast is unchecked, so the extra must really be an ArrayList of Dashboard or a
        // ClassCastException can occur when an element is used.
        @SuppressWarnings("unchecked")
        ArrayList<Dashboard> dashboards =
                (ArrayList<Dashboard>) getIntent().getSerializableExtra(EXTRA_DASHBOARDS);
        dashboardsListAdapter = new DashboardsListAdapterNew(this, dashboards);
        dashboardsList.setAdapter(dashboardsListAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent(this, ActivityDashboardNew.class);
        // The position indexes the adapter's own list, so tapping the third row forwards the
        // Dashboard at index 2.
        Dashboard dashboard = (Dashboard) dashboardsListAdapter.getItem(position);
        intent.putExtra(ActivityDashboardNew.EXTRA_DASHBOARD, dashboard);
        this.startActivity(intent);
    }
}
