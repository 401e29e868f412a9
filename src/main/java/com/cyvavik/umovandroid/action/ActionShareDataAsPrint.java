/*
 * Shares the current activity data through a separate printer app when it is installed; otherwise
 * it queues a download of that app. Unless the block-edit toggle is disabled, the current activity
 * execution is blocked first. The back action is also switched to the sections-and-conference
 * screen for the current activity task. The platform share event is then run through EcaManager.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventOnShareDataOfDataCheckActivity;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Class that represent the action to share the data as a print
 *
 */
public class ActionShareDataAsPrint extends LinkedAction {

	/**
	 * Package name looked up to decide whether the printer app is installed.
	 */
	public static final String UMOV_PRINTER_PACKAGE = "me.zenromex.umovprinterandroid";
	public static final String UMOV_PRINTER_APK = "me.zenromex.umovprinterandroid.PRINTER";

	/**
	 *
	 * @param activity - Activity called from the action
	 *
	 */
	public ActionShareDataAsPrint(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {

		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		if (UMovUtils.isAppInstalled(getActivity(), UMOV_PRINTER_PACKAGE)) {

			FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();

			// The block and the back-action change run unless the toggle disables blocking; the
			// cast requires the host to be a TTActionBarActivity.
			if (!featureToggle.isDisableBlockActivityTaskExecutionEdit()) {
				ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getActivity());
				activityHistoricalService.blockExecutationFromActivityHistorical(
						taskExecutionManager.getCurrentActivityHistorical(), taskExecutionManager);

				SectionService sectionService = new SectionService(getActivity());

				((TTActionBarActivity) getActivity())
						.setBackAction(new ActionShowSectionsAndConference(getActivity(), sectionService.retrieveSectionsFromActivity(
						taskExecutionManager.getCurrentActivityTask(), taskExecutionManager).getQueryResult()));
			}

			EcaManager ecaManager = new EcaManager(getActivity());
			// The share event is created with a null argument and runs whatever the toggle says.
			ecaManager.run(new EcaPlatformEventOnShareDataOfDataCheckActivity(null), getActivity());
		}
		else {
			// Without the printer app no event fires, and the download action is queued instead.
			getResult().setNextAction(new ActionDownloadUmovPrinter(getActivity()));
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
