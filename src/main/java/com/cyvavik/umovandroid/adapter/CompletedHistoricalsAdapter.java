/*
 * Lists completed activity history entries. Each row has a delete checkbox, a line with location
 * and finish time, and the activity description. The checkbox writes straight into the entry's
 * selected-to-be-deleted flag, so the entries themselves hold the selection. Tapping a row opens
 * that entry in read-only mode.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowActivityHistoricalOnReadOnlyMode;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;

import java.util.List;

public class CompletedHistoricalsAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<ActivityHistorical> activityHistoricals;
	private DateFormatter dateFormatter;
	
	
	public CompletedHistoricalsAdapter(Activity activity , List<ActivityHistorical> activityHistoricals){
		this.activity = activity;
		this.activityHistoricals = activityHistoricals;
		this.dateFormatter = new DateFormatter();
	}
	
	private void setOnSelectedClickListener(final View view,final ActivityHistorical historical){
		view.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				new ActionShowActivityHistoricalOnReadOnlyMode(activity,historical).execute();									
			}
		});
	}
	

	@Override
	public int getCount() {
		return this.activityHistoricals.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activityHistoricals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row returns id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ActivityHistorical historical = (ActivityHistorical) this.getItem(position);
		CompletedItemHolder itemHolder = null;
		
		// Rows are recycled only when they carry a holder tag, and all fields are bound again
		// below.
		if(view != null && view.getTag() != null){
			itemHolder = (CompletedItemHolder) view.getTag();
		}else{
			itemHolder = new CompletedItemHolder();			
			view = LayoutInflater.from(this.activity).inflate(R.layout.completed_historicals_adapter_item, null);
			itemHolder.checkBox = (CheckBox)view.findViewById(R.id.completed_historicals_adapter_item_checkbox);
			itemHolder.locationDescription = (TextView)view.findViewById(R.id.completed_historicals_adapter_item_locationdescription);
			itemHolder.activityTaskDescription = (TextView)view.findViewById(R.id.completed_historicals_adapter_item_activitytaskdescription);			
			view.setTag(itemHolder);
		}
		
		// The new listener must be set before setChecked. On a recycled row, setChecked would
		// otherwise fire the previous listener and change the flag of the entry that row showed
		// before.
		itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				historical.setSelectedToBeDeleted(isChecked);			
			}
		});
		itemHolder.checkBox.setChecked(historical.isSelectedToBeDeleted());
		
		// The finish date is converted from the app's internal string format to the localized one,
		// then joined to the location as "location - date".
		itemHolder.locationDescription.setText(historical.getLocationDescription() + " - " + this.dateFormatter.convertStringInternalFormatToStringLocalizedFormat(historical.getDateAndTimeFinish()));
		itemHolder.activityTaskDescription.setText(historical.getActivityTaskDescription());
		
		// A new click listener replaces the old one each time, so the row always opens the entry
		// it now shows.
		this.setOnSelectedClickListener(view, historical);
		
		return view;
	}
	
	private static class CompletedItemHolder{
		CheckBox checkBox;
		TextView locationDescription;
		TextView activityTaskDescription;
	}

}
