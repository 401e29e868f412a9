/*
 * Shows a fixed list of two localized query labels: position 0 is the analytical query and
 * position 1 is the custom fields entry. Each row is a single text view colored with the theme's
 * primary color. The holder pattern reuses that view on recycled rows.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

public class QueryListAdapter extends BaseAdapter {
    private CustomTheme customTheme;
    private LayoutInflater inflater;
    /**
     * Filled only in the constructor, so getCount always returns 2 and the positions map to the
     * two labels in the order they are added.
     */
    private List<String> queries = new ArrayList<String>();

    public QueryListAdapter(Context context) {
        queries.add(LanguageService.getValue(context, "queries.analiticalQuery"));
        queries.add(LanguageService.getValue(context, "queries.customFields"));

        inflater = LayoutInflater.from(context);
        // The theme is read once, so later theme changes are not picked up by this adapter
        // instance.
        customTheme = new CustomThemeService(context).getCustomTheme();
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

        View view;
        QueryViewHolder queryHolder;

        if (convertView == null) {
            queryHolder = new QueryViewHolder();
            view = inflater.inflate(R.layout.query_list_item, null);

            queryHolder.description = view.findViewById(R.id.queryDescription);
            // The color is applied only when a row is created. Every row uses the same color, so a
            // recycled row needs no recoloring.
            queryHolder.description.setTextColor(customTheme.getComponentsPrimaryColor());

            view.setTag(queryHolder);
        } else {
            view = convertView;
            queryHolder = (QueryViewHolder) view.getTag();
        }

        queryHolder.description.setText(queries.get(position).toString());

        return view;
    }

    static class QueryViewHolder {
        TextView description;
    }
}
