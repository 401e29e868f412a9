/*
 * Stores user interface and session settings in one private SharedPreferences file. Each getter
 * reads one key and falls back to a fixed default, and each setter writes one key through a fresh
 * Editor. No value is cached in fields: every call goes back to the preferences obtained from the
 * stored Context, so separate AppRuntime instances on the same context see the same data.
 * clearData writes the defaults back and hands the work-time keys to resetTimeWorkVariables. It
 * also reaches into ChatService and AgentService, so a reset touches state outside this file. Most
 * setters commit synchronously; the two geo-position log flags are applied asynchronously.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.text.TextUtils;

import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ChatService;

import java.util.HashSet;
import java.util.Set;

/**
 * Responsável por armazenar configurações do usuário, informações de menus, etc.
 */
public class AppRuntime {
    /**
     * Used as the preferences file name. Changing it makes every stored value unreachable, because
     * readers would open a new, empty file.
     */
    private static final String PREFS_NAME = "com.cyvavik.umovandroid.util.AppRuntime";

    /**
     * These key strings are the on-disk identifiers. Renaming one silently drops its saved value,
     * and its getter then returns the default. Each key must be read and written with the same
     * type (int, long, boolean, String or string set), because reading a key with another type's
     * getter throws ClassCastException.
     */
    private static final String TOUR_DONE = "tour_done";
    private static final String SEARCH_BAR_ANIMATION_SHOWED = "searchBarAnimationShowed";
    private static final String WEBROUTER_ROUTETYPE = "webRouterRouteType";
    private static final String WEBROUTER_TRANSPORTTYPE = "webRouterTransportType";
    private static final String WEBROUTER_ORIGIN = "webRouterOrigin";
    private static final String WEBROUTER_DESTINATION = "webRouterDestination";

    /**
     * The interval sequence and the three rest-interval strings are cleared together by
     * resetTimeWorkVariables, while the date is cleared separately by clearData.
     */
    private static final String TIME_WORK_DATE = "timeWorkDate";
    private static final String TIME_WORK_INTERVALS_SEQUENCE = "timeWorkIntervalsSequence";
    private static final String START_REST_TIME_WORK_INTERVALS_INITIAL_HOUR = "startRestTimeWorkIntervalsInitialHour";
    private static final String START_REST_TIME_WORK_INTERVALS_DESCRIPTION = "startRestTimeWorkIntervalsDescription";
    private static final String START_REST_TIME_WORK_INTERVALS_MAX_REST_TIME = "startRestTimeWorkIntervalsMaxRestTime";

    private static final String GEOPOSITION_HISTORICAL_LOG_CHANGE_USER = "geoPositionHistoricalLogChangeUser";
    private static final String GEOPOSITION_HISTORICAL_LOG_USER_DO_LOGOFF = "geoPositionHistoricalLogUserDoLogoff";
    /**
     * Holds a string set of certificate public keys. clearData leaves this key untouched, as it
     * does the two geo-position flags, the task view type and the blue-green mode flag.
     */
    private static final String CERTIFICATE_KEYS = "certificateKeys";
    private static final String DASH_TYPE_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW = "dashTypeSelectedInDrawEditPhotoView";
    private final static String ADDRESS_SECTION_FIELD_SEARCH_MODE = "addressSectionFieldSearchMode";
    private final static String ADDRESS_SECTION_FIELD_CITY_CONTEXT = "addressSectionFieldCityContext";
    private final static String ADDRESS_SECTION_FIELD_STATE_CONTEXT = "addressSectionFieldStateContext";
    private final static String ADDRESS_SECTION_FIELD_COUNTRY_CONTEXT = "addressSectionFieldCountryContext";
    private static final String LAST_USER_CLICK_DATE_AND_TIME = "lastUserClickDateAndTime";
    private static final String COLOR_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW = "colorSelectedInDrawEditPhotoView";
    private static final String MANDATORY_SIDEMENU_ACTIVITY_TASK_AS_EXECUTED = "mandatorySideMenuActivityTaskAsExecuted";
    private static final String DATE_LAST_EXECUTION_ACTIVITY_TASK_SIDE_MENU_ON_FIRST_ON_DAY = "dateLastExecutionActivityTaskSideMenuOnFirstOnDay";
    private static final String ID_FROM_LOCATION_FROM_LAST_ACTIVITY_TASK_EXECUTED = "idFromLocationFromLastActivityTaskExecuted";
    private static final String SELECTED_SEARCH_TASK_AND_LOCATION_FIELDS = "selectedSearchTaskAndLocationFields";
    private static final String SELECTED_TAB_INDEX_TASKS_SCREEN = "selectedTabIndexTasksScreen";
    private static final String DATE_AND_TIME_SINCE_LAST_TASK = "dateAndTimeSinceLastTask";
    private static final String SEARCH_TASK_AND_LOCATION_FIELDS_ALREADY_UPDATED = "searchTaskAndLocationFieldsAlreadyUpdated";
    private static final String TYPE_VIEW_TASKS = "typeViewTasks";
    private static final String BLUE_GREEN_MODE = "blueGreenMode";

    /**
     * Used only to open the preferences and to build an AgentService; the instance keeps whatever
     * Context it is given for its whole life.
     */
    private final Context context;

    public AppRuntime(Context context) {
        this.context = context;
    }

    /**
     * Returns a new Editor on each call, so each setter's change is a separate write. Putting
     * several keys into one commit would need a single shared editor.
     */
    private Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * MODE_PRIVATE limits the file to this app. Android caches the SharedPreferences instance per
     * name within the process, so calls after the first load are cheap and every caller shares the
     * same in-memory map.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Restaura os valores padrão das configurações armazenadas
     */
    public void clearData() {
        // Each setter commits on its own, so this reset is a series of individual writes, not one
        // transaction. The values written mirror the getters' fallback defaults, so later reads of
        // these keys give the same results as if they had never been set.
        setTourDone(false);
        setSearchBarAnimationShowed(false);
        setWebRouterRouteType(0);
        setWebRouterTransportType(0);
        // The origin value 2 and destination value -1 match the fallbacks in getWebRouterOrigin
        // and getWebRouterDestination.
        setWebRouterOrigin(2);
        setWebRouterDestination(-1);
        setAddressSectionFieldSearchMode(0);
        setAddressSectionFieldCityContext("");
        setAddressSectionFieldStateContext("");
        setAddressSectionFieldCountryContext("");
        setLastUserClickDateAndTime(0);
        setColorSelectedInDrawEditPhotoView(Color.RED);
        setDashTypeSelectedInDrawEditPhotoView(0);
        setMandatorySideMenuActivityTaskAsExecuted(false);
        setSelectedTabIndexTasksScreen(0);
        setDateAndTimeSinceLastTask("");
        // An empty set is stored instead of removing the key;
        // getSelectedSearchTaskAndLocationFields returns an empty set in both cases.
        setSelectedSearchTaskAndLocationFields(new HashSet<String>());
        setSearchTaskAndLocationFieldsAlreadyUpdated(false);
        setDateLastExecutionActivityTaskSideMenuOnFirstOnDay("");
        setIdFromLocationFromLastActivityTaskExecuted(0);
        // Resets a static flag in ChatService, so clearing here also changes chat state held in
        // memory, not just this preferences file.
        ChatService.setSandBirdStarted(false);
        resetTimeWorkVariables();
        setTimeWorkDate("");
    }

    /**
     * Indica se houve troca de usuário para o histórico de posicionamentos
     */
    public boolean geoPositionHistoricalLogChangedUser() {
        // Returns false until setGeoPositionHistoricalLogChangeUser has written the key.
        return getSharedPreferences().getBoolean(GEOPOSITION_HISTORICAL_LOG_CHANGE_USER, false);
    }

    /**
     * Indica se o usuário efetuou logoff, para o histórico de posicionamentos
     */
    public boolean geoPositionHistoricalLogUserDidLogoff() {
        return getSharedPreferences().getBoolean(GEOPOSITION_HISTORICAL_LOG_USER_DO_LOGOFF, false);
    }

    /**
     * The address context getters default to the empty string, and
     * thereAreStoredAddressContextFields relies on that default.
     */
    public String getAddressSectionFieldCityContext() {
        return getSharedPreferences().getString(ADDRESS_SECTION_FIELD_CITY_CONTEXT, "");
    }

    public String getAddressSectionFieldCountryContext() {
        return getSharedPreferences().getString(ADDRESS_SECTION_FIELD_COUNTRY_CONTEXT, "");
    }

    public int getAddressSectionFieldSearchMode() {
        return getSharedPreferences().getInt(ADDRESS_SECTION_FIELD_SEARCH_MODE, 0);
    }

    public String getAddressSectionFieldStateContext() {
        return getSharedPreferences().getString(ADDRESS_SECTION_FIELD_STATE_CONTEXT, "");
    }

    public long getColorSelectedInDrawEditPhotoView() {
        // Default is Color.RED stored as a long; clearData writes the same value, so after
        // clearing the getter returns red.
        return getSharedPreferences().getLong(COLOR_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW, Color.RED);
    }

    public int getDashTypeSelectedInDrawEditPhotoView() {
        return getSharedPreferences().getInt(DASH_TYPE_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW, 0);
    }

    public String getDateAndTimeSinceLastTask() {
        return getSharedPreferences().getString(DATE_AND_TIME_SINCE_LAST_TASK, "");
    }

    public String getDateLastExecutionActivityTaskSideMenuOnFirstOnDay() {
        return getSharedPreferences().getString(DATE_LAST_EXECUTION_ACTIVITY_TASK_SIDE_MENU_ON_FIRST_ON_DAY, "");
    }

    public long getIdFromLocationFromLastActivityTaskExecuted() {
        return getSharedPreferences().getLong(ID_FROM_LOCATION_FROM_LAST_ACTIVITY_TASK_EXECUTED, 0);
    }

    /**
     * Reads a long that defaults to 0, the same value clearData writes.
     */
    public long getLastUserClickDateAndTime() {
        return getSharedPreferences().getLong(LAST_USER_CLICK_DATE_AND_TIME, 0);
    }

    /**
     * The returned set may be the instance held inside SharedPreferences, and Android requires
     * callers not to modify it. Copy it before changing it, then pass the copy to
     * setPublicKeysInSharedPreferences.
     */
    public Set<String> getPublicKeysFromSharedPreferences() {
        return getSharedPreferences().getStringSet(CERTIFICATE_KEYS, new HashSet<String>());
    }

    /**
     * Same rule as for the certificate keys: copy the returned set before changing it. When the
     * key is absent, the result is a new empty HashSet.
     */
    public Set<String> getSelectedSearchTaskAndLocationFields() {
        return getSharedPreferences().getStringSet(SELECTED_SEARCH_TASK_AND_LOCATION_FIELDS, new HashSet<String>());
    }

    public int getSelectedTabIndexTasksScreen() {
        return getSharedPreferences().getInt(SELECTED_TAB_INDEX_TASKS_SCREEN, 0);
    }

    public String getStartRestTimeWorkIntervalsDescription() {
        return getSharedPreferences().getString(START_REST_TIME_WORK_INTERVALS_DESCRIPTION, "");
    }

    public String getStartRestTimeWorkIntervalsInitialHour() {
        return getSharedPreferences().getString(START_REST_TIME_WORK_INTERVALS_INITIAL_HOUR, "");
    }

    public String getStartRestTimeWorkIntervalsMaxRestTime() {
        return getSharedPreferences().getString(START_REST_TIME_WORK_INTERVALS_MAX_REST_TIME, "");
    }

    public String getTimeWorkDate() {
        return getSharedPreferences().getString(TIME_WORK_DATE, "");
    }

    /**
     * Defaults to 0, the value that resetTimeWorkVariables writes back.
     */
    public int getTimeWorkIntervalsSequence() {
        return getSharedPreferences().getInt(TIME_WORK_INTERVALS_SEQUENCE, 0);
    }

    public int getWebRouterDestination() {
        return getSharedPreferences().getInt(WEBROUTER_DESTINATION, -1);
    }

    public int getWebRouterOrigin() {
        return getSharedPreferences().getInt(WEBROUTER_ORIGIN, 2);
    }

    public int getWebRouterRouteType() {
        return getSharedPreferences().getInt(WEBROUTER_ROUTETYPE, 0);
    }

    public int getWebRouterTransportType() {
        return getSharedPreferences().getInt(WEBROUTER_TRANSPORTTYPE, 0);
    }

    /**
     * Defaults to false. Only setBlueGreenMode writes this flag, and clearData never resets it.
     */
    public boolean isBlueGreenModeOn() {
        return getSharedPreferences().getBoolean(BLUE_GREEN_MODE, false);
    }

    public boolean isMandatorySideMenuActivityTaskExecuted() {
        return getSharedPreferences().getBoolean(MANDATORY_SIDEMENU_ACTIVITY_TASK_AS_EXECUTED, false);
    }

    public boolean isSearchTaskAndLocationFieldsAlreadyUpdated() {
        return getSharedPreferences().getBoolean(SEARCH_TASK_AND_LOCATION_FIELDS_ALREADY_UPDATED, false);
    }

    public boolean isShowedSearchBarAnimation() {
        return getSharedPreferences().getBoolean(SEARCH_BAR_ANIMATION_SHOWED, false);
    }

    public boolean isTourDone() {
        return getSharedPreferences().getBoolean(TOUR_DONE, false);
    }

    /**
     * Clears the interval sequence and the three rest-interval strings, then builds an
     * AgentService on the same context to set the current working journey status to 0. It keeps
     * the time-work date; clearData clears that afterwards.
     */
    public void resetTimeWorkVariables() {
        setTimeWorkIntervalsSequence(0);
        setStartRestTimeWorkIntervalsInitialHour("");
        setStartRestTimeWorkIntervalsDescription("");
        setStartRestTimeWorkIntervalsMaxRestTime("");
        
        AgentService agentService = new AgentService(context);
        agentService.setCurrentWorkingJourneyStatus(0);
    }

    /**
     * Every setter follows this pattern: a fresh editor, one put, then commit(). commit() writes
     * to disk synchronously on the calling thread and returns a success flag, which is ignored
     * here.
     */
    public void setAddressSectionFieldCityContext(String addressSectionFieldCityContext) {
        Editor editor = getEditor();
        editor.putString(ADDRESS_SECTION_FIELD_CITY_CONTEXT, addressSectionFieldCityContext);
        editor.commit();
    }

    public void setAddressSectionFieldCountryContext(String addressSectionFieldCountryContext) {
        Editor editor = getEditor();
        editor.putString(ADDRESS_SECTION_FIELD_COUNTRY_CONTEXT, addressSectionFieldCountryContext);
        editor.commit();
    }

    public void setAddressSectionFieldSearchMode(int addressSectionFieldSearchMode) {
        Editor editor = getEditor();
        editor.putInt(ADDRESS_SECTION_FIELD_SEARCH_MODE, addressSectionFieldSearchMode);
        editor.commit();
    }

    public void setAddressSectionFieldStateContext(String addressSectionFieldStateContext) {
        Editor editor = getEditor();
        editor.putString(ADDRESS_SECTION_FIELD_STATE_CONTEXT, addressSectionFieldStateContext);
        editor.commit();
    }

    /**
     * Stores the parameter as the flag that isBlueGreenModeOn reads.
     */
    public void setBlueGreenMode(boolean originalApp) {
        Editor editor = getEditor();
        editor.putBoolean(BLUE_GREEN_MODE, originalApp);
        editor.commit();
    }

    /**
     * Color.RED is the int 0xFFFF0000, which is -65536. Widened to long it stays -65536, so a
     * caller that casts the stored long back to int gets red again. The value is written with
     * putLong, which matches the getLong read.
     */
    public void setColorSelectedInDrawEditPhotoView(long colorSelectedInDrawEditPhotoView) {
        Editor editor = getEditor();
        editor.putLong(COLOR_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW, colorSelectedInDrawEditPhotoView);
        editor.commit();
    }

    public void setDashTypeSelectedInDrawEditPhotoView(int dashTypeSelectedInDrawEditPhotoView) {
        Editor editor = getEditor();
        editor.putInt(DASH_TYPE_SELECTED_IN_DRAW_EDIT_PHOTO_VIEW, dashTypeSelectedInDrawEditPhotoView);
        editor.commit();
    }

    public void setDateAndTimeSinceLastTask(String dateAndTimeSinceLastTask) {
        Editor editor = getEditor();
        editor.putString(DATE_AND_TIME_SINCE_LAST_TASK, dateAndTimeSinceLastTask);
        editor.commit();
    }

    public void setDateLastExecutionActivityTaskSideMenuOnFirstOnDay(String dateLastExecution) {
        Editor editor = getEditor();
        editor.putString(DATE_LAST_EXECUTION_ACTIVITY_TASK_SIDE_MENU_ON_FIRST_ON_DAY, dateLastExecution);
        editor.commit();
    }

    /**
     * @param geoPositionHistoricalLogChangeUser Indica se houve troca de usuário para o histórico de posicionamentos
     */
    public void setGeoPositionHistoricalLogChangeUser(boolean geoPositionHistoricalLogChangeUser) {
        Editor editor = getEditor();
        editor.putBoolean(GEOPOSITION_HISTORICAL_LOG_CHANGE_USER, geoPositionHistoricalLogChangeUser);
        // apply() updates the in-memory map at once and writes to disk in the background, unlike
        // the commit() used elsewhere. A read right afterwards sees the new value, but the write
        // can be lost if the process dies before it finishes.
        editor.apply();
    }

    /**
     * @param geoPositionHistoricalLogUserDoLogoff Indica se o usuário efetuou logoff
     */
    public void setGeoPositionHistoricalLogUserDoLogoff(boolean geoPositionHistoricalLogUserDoLogoff) {
        Editor editor = getEditor();
        editor.putBoolean(GEOPOSITION_HISTORICAL_LOG_USER_DO_LOGOFF, geoPositionHistoricalLogUserDoLogoff);
        // Same asynchronous apply() as the change-user flag.
        editor.apply();
    }

    /**
     * Armazena o id do local da última tarefa de atividade executada
     */
    public void setIdFromLocationFromLastActivityTaskExecuted(long idFromLocationFromLastActivityTaskExecuted) {
        Editor editor = getEditor();
        editor.putLong(ID_FROM_LOCATION_FROM_LAST_ACTIVITY_TASK_EXECUTED, idFromLocationFromLastActivityTaskExecuted);
        editor.commit();
    }

    public void setLastUserClickDateAndTime(long lastUserClickDateAndTime) {
        Editor editor = getEditor();
        editor.putLong(LAST_USER_CLICK_DATE_AND_TIME, lastUserClickDateAndTime);
        editor.commit();
    }

    public void setMandatorySideMenuActivityTaskAsExecuted(boolean isMandatorySideMenuActivityTaskAsExecuted) {
        Editor editor = getEditor();
        editor.putBoolean(MANDATORY_SIDEMENU_ACTIVITY_TASK_AS_EXECUTED, isMandatorySideMenuActivityTaskAsExecuted);
        editor.commit();
    }

    /**
     * Stores the given set as it is. Passing null to putStringSet removes the key, after which the
     * getter returns a new empty set.
     */
    public void setPublicKeysInSharedPreferences(Set<String> allKeys) {
        Editor editor = getEditor();

        editor.putStringSet(CERTIFICATE_KEYS, allKeys);
        editor.commit();
    }

    public void setSearchBarAnimationShowed(boolean search_bar_showed) {
        Editor editor = getEditor();
        editor.putBoolean(SEARCH_BAR_ANIMATION_SHOWED, search_bar_showed);
        editor.commit();
    }

    public void setSearchTaskAndLocationFieldsAlreadyUpdated(boolean isSearchTaskAndLocationFieldsAlreadyUpdated) {
        Editor editor = getEditor();
        editor.putBoolean(SEARCH_TASK_AND_LOCATION_FIELDS_ALREADY_UPDATED, isSearchTaskAndLocationFieldsAlreadyUpdated);
        editor.commit();
    }

    /**
     * clearData calls this with an empty set; otherwise it stores the caller's ids for
     * getSelectedSearchTaskAndLocationFields.
     */
    public void setSelectedSearchTaskAndLocationFields(Set<String> ids) {
        Editor editor = getEditor();
        editor.putStringSet(SELECTED_SEARCH_TASK_AND_LOCATION_FIELDS, ids);
        editor.commit();
    }

    public void setSelectedTabIndexTasksScreen(int index) {
        Editor editor = getEditor();
        editor.putInt(SELECTED_TAB_INDEX_TASKS_SCREEN, index);
        editor.commit();
    }

    public void setStartRestTimeWorkIntervalsDescription(String startRestTimeWorkIntervalsDescription) {
        Editor editor = getEditor();
        editor.putString(START_REST_TIME_WORK_INTERVALS_DESCRIPTION, startRestTimeWorkIntervalsDescription);
        editor.commit();
    }

    public void setStartRestTimeWorkIntervalsInitialHour(String startRestTimeWorkIntervalsInitialHour) {
        Editor editor = getEditor();
        editor.putString(START_REST_TIME_WORK_INTERVALS_INITIAL_HOUR, startRestTimeWorkIntervalsInitialHour);
        editor.commit();
    }

    public void setStartRestTimeWorkIntervalsMaxRestTime(String startRestTimeWorkIntervalsMaxRestTime) {
        Editor editor = getEditor();
        editor.putString(START_REST_TIME_WORK_INTERVALS_MAX_REST_TIME, startRestTimeWorkIntervalsMaxRestTime);
        editor.commit();
    }

    /**
     * clearData clears this only after resetTimeWorkVariables has run; calling
     * resetTimeWorkVariables alone keeps the date.
     */
    public void setTimeWorkDate(String timeWorkDate) {
        Editor editor = getEditor();
        editor.putString(TIME_WORK_DATE, timeWorkDate);
        editor.commit();
    }

    public void setTimeWorkIntervalsSequence(int timeWorkIntervalsSequence) {
        Editor editor = getEditor();
        editor.putInt(TIME_WORK_INTERVALS_SEQUENCE, timeWorkIntervalsSequence);
        editor.commit();
    }

    /**
     * Marca a flag de tour done.
     */
    public void setTourDone(boolean done) {
        Editor editor = getEditor();
        editor.putBoolean(TOUR_DONE, done);
        editor.commit();
    }

    /**
     * Armazena a forma de visualização da tela de tarefas
     */
    public void setTypeViewTasks(int value) {
        // clearData does not reset this key, so its value survives a reset.
        Editor editor = getEditor();
        editor.putInt(TYPE_VIEW_TASKS, value);
        editor.commit();
    }

    public void setWebRouterDestination(int webRouterDestination) {
        Editor editor = getEditor();
        editor.putInt(WEBROUTER_DESTINATION, webRouterDestination);
        editor.commit();
    }

    public void setWebRouterOrigin(int webRouterOrigin) {
        Editor editor = getEditor();
        editor.putInt(WEBROUTER_ORIGIN, webRouterOrigin);
        editor.commit();
    }

    public void setWebRouterRouteType(int webRouterRouteType) {
        Editor editor = getEditor();
        editor.putInt(WEBROUTER_ROUTETYPE, webRouterRouteType);
        editor.commit();
    }

    public void setWebRouterTransportType(int webRouterTransportType) {
        Editor editor = getEditor();
        editor.putInt(WEBROUTER_TRANSPORTTYPE, webRouterTransportType);
        editor.commit();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, and the getters fall back to "", so the
     * result is true as soon as any one of the three is non-empty. For example, city "", state ""
     * and country "abc" give false || false || true = true; three empty values, as after
     * clearData, give false.
     */
    public boolean thereAreStoredAddressContextFields() {
        String addressSectionFieldCityContext = getAddressSectionFieldCityContext();
        String addressSectionFieldStateContext = getAddressSectionFieldStateContext();
        String addressSectionFieldCountryContext = getAddressSectionFieldCountryContext();

        return !TextUtils.isEmpty(addressSectionFieldCityContext) ||
                !TextUtils.isEmpty(addressSectionFieldStateContext) ||
                !TextUtils.isEmpty(addressSectionFieldCountryContext);
    }
}
