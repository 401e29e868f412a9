package com.cyvavik.umovandroid.action;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.TTUniqueList;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Button of a single choice list field: the field's options are listed, with a search, and the one
 * picked becomes the field's answer.
 */
public class ActionTTUniqueListShowListData extends ActionBehavior {

	private final TTUniqueList uniqueListComponent;
	/**
	 * Filled by loadValues and read again on the UI thread. It is rebuilt from scratch on each
	 * run.
	 */
	private final Vector<Object> values = new Vector<Object>();

	public ActionTTUniqueListShowListData(TTUniqueList uniqueListComponent) {
		super(ViewController.getCurrentActivity(), false);
		this.uniqueListComponent = uniqueListComponent;
	}

	/**
	 * Loads the options of the field: its own values for a field built by the screen, otherwise
	 * the values of its data source.
	 */
	public void loadValues() {
		// Cleared first, so a second run does not list the options twice.
		values.clear();
		if (uniqueListComponent.getSectionField().isFakeField()) {
			for (SimpleModel model : uniqueListComponent.getDataForFakeField()) {
				values.add(new ListOption(model));
			}
		} else {
			ListableObject listableObject = uniqueListComponent.getDataSource().getBufferedData().toListableObject();
			// The count comes from the identifiers list, and each option is read by that same
			// index.
			for (int i = 0; i < listableObject.getListIdentifiers().size(); i++) {
				values.add(new ListOption(listableObject.get(i)));
			}
		}
	}

	/**
	 * Sets as the answer the option at the given position, counted from 1 as the options dialog
	 * reports it.
	 */
	public void setListAnswer(int position) {
		// position counts from 1, so position 1 is values.get(0). A position of 0, or one above
		// the option count, throws.
		SimpleModel model = ((ListOption) values.get(position - 1)).model;

		// The answer carries one attribute set built from the picked option, with its description
		// as the external value.
		SimpleModel attributes = new SimpleModel();
		attributes.setAlternativeId(model.getAlternativeId());
		attributes.setExternalValue(model.getDescription());
		attributes.setObjectId(model.getObjectId());
		List<SimpleModel> arrayOfAtributes = new ArrayList<SimpleModel>();
		arrayOfAtributes.add(attributes);

		try {
			uniqueListComponent.setAnswer(model.getAlternativeId(), model.getDescription(), arrayOfAtributes);
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSelectItemAlertList(Object item, final int position) {
		// Setting the answer and notifying change the field's views, so both run on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setListAnswer(position);
				uniqueListComponent.notifyValueChanged(true);
				uniqueListComponent.notifyValueChangedByUser();
			}
		});
	}

	@Override
	public void run() {
		// Options load on the thread run is called on. Only showing them is posted to the UI
		// thread.
		loadValues();

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no options, a message is shown instead of an empty dialog.
				if (values.isEmpty())
					TTUniqueList.showMessageWhenEmptyList(getActivity());
				else
					showListData(uniqueListComponent.getSectionField().getDescription(), null, values, true, true);
			}
		});
	}

	/**
	 * An option of the list, shown by its description; compared by identity, so options with the
	 * same description stay apart.
	 */
	private static class ListOption {

		private final SimpleModel model;

		ListOption(SimpleModel model) {
			this.model = model;
		}

		@Override
		public String toString() {
			return model.getDescription();
		}
	}
}
