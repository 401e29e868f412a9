/*
 * Subscribes the device to the Fenvilix push library and handles the registration result it
 * broadcasts. enableFenviLix starts the subscription. The receiver added by
 * registerFenviLixBroadcastReceiver listens on the local broadcast manager; on a successful result
 * it stores the reported device alias and then writes the current agent's tags. The alias lives on
 * the shared instance, where SyncHeaderService reads it for every sync header. The receiver only
 * sees results broadcast after it has been registered.
 */
package com.cyvavik.umovandroid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenvilix.Fenvilix;
import br.com.fenvilix.FenvilixDeviceInfo;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;

/**
 * Holds the device alias reported by the Fenvilix registration and pushes the agent's tags once
 * registration succeeds. One lazily created instance is shared by the app.
 */
public class FenviLixService {

	public static FenviLixService getInstance() {
		if (instance == null)
			instance = new FenviLixService();
		return instance;
	
	}
	
	/**
	 * Reacts only to the registration-result action and only when the device-info extra is
	 * present; any exception is printed and swallowed, so the broadcast never fails.
	 */
	private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if ("action.REGISTRATION_RESULT".equals(intent.getAction())) {
	                try {
	                    FenvilixDeviceInfo info = intent.getParcelableExtra("extra.EXTRA_DEVICE_INFO");
	                    if(info != null) {
	                        Log.i("MobileApp", "** Device registrado no Fenvilix com o seguinte alias: " + info.alias);
	                        // The alias is stored before the tags are pushed, so an exception
	                        // while tagging still leaves the new alias in place.
	                        setDeviceAlias(info.alias);	                        
	                        setTags(context);
	                    }
	                } catch(Exception e) {
	                	e.printStackTrace();
	                }
			}
		}
	};

	private static FenviLixService instance;
	private String deviceAlias;

	private FenviLixService() {
	}
	
	/**
	 * Builds fresh services from the given context and reads the current agent, system parameters
	 * and settings properties.
	 */
	private void setTags(Context context){
		SystemParametersService systemParametersService = new SystemParametersService(context);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(context);
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		
		AgentService agentService = new AgentService(context);
		Agent agent = agentService.getCurrentAgent();
		
		// Tags are written only for an agent with a positive central id. The workspace tag is
		// element 1 of getLoginAndWorkspace.
		if(agent.getCentralId()>0){
			try {
				Fenvilix.setTag(context, "receiveNotifications", systemParameters.isEnablePushNotification());
				Fenvilix.setTag(context, "workspace", agent.getLoginAndWorkspace()[1]);
				Fenvilix.setTag(context, "agentId", String.valueOf(agent.getCentralId()));
				Fenvilix.setTag(context, "environment", settingsProperties.getEnvironment());
				Log.i("MobileApp", String.format("** Tags do Fenvilix -> Recebe Push: %s, Ambiente: %s, ID do Agente: %s, Environment: %s **",systemParameters.isEnablePushNotification(),agent.getLoginAndWorkspace()[1],agent.getCentralId(),settingsProperties.getEnvironment()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
	}

	/**
	 * Any subscription failure is printed and swallowed, so the caller gets no signal that
	 * subscribing failed.
	 */
	public void enableFenviLix(Context context) {


			try {
				Fenvilix.subscribe(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		   

		 

	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	
	public void registerFenviLixBroadcastReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(registrationReceiver,new IntentFilter("action.REGISTRATION_RESULT"));
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}
	
	/**
	 * Overwrites the receiveNotifications tag with false, replacing the value setTags copied from
	 * the system parameters.
	 */
	void stopReceivePushNotification(Context context){
		try {
			Fenvilix.setTag(context, "receiveNotifications", Boolean.FALSE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
