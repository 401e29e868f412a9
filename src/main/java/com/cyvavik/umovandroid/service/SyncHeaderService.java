package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.util.UMovUtils;

/**
 * Builds the header sent with each synchronization, using either a token or a login and password.
 */
public class SyncHeaderService extends Service {

	private PhoneParametersService phoneParametersService;
	
	public SyncHeaderService(Context context) {
		super(context);
		phoneParametersService = new PhoneParametersService(context);
	}
	
	/** Creates the header with default values (that is not login information).
	 * 
	 * @return header.
	 */
	private SyncHeader createHeaderWithDefaultValues(){
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		SettingsPropertiesService settingsPropertiesService = getServiceProvider().getService(SettingsPropertiesService.class);
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		
		SyncHeader header = new SyncHeader();
		header.setDateAndTime(UMovUtils.getCurrentTime());
		header.setVerbas(SyncCounterAndVerbasService.getInstance().getVerbas());
		header.setPackageSize(getSizePackageSyncByContext(systemParameters));
		header.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		header.setDataCompressionEnable(systemParameters.isDataCompressionEnable());
		header.setDeviceId(phoneParametersService.getDeviceId());
		// Device id validation is always requested, whichever way the agent authenticates.
		header.setMustValidateDeviceId(true);
		header.setPartnerId(settingsProperties.getPartnerId());
		header.setCompilationName(settingsProperties.getCompilation());
		header.setBatteryLevel(phoneParametersService.retrievePhoneBateryLevel());
		//Passa para o Header o pushDeviceAlias recebido no FenviLixService.
		header.setPushDeviceAlias(FenviLixService.getInstance().getDeviceAlias());
		
		return header;
	}
	
	private boolean isAuthenticationByToken(String agentToken) {
		return !TextUtils.isEmpty(agentToken);
	}
		
	/**
	 * Creates the header with the current Agent credentials to synchronization.
	 * Uses the agent token when there is one, otherwise the login and password.
	 * The other header values come from SystemParameters and SettingsProperties.
	 * @param stat
	 * @param syncMustSendData
	 * @return header
	 */
	public SyncHeader createHeader(int stat, boolean syncMustSendData){
		// With no current agent, all credentials are empty strings, so the login and password path
		// is taken with blank values.
		AgentService agentService = getServiceProvider().getService(AgentService.class);
		Agent agent = agentService.getCurrentAgent();
		String login = agent == null ? "" : agent.getLogin();
		String password = agent == null ? "" : agent.getPassword();
		String agentToken = agent == null ? "" : agent.getToken();
		
		// Any non-empty token wins, and the login and password are then sent blank.
		if (isAuthenticationByToken(agentToken)) {
			return createHeader(stat, agentToken, syncMustSendData);
		} else {
			return createHeader(stat, login, password, syncMustSendData);
		}
	}

	/**
	 * Get the size of sync package. If the device has a low profile, the package size will be half of the normal size.
	 * @param systemParameters
	 * @return - Size of sync package
	 */
	protected int getSizePackageSyncByContext(SystemParameters systemParameters) {
		int sizePackage = systemParameters.getSizePackageSync();
		
		if (phoneParametersService.isLowProfile()) {
			sizePackage = sizePackage / 2;
		}
		
		return sizePackage;
	}

	/**
	 * Creates the header with the specified login, password and syncMustSendData to synchronization.
	 * The other header values come from SystemParameters and SettingsProperties.
	 * @param stat
	 * @param login
	 * @param password
	 * @param syncMustSendData
	 * @return header 
	 */
	public SyncHeader createHeader(int stat, String login, String password, boolean syncMustSendData){
		SyncHeader header = createHeaderWithDefaultValues();
		header.setLogin(login);
		header.setPassword(password);
		header.setStat(stat);
		header.setSyncMustSendData(syncMustSendData);
		// The token is sent as an empty string rather than left unset.
		header.setSsoToken("");
		
		return header;
	}
	
	/**
	 * Creates the header with the specified agent SSO token and syncMustSendData to synchronization.
	 * The other header values come from SystemParameters and SettingsProperties.
	 * @param stat
	 * @param ssoToken
	 * @param syncMustSendData
	 * @return header
	 */
	public SyncHeader createHeader(int stat, String ssoToken, boolean syncMustSendData) {
		SyncHeader header = createHeaderWithDefaultValues();
		header.setLogin("");
		header.setPassword("");
		header.setStat(stat);
		header.setSyncMustSendData(syncMustSendData);
		header.setSsoToken(ssoToken);
		
		return header;
	}

}
