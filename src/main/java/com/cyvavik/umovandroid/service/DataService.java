/*
 * Coordinates data housekeeping around login, sync and app version changes. A "verbas" value held
 * by SyncCounterAndVerbasService also serves as a reset marker. resetData writes -2 for a full
 * extraction or -1 otherwise before wiping table contents in one transaction, and isResetedVerbas
 * and mustLoginBeOnlineOnly read those markers back. verifyPendingSendingData counts records
 * waiting to be sent across several historical services and builds a localized summary, which
 * mustShowSuggestionToSyncOnLogin wraps into a prompt. verifyExtractionError and
 * verifyVersionChange decide from stored state when a reset is needed.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;

public class DataService extends Service {


	

	public DataService(Context context) {
		super(context);
	}
	
	
	/**
	 * -2 marks a full extraction reset and -1 any other reset; isResetedVerbas treats both as
	 * reset.
	 */
	private void resetVerbas(boolean fullExtraction) {
		long value = fullExtraction ?  -2L : -1L;
		SyncCounterAndVerbasService.getInstance().setVerbas(value);

	}

	/**
	 * Skipped entirely when the feature toggle disables it; otherwise historical integrity is
	 * checked before suspended activity integrity.
	 */
	public void checkDataIntegrityAfterSync() {
		FeatureToggleService featureToogleService = new FeatureToggleService(getContext());

		if(!featureToogleService.getFeatureToggle().isDisableDataCheckIntegrityAfterSync()) {
			ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);
			activityHistoricalService.checkHistoricalsIntegrity();

			SuspendedActivityAndTaskService suspendedActivityAndTaskService = getServiceProvider().getService(SuspendedActivityAndTaskService.class);
			suspendedActivityAndTaskService.checkSuspendedActivityIntegrity();
		}
	}

	/**
	 * True only for the two reset markers -2 and -1; zero or any positive count returns false.
	 */
	public boolean isResetedVerbas() {
		long verbas = SyncCounterAndVerbasService.getInstance().getVerbas();

		boolean killExtraction = verbas == -2L;
		boolean killSync = verbas == -1L;

		return killExtraction || killSync;
	}
	
	/**
	 * Only the -1 marker forces online login, not the -2 left by a full extraction. A current
	 * agent whose login is null or empty also forces it, since TextUtils.isEmpty covers both.
	 */
	public boolean mustLoginBeOnlineOnly(){
		
		boolean isKillExtraction = SyncCounterAndVerbasService.getInstance().getVerbas() == -1L;
		boolean  offlineWithoutLogin = TextUtils.isEmpty(new AgentService(getContext()).getCurrentAgent().getLogin());
		
		return isKillExtraction || offlineWithoutLogin;
		
	}
	
	
	/**
	 * Inverts verifyPendingSendingData. Nothing pending yields false with an empty message.
	 * Pending data yields true with the localized question, a newline, and then the summary.
	 */
	public DataResult<Void> mustShowSuggestionToSyncOnLogin(){
		
		DataResult<Void> dataResult = verifyPendingSendingData();
		
		if(dataResult.isOk()){
			return new DataResult<Void>(false, "", null);
		}
		else{
			StringBuilder sb = new StringBuilder();
			sb.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.wantToSend"));
			sb.append("\n");
			sb.append(dataResult.getMessage());
			return new DataResult<Void>(true, sb.toString(), null);
		}
		
	}
	
	
	/**
	 * The marker is written before the transaction opens, so a failing delete does not undo it.
	 * setTransactionSuccessful is reached only when the delete returns normally, and the finally
	 * block always ends the transaction.
	 */
	public void resetData(boolean fullExtraction){
		
		try{
			resetVerbas(fullExtraction);

			DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();

			
			DataBaseManager.getInstance(getContext()).deleteTablesContentOnDataReset(false);

			DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
		}finally{
			DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
		}
		
	}
	
	
	/**
	 * Runs only while the incomplete-extraction flag is set. It wipes data with the
	 * full-extraction marker and reloads the language, then clears the flag and saves it so that
	 * later calls do nothing. If resetData throws, the flag stays set and the reset is tried again
	 * on the next call.
	 */
	public void verifyExtractionError(){
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		if(systemParameters.isIncompleteExtraction()){
			
			resetData(true);
			
			//Set multilanguage
			LanguageService languageService = new LanguageService(getContext());
			languageService.loadLanguage();
			
			//Set to not extract anymore
			systemParameters.setIncompleteExtraction(false);
			systemParametersService.update(systemParameters);
			
		}
		
	}
	
	
	/**
	 * An ok result with an empty message means nothing is pending. Otherwise the result is not ok
	 * and carries one line per nonzero category, in this order: tasks, activities, fields, photos,
	 * GPS, locations and created tasks. A count of 1 uses the singular key, and a larger count
	 * uses the plural key with the count passed in.
	 */
	public DataResult<Void> verifyPendingSendingData(){
		
		ActivityHistoricalReadyToBeSentService activityHistoricalPendingSyncService = new ActivityHistoricalReadyToBeSentService(getContext());
		int activityRecordsCount = activityHistoricalPendingSyncService.getRecordsCount();
		
		FieldHistoricalReadyToBeSentService fieldHistoricalPendingSyncService = new FieldHistoricalReadyToBeSentService(getContext());
		int fieldRecordsCount = fieldHistoricalPendingSyncService.getRecordsCount();
		
		GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
		int gpsRecordsCount = geoPositionHistoricalService.getHistoricalsToSendCount();
		
		MediaHistoricalReadyToBeSentService mediaHistoricalPendingSyncService = new MediaHistoricalReadyToBeSentService(getContext());
		int mediaRecordsCount = mediaHistoricalPendingSyncService.getRecordsCount();
		
		TaskExecutionHistoricalReadyToBeSentService taskExecutionHistoricalPendingSyncService = new TaskExecutionHistoricalReadyToBeSentService(getContext());
		int taskExecutionRecordsCount = taskExecutionHistoricalPendingSyncService.getRecordsCount();

		LocationDataHistoricalService locationDataHistoricalService = new LocationDataHistoricalService(getContext());
		int locationHistoricalsRecordsCount = locationDataHistoricalService.getRecordsCount();

		DuplicatedTaskHistoricalService duplicatedTaskHistoricalService = new DuplicatedTaskHistoricalService(getContext());
		// Counted by loading every row and taking the list size rather than by a count query.
		int duplicatedTaskHistoricalsCount = duplicatedTaskHistoricalService.retrieveAll().getQueryResult().size();

		// Created-task records are not part of this test: when they are the only records, the
		// result is ok and they are not listed.
		if(activityRecordsCount == 0 && fieldRecordsCount == 0 && gpsRecordsCount == 0 && mediaRecordsCount == 0 && taskExecutionRecordsCount == 0 && locationHistoricalsRecordsCount == 0){
			return new DataResult<Void>(true, "", null);
		}
		else{
			StringBuilder stringBuilder = new StringBuilder();

			if(taskExecutionRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.task"));
				stringBuilder.append("\n");
			}
			else if(taskExecutionRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.tasks", taskExecutionRecordsCount));
				stringBuilder.append("\n");
			}

			if(activityRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.activity"));
				stringBuilder.append("\n");
			}
			else if(activityRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.activities", activityRecordsCount));
				stringBuilder.append("\n");
			}
			
			// Fields are listed only when no activity records are pending, so pending fields are
			// not reported separately alongside activities.
			if(activityRecordsCount == 0 && fieldRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.field"));
				stringBuilder.append("\n");
			}
			else if(activityRecordsCount == 0 && fieldRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.fields", fieldRecordsCount));
				stringBuilder.append("\n");
			}
			
			if(mediaRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.photo"));
				stringBuilder.append("\n");
			}
			else if(mediaRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.photos", mediaRecordsCount));
				stringBuilder.append("\n");
			}
			
			if(gpsRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.gps"));
				stringBuilder.append("\n");
			}
			else if(gpsRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.gpss", gpsRecordsCount));
				stringBuilder.append("\n");
			}
			
			if(locationHistoricalsRecordsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.local"));
				stringBuilder.append("\n");
			}
			else if(locationHistoricalsRecordsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.locals", locationHistoricalsRecordsCount));
				stringBuilder.append("\n");
			}

			if(duplicatedTaskHistoricalsCount == 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.createdTask"));
				stringBuilder.append("\n");
			}
			else if(duplicatedTaskHistoricalsCount > 1){
				stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.createdTasks", duplicatedTaskHistoricalsCount));
				stringBuilder.append("\n");
			}


			// trim drops the newline left after the last line. For example, 2 tasks and 1 photo
			// give the plural task line, a newline, and then the single photo line.
			String summary = stringBuilder.toString().trim();
			
			return new DataResult<Void>(false, summary, null);
	
		}
		
	}
	
	/**
	 * When the version changed, data is reset with the -1 marker only if the counter is positive
	 * and the toggle allows it. A counter of zero or a negative reset marker skips the reset.
	 * Either way the current version is then saved and the result of that save is returned. An
	 * unchanged version returns ok with an empty message.
	 */
	public DataResult<String> verifyVersionChange() {
		VersionService versionService = getServiceProvider().getService(VersionService.class);

		SyncCounterAndVerbasService syncCounterAndVerbasService = SyncCounterAndVerbasService.getInstance();
		long verbas = syncCounterAndVerbasService.getVerbas();

		if(versionService.wasVersionChanged()) {

			if (verbas > 0) {
				FeatureToggleService featureToggleService = new FeatureToggleService(getContext());

				if (!featureToggleService.getFeatureToggle().isDisableResetVerbasAndDataOnChangeVersion()) {
					resetData(false);
				}
			}
			DataResult<String> dataResult1 = new VersionService(getContext()).saveCurrentVersion();
			return dataResult1;
		}

		return new DataResult<>(true, "", null);
	}
}
