package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.LanguageOption;

/**
 * OK of the settings screen: keeps the chosen language, search keyboard type and additional search
 * type, applies the language, and sends the settings to the server with a settings sync (stat 22).
 * The task list then opens again, built in the chosen language.
 */
public class ActionSaveSettings extends LinkedAction implements SyncListener {

	private static final int SETTINGS_SYNC = 22;

	private final LanguageOption languageOption;
	private final int keyboardType;
	private final int additionalSearchType;

	public ActionSaveSettings(Activity activity, LanguageOption languageOption, int keyboardType, int additionalSearchType) {
		super(activity, true);
		this.languageOption = languageOption;
		this.keyboardType = keyboardType;
		this.additionalSearchType = additionalSearchType;
	}

	private void saveLanguage() {
		SystemParametersService systemParametersService = new SystemParametersService(getActivity());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		// The locale is both stored and made the default, so the task list rebuilt after the sync
		// uses it.
		systemParameters.setLocale(languageOption.getLocaleId());
		systemParametersService.update(systemParameters);

		new LanguageService(getActivity()).setDefaultLocale(languageOption.getLocaleId());
	}

	private void saveSearchSettings() {
		MobileParametersService mobileParametersService = new MobileParametersService(getActivity());
		MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
		mobileParameters.setKeyboardType(keyboardType);
		mobileParameters.setAdditionalSearchType(additionalSearchType);
		mobileParametersService.update(mobileParameters);
		// The manager's copy is replaced too, so code reading mobile parameters from it sees the
		// new values without loading them again.
		TaskExecutionManager.getInstance().setMobileParameters(mobileParameters);
	}

	@Override
	public void doAction() {
		// Both settings are stored before the sync starts, so the sync finds them saved.
		saveSearchSettings();
		saveLanguage();

		new ForegroundSyncController(getActivity(), getProcessingDialog(), SETTINGS_SYNC, this).sync();
	}

	@Override
	public void onSyncBegin() {
	}

	@Override
	public void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage) {
		// The settings are kept on the device whatever the sync's outcome; the sync only tells the
		// server about them.
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				// Neither success nor syncResult is read: the task list opens after any sync
				// outcome.
				getResult().setNextAction(new ActionShowTasks(getActivity(), true));
			}
		});
	}

	@Override
	public ActionBehavior getActionBehavior() {
		return null;
	}

	@Override
	public String getDataOnlineQuery() {
		return null;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
