/*
 * Lists online queries by their text form, with a share button on each row that has a data URL.
 * Rows are recycled through a tagged ViewHolder, and the theme colour is applied once when a row
 * is inflated. Tapping share runs an action that fetches and shares the query result from that
 * row's URL.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionGetAndShareOnlineQueryResult;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class ListItemOnlineQueryListAdapterNew extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ListItemOnlineQuery> queries;
    private CustomTheme theme;
    private Activity activity;

    public ListItemOnlineQueryListAdapterNew(Activity activity, List<ListItemOnlineQuery> queries) {
        this.activity = activity;
        this.queries = queries;
        inflater = LayoutInflater.from(activity);
        theme = new CustomThemeService(activity).getCustomTheme();
    }

    @Override
    public int getCount() {
        return queries.size();
    }

    @Override
    public Object getItem(int position) {
        return queries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Holders are created only for newly inflated rows; recycled rows keep their colour
            // and view references.
            convertView = inflater.inflate(R.layout.query_list_item, null);
            holder.description = (TextView) convertView.findViewById(R.id.queryDescription);
            holder.description.setTextColor(theme.getComponentsPrimaryColor());
            holder.share = (ImageView) convertView.findViewById(R.id.queryShare);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row text comes from the query's toString().
        holder.description.setText(queries.get(position).toString());

        boolean visibility = !TextUtils.isEmpty(queries.get(position).getUrlForGetAndShareData());
        // The share button is visible only when the query has a non-empty URL, and is set on every
        // bind so a recycled row does not keep another query's state.
        holder.share.setVisibility(visibility ? View.VISIBLE : View.GONE);

        // The URL is captured per bind, so each row's share handler uses its own query even after
        // the row is recycled.
        final String url = queries.get(position).getUrlForGetAndShareData();

        // The listener is replaced on every bind. A hidden button cannot be tapped, so an empty
        // URL never reaches the action.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	new ActionGetAndShareOnlineQueryResult(activity, url).executeSafety();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView description;
        ImageView share;
    }
}
