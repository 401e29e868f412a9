/*
 * Abstract base for the app's activities that sets up the shared screen plumbing: the toolbar, an
 * optional navigation drawer, back handling and search input. The constructor decides whether the
 * drawer is used and builds the services it needs. onCreate then chooses one of three paths:
 * restore a saved task-execution context, restart the app, or set the screen up normally through
 * showActivity. After that, setContentView wraps the layout with the toolbar and the drawer. The
 * back key and the toolbar home button both run the stored backAction, and onActivityResult sends
 * scanned barcodes or NFC values to whichever search component is active. onStart checks for mock
 * GPS, and onResume marks the app as in the foreground, reapplies the theme and refreshes the chat
 * button.
 */
package com.cyvavik.umovandroid.view.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionOpenChat;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionManagerStorable;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SaveAndRestoreUmovContext;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExecutionManagerStorableService;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.UseActivityTransparentAtTheMoment;
import com.cyvavik.umovandroid.util.SearchUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityForgotMyPassword;
import com.cyvavik.umovandroid.view.ActivitySignUp;
import com.cyvavik.umovandroid.view.ActivitySignUpWithFacebook;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityTour;
import com.cyvavik.umovandroid.view.ActivityTransparentForGetActivityResultOrShowMessageDialog;
import com.cyvavik.umovandroid.view.actionbar.SearchBar;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class TTActionBarActivity extends AppCompatActivity implements TTActivityBase {

    /**
     * Created in showActivity, so it stays null when onCreate takes the restart path.
     */
    protected Handler handler;
    /**
     * Allocated once in showActivity and refilled by getViewWidth on every call.
     */
    private DisplayMetrics displaymetrics;
    /**
     * Action run by both the back key and the toolbar home button. While it is null, back presses
     * fall through to the default handling.
     */
    private LinkedAction backAction;
    /**
     * Holds the last result intent passed to onActivityResult while result handling is enabled,
     * whatever the result code was.
     */
    private Intent data;
    protected FeatureToggleService featureToggleService;
    private final AgentService agentService;
    private MultimediaLinksService multimediaLinksService;
    /**
     * While true, onKeyDown leaves the back key to the superclass even when a backAction is set.
     * Only setMenuItemExpanded changes it.
     */
    private boolean menuItemExpanded;
    protected CustomThemeService customThemeService;
    protected SystemParametersService systemParametersService;
    private GeocoordinateCapturePolicyService geocoordinateCapturePolicyService;
    private MobileParametersService mobileParametersService;
    protected CustomThemeParser customThemeParser;
    private PhoneParametersService phoneParametersService;
    /**
     * Fixed in the constructor. The drawer views, the toggle and the drawer adapter are created
     * and used only when this is true.
     */
    private final boolean actionBarWithNavigationDrawer;
    protected EcaFlowBehavior ecaFlowBehavior;
    /**
     * Together with ecaFlowBehavior, this marks an action flow that clearEcaExecution still has to
     * finish.
     */
    protected boolean executeActionFlowAfterBackFromConnectorApplication;
    private DrawerLayout drawerLayout;
    private ListView listViewNavigationDrawer;
    private View drawerLayoutContainer;
    protected boolean materialDesignSearchLayoutOpenned;
    /**
     * This class never assigns this field. Subclasses must set it before search results, focus
     * removal or open/close calls reach it.
     */
    protected ItemsAndTasksSearchManagerMD itemsAndTasksSearchManagerMD;
    private ActionBarDrawerToggle actionBarDrawerToogle;
    /**
     * Starts as true. When a caller sets it to false, onActivityResult only calls super and
     * ignores the result.
     */
    private boolean mustExecuteOnActivityResult = true;
    private FloatingActionButton floatingActionButton;
    /**
     * Becomes true only in showChatButton. It gates updateChatStatusButton, which touches
     * floatingActionButton.
     */
    private boolean hasChatButton;
    private final SettingsProperties settingsProperties;
    private final boolean showLoadingContent;
    private final SearchBar searchBar;

    /**
     * Default constructor: no drawer and no loading content.
     */
    public TTActionBarActivity() {
        this(false);
    }

    public TTActionBarActivity(boolean actionBarWithNavigationDrawer) {
        this(actionBarWithNavigationDrawer, false);
    }

    /**
     * Runs before Android attaches the activity, yet it already builds services with this instance
     * as their argument.
     */
    public TTActionBarActivity(boolean actionBarWithNavigationDrawer, boolean showLoadingContent) {
        this.showLoadingContent = showLoadingContent;
        searchBar = new SearchBar(this);
        systemParametersService = new SystemParametersService(this);
        featureToggleService = new FeatureToggleService();
        // With the old UI, the caller's flag is used as given. With the new UI, only
        // ActivityTasksMD gets a drawer. For example, an ActivityFieldsMD built with true under
        // the new UI still ends up with false.
        if(featureToggleService.getFeatureToggle().isOldUIVersion()) {
            this.actionBarWithNavigationDrawer = actionBarWithNavigationDrawer;
        } else if(this instanceof  ActivityTasksMD){
            this.actionBarWithNavigationDrawer = true;
        } else {
            this.actionBarWithNavigationDrawer = false;
        }
        agentService = new AgentService(this);

        SettingsPropertiesService settingsPropertiesService  = new SettingsPropertiesService(this);
        settingsProperties = settingsPropertiesService.getSettingsProperties();
    }

    /**
     * True only when context saving is toggled on and the old UI is off. mustRestoreContext checks
     * the same pair of toggles before it restores anything.
     */
    protected boolean mustSaveContext() {
        return featureToggleService.getFeatureToggle().isEnableSaveAndRestoreAndroidContext()
                && !featureToggleService.getFeatureToggle().isOldUIVersion();
    }

    /**
     * Sets up the per-screen services and then hands off to the application's create-or-reset
     * logic. setContentView and the header code read customThemeService and customThemeParser, so
     * they depend on this having run first.
     */
    private void showActivity(Bundle savedInstanceState) {
        handler = new Handler();
        displaymetrics = new DisplayMetrics();
        customThemeService = new CustomThemeService(this);
        customThemeParser = new CustomThemeParser(this, customThemeService);
        phoneParametersService = new PhoneParametersService(this);
        // Needs phoneParametersService, which is created on the line just above.
        manageMotoGHardwareKeyboard();
        mobileParametersService = new MobileParametersService(this);
        geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(this);
        getUMovApplication().doOnCreateBusinessOrResetApplication(this, savedInstanceState);
    }

    /**
     * A non-null bundle means Android is recreating this activity, not starting it fresh.
     */
    private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result handling can be turned off through setMustExecuteOnActivityResult. The intent is
        // stored before the result code is checked.
        if(mustExecuteOnActivityResult) {
            this.data = data;
            if (resultCode == RESULT_OK) {
                // A barcode result takes priority. The NFC value is read only when the intent
                // carries no barcode extra for the active reader.
                if (hasBarcodeResult(data)) {
                    // Material design screens search through the search manager. Otherwise, if the
                    // search bar has no input field yet, the value is kept for later; if it has
                    // one, the search runs at once.
                    if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
                        itemsAndTasksSearchManagerMD.setValue(getBarcodeFromIntent(data));
                        itemsAndTasksSearchManagerMD.doSearch();
                    } else if (getSearchBar().getInputField() == null) {
                        getSearchBar().setValueToSearchFromOnResult(getBarcodeFromIntent(data));
                    } else {
                        getSearchBar().doSearch(getBarcodeFromIntent(data));
                    }
                } else {
                    UMovApplication application = (UMovApplication) getApplication();
                    String value = application.getNFCCollectedValue();
                    // A null or empty NFC value is ignored, so no search starts.
                    if (!TextUtils.isEmpty(value)) {
                        if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
                            itemsAndTasksSearchManagerMD.setValue(value);
                            itemsAndTasksSearchManagerMD.doSearch();
                        } else {
                            getSearchBar().doSearch(value);
                        }
                    }
                }
            }
        }
    }

    protected void setActionBarBackButton(String title, final LinkedAction backAction) {
        setActionBarBackButton(title, backAction, true);
    }

    /**
     * The action is stored in every case, but the action bar is changed only when there is no
     * drawer. In drawer mode the toolbar navigation icon opens the drawer instead.
     */
    protected void setActionBarBackButton(String title, final LinkedAction backAction, boolean showBackIcon) {
        this.backAction = backAction;
        if(!actionBarWithNavigationDrawer) {
            if (showBackIcon) {
                getSupportActionBar().setDisplayHomeAsUpEnabled((true));
                // The theme's icon group picks the back arrow: 1 is white, 2 is black, 3 is gray.
                // Any other value leaves the current indicator as it is.
                switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
                    case 1:
                        getSupportActionBar().setHomeAsUpIndicator((R.drawable.icon_backmd_white));
                        break;
                    case 2:
                        getSupportActionBar().setHomeAsUpIndicator((R.drawable.icon_backmd_black));
                        break;
                    case 3:
                        getSupportActionBar().setHomeAsUpIndicator((R.drawable.icon_backmd_gray));
                        break;
                }
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // A null or empty title hides the title area instead of showing blank text.
            if (TextUtils.isEmpty(title)) {
                getSupportActionBar().setDisplayShowTitleEnabled((false));
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled((true));
                Spannable text = new SpannableString(title);
                // The title gets the same colour scheme as the back arrow. For example, group 2
                // with the title "Tasks" puts a black span over characters 0 to 5. Any other group
                // leaves the title uncoloured.
                switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
                    case 1:
                        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_1)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case 2:
                        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black_1)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case 3:
                        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gray_4_transparent)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                }
                getSupportActionBar().setTitle((text));
            }
        }
    }

    /**
     * A null action is ignored, so an earlier backAction and the toolbar setup stay as they were.
     */
    protected void setBackAction(String title, final LinkedAction backAction) {
        if (backAction != null)
            setActionBarBackButton(title, backAction);
    }

    /**
     * Same as the titled version, but with an empty title, which hides the title area.
     */
    public void setBackAction(final LinkedAction backAction) {
        if (backAction != null)
            setActionBarBackButton("", backAction);
    }

    protected void setBackAction(final LinkedAction backAction, boolean showBackIcon) {
        if (backAction != null)
            setActionBarBackButton("", backAction, showBackIcon);
    }

    public LinkedAction getBackAction() {
        return backAction;
    }

    /**
     * Reader precedence must match hasBarcodeResult: Scandit, then Solvilio, then the generic scan
     * extra, then the QR extra, else an empty string.
     */
    private String getBarcodeFromIntent(Intent intentData) {
        // Called only after hasBarcodeResult returned true, so the extra selected here is present.
        // Each chosen value has its unprintable characters removed, while enter, tab and return
        // are kept.
        String barcode =
                featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader() ? UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intentData.getStringExtra("scanditResult")) :
                featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader() ? UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intentData.getStringExtra("solvilioResult")) :
                intentData.hasExtra("SCAN_RESULT") ? UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intentData.getStringExtra("SCAN_RESULT")) :
                intentData.hasExtra("la.droid.qr.result") ? UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intentData.getStringExtra("la.droid.qr.result")) : "";
        // The cleaned value, which may be empty, is passed through SearchUtils with this activity
        // before it is returned.
        return SearchUtils.addZeroInAnswerWhenContainsZeroInStartBarcodeRead(this, barcode);
    }

    /**
     * When Scandit or Solvilio is enabled only that reader's extra counts; the generic extras are
     * ignored.
     */
    private boolean hasBarcodeResult(Intent intentData) {
        if (featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader())
            return intentData.hasExtra("scanditResult");
        else if (featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader())
            return intentData.hasExtra("solvilioResult");
        else return intentData.hasExtra("SCAN_RESULT") || intentData.hasExtra("la.droid.qr.result");
    }

    /**
     * Hook for subclasses. This base class has no runnable to offer after a permission is granted.
     */
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int requestCode) {
        return null;
    }

    /**
     * Hook for drawer screens. onResume sets its result as the drawer list's adapter each time.
     */
    public BaseAdapter getAdapterForNavigationDrawer() {
        return null;
    }

    /**
     * Hook for drawer screens. setContentView attaches its result to the drawer list as the click
     * listener.
     */
    public AdapterView.OnItemClickListener getListItemClickListener() {
        return null;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public UMovApplication getUMovApplication(){
        // Assumes the application class is UMovApplication. The cast fails otherwise.
        return  (UMovApplication) getApplication();
    }

    public boolean isMustExecuteOnActivityResult() {
        return mustExecuteOnActivityResult;
    }

    public void setMustExecuteOnActivityResult(boolean mustExecuteOnActivityResult) {
        this.mustExecuteOnActivityResult = mustExecuteOnActivityResult;
    }

    @Override
    public void executeActionFlowAfterBackFromConnectorApplication(boolean executeActionFlowAfterBackFromConnectorApplication) {
        this.executeActionFlowAfterBackFromConnectorApplication = executeActionFlowAfterBackFromConnectorApplication;
    }

    @Override
    public boolean isExecuteActionFlowAfterBackFromConnectorApplication() {
        return executeActionFlowAfterBackFromConnectorApplication;
    }

    /**
     * Runs the pending flow once, with a null argument and false, then clears both the flag and
     * the behavior. If the flag is set but the behavior is null, nothing runs and the flag stays
     * set.
     */
    @Override
    public void clearEcaExecution() {
        if(executeActionFlowAfterBackFromConnectorApplication) {
            if (ecaFlowBehavior != null) {
                ecaFlowBehavior.doActionFlow(null, false);
                executeActionFlowAfterBackFromConnectorApplication(false);
                setEcaFlowBehavior(null);
            }
        }
    }

    @Override
    public void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior) {
        this.ecaFlowBehavior = ecaFlowBehavior;
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected MultimediaLinksService getMultimediaLinksService() {
        if (multimediaLinksService == null)
            multimediaLinksService = new MultimediaLinksService(getActivity());
        return multimediaLinksService;
    }

    /**
     * Reads the current display each time, so rotation changes show up in the returned width.
     */
    public int getViewWidth() {
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public void removeFocusFromSearchValueComponent() {
        itemsAndTasksSearchManagerMD.removeFocusFromSearchValueComponent();
    }

    /**
     * Hook: subclasses return true to close themselves whenever they start another activity.
     */
    @Override
    public boolean mustFinishWhenStartAnotherActivity() {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // The finish happens after the launch, so it also applies to activities started from
        // onStart, such as the mock GPS check.
        super.startActivity(intent);
        if(mustFinishWhenStartAnotherActivity())
            finish();

    }

    @Override
    protected void onPause() {
        // onResume sets this flag back to true.
        super.onPause();
        ((UMovApplication) getApplication()).setAppInForeground(false);
    }

    /**
     * This method is final, so subclasses cannot replace the choice between restore, restart and
     * normal setup. A fresh start always reaches showActivity.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity recreated by Android: restore the saved context or restart the app
        if(mustRestoreContext(savedInstanceState)) {
            TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
            FieldsPagesManager fieldsPagesManager = FieldsPagesManager.getInstance();
            ExpressionsController expressionsController = ExpressionsController.getInstance(
                    TTActionBarActivity.this
            );

            // Reads the bundle written by onSaveInstanceState back into the three shared
            // singletons.
            SaveAndRestoreUmovContext saveAndRestoreUmovContext = new SaveAndRestoreUmovContext(savedInstanceState, TTActionBarActivity.this);

            boolean restored = saveAndRestoreUmovContext.restore(
                taskExecutionManager, fieldsPagesManager, expressionsController
            );

            if(restored) {
                // Only ActivityFieldsMD also restores its launch intent, matching the extra save
                // in onSaveInstanceState.
                if(this instanceof ActivityFieldsMD)
                    saveAndRestoreUmovContext.restoreActivityIntent(getIntent());
                showActivity(savedInstanceState);
            }else {
                // If the restore fails, the app restarts. showActivity is skipped, so the services
                // it builds stay null.
                restartApp();
            }

        } else if(isActivityRestoredByAndroid(savedInstanceState)) {
            restartApp();
        }else {
            showActivity(savedInstanceState);
        }
    }

    /**
     * Restores only when the new UI is in use, the activity is being recreated, saving is enabled,
     * and the first stored task-execution record exists and its activity task is not finalized.
     */
    private boolean mustRestoreContext(Bundle savedInstanceState) {
        if(!featureToggleService.getFeatureToggle().isOldUIVersion()) {
            if (isActivityRestoredByAndroid(savedInstanceState)
                    && featureToggleService.getFeatureToggle().isEnableSaveAndRestoreAndroidContext()) {

                TaskExecutionManagerStorableService taskExecutionManagerStorableService = new TaskExecutionManagerStorableService(this);
                TaskExecutionManagerStorable taskExecutionManagerStorable = taskExecutionManagerStorableService.retrieveAll().getFirstElementFromQueryResult();
                return taskExecutionManagerStorable != null && !taskExecutionManagerStorable.isActivityTaskFinalized();
            }
        }
        return false;
    }

    /**
     * Runs the restart action synchronously for the current agent and then closes this activity.
     */
    private void restartApp() {
        Agent currentAgent = agentService.getCurrentAgent();
        ActionRestartAppAfterAndroidRestoreContext actionRestartAppAfterAndroidRestoreContext = new ActionRestartAppAfterAndroidRestoreContext(this, currentAgent);
        actionRestartAppAfterAndroidRestoreContext.executeOnCurrentThread();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The custom context goes into the bundle before super writes its own state.
        if (mustSaveContext()) {
            TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
            FieldsPagesManager fieldsPagesManager = FieldsPagesManager.getInstance();
            ExpressionsController expressionsController = ExpressionsController.getInstance(
                TTActionBarActivity.this
            );

            SaveAndRestoreUmovContext saveAndRestoreUmovContext = new SaveAndRestoreUmovContext(outState, TTActionBarActivity.this);

            saveAndRestoreUmovContext.save(
                taskExecutionManager, fieldsPagesManager, expressionsController
            );

            // Paired with restoreActivityIntent in onCreate for ActivityFieldsMD.
            if(this instanceof ActivityFieldsMD)
                saveAndRestoreUmovContext.saveActivityIntent(getIntent());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu item gets an expand listener only when the search bar supplies one. The
        // item is looked up by the id that the search bar reports.
        if (getSearchBar().getActionBarSearchExpandListener() != null) {
            MenuItem item = menu.findItem(getSearchBar().getActionBarSearchMenuItemId());
            MenuItemCompat.setOnActionExpandListener(item, getSearchBar().getActionBarSearchExpandListener());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here only when a backAction exists and no menu item is expanded.
        // Otherwise the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && backAction != null && !menuItemExpanded) {
            if (actionBarWithNavigationDrawer) {
                // With the drawer open, the first back press only closes it and returns false,
                // without running backAction.
                if (isDrawerOpened()) {
                    closeDrawer();
                    return false;
                } else {
                    backAction.execute();
                }
            } else {
                backAction.execute();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button runs backAction, but every selected item is reported as handled,
        // and super is never called.
        if (item.getItemId() == android.R.id.home) {
            if (backAction != null)
                backAction.execute();
        }
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only in drawer mode, so it is synced only then.
        if(actionBarWithNavigationDrawer)
            actionBarDrawerToogle.syncState();
    }

    /**
     * drawerLayout is set only in drawer mode. This class calls it only on the drawer path of
     * onKeyDown.
     */
    public boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setMenuItemExpanded(boolean menuItemExpanded) {
        this.menuItemExpanded = menuItemExpanded;
    }

    /**
     * The inflated layout must contain R.id.toolbar, which becomes the support action bar. Tinting
     * reads customThemeService, so this must run after showActivity.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);

        Toolbar createAndConfigureToolbar = createAndConfigureToolbar(view);

        setSupportActionBar(createAndConfigureToolbar);

        // In drawer mode the title is hidden and the home button is enabled. The container, the
        // drawer layout, the toggle and the list are then created in that order, because each
        // later step reads the view found by the one before.
        if(actionBarWithNavigationDrawer) {

            getSupportActionBar().setIcon(R.drawable.icon_invisible);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            createDrawerLayoutContainer();

            createDrawerLayout();

            createActionBarDrawerToggle(drawerLayout, createAndConfigureToolbar);

            createListViewNavigationDrawer();

            // Because the toggle's indicator is turned off, this listener is what opens the drawer
            // from the toolbar icon.
            createAndConfigureToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });

            // Only the task list screens get the agent header. The tag tells the drawer list with
            // a menu apart from one with data.
            if(getActivity() instanceof ActivityTasksNew || getActivity() instanceof ActivityTasksMD) {
                createHeaderNavigationDrawer();
                listViewNavigationDrawer.setTag("menuNavigationDrawerWithMenu");
            } else {
                listViewNavigationDrawer.setTag("menuNavigationDrawerWithData");
            }

            listViewNavigationDrawer.setOnItemClickListener(getListItemClickListener());

            // The screen's own layout goes into the container's content frame, and the whole
            // container is then passed to the View overload of setContentView.
            FrameLayout content = (FrameLayout)drawerLayoutContainer.findViewById(br.com.fenvilix.R.id.content);
            content.addView(view);
            setContentView(drawerLayoutContainer);
        } else {
            setContentView(view);
        }

    }

    /**
     * In drawer mode the navigation icon comes from the theme's "icon_list" image, using a local
     * service instance rather than the field.
     */
    private Toolbar createAndConfigureToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (actionBarWithNavigationDrawer) {
            CustomThemeService customThemeService = new CustomThemeService(this);
            toolbar.setNavigationIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_list"));
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        // The overflow icon is wrapped and mutated before tinting, so the tint does not spread to
        // other users of the same drawable.
        if(overflowIcon != null) {
            overflowIcon = DrawableCompat.wrap(overflowIcon);
            DrawableCompat.setTint(overflowIcon.mutate(), getCustomThemeService().getColorByButtonsIconsGroup());
            toolbar.setOverflowIcon(overflowIcon);
        }

        return toolbar;
    }

    private void createDrawerLayoutContainer() {
        // The isEnableLaRepublicaInterface toggle selects the alternative container layout. Both
        // layouts must provide the drawerLayout, listNavigationDrawer and content ids.
        if(featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface())
            drawerLayoutContainer = getLayoutInflater().inflate(R.layout.drawer_layout_lr, null);
        else
            drawerLayoutContainer = getLayoutInflater().inflate(R.layout.drawer_layout, null);
    }

    private void createDrawerLayout() {
        drawerLayout = (DrawerLayout) drawerLayoutContainer.findViewById(R.id.drawerLayout);
    }

    public void createActionBarDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        // The open and close callbacks are empty. Extra listeners can be added through
        // setDrawerListener.
        actionBarDrawerToogle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

        };
        // The indicator is turned off so the toolbar keeps the themed navigation icon set in
        // createAndConfigureToolbar.
        if(actionBarWithNavigationDrawer)
            actionBarDrawerToogle.setDrawerIndicatorEnabled(false);
    }

    public void updateChatStatusButton() {
        // Does nothing until showChatButton has configured the button. After that, the icon shows
        // whether the current task has an unread chat message.
        if(hasChatButton) {
            if (TaskExecutionManager.getInstance().getCurrentTask().isHasChatMessageNotRead())
                floatingActionButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("chat_with_badge"));
            else
                floatingActionButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("chat"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the permissions service once super has handled them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService =
                new MarshmallowOrHigherVersionDangerousPermissionsService(this);
        marshmallowOrHigherVersionDangerousPermissionsService.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The mock GPS check is skipped on the tour, sign-up and forgot-password screens, and also
        // while a sync is in progress.
        if (!checkInstanceOfActivityEqualTourOrSignUpOrSignUpWithFacebookOrForgotPassword()) {
            if (!SyncController.isSynchronizing()) {
                // A transparent activity opens only when the environment has GPS tracking and mock
                // GPS is detected, given the current geocoordinate capture policy.
                if (systemParametersService.getSystemParameters().environmentHasGpsTracking()
                        && phoneParametersService.mockGpsIsEnable(geocoordinateCapturePolicyService.mustCaptureGeocoordinate())) {
                    Intent it = new Intent(TTActionBarActivity.this, ActivityTransparentForGetActivityResultOrShowMessageDialog.class);
                    it.putExtra(ActivityTransparentForGetActivityResultOrShowMessageDialog.USE_ACTIVITY_AT_THE_MOMENT, UseActivityTransparentAtTheMoment.FAKE_GPS_VALIDATION.getKey());
                    // FLAG_ACTIVITY_NO_HISTORY keeps the validation screen out of the back stack
                    // once the user leaves it.
                    it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(it);
                }
            }
        }
    }

    private boolean checkInstanceOfActivityEqualTourOrSignUpOrSignUpWithFacebookOrForgotPassword() {
        return getActivity() instanceof ActivityTour || getActivity() instanceof ActivitySignUp ||
                getActivity() instanceof ActivitySignUpWithFacebook || getActivity() instanceof ActivityForgotMyPassword;
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToogle;
    }

    /**
     * Adds the listener next to any existing ones rather than replacing them. Drawer mode only.
     */
    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        this.drawerLayout.addDrawerListener(drawerListener);
    }

    public CustomThemeService getCustomThemeService() {
        return customThemeService;
    }

    protected void verifyAndroidPermissions() {
        MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService =
                new MarshmallowOrHigherVersionDangerousPermissionsService(this);
        marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsOnShowTasks();
    }

    /**
     * These drawer calls need drawer mode, because drawerLayout is null otherwise.
     */
    public void unlockActivityTasksDrawerLayout() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void lockActivityTasksDrawerLayout() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * The open flag is updated before the search manager is told to close.
     * openMaterialDesignSearchLayout does the same in the opposite direction.
     */
    public void closeMaterialDesignSearchLayout() {
        materialDesignSearchLayoutOpenned = false;
        itemsAndTasksSearchManagerMD.close();
    }

    public void openMaterialDesignSearchLayout() {
        materialDesignSearchLayoutOpenned = true;
        itemsAndTasksSearchManagerMD.open();
    }

    public boolean isShowNavigationDrawer() {
        return actionBarWithNavigationDrawer;
    }

    public MobileParametersService getMobileParametersService() {
        return mobileParametersService;
    }

    /**
     * A missing agent image URL hides the avatar. Otherwise the image loads at half of the maximum
     * icon size for this screen density.
     */
    private void setHeaderData(CircleImageView agentImageView, ImageView imageView, TextView appDescriptionTextView, TextView helloUserTextView) {
        if(TextUtils.isEmpty(getCurrentAgent().getUrlImageAgent()))
            agentImageView.setVisibility(View.GONE);
        else
            getMultimediaLinksService().setImageByUrlOrDefaultImage(null, getCurrentAgent().getUrlImageAgent(), agentImageView, false, phoneParametersService.getImageMaxSizeIconByScreenDensity(systemParametersService.getSystemParameters()) / 2, 0, 0);

        // With the isEnableLaRepublicaInterface toggle, the header shows the "LOGO_2" logo. It
        // also shows the application description, or element 1 of getLoginAndWorkspace() when the
        // description is empty, plus a greeting.
        if(featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
            imageView.setImageBitmap(getMultimediaLinksService().getLogo("LOGO_2"));
            String applicationDescription = systemParametersService.getSystemParameters().getApplicationDescription();
            if(TextUtils.isEmpty(applicationDescription))
                appDescriptionTextView.setText(getCurrentAgent().getLoginAndWorkspace()[1]);
            else
                appDescriptionTextView.setText(applicationDescription);
            if(TextUtils.isEmpty(getCurrentAgent().getName()))
                helloUserTextView.setVisibility(View.GONE);
            else {
                helloUserTextView.setVisibility(View.VISIBLE);
                String userName;
                // Visitor and automatic logins are greeted with the generic visitor string instead
                // of the agent's name, for example the hello string, then ", ", then the visitor
                // string.
                if(isLoginTypeByVisitorOrAutomatic()) {
                    userName = getActivity().getResources().getString(R.string.visitor);
                } else {
                    userName = getCurrentAgent().getName();
                }

                helloUserTextView.setText(LanguageService.getStringByResources(getActivity(), R.string.hello) + ", " + userName);
            }
        } else {
            LoginService loginService = new LoginService(this);
            // Without a login screen, the header shows element 1 of getLoginAndWorkspace() and
            // hides the name. With a login screen, it shows the agent's name and hides that text.
            if (!loginService.isLoginScreenAvailable()) {
                appDescriptionTextView.setVisibility(View.VISIBLE);
                appDescriptionTextView.setText(getCurrentAgent().getLoginAndWorkspace()[1]);
                helloUserTextView.setVisibility(View.GONE);
            } else {
                helloUserTextView.setVisibility(View.VISIBLE);
                helloUserTextView.setText(getCurrentAgent().getName());
                appDescriptionTextView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void createHeaderNavigationDrawer() {
        View header = getLayoutInflater().inflate(R.layout.header_navigation_drawer_task, null, false);

        // A white header uses black text. Otherwise the header takes the theme's primary colour
        // and its text colour follows the button group.
        if(settingsProperties.isWhiteHeaderColorOfMenu()) {
            header.setBackgroundColor(getResources().getColor(R.color.white_1));
        }  else {
            header.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        }

        TextView appDescriptionTextView = (TextView) header.findViewById(R.id.appDescription);
        TextView helloUserTextView = (TextView) header.findViewById(R.id.helloUser);
        if(settingsProperties.isWhiteHeaderColorOfMenu()) {
            appDescriptionTextView.setTextColor(AppCompatResources.getColorStateList(this, R.color.black_1));
            helloUserTextView.setTextColor(AppCompatResources.getColorStateList(this, R.color.black_1));
        } else {
            customThemeParser.applyTextColorByButtonsGroup(appDescriptionTextView, false);
            customThemeParser.applyTextColorByButtonsGroup(helloUserTextView, false);
        }

        CircleImageView agentImageView = (CircleImageView) header.findViewById(R.id.agentImage);
        agentImageView.setBorderColor(customThemeService.getCustomTheme().getColorByButtonGroup(this));
        ImageView imageView = (ImageView) header.findViewById(R.id.logo);
        setHeaderData(agentImageView, imageView, appDescriptionTextView, helloUserTextView);
        // The header is added here, before onResume sets the adapter on the drawer list.
        listViewNavigationDrawer.addHeaderView(header);
    }

    private void createListViewNavigationDrawer() {
        listViewNavigationDrawer = (ListView) drawerLayoutContainer.findViewById(R.id.listNavigationDrawer);
    }

    protected Agent getCurrentAgent() {
        return agentService.getCurrentAgent();
    }

    /**
     * Each check reads the current agent again from the agent service.
     */
    private boolean isLoginTypeByVisitorOrAutomatic() {
        return getCurrentAgent().getLoginType() == LoginType.VISITOR || getCurrentAgent().getLoginType() == LoginType.AUTOMATIC;
    }

    /**
     * Shows the input method picker only when phoneParametersService.isMotoG() is true and a
     * hardware keyboard is exposed.
     */
    private void manageMotoGHardwareKeyboard() {
        if (!phoneParametersService.isMotoG()) {
            return;
        }

        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            manager.showInputMethodPicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMovApplication application = ((UMovApplication) getApplication());
        application.setAppInForeground(true);
        application.setLastActivityClass(getClass());
        // The drawer adapter is fetched again on every resume, so subclasses can return fresh
        // data.
        if(actionBarWithNavigationDrawer) {
            listViewNavigationDrawer.setAdapter(getAdapterForNavigationDrawer());
        }
        ViewController.setCurrentActivity(this);
        View rootView = findViewById(android.R.id.content);

        // A new parser without the theme service re-applies the custom theme to the whole content
        // view on each resume.
        CustomThemeParser customThemeParser = new CustomThemeParser(this);
        customThemeParser.applyCustomThemeOnActivity(rootView, this);

        updateChatStatusButton();
    }

    /**
     * Stores the button that updateChatStatusButton later changes. The icon name is resolved
     * through the theme's icon group.
     */
    protected void configureFloatingActionButtonOnView(int buttonResId, String buttonIconName) {
        floatingActionButton = (FloatingActionButton)findViewById(buttonResId);
        floatingActionButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup(buttonIconName));
    }

    /**
     * The message is centred in the snackbar. The caller decides when to show it.
     */
    public Snackbar createSnackBar(String message, int length){
        View container = findViewById(android.R.id.content);
        Snackbar snackBar = Snackbar.make(container, message, length);

        TextView tv = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        return snackBar;
    }

    /**
     * Nothing happens unless the current task type has chat enabled. In that case the current task
     * must not be null, and the button shows "chat_with_badge" when there is an unread message and
     * "chat" when there is not.
     */
    public void showChatButton(){
        TaskType currentTaskType = TaskExecutionManager.getInstance().getCurrentTaskType();
        Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();

        if (currentTaskType != null && currentTaskType.isEnableChat()) {
            if(currentTask.isHasChatMessageNotRead())
                configureFloatingActionButtonOnView(R.id.openChatButton, "chat_with_badge");
            else
                configureFloatingActionButtonOnView(R.id.openChatButton, "chat");

            floatingActionButton.setVisibility(View.VISIBLE);
            hasChatButton = true;
        }
    }

    /**
     * Opens the chat for the current task's id. The view argument is not used.
     */
    public void openChat(View view){
        ActionOpenChat actionOpenChat = new ActionOpenChat(this, TaskExecutionManager.getInstance().getCurrentTask().getId());
        actionOpenChat.execute();
    }

    public void showSnackBarNewChatMessage(){
        createSnackBar(getString(R.string.newChatMessage), Snackbar.LENGTH_SHORT).show();
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

}
