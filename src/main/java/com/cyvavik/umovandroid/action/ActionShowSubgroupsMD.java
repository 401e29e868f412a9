/*
 * Shows a list of item subgroups by setting an ItemGroupListAdapterNew on the result, titled with
 * the subgroups string. Availability and downtime constraints are added in the constructor. Undo
 * and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.adapter.ItemGroupListAdapterNew;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActionShowSubgroupsMD extends LinkedAction {
	
	private List<ItemGroup> subgroups;

	public ActionShowSubgroupsMD(Activity activity, List<ItemGroup> subgroups) {
        super(activity, true);
		
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.subgroups = subgroups;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void doAction() {
		// The cast requires the calling activity to be a TTActionBarActivity.
		ItemGroupListAdapterNew iglan = new ItemGroupListAdapterNew((TTActionBarActivity) getActivity(), subgroups);
		getResult().setBaseAdapter(iglan, getActivity().getString(R.string.subgroups), true);
	}

	@Override
	public void saveStateForRestore() {
	}

}
