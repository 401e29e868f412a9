/*
 * Sets the result intent to open the photo editing view for an image component, passing the
 * component's current answer together with the component itself.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.editphoto.EditPhotoModel;

public class ActionShowImageOnEditImageViewer extends LinkedAction {

	private TTComponent imageComponent;
	
	public ActionShowImageOnEditImageViewer(Activity activity, TTComponent imageComponent) {
		super(activity);
		this.imageComponent = imageComponent;
	}
	
	@Override
	public void doAction() {
		Intent intent = EditPhotoModel.instance.getIntentForActivityEditPhotoView(getActivity(), imageComponent.getAnswer(), imageComponent);
		getResult().setIntent(intent);
	}

	@Override
	public void undoAction() {
			
	}

	@Override
	public void saveStateForRestore() {
		
	}

}
