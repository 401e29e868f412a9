/*
 * Keeps a sync counter and a "verbas" value as longs in a private SharedPreferences file. Both are
 * mirrored in an in-memory object that is loaded once, when the service is constructed, and read
 * by the getters. Each writer commits to the file first and updates the memory copy only if the
 * commit succeeds. clear wipes the file and drops the shared instance, so the next getInstance
 * reloads zeros.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.SyncCounterAndVerbas;

public class SyncCounterAndVerbasService {

	public static SyncCounterAndVerbasService getInstance() {
		if (instance == null) {
			instance = new SyncCounterAndVerbasService(UMovApplication.getInstance());
		}
		return instance;
	}

	private static SyncCounterAndVerbasService instance;
	private final SharedPreferences preferences;
	private SyncCounterAndVerbas syncCounterAndVerbas;

	public SyncCounterAndVerbasService(Context context) {
		preferences = context.getSharedPreferences("SyncCounterAndVerbasPreference", Context.MODE_PRIVATE);
		loadSyncCounterAndVerbas();
	}
	
	private void loadSyncCounterAndVerbas(){
		syncCounterAndVerbas = new SyncCounterAndVerbas();
		syncCounterAndVerbas.setSyncCounter(preferences.getLong("syncCounter", 0));
		syncCounterAndVerbas.setVerbas(preferences.getLong("verbas", 0));
	}
	
	private void setSyncCounter(long syncCounter){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("syncCounter", syncCounter);
		// commit writes synchronously. When it fails, the in-memory counter keeps its old value.
		if (editor.commit()){
			syncCounterAndVerbas.setSyncCounter(syncCounter);
		}
	}

	public void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		// Callers still holding the old instance keep seeing the values loaded before the clear.
		instance = null;
	}

	public long getSyncCounter() {
		return syncCounterAndVerbas.getSyncCounter();
	}

	public long getVerbas() {
		return syncCounterAndVerbas.getVerbas();
	}

	/**
	 * Example: with the counter at 41, this commits 42.
	 */
	public synchronized void incrementSyncCounter() {
		setSyncCounter(syncCounterAndVerbas.getSyncCounter()+1);
	}
	
	public synchronized void setVerbas(long verbas){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("verbas", verbas);
		if (editor.commit()){
			syncCounterAndVerbas.setVerbas(verbas);
		}
	}

}
