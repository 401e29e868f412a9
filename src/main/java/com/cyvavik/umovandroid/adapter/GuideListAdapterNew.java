/*
 * Shows each guide's description in a simple themed list row, reusing rows through a tagged
 * ViewHolder.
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
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class GuideListAdapterNew extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Guide> guides;
    private CustomTheme theme;

    public GuideListAdapterNew(Context context, List<Guide> guides) {
        this.guides = guides;
        inflater = LayoutInflater.from(context);
        // The theme is read once here and applied to each newly inflated row.
        theme = new CustomThemeService(context).getCustomTheme();
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Builds a new row only when nothing can be recycled, and otherwise takes the holder
        // stored in the recycled row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.guide_list_item, null);
            holder.description = (TextView) convertView.findViewById(R.id.guideDescription);
            // The text colour is set only at inflation, because a recycled row keeps the colour it
            // already has.
            holder.description.setTextColor(theme.getComponentsPrimaryColor());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text is set on every bind, because a recycled row still shows the guide it was last
        // bound to.
        holder.description.setText(guides.get(position).getDescription());

        return convertView;
    }

    static class ViewHolder {
        TextView description;
    }
}
