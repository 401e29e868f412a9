/*
 * Plain ListView adapter that shows each object's toString in a dialog list-item layout, with the
 * icon always hidden and optional centring of the text. Row views are recycled through a holder
 * stored as the view's tag.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;

import java.util.List;

public class TTUniqueListAdapter extends BaseAdapter  {

	private List<Object> items;
	private boolean centerDescription;
	private Context context;

	public TTUniqueListAdapter(List<Object> items, Context context, boolean centerDescription) {
		// The list is kept by reference, so changes to it show up in the next getCount and getView
		// calls.
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder holder; 
		// A view is reused only if it carries a holder tag; otherwise a new row is inflated and
		// its holder is attached as the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ListItemViewHolder)convertView.getTag();
		} else {
			holder = new ListItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog_list_item_new, null);
			holder.description = (TextView)convertView.findViewById(R.id.layoutAlertDialogListItemTextViewDescription);
			// Gravity is applied only when a row is created, so setGravityDescriptionAtCenter
			// affects rows inflated after the call, not rows being recycled.
			if (centerDescription) {
				holder.description.setGravity(Gravity.CENTER);
			}
			holder.icon = (ImageView)convertView.findViewById(R.id.layoutAlertDialogListItemImageViewImage);
			holder.icon.setVisibility(View.GONE);
			holder.clearHistoricalsIcon  = (ImageView)convertView.findViewById(R.id.layoutAlertDialogListItemImageViewClearHistoricals);		
			convertView.setTag(holder);
		}
		// Each item's toString is the text shown.
		holder.description.setText(getItem(position).toString());
		return convertView;
	}

	private static class ListItemViewHolder {
		TextView description;
		ImageView icon;
		ImageView clearHistoricalsIcon;
	}
	
	/**
	 * Must be called before rows are first built for them to be centred.
	 */
	public void setGravityDescriptionAtCenter (boolean center) {
		this.centerDescription = center;
	}
}
