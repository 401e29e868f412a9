/*
 * Lets the user pick a free rank for one item of a ranking list. run lists the 1-based ranks not
 * yet taken and shows them as choices; onSelectItemAlertList turns the chosen rank back into a
 * 0-based position and stores the item's answer there. The values vector is shared between the
 * two, so run must come first.
 */
package com.cyvavik.umovandroid.action;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.TTRankingList;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ActionTTRankingListShowListData extends ActionBehavior {

	private TTRankingList rankingListComponent;
	private int elementIndex;
	/**
	 * Rank labels as strings, built by run and read by index when the user selects one.
	 */
	private Vector values;

	public ActionTTRankingListShowListData(TTRankingList rankingListComponent,
			int elementIndex) {
		super(ViewController.getCurrentActivity(), false);
		this.rankingListComponent = rankingListComponent;
		this.elementIndex = elementIndex;
	}

	@Override
	protected void onSelectItemAlertList(Object selectedValue,
			final int selectedIndex) {

		// The answer describes the item at elementIndex, not the selected rank.
		final SimpleModel answer = new SimpleModel();
		answer.setObjectId(rankingListComponent.getObjectsIds().get(elementIndex));
		answer.setAlternativeId(rankingListComponent.getIdentifiers().get(elementIndex));
		answer.setExternalValue(rankingListComponent.getDescriptions().get(elementIndex));

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Maps the label back to a 0-based position, e.g. values ["2","4"] with
				// selectedIndex 1 gives position 3.
				int position = Integer.parseInt((String)values.get(selectedIndex)) - 1;

				rankingListComponent.setAnswerOnSelectRankingValue(elementIndex, position, answer);

			}
		});

	}

	@Override
	public void run() {

		List<String> rankingValues = this.rankingListComponent.getIdentifiers();
		// The answer keys are the 0-based positions already taken.
		Set<Integer> rankingTakenValues = this.rankingListComponent.getAnswers().keySet();

		values = new Vector(rankingValues.size());

		// E.g. four identifiers with positions 0 and 2 taken give values ["2","4"].
		for (int i = 0; i < rankingValues.size(); i++) {

			if (!rankingTakenValues.contains(i)) {
				values.add(String.valueOf(i + 1));
			}

		}
		
		// With every position taken, no list is shown and only a message is returned.
		if(values.isEmpty()) {
			
			getResult().setMessage(getActivity().getString(R.string.rankingSectionFullFilled));
			return;
		}

		setGravityDescriptionAsCenterOnListOptions(true);

		showListData(rankingListComponent.getSectionField().getDescription(),
				null, values, false, true);
	}

}
