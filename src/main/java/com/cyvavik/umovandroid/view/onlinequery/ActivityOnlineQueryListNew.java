/*
 * Shows a list of online query items taken from a serialized result passed in the launching
 * intent, and opens the tapped item's analytical result in a web view. onCreateBusiness builds the
 * screen and keeps the adapter in a field, and onItemClick reads the tapped item back from that
 * adapter by position, so clicks depend on onCreateBusiness having run first.
 */
package com.cyvavik.umovandroid.view.onlinequery;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQueryResultOnWebView;
import com.cyvavik.umovandroid.adapter.ListItemOnlineQueryListAdapterNew;
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityOnlineQueryListNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key. The launching intent must carry a serializable ResultTypeOnlineQuery under
     * it, because its items are read as soon as the screen is created.
     */
    public static final String ID_EXTRA_RESULT_TYPE_ONLINE_QUERY = "ID_EXTRA_RESULT_TYPE_ONLINE_QUERY";
    /**
     * Kept as a field so onItemClick can map a clicked position back to its ListItemOnlineQuery.
     */
    private ListItemOnlineQueryListAdapterNew listItemOnlineQueryListAdapter;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
     	setContentView(R.layout.activity_online_query_list);

        setActionBarBackButton(LanguageService.getValue(this, "menu.queries"), new ActionBack(this));

        ((TextView) findViewById(R.id.onlineQueryHeader)).setText(LanguageService.getValue(this, "onlineQuery.title"));

        ListView onlineQueryList = ((ListView) findViewById(R.id.onlineQueryList));

        onlineQueryList.setOnItemClickListener(this);

        // The extra must be present: getItems() is called on it straight away.
        ResultTypeOnlineQuery resultTypeOnlineQuery = (ResultTypeOnlineQuery) getIntent().getSerializableExtra(ID_EXTRA_RESULT_TYPE_ONLINE_QUERY);
        listItemOnlineQueryListAdapter = new ListItemOnlineQueryListAdapterNew(this, resultTypeOnlineQuery.getItems());
        onlineQueryList.setAdapter(listItemOnlineQueryListAdapter);
    }

     @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter built from the result's items, so the cast assumes every
        // entry is a ListItemOnlineQuery.
        new ActionShowAnaliticalQueryResultOnWebView(this, (ListItemOnlineQuery) listItemOnlineQueryListAdapter.getItem(i)).execute();
    }
}
