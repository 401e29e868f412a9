/*
 * Offers ways to share collected conference data. If nothing was collected, it sets a message
 * instead. Otherwise it builds an option list, chosen by allowsShowShareData and the current
 * task's sharing settings, and sets it on the result under the "share" title. When
 * allowsShowShareData is false, the option shares the view as an image, if the task allows sharing
 * with other apps. When it is true, the option is a print option that validates the activity's
 * share data, if the task's isShareDataWithUMovApps setting allows it.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.view.View;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SimpleOptionModel;

import java.util.ArrayList;
import java.util.List;

public class ActionManageSharingConferenceData extends LinkedAction {

	/**
	 * View that is rendered into the image by the share-as-image option.
	 */
	private final View viewToBeSharedAsImage;
	private final boolean allowsShowShareData;
	private final SectionsAndConferenceAdapter sectionsAndConferenceAdapter;

	public ActionManageSharingConferenceData(Activity activity, View viewToBeSharedAsImage, SectionsAndConferenceAdapter sectionsAndConferenceAdapter, boolean allowsShowShareData) {
		super(activity, false);
		this.viewToBeSharedAsImage = viewToBeSharedAsImage;
		this.sectionsAndConferenceAdapter = sectionsAndConferenceAdapter;
		this.allowsShowShareData = allowsShowShareData;
	}

	@Override
	public void doAction() {
		if (this.sectionsAndConferenceAdapter.hasCollectedData()) {
			showSharingOptions();
		} else {
			getResult().setMessage(getActivity().getString(R.string.noCollectedDataNoSharing));
		}

	}

	private void showSharingOptions() {
		List<SimpleOptionModel> list = new ArrayList<SimpleOptionModel>();
		// With if/else-if the list holds at most one option. The flag picks which branch is
		// considered at all, and the task setting then decides whether that option is added.
		if (!allowsShowShareData && TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithOtherApps()) {
			SimpleOptionModel option = new SimpleOptionModel();
			option.setResourceImageId(R.drawable.icon_share_gray);
			option.setDescription(getActivity().getString(R.string.shareAsImage));
			option.setDetails(getActivity().getString(R.string.shareAsImageDetails));
			option.setExecuteActionOnCurrentThread(true);
			option.setAction(new ActionShareConferenceDataAsImage(getActivity(), viewToBeSharedAsImage, sectionsAndConferenceAdapter));
			list.add(option);
		} else if (allowsShowShareData && TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithUMovApps()) {
			SimpleOptionModel option = new SimpleOptionModel();
			option.setResourceImageId(R.drawable.icon_bluetooth);
			option.setDescription(getActivity().getString(R.string.shareAsPrint));
			option.setDetails(getActivity().getString(R.string.shareAsPrintDetails));
			option.setExecuteActionOnCurrentThread(true);
			option.setAction(new ActionValidadeActivityShareData(getActivity()));
			list.add(option);
		}

		// The adapter is built and set on the result even when the list is empty, which happens
		// when the task setting for the chosen branch is off.
		SimpleOptionAdapter simpleOptionAdapter = new SimpleOptionAdapter(getActivity(), list);
		getResult().setSimpleOptionAdapter(simpleOptionAdapter, getActivity().getString(R.string.share), true);
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

}
