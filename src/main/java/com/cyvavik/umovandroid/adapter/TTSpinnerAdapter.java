/*
 * Spinner adapter over strings that can insert a localized select prompt as the first entry and
 * builds each drop-down row from a custom layout with its icon hidden.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

public class TTSpinnerAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private boolean showSelectPrompt;
	private boolean centerText;
	private CustomThemeService customThemeService;
	
	public TTSpinnerAdapter(Context context, int textViewResourceId, List<String> objects, boolean showSelectPrompt, boolean centerText) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.showSelectPrompt = showSelectPrompt;
		this.centerText = centerText;
		customThemeService = new CustomThemeService(context);
		
		// The prompt goes in at index 0 of the list passed in, which is the same list ArrayAdapter
		// holds, so every original item moves down one position; the list must accept additions.
		if (showSelectPrompt) {
			this.items.add(0, LanguageService.getValue(context, "field.list.select"));
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		// A new row is inflated on every call; convertView is not reused.
		View row = inflater.inflate(R.layout.ttspinneritem, null);
		ImageView icon = (ImageView)row.findViewById(R.id.ttspinner_imageView);	
		icon.setVisibility(View.GONE);
		// Adds 10 pixels of padding at the top and bottom of each drop-down row.
		row.setPadding(0, 10, 0, 10);
		TextView main_text = (TextView) row.findViewById(R.id.ttspinneritem_textView);
		// Text is read from items, so with the prompt enabled, position 0 shows the prompt.
		main_text.setText(items.get(position));

		return row;
	}
}
