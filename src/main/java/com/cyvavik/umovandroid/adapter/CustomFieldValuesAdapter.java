/*
 * Shows a list of strings, one text row each, and reuses rows through a holder kept in the view
 * tag.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.reatop.R;

import java.util.List;

public class CustomFieldValuesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> values;
	
	public CustomFieldValuesAdapter(Context context, List<String> values){
		this.values = values;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {		
		return this.values.size();
	}

	@Override
	public Object getItem(int position) {	
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {	
		// Every row returns id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ValueHolder valueHolder = null;
		
		// Only a null view is inflated; a recycled view is assumed to carry a ValueHolder tag.
		if (convertView == null) {
			valueHolder = new ValueHolder();
			convertView = this.inflater.inflate(R.layout.custom_field_value_list_item, null);			
			valueHolder.description = (TextView)convertView.findViewById(R.id.customFieldValueDescription);
			convertView.setTag(valueHolder);
		}else{
			valueHolder = (ValueHolder) convertView.getTag();
		}
		
		// The text is set on every call, so a recycled row always shows the current value.
		valueHolder.description.setText(this.values.get(position).toString());		
		
		return convertView;
	}
	
	static class ValueHolder {
		TextView description;
	}
	
}
