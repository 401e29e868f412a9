/*
 * Builds the ordered list of side-menu entries shown for an Android activity. The constructor
 * reads system parameters, settings properties and feature toggles once and keeps them in fields.
 * getMenuItems then appends entries in a fixed order: the configured side-menu activity tasks, an
 * optional activity-type section, and a run of static entries, each gated by those stored values
 * or by a service query made at build time. Each entry pairs an icon and a localized description
 * with an action object bound to the activity. Headers and dividers are plain MenuItem instances
 * carrying only a flag.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityMenuMessages;
import com.cyvavik.umovandroid.action.ActionActivityMenuQueries;
import com.cyvavik.umovandroid.action.ActionActivityTasksAddNewTask;
import com.cyvavik.umovandroid.action.ActionButtonTasksOrActivityType;
import com.cyvavik.umovandroid.action.ActionCreationNewLocationByActivityTemplateOrNormalFlow;
import com.cyvavik.umovandroid.action.ActionExecuteSideMenuActivityTask;
import com.cyvavik.umovandroid.action.ActionGoToTour;
import com.cyvavik.umovandroid.action.ActionLoadDashboards;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionSelectActivityTypeForRouting;
import com.cyvavik.umovandroid.action.ActionShowAplicationStatus;
import com.cyvavik.umovandroid.action.ActionShowCompletedHistoricals;
import com.cyvavik.umovandroid.action.ActionShowManagementPanel;
import com.cyvavik.umovandroid.action.ActionShowSettings;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.action.ActionSyncGuide;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no list state between calls, so each getMenuItems call builds a new list; only the values
 * read in the constructor are shared across calls.
 */
public class MenuItemService {

    private final ActivityTypeService activityTypeService;
    private final ActivityTaskService activityTaskService;
    private final LoginService loginService;

    /**
     * These settings, parameters and toggles are read once in the constructor, so later
     * getMenuItems calls on the same instance use those stored objects instead of fetching new
     * ones.
     */
    private final SettingsProperties settingsProperties;
    private final SystemParameters systemParameters;
    /**
     * Kept alongside the stored parameters because the web-router check asks this service directly
     * each time the menu is built.
     */
    private final SystemParametersService systemParametersService;
    private final FeatureToggle featureToggle;
    private final Activity activity;

    /**
     * Every helper service is created here from the same activity, and the constructor reads
     * parameters, settings and toggles eagerly, so constructing an instance already performs those
     * lookups.
     */
    public MenuItemService(Activity activity) {
        this.activity = activity;
        this.systemParametersService = new SystemParametersService(activity);
        this.systemParameters = systemParametersService.getSystemParameters();
        this.activityTypeService = new ActivityTypeService(activity);
        this.activityTaskService = new ActivityTaskService(activity);
        this.settingsProperties = new SettingsPropertiesService(activity).getSettingsProperties();
        this.featureToggle = new FeatureToggleService().getFeatureToggle();
        this.loginService = new LoginService(activity);
    }

    /**
     * The order of the three calls is the order shown on screen: task shortcuts first, then the
     * activity-type block, then the static entries. The static part always adds at least one
     * divider, so the returned list is never empty.
     */
    public List<MenuItem> getMenuItems() {
        List<MenuItem> sideMenuList = new ArrayList<>();

        addSideMenuActivityTasks(sideMenuList);

        addActivityTypeMenuItems(sideMenuList);

        addStaticMenus(sideMenuList);

        return sideMenuList;
    }

    private void addActivityTypeMenuItems(List<MenuItem> sideMenuList) {
        // Both conditions must hold: an installation that shows activity types but does not use
        // the old UI gets no section here.
        if (systemParameters.isShowActivityType() && featureToggle.isOldUIVersion()) {
            //Tasks by Activity Type
            List<ActivityType> activityTypes = activityTypeService.getActivitiesTypes();
            // An empty type list adds nothing, not even the headers, so no empty section appears.
            if (activityTypes.size() > 0) {
                MenuItem menuHeader = new MenuItem();
                // The opening header takes its title from a language key, while the closing header
                // below has no description and only marks the end of the section.
                menuHeader.setDescription(LanguageService.getValue(activity, "general.activitiesType"));
                menuHeader.setMenuHeader(true);
                sideMenuList.add(menuHeader);

                for (ActivityType at : activityTypes) {
                    MenuItem item = new MenuItem();
                    item.setIcon(BitmapStaticIcons.menuTasksGrayIcon);
                    item.setDescription(at.getDescription());
                    // Each item keeps the ActivityType both inside its action and on the item
                    // itself, so code reading the list can reach the type without going through
                    // the action.
                    item.setAction(new ActionButtonTasksOrActivityType(activity, at));
                    item.setActivityType(at);
                    sideMenuList.add(item);
                }
                MenuItem finishHeader = new MenuItem();
                finishHeader.setMenuHeader(true);
                sideMenuList.add(finishHeader);
            }
        }
    }

    /**
     * A divider entry has no icon, description or action; only its flag is set.
     */
    private void addDivider(List<MenuItem> sideMenuList) {
        MenuItem item = new MenuItem();
        item.setDivider(true);
        sideMenuList.add(item);
    }

    private void addMenuAppStatus(List<MenuItem> sideMenuList) {
        if (!featureToggle.isHideAppStatusMenu()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.appStatusIcon);
            // The label comes from an Android string resource through getStringByResources, unlike
            // most entries, which use LanguageService.getValue with a text key.
            item.setDescription(LanguageService.getStringByResources(activity, R.string.applicationStatus));
            item.setAction(new ActionShowAplicationStatus(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuDashboards(List<MenuItem> sideMenuList) {
        if (systemParameters.isShowDashboards()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuQueriesLrIcon);
            item.setDescription(LanguageService.getValue(activity, "menu.dashboards"));
            item.setAction(new ActionLoadDashboards(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuLogoff(List<MenuItem> sideMenuList) {
        // Exit appears here only when the logoff button is not placed in the settings menu and the
        // login screen is available. If either check fails, no exit item is added.
        if (!featureToggle.isShowLogoffButtonInSettingsMenu() && loginService.isLoginScreenAvailable()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuExitLrIcon);
            item.setDescription(LanguageService.getValue(activity, "general.exit"));
            item.setAction(new ActionLogoff(activity, true));
            sideMenuList.add(item);
        }
    }

    private void addMenuManagementPanel(List<MenuItem> sideMenuList) {
        if (featureToggle.isEnableManagementPanel()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuQueriesLrIcon);
            item.setDescription(LanguageService.getStringByResources(activity, R.string.managementPanel));
            item.setAction(new ActionShowManagementPanel(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuMessages(List<MenuItem> sideMenuList) {
        if (featureToggle.isEnableMessaging()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuMessagesIcon);
            item.setDescription(LanguageService.getValue(activity, "general.messages"));
            item.setAction(new ActionActivityMenuMessages(activity));
            // The flag marks this entry to display a count of pending messages next to its label.
            item.setShowCountMessagesPending(true);
            sideMenuList.add(item);
        }
    }

    private void addMenuNewLocation(List<MenuItem> sideMenuList) {
        // Only the stored system parameter decides this; no feature toggle is consulted.
        if (systemParameters.canCreateLocation()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuNewLocationLrIcon);
            item.setDescription(LanguageService.getValue(activity, "listTasks.action.createNewLocal"));
            item.setAction(new ActionCreationNewLocationByActivityTemplateOrNormalFlow(activity, true));
            sideMenuList.add(item);
        }
    }

    private void addMenuNewTask(List<MenuItem> sideMenuList) {
        // Either condition is enough: a true canCreateTask shows the entry even when the
        // agent-based toggle is off, and the reverse also holds.
        if (systemParameters.canCreateTask() || featureToggle.isEnableTaskCreationAccordingToTheAgent()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuNewTaskLrIcon);
            item.setDescription(LanguageService.getValue(activity, "listTasks.action.includeTask"));
            item.setAction(new ActionActivityTasksAddNewTask(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuPendingHistoricalsToSend(List<MenuItem> sideMenuList) {
        // The history service is only created when this parameter is set, and the entry appears
        // only if at least one record is counted. For example, a count of 0 adds nothing even with
        // the parameter on.
        if (systemParameters.isShowPendingHistoricalsToDelete()) {
            ActivityHistoricalReadyToBeSentService historicalsReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(activity);
            if (historicalsReadyToBeSentService.getRecordsCount() > 0) {
                MenuItem item = new MenuItem();
                item.setIcon(BitmapStaticIcons.menuTasksGrayIcon);
                item.setDescription(LanguageService.getValue(activity, "menu.pendingHistoricalsToSend"));
                item.setAction(new ActionShowCompletedHistoricals(activity));
                sideMenuList.add(item);
            }
        }
    }

    private void addMenuQueries(List<MenuItem> sideMenuList) {
        if (systemParameters.isShowQueriesButton()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuQueriesLrIcon);
            item.setDescription(LanguageService.getValue(activity, "menu.queries"));
            item.setAction(new ActionActivityMenuQueries(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuRoutes(List<MenuItem> sideMenuList) {
        // This "guide" entry reuses the routes icon also used by the web-router entry, but its
        // action is ActionSyncGuide.
        if (systemParameters.mustShowRoutesButton()) {
            MenuItem item = new MenuItem();

            item.setIcon(BitmapStaticIcons.menuRoutesLrIcon);
            item.setDescription(LanguageService.getValue(activity, "menu.guide"));
            item.setAction(new ActionSyncGuide(activity, true));
            sideMenuList.add(item);
        }
    }

    private void addMenuSettings(List<MenuItem> sideMenuList) {
        if (!featureToggle.isHideSettingsMenu()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuSettingsLrIcon);
            item.setDescription(LanguageService.getStringByResources(activity, R.string.settings));
            item.setAction(new ActionShowSettings(activity));
            sideMenuList.add(item);
        }
    }

    private void addMenuSyncForOldUIVersion(List<MenuItem> sideMenuList) {
        // Shown only in the old UI, and it carries a flag so that the number of historicals
        // pending sync is displayed beside it.
        if (featureToggle.isOldUIVersion()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuSyncGrayIcon);
            item.setDescription(LanguageService.getValue(activity, "general.synchronize"));
            item.setAction(new ActionManualSync(activity, false));
            // This count flag differs from the pending-messages flag used by the messages entry.
            item.setShowCountHistoricalsPendingSync(true);
            sideMenuList.add(item);
        }
    }

    private void addMenuTasksForOldUIVersion(List<MenuItem> sideMenuList) {
        if (featureToggle.isOldUIVersion()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.menuTasksGrayIcon);
            item.setDescription(LanguageService.getValue(activity, "menu.tasks"));
            item.setAction(new ActionShowTasks(activity, true));
            sideMenuList.add(item);
        }
    }

    private void addMenuTour(List<MenuItem> sideMenuList) {
        // Help shows only while the tour is enabled and the option that hides help during the tour
        // is off. A disabled tour hides it regardless of the second setting.
        if (settingsProperties.isTourEnabled() && !settingsProperties.isDisableHelpOptionWhenTourEnabled()) {
            MenuItem item = new MenuItem();
            item.setIcon(BitmapStaticIcons.helpIcon);
            item.setDescription(LanguageService.getStringByResources(activity, R.string.help));
            // The Login object is created from two null arguments when the menu is built, not when
            // the entry is tapped, and is passed into the tour action.
            Login login = this.loginService.createLogin(null, null);
            item.setAction(new ActionGoToTour(activity, true, login));
            sideMenuList.add(item);
        }
    }

    private void addMenuWebRouter(List<MenuItem> sideMenuList) {
        // Unlike most checks here, this one calls the service at build time instead of reading the
        // stored parameters.
        if (systemParametersService.mustShowWebRouter()) {
            MenuItem webRouterMenuItem = new MenuItem();
            webRouterMenuItem.setIcon(BitmapStaticIcons.menuRoutesLrIcon);
            webRouterMenuItem.setDescription(LanguageService.getValue(activity, "general.router"));
            // The action depends on isShowActivityType: when true, the user first picks an
            // activity type for routing; when false, the web router opens directly with a null
            // argument.
            webRouterMenuItem.setAction(systemParameters.isShowActivityType() ? (
                    new ActionSelectActivityTypeForRouting(activity)
            ) : new ActionShowWebRouter(activity, null));
            sideMenuList.add(webRouterMenuItem);
        }
    }

    private void addSideMenuActivityTasks(List<MenuItem> sideMenuList) {
        // The list comes from the task service on every build. Items bind the task both to the
        // action and to the item.
        List<ActivityTask> runActivities = activityTaskService.retrieveSideMenuActivitiesTasks();
        if (runActivities.size() > 0) {
            for (ActivityTask at : runActivities) {
                MenuItem item = new MenuItem();
                item.setIcon(BitmapStaticIcons.menuTasksGrayIcon);
                item.setDescription(at.getDescription());
                item.setAction(new ActionExecuteSideMenuActivityTask(activity, at));
                item.setActivityTask(at);
                sideMenuList.add(item);
            }

            // The divider follows only a non-empty task list, so no leading divider appears when
            // there are no side-menu tasks.
            addDivider(sideMenuList);

        }
    }

    /**
     * Call order fixes the on-screen order. Navigation and creation entries come first, then an
     * optional divider, then the tour, settings and status group, then a divider and the exit
     * entry.
     */
    private void addStaticMenus(List<MenuItem> sideMenuList) {
        addMenuTasksForOldUIVersion(sideMenuList);

        addMenuMessages(sideMenuList);

        addMenuWebRouter(sideMenuList);

        addMenuRoutes(sideMenuList);

        addMenuQueries(sideMenuList);

        addMenuManagementPanel(sideMenuList);

        addMenuDashboards(sideMenuList);

        addMenuNewLocation(sideMenuList);

        addMenuNewTask(sideMenuList);

        addMenuPendingHistoricalsToSend(sideMenuList);

        addMenuSyncForOldUIVersion(sideMenuList);

        // The divider before the settings group is added if either settings or app status will be
        // shown. When both are hidden, the help entry, if present, follows the preceding entries
        // with no divider.
        if (!featureToggle.isHideSettingsMenu()
                || !featureToggle.isHideAppStatusMenu()) {
            addDivider(sideMenuList);
        }

        addMenuTour(sideMenuList);

        addMenuSettings(sideMenuList);

        addMenuAppStatus(sideMenuList);

        // This divider is always added, which guarantees the list ends with at least one divider
        // even when every gated entry is off.
        addDivider(sideMenuList);

        addMenuLogoff(sideMenuList);

        // This checks only the toggle and not isLoginScreenAvailable. So when the toggle is off
        // but the login screen is unavailable, no exit item is added and the list ends with two
        // consecutive dividers.
        if (!featureToggle.isShowLogoffButtonInSettingsMenu()) {
            addDivider(sideMenuList);
        }
    }
}
