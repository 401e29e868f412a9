package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityCustomFieldDetailNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom fields option of the task data screen: lists the task's and location's fields with several
 * values, and the one picked opens with all its values. A single field opens at once.
 */
public class ActionViewCustomField extends ActionBehavior {

	private final List<CustomFieldImpl> multiValuedCustomFields;

	public ActionViewCustomField(Activity activity, List<CustomFieldImpl> multiValuedCustomFields) {
		super(activity, false);
		this.multiValuedCustomFields = multiValuedCustomFields;
	}

	@Override
	public void run() {
		// Descriptions keep the order of the fields, so the picked position indexes
		// multiValuedCustomFields directly.
		List<String> descriptions = new ArrayList<String>();
		for (CustomFieldImpl customField : multiValuedCustomFields) {
			descriptions.add(customField.getDescription());
		}

		showAlertList(descriptions, LanguageService.getValue(getActivity(), "task.action.viewCustomField"), false, false);
	}

	@Override
	protected void onSelectItemAlertList(Object item, int position) {
		Intent intent = new Intent(getActivity(), ActivityCustomFieldDetailNew.class);
		// putExtra takes the whole field with all its values. For this call to compile,
		// CustomFieldImpl must be Serializable or Parcelable.
		intent.putExtra("customField", multiValuedCustomFields.get(position));
		getResult().setIntent(intent);
	}
}
