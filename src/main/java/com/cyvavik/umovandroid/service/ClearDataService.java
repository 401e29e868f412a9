/*
 * Shuts down a user session in several ways: a full data reset (releaseForClearData), a logoff
 * that keeps stored data (releaseForLogoff), and two error paths that show a message and then
 * return to login or to the start. Each of these four flows first calls stopServices and releases
 * static in-memory state, so nothing running in the background sees half-cleared data. The two
 * message flows hand their last steps to a Runnable given to the message service. Separately,
 * deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation cleans up saved
 * executions by using the service fields created with this instance.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionResetApp;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.geoposition.ActivityTaskGeoPositionRequester;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.manager.WebRouterManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.hidebyexpressionvalidation.EntityHideByValidationExpression;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.theme.CustomActivityBackground;

public class ClearDataService extends Service {

	/**
	 * Field initializers run after super(context) returns, so these services are built only once
	 * the base class has received the context.
	 */
	private TaskService taskService = new TaskService(getContext());
	private SectionService sectionService = new SectionService(getContext());
	private FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
	private ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
	private ExecutionStateService executionStateService = new ExecutionStateService(getContext());
	private ActivityTaskService activityTaskService = new ActivityTaskService(getContext());

	public ClearDataService(Context context) {
		super(context);
	}

	/**
	 * Media files of each kind are deleted first, then the sync counters are cleared, and then the
	 * table contents are wiped inside one transaction. If deleteTablesContentOnDataReset throws,
	 * setTransactionSuccessful is skipped, but the finally block still ends the transaction.
	 */
	private void deleteData() {

		MultimediaLinksService multimediaLinksService = new MultimediaLinksService(getContext());
		multimediaLinksService.deleteAllMultimediaFiles();
		ImageService imageService = new ImageService(getContext());
		imageService.deleteAllImageFiles();
		VideoService videoService = new VideoService(
				getContext());
		videoService.deleteAllVideoFiles();
		
		AudioPlayerAndRecorderService audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getContext());
		audioPlayerAndRecorderService.deleteAllAudioFiles();
		
		SyncCounterAndVerbasService.getInstance().clear();

		try {
			DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();
			DataBaseManager.getInstance(getContext()).deleteTablesContentOnDataReset(true);
			DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
		} finally {
			DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
		}
	}

	/**
	 * Expects a current agent to exist, since the result of getCurrentAgent is used without a null
	 * check.
	 */
	private void disableMemorizePasswordOnAgent() {
		AgentService agentService = new AgentService(getContext());
		Agent agent = agentService.getCurrentAgent();
		agent.setMemorizePassword(false);
		agentService.update(agent);
	}

	/**
	 * Returns true for a missing header or for any non-zero stat. For example, stat 0 keeps the
	 * user where they are, while stat 3 or a null header sends them to login.
	 */
	private boolean mustShowLoginScreen(SyncHeader syncHeader) {
		return (syncHeader == null
				|| syncHeader.getStat() != 0);
	}

	/**
	 * Saves the current version after the agent, background and theme are released, so the stored
	 * version reflects the state after the reset.
	 */
	private void releaseAgentRefreshBackgroundAndSaveCurrentVersion() {
		new AgentService(getContext()).releaseAgent();
		CustomActivityBackground.releaseInstance();
		new CustomThemeService(getContext())
				.setCustomTheme(null);
		new VersionService(getContext()).saveCurrentVersion();
	}

	/**
	 * Resets the static state shared by screens and services: the task execution flags, the task
	 * search and show mode (back to 0), the logged-in flag, and the cached parameters, execution
	 * state, routes and hide expressions.
	 */
	private void releaseMemoryInstances() {
		TaskExecutionManager.clearExecution();
		TaskExecutionManager.setCheckGPSOnMenuAlreadyDone(false);
		TaskExecutionManager.clearValueToFindOnTasksSearch();
		TaskExecutionManager.setModeShowTasks(0);
		new TaskService(getContext()).clearTasksToShowOnActivityTasks();
		AgentService.setAgentLogged(false);
		SystemParametersService.releaseInstanceSystemParameters();
		ExecutionStateService.releaseExecutionState();
		WebRouterManager.clear();
		EntityHideByValidationExpression.clearInstance();
	}

	private void showLoginScreen() {
		new ActionResetApp(ViewController.getCurrentActivity()).execute();
	}

	/**
	 * Stops push notifications, GPS tracking, the foreground service, pending geo-position
	 * requests and background sync. Every public release flow calls this first.
	 */
	private void stopServices() {
		FenviLixService.getInstance().stopReceivePushNotification(getContext());
		GpsTrackingProviderFactory.getInstance().stopGpsTrackingService(getContext());
		GpsTrackingProviderFactory.releaseInstance();
		new UMovForegroundService().stopService(getContext());
		ActivityTaskGeoPositionRequester.cancelAllRequester();
		new BackgroundSyncDataService().stop(UMovApplication.getInstance().getApplicationContext());
	}
	
	
	/**
	 * Visits every saved execution state. When its incomplete section exists and is a consultation
	 * section, it deletes the field historicals of the incomplete activity historical, then
	 * queries them again. Only if that query comes back empty is the activity cancelled. The
	 * execution state is deleted whenever the section is a consultation one, even if the
	 * historical is missing. States whose section is missing or is not a consultation section are
	 * kept.
	 */
	public void deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation(){
		DataResult<ExecutionState> executionStateDataResult =executionStateService.retrieveAll(); 
		for(ExecutionState executionState: executionStateDataResult.getQueryResult()){
			Section section = sectionService.retrieveById(executionState.getIncompleteItemSectionId());
			if (section != null && section.isConsultationSection()){
				fieldHistoricalService.deleteByActivityHistorical(executionState.getIncompleteActivityHistoricalId());
				ActivityHistorical activityHistorical = activityHistoricalService.retrieveById(executionState.getIncompleteActivityHistoricalId());
				if (activityHistorical != null){
					DataResult<FieldHistorical> fieldHistoricalDataResult = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId());
					if (fieldHistoricalDataResult.getQueryResult().isEmpty()){
						ActivityTask activityTask = activityTaskService.retrieveById(executionState.getIncompleteItemActivityId());
						Task task  = taskService.retrieveById(executionState.getIncompleteItemTaskId());
						activityTaskService.cancelActivity(activityHistorical, activityTask, task, true);
					}
					
				}
				executionStateService.delete(executionState);
			}
		}
	}

	/**
	 * Order matters here: services stop before any files, caches or database rows are removed, and
	 * the stored execution record is reset before deleteData wipes the tables. Memory, agent and
	 * version are released only after the data itself is gone.
	 */
	public void releaseForClearData() {
		stopServices();

		PicassoService picassoService = new PicassoService(getContext());
		picassoService.clearImageDiskCache();

		AppRuntime appRuntime = new AppRuntime(getContext());
		appRuntime.clearData();

		TaskExecutionManagerStorableService taskExecutionManagerStorableService = new TaskExecutionManagerStorableService(getContext());
		taskExecutionManagerStorableService.resetSingleRecord(true);

		deleteData();
		releaseMemoryInstances();
		releaseAgentRefreshBackgroundAndSaveCurrentVersion();
		new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
		MediaSyncController.getInstance(getContext()).releaseInstance();
		TraveledDistanceService.getInstance(getContext()).clearTraveledDistance();
	}

	/**
	 * Unlike a clear, this keeps files and tables. It marks the user as logged out and closes the
	 * database as the very last step, after every other call that may still touch it.
	 */
	public void releaseForLogoff() {
		stopServices();
		releaseMemoryInstances();
		new MobileParametersService(getContext()).updateUserLoggedOut(true);
		new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
		new ChatService(getContext()).disconnectFromSendBird();
		MediaSyncController.getInstance(getContext()).releaseInstance();
		DataBaseManager.getInstance(getContext()).closeDataBase();
	}

	/**
	 * Memorized passwords are turned off and the next login is forced online before the message is
	 * shown. The optional clear and the return to login happen in the Runnable handed to the
	 * message, which is why clearData must be final.
	 */
	public void showMessageAndBackToLoginScreen(String message, final boolean clearData) {
		stopServices();
		releaseMemoryInstances();
		disableMemorizePasswordOnAgent();
		new MobileParametersService(getContext()).forceNextLoginOnline(true);
		MaterialDesignShowMessageService.getInstance().showSimpleMessage(ViewController.getCurrentActivity(), null, message,
				new Runnable() {
					@Override
					public void run() {
						if (clearData) {
							releaseForClearData();
						}
						showLoginScreen();
					}
				}, false, null);
	}

	/**
	 * Resets data, including activity tasks, before showing the message. The callback goes to
	 * login only when mustShowLoginScreen accepts the header, so a header with stat 0 leaves the
	 * user on the current screen.
	 */
	public void showMessageAndBackToStartAfterExtractionError(String message, final SyncHeader syncHeader) {
		stopServices();
		releaseMemoryInstances();

		boolean clearActivityTask = true;
		new DataService(getContext()).resetData(clearActivityTask);

		new MobileParametersService(getContext()).forceNextLoginOnline(true);
		MaterialDesignShowMessageService.getInstance().showSimpleMessage(ViewController.getCurrentActivity(), null, message,
				new Runnable() {
					@Override
					public void run() {
						if (mustShowLoginScreen(syncHeader)) {
							showLoginScreen();
						}
					}
				}, false, null);
	}
}
