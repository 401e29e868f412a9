/*
 * Runs the app's startup sequence and picks the first screen. On a first installation, meaning the
 * verbas counter is zero, it deletes the app directory before anything else loads. It then
 * prepares stored data and caches through a fixed series of services: task and geo-position
 * histories, expressions, language, start timestamps, downtime, data version and extraction
 * checks, multimedia, icons and historicals. Last, it builds a Login from the workspace and user
 * handed over by another app and chains to automatic login, Facebook post-login or the login/tour
 * screen. Every path also asks for the current activity to be finished.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.login.ActionAfterLoginSuccessful;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.DowntimeService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Date;

public class ActionUMovEnter extends LinkedAction {

    /**
     * Field initializers run after super(activity), so getActivity() already returns the
     * constructor's activity here.
     */
    private final SystemParametersService systemParametersService = new SystemParametersService(getActivity());
    private final UMovUtils uMovUtils = new UMovUtils(getActivity());
    /**
     * Workspace and user received from another app; they are only forwarded to
     * LoginService.createLogin.
     */
    private final String workspaceFromAnotherApp;
    private final String userFromAnotherApp;

    public ActionUMovEnter(Activity activity, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity);
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }

    /**
     * Treated as a first installation when the synced verbas counter is still 0.
     */
    private boolean isFirstInstallation() {
        return SyncCounterAndVerbasService.getInstance().getVerbas() == 0;
    }

    /**
     * Stamps app start time and activity create time with one timestamp taken once, so when both
     * are empty they get the same value; a field already holding a non-empty string is left
     * unchanged.
     */
    private void setInitialTime(){
        SystemParameters systemParameters;
        DateFormatter dateFormatter = new DateFormatter();
        String timeStampString = dateFormatter.convertDateAndTimeToStringInternalFormat(new Date());

        systemParameters = systemParametersService.getSystemParameters();

        if ("".equals(systemParameters.getAppStartTime()))
            systemParameters.setAppStartTime(timeStampString);

        if ("".equals(systemParameters.getuMovActivityCreateTime())) {
            systemParameters.setuMovActivityCreateTime(timeStampString);
            // update runs only inside this branch, so the parameters are written back only when
            // the create time was empty.
            systemParametersService.update(systemParameters);
        }
    }


    @Override
    public void doAction() {
        // Set before any step, so the calling activity finishes whichever next action is chosen
        // below.
        getResult().setFinishActivity(true);
        if (isFirstInstallation()) {
            // Runs before the services below so they start from an empty app directory.
            uMovUtils.deleteUMovDirectory(getActivity());
        }

        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());
        // Moves task executions marked completed into the structure used for sending.
        taskExecutionHistoricalService.moveCompletedToReadyToBeSentStructure();

        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getActivity());
        geoPositionHistoricalService.cancelAllOnGoing();

        //Faz a inicialização da classe de expressões.
        ExpressionsController.getInstance(getActivity());

        LanguageService languageService = new LanguageService(getActivity());
        languageService.loadLanguage();

        setInitialTime();

        DowntimeService downtimeService = new DowntimeService(getActivity());
        downtimeService.loadDowntime();

        DataService dataService = new DataService(getActivity());
        dataService.verifyVersionChange();
        dataService.verifyExtractionError();

        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(getActivity());
        // Cleaning runs before loading, so the loaded links reflect what is left after the oldest
        // multimedia is removed.
        multimediaLinksService.cleanOldestMultimedia();
        multimediaLinksService.loadMultimediaLinks();

        BitmapStaticIcons.loadBitmapIcons(getActivity());

        ClearDataService clearDataService = new ClearDataService(getActivity());
        clearDataService.deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation();

        LoginService loginService = new LoginService(getActivity());
        // Built only after every initialization above has run; the three branches below all
        // receive this Login.
        Login login = loginService.createLogin(workspaceFromAnotherApp, userFromAnotherApp);

        //Após finalizar todas as inicializações necessárias, decidimos se a tela de login pode ser ignorada.
        if (loginService.mustSkipLoginScreen()) {
            if (loginService.isLoggedInWithFacebook()) {
                // Facebook sessions skip the login request: the login is tagged FACEBOOK and goes
                // straight to the post-login action with the current agent.
                login.setLoginType(LoginType.FACEBOOK);
                AgentService agentService = new AgentService(getActivity());
                getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agentService.getCurrentAgent(), false, login));
            } else {
                // Skipping the screen without Facebook still runs a login request, using the saved
                // Login.
                getResult().setNextAction(new ActionDoLogin(getActivity(), login));
            }
        } else {
            // The user must pass through the login or tour screen.
            getResult().setNextAction(new ActionGoToLoginOrTour(getActivity(), login));
        }
    }

    /**
     * No state to save and nothing to undo for this action.
     */
    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

}
