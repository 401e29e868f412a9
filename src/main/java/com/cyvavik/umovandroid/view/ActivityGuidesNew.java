package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityGuideSelect;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.GuideListAdapterNew;
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.extraction.GuideExtractor;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityGuidesNew extends TTActionBarActivity implements
		AdapterView.OnItemClickListener {

	private GuideListAdapterNew guideListAdapter;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {

		setContentView(R.layout.activity_guides);

		this.setBackAction(
				LanguageService.getValue(this, "menu.guide"),
				new ActionBack(this));

		final ListView listViewGuides = (ListView) findViewById(R.id.listViewGuides);
		listViewGuides.setOnItemClickListener(this);

		// The adapter gets a copy of the guides; the shared store keeps them until the screen is
		// left, so a screen made again (a turn of the device) reads the same list.
		List<Guide> list = GuideExtractor.getGuides();

		guideListAdapter = new GuideListAdapterNew(this,list);

		listViewGuides.setAdapter(guideListAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptied only when the screen is left, not when it is made again.
		if (isFinishing())
			GuideExtractor.clearGuides();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item at the clicked position is passed straight to the select action; positions map
		// one-to-one to the adapter's list.
		new ActionActivityGuideSelect(this, true, (Guide) guideListAdapter.getItem(position)).executeSafety();
	}
}
