/*
 * Lists dashboards with a type icon and a description. Rows reuse a holder kept in the view tag,
 * and the description color comes from the custom theme read once at construction.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class DashboardsListAdapterNew extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Dashboard> dashboards;
	private Context context;
	private CustomTheme customTheme;
	
	public DashboardsListAdapterNew(Context context, List<Dashboard> dashboards){
		
		
		this.context = context;
		this.dashboards = dashboards;
		this.inflater = LayoutInflater.from(context);
		
		// The theme is read once, so changes made later do not reach this adapter.
		this.customTheme = new CustomThemeService(context).getCustomTheme();

	}

	@Override
	public int getCount() {		
		return this.dashboards.size();
	}

	@Override
	public Object getItem(int position) {	
		return this.dashboards.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		DashboardHolder dashboardHolder = null;
		
		if (convertView == null) {
			dashboardHolder = new DashboardHolder();
			convertView = this.inflater.inflate(R.layout.dashboard_list_item, null);			
			dashboardHolder.image = (ImageView)convertView.findViewById(R.id.dashboardImage);
			dashboardHolder.description = (TextView) convertView.findViewById(R.id.dashboardDescription);
			// The color is set only when a row is inflated; recycled rows keep it, because every
			// row uses the same color.
			dashboardHolder.description.setTextColor(this.customTheme.getComponentsPrimaryColor());
			convertView.setTag(dashboardHolder);
		}else{
			dashboardHolder = (DashboardHolder) convertView.getTag();
		}
		
		// dashboard types: 0 = pie, 1 = bar, 2 = table, 3 = line, 4 = total
		switch (this.dashboards.get(position).getType()) {
		case 0:
			dashboardHolder.image.setImageResource(R.drawable.icon_dashboard_pie_gray);
			break;
		case 1:
			dashboardHolder.image.setImageResource(R.drawable.icon_dashboard_bar_gray);
			break;
		case 2:
			dashboardHolder.image.setImageResource(R.drawable.icon_dashboard_table_gray);
			break;						
		case 3:
			dashboardHolder.image.setImageResource(R.drawable.icon_dashboard_line_gray);
			break;
		case 4:
			dashboardHolder.image.setImageResource(R.drawable.icon_dashboard_total_gray);
			break;
		}
		
		// The description is set on every bind, whatever the type.
		dashboardHolder.description.setText(this.dashboards.get(position).getDescription());		
		
		return convertView;
	}
	
	static class DashboardHolder {
		ImageView image;
		TextView description;
	}
	
}
