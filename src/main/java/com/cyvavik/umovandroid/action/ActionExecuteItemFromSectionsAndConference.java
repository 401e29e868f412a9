package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

/**
 * Opens an item from the sections and conference screen; leaving its fields goes back to that
 * screen.
 */
public class ActionExecuteItemFromSectionsAndConference extends ActionExecuteItem {

	public ActionExecuteItemFromSectionsAndConference(Activity activity, Section section, Item item) {
		super(activity, item, section);
		// Set in the constructor, so every run of this action goes back to the sections and
		// conference screen.
		setMustBackToSectionsAndConference(true);
	}
}
