/*
 * Keeps the app's single agent record and the state tied to it. getCurrentAgent loads the first
 * stored Agent through the DAO into a static cache that every instance shares, and most methods
 * change that cached object and then persist it with update. releaseAgent clears the cache, so the
 * next read reloads from storage. Logins go through setAgent, which hands the agent to
 * TaskExecutionManager, saves it and clears the forced-online-login flag;
 * prepapreDataAfterChangePassword sets that flag again.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.AgentDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Idiom;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.util.ValidateUtils;
import com.cyvavik.umovandroid.util.mask.MaskListener;

import java.util.Date;
import java.util.List;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * Classe Service para {@link Agent} que implementa a base de persistência
 */
public class AgentService extends CrudService<Agent> {

    private final PhoneParametersService phoneParametersService = new PhoneParametersService(getContext());
    /**
     * Static, so the cached agent outlives any one AgentService. It is assigned only in
     * getCurrentAgent and cleared only in releaseAgent, so setAgent and createOrUpdate do not
     * replace it.
     */
    private static Agent currentAgent;
    /**
     * Static flag that only setAgentLogged changes; nothing else in this class reads or writes it.
     */
    private static boolean agentLogged;

    public AgentService(Context context) {
        super(new AgentDAO(context));
    }

    /**
     * Strips mask characters when either the CNPJ or the CPF mask is enabled; with neither mask
     * the field is returned exactly as typed.
     */
    private String getTextByLoginField(String loginField, SignUpSettings signUpSettings) {
        if (signUpSettings.isUsingMaskCNPJ() || signUpSettings.isUsingMaskCPF()) {
            return MaskListener.unmask(loginField);
        }

        return loginField;
    }

    public static boolean isAgentLogged() {
        return agentLogged;
    }

    /**
     * True only when the login is non-empty and the lowercased workspace part of
     * getLoginAndWorkspace starts with the prefix. The prefix itself is not lowercased, so callers
     * pass it in lower case. Example: workspace "SGEprod" becomes "sgeprod" and matches "sge".
     */
    private boolean isEnvironment(String environment) {
        Agent currentAgent = getCurrentAgent();
        if (!TextUtils.isEmpty(currentAgent.getLogin())) {
            String[] loginAndWorkspace = currentAgent.getLoginAndWorkspace();
            if (loginAndWorkspace[1].toLowerCase().startsWith(environment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The agent reaches TaskExecutionManager before it is stored; after that, the next login is no
     * longer forced online.
     */
    private void setAgent(Agent agent) {
        TaskExecutionManager.getInstance().setCurrentAgent(agent);
        createOrUpdate(agent);
        new MobileParametersService(getContext()).forceNextLoginOnline(false);
    }

    public static void setAgentLogged(boolean isAgentLogged) {
        AgentService.agentLogged = isAgentLogged;
    }

    /**
     * When the parameter is off, any agent may sync; when it is on, the cached agent's
     * active-to-work flag decides.
     */
    public boolean agentCanDoAutomaticSync(SystemParameters systemParameters) {
        if (systemParameters.isOnlyDoAutomaticSyncWhenAgentIsActiveToWork()) {
            Agent agent = getCurrentAgent();
            return agent.isActiveToWork();
        }

        return true;
    }
    public boolean agentCanGetGeocoordinatesFromTracking(SystemParameters systemParameters) {
        if (systemParameters.isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork()) {
            Agent agent = getCurrentAgent();
            return agent.isActiveToWork();
        }
        return true;
    }

    /**
     * Builds an unsaved Agent for sign-up, which the caller must persist. The settings choose one
     * of three login mappings below, and the email branch ignores loginField.
     */
    public Agent createNewAgentToRegister(String completeName, String loginField, String password, String email, String idd, String ddd, String phone,
                               String tradingName, Idiom idiom, boolean isToRememberPassword) {
        // deve preencher o agente informando que é o celular do agent, este
        // agente está ativo para receber tarefas, ou seja, possuí login e
        // senha não mudáveis, informando que este agente não é de backoffice
        SignUpSettingsService signUpSettingsService = new SignUpSettingsService(getContext());
        SignUpSettings signUpSettings = signUpSettingsService.getSignUpSettings();

        Agent agent = new Agent();
        agent.setName(completeName);
        if (signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp()) {
            agent.setLogin(email);
            agent.setAlternativeIdentifier(email);
        } else if (signUpSettings.isSaveLoginOnAlternativeIdentifier()) {
            // With this option the alternative identifier keeps the typed, still-masked text,
            // while the login gets the unmasked value.
            if (signUpSettings.isSaveLoginOnAlternativeIdentifierWithMask()) {
                agent.setAlternativeIdentifier(loginField);
                agent.setLogin(getTextByLoginField(loginField, signUpSettings));
            } else {
                String loginFieldFormatted = getTextByLoginField(loginField, signUpSettings);
                agent.setLogin(loginFieldFormatted);
                agent.setAlternativeIdentifier(loginFieldFormatted);
            }
        } else { // nesta customização salva o username no campo "login" e o nome no "alternativeIdentifier"
            agent.setLogin(getTextByLoginField(loginField, signUpSettings));
            agent.setAlternativeIdentifier(completeName);
        }

        agent.setPassword(password);
        agent.setEmail(email);
        agent.setIdd(idd);
        agent.setDdd(ddd);
        agent.setPhone(phone);
        agent.setEnterprise(tradingName);
        agent.setMobileUser(true);
        agent.setBiUser(false);
        agent.setCenterwebUser(false);
        agent.setCenterwebUserRole("O");
        agent.setIdiom(idiom);
        agent.setMemorizePassword(isToRememberPassword);

        return agent;
    }

    /**
     * True if the mandatory side-menu activity task ran or the agent has any last execution date.
     */
    public boolean currentAgentHasExecutedSomeActivity() {
        Agent agent = getCurrentAgent();
        AppRuntime appRuntime = new AppRuntime(getContext());
        return appRuntime.isMandatorySideMenuActivityTaskExecuted() ||  !TextUtils.isEmpty(agent.getLastExecutionDate());
    }

    /**
     * Joins login and workspace with a dot, e.g. {"user", "space"} gives "user.space".
     */
    public String getCrashlyticsUserId() {
        Agent agent = getCurrentAgent();
        String[] loginAndWorkspace = agent.getLoginAndWorkspace();
        return loginAndWorkspace[0] + "." + loginAndWorkspace[1];
    }

    /**
     * Loads lazily. When storage is empty, a new Agent is cached without being saved, and that
     * same unsaved object is returned until releaseAgent.
     */
    public synchronized Agent getCurrentAgent() {
        if (currentAgent == null) {
            List<Agent> agents = retrieveAll().getQueryResult();
            currentAgent = agents.isEmpty() ? new Agent() : agents.get(0);
        }

        return currentAgent;
    }

    /**
     * Parses the internal-format timestamp and renders it with flags (true, false), where
     * getLastHourSituation uses (false, true). The two results fill lastDateSituation and
     * lastHourSituation in updateToFieldsOfActiveToWork.
     */
    protected String getLastDateSituation(String tenantTimezoneDateAndTime) {
        DateFormatter dateFormatter = new DateFormatter();
        Date tenantTimezoneDate = dateFormatter.convertStringInternalFormatToDateAndTime(tenantTimezoneDateAndTime);
        return dateFormatter.convertDateToStringDBFormat(tenantTimezoneDate, true, false);
    }

    protected String getLastHourSituation(String tenantTimezoneDateAndTime) {
        DateFormatter dateFormatter = new DateFormatter();
        Date tenantTimezoneDate = dateFormatter.convertStringInternalFormatToDateAndTime(tenantTimezoneDateAndTime);
        return dateFormatter.convertDateToStringDBFormat(tenantTimezoneDate, false, true);
    }

    public boolean isCertelEnvironment() {
        return isEnvironment("certel");
    }

    public boolean isColepavEnvironment() {
        return isEnvironment("colepav");
    }

    public boolean isNfeDemoEnvironment() {
        return isEnvironment("nfedemo");
    }

    public boolean isPavmixEnvironment() {
        return isEnvironment("pavmix");
    }

    /**
     * Matches either of two workspace prefixes, as isSshampooEnvironment does.
     */
    public boolean isPlimorLogisticaEnvironment() {
        return isEnvironment("plimorlogistica") || isEnvironment("homoplimor");
    }

    public boolean isSgeEnvironment() {
        return isEnvironment("sge");
    }

    public boolean isSshampooEnvironment() {
        return isEnvironment("sshampoo") || isEnvironment("ssmpdesenv");
    }

    /**
     * Runs only when no JWT is stored. The agent token is traded for an authorization code, the
     * code is traded for a JWT, and the JWT is saved with a "Bearer " prefix. If either step
     * fails, nothing is saved and the field stays empty, so a later call tries again.
     */
    public void loadJwtTokenOnAgent() {
        Agent agent = getCurrentAgent();
        if (TextUtils.isEmpty(agent.getJwtToken())) {
            AuthService authService = new AuthService(getContext());
            LoginResponse authorizationCodeResponse = authService.getAuthorizationCodeForBusiness(agent.getToken());
            if (authorizationCodeResponse.isSuccess()) {
                LoginResponse jwtTokenResponse = authService.authorizeCodeForBusiness(authorizationCodeResponse.getAuthorizationCode());
                if (jwtTokenResponse.isSuccess()) {
                    agent.setJwtToken("Bearer " + jwtTokenResponse.getJwttoken());
                    update(agent);
                }
            }
        }
    }

    /**
     * Clears the stored password and token, forces the next login online and resets the
     * change-password parameter to "0". The agent is saved before the system parameters.
     */
    public void prepapreDataAfterChangePassword() {
        Agent agent = getCurrentAgent();
        agent.setPassword("");
        agent.setToken("");
        update(agent);

        new MobileParametersService(getContext()).forceNextLoginOnline(true);

        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        systemParameters.setChangePassword("0");
        systemParametersService.update(systemParameters);
    }

    public void releaseAgent() {
        currentAgent = null;
    }

    public void setAgentAsRealUser(Agent agent, String login, String password) {
        agent.setLogin(login);
        agent.setPassword(password);
        agent.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);
        setAgent(agent);
    }

    /**
     * The login becomes the username, a dot and the agent's workspace, e.g. "user" with workspace
     * "space" gives "user.space"; the token is stored as the password.
     */
    public void setAgentAsRealUserAfterFinalizeProfileActivityTask(Agent agent, String name, String username, String token) {
        agent.setName(name);
        setAgentAsRealUser(agent, username + "." + agent.getWorkspace(), token);
    }

    public void setAgentAsVisitor(Agent agent) {
        agent.setLoginType(LoginType.VISITOR);
        agent.setName(getContext().getResources().getString(R.string.visitor));
        setAgent(agent);
    }

    public void setCurrentWorkingJourneyStatus(int currentWorkingJourneyStatus) {
        Agent agent = getCurrentAgent();
        agent.setCurrentWorkingJourneyStatus(currentWorkingJourneyStatus);
        update(agent);
    }

    /**
     * Counts stored rows directly, bypassing the cache, so an unsaved empty agent from
     * getCurrentAgent does not count.
     */
    public boolean thereIsAgentOnApp() {
        return getRecordsCount() > 0;
    }

    /**
     * Locations from mock providers or below the minimum precision are dropped without touching
     * the agent. Otherwise latitude and longitude are stored as decimal strings, e.g. -30.03
     * becomes "-30.03", together with the current device time in internal format.
     */
    public void updateLastCapturedGeocoordinatesOnAgent(Location newLocation) {
        if (ValidateUtils.instance.isUsingMockLocation(newLocation, phoneParametersService)
                || new GPSUtils(getContext()).geocoordinateOutOfMinimalPrecisionOnExecution(newLocation)) {
            return;
        }

        Agent agent = getCurrentAgent();
        agent.setLastCapturedLatitude(String.valueOf(newLocation.getLatitude()));
        agent.setLastCapturedLongitude(String.valueOf(newLocation.getLongitude()));
        agent.setLastDateAndTimeGeocoordinatesCapture(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
        update(agent);
    }

    /**
     * Stores the active flag and splits the tenant-timezone timestamp into separate date and hour
     * fields.
     */
    public void updateToFieldsOfActiveToWork(boolean active, String tenantTimezoneDateAndTime) {
        Agent agent = getCurrentAgent();
        agent.setActiveToWork(active);
        agent.setLastDateSituation(getLastDateSituation(tenantTimezoneDateAndTime));
        agent.setLastHourSituation(getLastHourSituation(tenantTimezoneDateAndTime));
        update(agent);
    }
}
