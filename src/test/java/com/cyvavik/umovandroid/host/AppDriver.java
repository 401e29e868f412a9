package com.cyvavik.umovandroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvavik.umovandroid.UMovMainActivity;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubs.server.AuthServerStandIn;
import stubs.server.CertificatesServerStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The app's host under Robolectric: starts the stand-in servers, points the settings at them,
 * launches UMovMainActivity as Android would and follows the screens the app starts and finishes,
 * so that a run or a test can act on the screen in front (tap, type, menu, back) and read it.
 */
public class AppDriver implements Closeable {

    public final AuthServerStandIn auth;
    public final SyncServerStandIn sync;
    public final CertificatesServerStandIn certificates;

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final List<String> external = new ArrayList<>();
    private final List<Intent> externalIntents = new ArrayList<>();
    /** The screens' intents that the app started for a result, which gets their result when they finish. */
    private final java.util.Set<Intent.FilterComparison> startedForResult = new java.util.HashSet<>();
    private Object answeredRequest;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    private boolean runServices;
    private int serviceStartId;

    public AppDriver() throws IOException {
        resetProcessState();
        auth = AuthServerStandIn.start();
        sync = SyncServerStandIn.start();
        sync.setTokenVerifier(auth::getLoginOfAccessToken);
        certificates = CertificatesServerStandIn.start();
        certificates.addPublicKeyPin(auth.getPublicKeyPin());
        trustAuthCertificate();
        pointSettingsAtStandIns();
        // The device's battery state, which Android keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // No browser here offers the custom tabs service: binding to it fails, as on a device
        // without one (Robolectric would otherwise connect every service, with no binder).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** The app's process-wide singletons and caches (class#field), which each run of the app starts without. */
    private static final String[] PROCESS_STATE = {
            "db.DataBaseManager#instance", "service.SettingsPropertiesService#settingsProperties",
            "service.SettingsPropertiesService#defaultRouteId", "service.SystemParametersService#cachedParameters",
            "service.FeatureToggleService#featureToggle", "service.LanguageService#currentOption",
            "service.LanguageService#currentLanguage", "service.LanguageService#serverExpressions",
            "manager.TaskExecutionManager#instance", "manager.TaskExecutionManager#checkGPSOnMenuAlreadyDone",
            "manager.TaskExecutionManager#modeShowTasks", "manager.TaskExecutionManager#valueToFindOnTasksSearch",
            "action.SafetyAsyncExecution#locked", "view.lib.ViewController#currentActivity",
            "sync.SyncController#currentSyncController", "service.NewTaskConfirmationService#newTaskConfirmation",
            "service.LocationQueryForNewTaskService#locationQueryForNewTask", "manager.PhotoManager#instance",
            "service.AgentService#currentAgent", "service.AgentService#agentLogged",
            "service.ExecutionStateService#executionState", "service.CustomThemeService#customTheme",
            "service.ExtractionService#extracting", "service.TaskService#tasksOnMemory",
            "service.LocationQueryResultService#locationQueryResults", "service.NewLocationService#newLocationCentralId",
            "service.NewLocationService#newLocationDescription", "service.MediaHistoricalService#photosHistoricals",
            "service.SyncCounterAndVerbasService#instance", "service.TraveledDistanceService#instance",
            "service.MaterialDesignShowMessageService#instance", "sync.MediaSyncController#instance",
            "sync.WorkingJourneySyncController#instance", "sync.TimeWorkIntervalsSyncController#instance",
            "manager.WebRouterManager#instance", "lib.expressions.ExpressionsController#instance",
            "view.lib.FieldsPagesManager#instance", "model.hidebyexpressionvalidation.EntityHideByValidationExpression#instance",
            "expressions.CustomEntityEntryManipulator#current", "expressions.TaskAttributeRetriever#currentTaskFromTaskListAdapter",
            "view.ActivityItemsNew#refreshListItemsAfterDismissListHistoricalsDuplicates",
            "util.ExpandOrCollapseAllTasksModel#adjustExpandOrCollapseByMenu",
            // FileProvider keeps the folders of the first run (Robolectric's temporary ones) by authority.
            "androidx.core.content.FileProvider#sCache"
    };

    /**
     * Tests of one class share a JVM: clears what an earlier run of the app left in static fields
     * (the open database of the earlier test, cached settings and feature toggles...), as a new
     * process would start.
     */
    private static void resetProcessState() {
        for (String name : PROCESS_STATE) {
            try {
                String[] classAndField = name.split("#");
                java.lang.reflect.Field field = Class.forName((classAndField[0].startsWith("androidx.") ? "" : "com.cyvavik.umovandroid.") + classAndField[0]).getDeclaredField(classAndField[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                Object value = field.get(null);
                if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else {
                    field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
                            : type == long.class ? Long.valueOf(0) : type == String.class ? "" : null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A device trusts the auth server's certificate (signed by an authority) before any key is
     * pinned: connections made without pinned keys trust the stand-in's certificate likewise.
     */
    private void trustAuthCertificate() throws IOException {
        try {
            java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("auth", auth.getCertificate());
            javax.net.ssl.TrustManagerFactory trustManagers = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(null, trustManagers.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void pointSettingsAtStandIns() {
        SettingsProperties settings = new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties();
        settings.setIp(sync.getHost());
        settings.setPort(sync.getPort());
        settings.setComplement(SyncServerStandIn.COMPLEMENT);
        settings.setSecureConnection(false);
        settings.setUrlUMovAuth(auth.getUrl());
        settings.setVerifySSLPinning(true);
        settings.setUrlUmovCertificates(certificates.getUrl());

        SystemParametersService systemParametersService = new SystemParametersService(RuntimeEnvironment.getApplication());
        SystemParameters parameters = systemParametersService.getSystemParameters();
        parameters.setUrl1(sync.getHost());
        parameters.setPort1(sync.getPort());
        parameters.setComplement1(SyncServerStandIn.COMPLEMENT);
        parameters.setSecureConnection(false);
        systemParametersService.update(parameters);
    }

    /** Launches the app's start screen and lets it run until it waits for the agent. */
    public AppDriver launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UMovMainActivity.class);
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        screens.push(Robolectric.buildActivity(UMovMainActivity.class, intent).setup());
        settle();
        return this;
    }

    /** From the start to the screen after the login: permissions granted, tour skipped, login typed. */
    public AppDriver logIn(String workspace, String user, String password) {
        launch();
        if (screenName().equals("ActivityPermissions")) {
            tap("activity_permissions_allow");
        }
        if (screenName().equals("ActivityTour")) {
            tapText("Pular");
        }
        return enterLogin(workspace, user, password);
    }

    /** Types the credentials into the login screen in front and taps enter. */
    public AppDriver enterLogin(String workspace, String user, String password) {
        type("activity_login_workspace", workspace);
        type("activity_login_user", user);
        type("activity_login_password", password);
        return tap("activity_login_enter");
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * Runs the main looper and waits for the app's background work, starting the screens the app
     * asks for and closing the ones it finishes, until the app's own work has ended: no action,
     * AsyncTask or thread of the app (nor a stand-in server's answer) under way and no message due
     * on the main looper, seen twice in a row so that what one ends by handing on is seen too.
     */
    public void settle() {
        long last = System.currentTimeMillis();
        long deadline = last + 600000;
        int idleRounds = 0;
        while (idleRounds < 2) {
            // Read before the looper runs: what a thread posts as it ends then runs in this round.
            String working = appWork();
            // The main looper's clock follows the real one, so what the app posts with a delay runs in time.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            boolean changed = followScreens();
            if (working != null || changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                idleRounds = 0;
            } else {
                idleRounds++;
            }
            if (now > deadline) {
                throw new IllegalStateException("the app's work did not end: " + working + " on " + screenName());
            }
            sleep(idleRounds == 0 ? 25 : 5);
        }
    }

    /** Threads that were running before the app started (the host's own), which are not the app's work. */
    private final java.util.Set<Thread> hostThreads = Thread.getAllStackTraces().keySet();
    /** Whether a frame's code is the app's own (its sources, vendored libraries included, or a stand-in's), by source file. */
    private static final java.util.Map<String, Boolean> appSources = new java.util.concurrent.ConcurrentHashMap<>();

    private static boolean isAppCode(StackTraceElement frame) {
        String name = frame.getClassName();
        String source = name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/') + frame.getFileName();
        return frame.getFileName() != null && appSources.computeIfAbsent(source,
                path -> new File("src/main/java", path).isFile() || new File("stubs/java", path).isFile());
    }

    /** What of the app's work is still under way, or null when none is. */
    private String appWork() {
        if (isActionRunning()) {
            return "an action";
        }
        if (isAsyncTaskRunning()) {
            return "an AsyncTask";
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // A thread in the app's code (or a stand-in's) works for it, even asleep or waiting for
            // an answer; one the app started works in a library's code (an image loader, a request
            // queue) while it runs, not while it waits for input.
            StackTraceElement at = !hostThreads.contains(thread.getKey()) && thread.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !stack[0].isNativeMethod() ? stack[0] : null;
            for (int i = 0; i < stack.length && at == null; i++) {
                at = isAppCode(stack[i]) ? stack[i] : null;
            }
            if (at != null && thread.getKey() != Thread.currentThread()) {
                return "thread " + thread.getKey().getName() + " at " + at;
            }
        }
        return null;
    }

    /** True while an AsyncTask of the app works on the pool's threads (its onPostExecute then follows on the main looper). */
    private static boolean isAsyncTaskRunning() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** True while an action of the app runs on its background thread (its lock is held). */
    private static boolean isActionRunning() {
        try {
            java.lang.reflect.Field locked = com.cyvavik.umovandroid.action.SafetyAsyncExecution.class.getDeclaredField("locked");
            locked.setAccessible(true);
            return locked.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean followScreens() {
        boolean changed = letDrawersSlide();
        changed |= answerPermissionRequest();
        changed |= followServices();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
        while (!screens.isEmpty() && (forResult = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            startedForResult.add(new Intent.FilterComparison(forResult.intent));
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> screen = screenOf(next);
            if (screen == null) {
                external.add(String.valueOf(next));
                externalIntents.add(next);
                continue;
            }
            // A single-top start of the screen in front (a foreground dispatch, e.g. NFC) reaches it as a new intent.
            if (!screens.isEmpty() && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && screens.peek().get().getClass() == screen) {
                screens.peek().newIntent(next);
                continue;
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(screen, next);
            // A screen started over the app's screens joins their task; only a cleared task makes it the root.
            shadowOf(started.get()).setIsTaskRoot(screens.isEmpty() || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            if (!screens.isEmpty()) {
                screens.peek().pause().stop();
            }
            screens.push(started.setup());
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> finished = screens.pop();
            finished.pause().stop().destroy();
            if (!screens.isEmpty()) {
                Activity previous = screens.peek().get();
                if (isWaitingForResult(previous, finished.get())) {
                    shadowOf(previous).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                }
                screens.peek().restart().resume();
            }
        }
        return changed;
    }

    /** As an agent would on the system's dialog, grants the permissions the screen in front asks for. */
    private boolean answerPermissionRequest() {
        // The agent answers the system's dialog after the action that asked has ended.
        if (screens.isEmpty() || isActionRunning()) {
            return false;
        }
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean isWaitingForResult(Activity previous, Activity finished) {
        return finished.getCallingActivity() != null || shadowOf(finished).getResultIntent() != null
                || startedForResult.contains(new Intent.FilterComparison(finished.getIntent()));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> screenOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public List<String> getExternalIntents() {
        return external;
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null && id != 0) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + screenName());
        }
        if (!view.isShown()) {
            // Several fields' layouts share ids: the agent acts on the one shown.
            View shown = findShown(root(), id);
            view = shown != null ? shown : view;
        }
        return view;
    }

    private View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver tap(String idName) {
        find(idName).performClick();
        settle();
        return this;
    }

    /** Clicks the shown view whose text is the one given (a dialog button, a list row, a tab). */
    public AppDriver tapText(String text) {
        View view = findByText(root(), text);
        if (view == null && scrollListsTo(root(), text)) {
            view = findByText(root(), text);
        }
        if (view == null) {
            throw new IllegalStateException("no text \"" + text + "\" on " + screenName());
        }
        // A row layout made clickable without a listener of its own (a swipe list's front view)
        // passes the tap on to its list.
        while (view != null && (!view.isClickable() || (view instanceof ViewGroup && !view.hasOnClickListeners()))
                && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            view = parent;
        }
        view.performClick();
        settle();
        return this;
    }

    private View findByText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
        return this;
    }

    public AppDriver menu(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        shadowOf(current()).clickMenuItem(id);
        settle();
        return this;
    }

    public AppDriver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /** Presses the device's back key: the key events reach the screen in front (its onKeyDown), as on a device. */
    public AppDriver backKey() {
        Activity activity = current();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        return this;
    }

    /** Lets the clock run until what the app's timers bring about holds, for five minutes at most. */
    public AppDriver waitUntil(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 300000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            waitSeconds(0.25);
        }
        return this;
    }

    /** Lets the clock run for the time given, as the app's timers count it, then waits for the app's work. */
    public AppDriver waitSeconds(double seconds) {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            followScreens();
            sleep(25);
        }
        settle();
        return this;
    }

    public String screenName() {
        Activity activity = current();
        return activity == null ? "(no screen)" : activity.getClass().getSimpleName();
    }

    /** The texts shown on the screen in front, and on its dialog when one is showing. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collectTexts(current().getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public String describe() {
        return screenName() + " " + texts();
    }

    /** Draws the screen in front into a PNG file. */
    public void screenshot(File file) throws IOException {
        View view = root().getRootView();
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the shown view whose content description is the one given (an icon button, an action bar icon). */
    public AppDriver tapDescription(String description) {
        View view = findByDescription(root(), description);
        if (view == null) {
            throw new IllegalStateException("no view described \"" + description + "\" on " + screenName());
        }
        view.performClick();
        settle();
        return this;
    }

    private View findByDescription(View view, String description) {
        if (!view.isShown()) {
            return null;
        }
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByDescription(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the side menu (navigation drawer) of the screen in front, as the agent's swipe from the edge would. */
    public AppDriver openDrawer() {
        androidx.drawerlayout.widget.DrawerLayout drawer = findDrawer(current().getWindow().getDecorView());
        if (drawer == null) {
            throw new IllegalStateException("no side menu on " + screenName());
        }
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        return this;
    }

    private androidx.drawerlayout.widget.DrawerLayout findDrawer(View view) {
        if (view instanceof androidx.drawerlayout.widget.DrawerLayout) {
            return (androidx.drawerlayout.widget.DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.drawerlayout.widget.DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean hasText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** As the agent scrolls a list, brings into view the first row of a shown list that holds the text. */
    private boolean scrollListsTo(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            android.widget.Adapter adapter = list.getAdapter();
            for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
                if (hasText(adapter.getView(position, null, list), text)) {
                    list.setSelection(position);
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollListsTo(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From now on, runs the services the app starts and stops as Android would: created and
     * started on its start, started again on a later start, destroyed when stopped or when it
     * stops itself (and when the driver closes).
     */
    public AppDriver runServices() {
        runServices = true;
        settle();
        return this;
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends android.app.Service> T service(Class<T> serviceClass) {
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = services.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    private boolean followServices() {
        if (!runServices) {
            return false;
        }
        boolean changed = false;
        org.robolectric.shadows.ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        // Android keeps the order of the calls; here stops are taken first, as the app stops a
        // service before it starts it again with new settings.
        while ((next = application.getNextStoppedService()) != null) {
            changed = true;
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller =
                    next.getComponent() == null ? null : services.remove(next.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((next = application.getNextStartedService()) != null) {
            changed = true;
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), next).create();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                services.put(name, controller);
            }
            controller.withIntent(next).startCommand(0, ++serviceStartId);
        }
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> running = services.values().iterator(); running.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = running.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                changed = true;
                running.remove();
                controller.destroy();
            }
        }
        return changed;
    }

    /**
     * Drags a finger over the view (a drawing pad): down at the first point, through the others,
     * up at the last; the points are x, y pairs in the view's own pixels.
     */
    public AppDriver drag(String idName, float... xy) {
        View view = find(idName);
        long downTime = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i + 2 >= xy.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(downTime, downTime + 20L * (i / 2), action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        return this;
    }

    /** The last intent the app started for an outside app (camera, gallery, scanner), or null. */
    public Intent lastExternalIntent() {
        for (int i = externalIntents.size() - 1; i >= 0; i--) {
            // The system's permission dialog is answered by settle(), not by a test.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(externalIntents.get(i).getAction())) {
                return externalIntents.get(i);
            }
        }
        return null;
    }

    /**
     * As the outside app of the last external intent would on closing: hands its result to the
     * screen that started it for a result (the screen in front).
     */
    public AppDriver returnFromExternal(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(lastExternalIntent(), resultCode, data);
        settle();
        return this;
    }

    /** Chooses the item of the screen's options menu whose title is the text given. */
    public AppDriver menuText(String title) {
        current().invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.widget.Toolbar toolbar = findToolbar(current().getWindow().getDecorView());
        android.view.Menu menu = toolbar != null ? toolbar.getMenu() : shadowOf(current()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.contentEquals(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(current()).clickMenuItem(menu.getItem(i).getItemId());
                settle();
                return this;
            }
        }
        throw new IllegalStateException("no menu item \"" + title + "\" on " + screenName());
    }

    /** Types into the first text box shown after the text given (a field's title on a form). */
    public AppDriver typeAfter(String label, String text) {
        List<View> shown = new ArrayList<>();
        collectShown(root(), shown);
        boolean labelSeen = false;
        for (View view : shown) {
            if (labelSeen && view instanceof EditText) {
                ((EditText) view).setText(text);
                settle();
                return this;
            }
            labelSeen |= view instanceof TextView && label.contentEquals(((TextView) view).getText());
        }
        throw new IllegalStateException("no text box after \"" + label + "\" on " + screenName());
    }

    private void collectShown(View view, List<View> shown) {
        if (!view.isShown()) {
            return;
        }
        shown.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectShown(group.getChildAt(i), shown);
            }
        }
    }

    /** Presses Enter on the keyboard while typing in the text box given (how a search box is sent). */
    public AppDriver pressEnter(String idName) {
        View field = find(idName);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
        return this;
    }

    /**
     * Taps an item of the screen's action bar (its Toolbar) as the agent would: an item with a
     * collapsible action view (a search box) opens it, any other runs the screen's menu handling.
     */
    public AppDriver actionBarItem(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        androidx.appcompat.widget.Toolbar toolbar = findToolbar(current().getWindow().getDecorView());
        if (toolbar == null || toolbar.getMenu().findItem(id) == null) {
            throw new IllegalStateException("no action bar item " + idName + " on " + screenName());
        }
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
        return this;
    }

    private androidx.appcompat.widget.Toolbar findToolbar(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another app opens this one for a workspace and user (extras "workspace" and "user" of the start screen). */
    public AppDriver launchFromAnotherApp(String workspace, String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UMovMainActivity.class)
                .putExtra("workspace", workspace).putExtra("user", user);
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(UMovMainActivity.class, intent).setup());
        settle();
        return this;
    }

    /** The device turns: the screen in front is made again from its saved state, as Android does. */
    public AppDriver rotate() {
        screens.peek().recreate();
        settle();
        return this;
    }

    /** The agent leaves the app (home button) and comes back to the screen in front. */
    public AppDriver leaveAndReturn() {
        screens.peek().pause().stop();
        settle();
        screens.peek().restart().resume();
        settle();
        return this;
    }

    /** A page as a web view got it: its status, its text and, for a redirect, where it leads. */
    public static final class WebPage {
        public final int status;
        public final String text;
        public final String location;

        WebPage(int status, String text, String location) {
            this.status = status;
            this.text = text;
            this.location = location;
        }
    }

    /**
     * Fetches the page at the address as the screen's web view would (Robolectric's web views load
     * nothing); a redirect is not followed but answered with where it leads.
     */
    public WebPage fetchPage(String url) throws IOException {
        // As a browser does, characters an address may not hold (quotes, braces, spaces) go percent-encoded.
        StringBuilder address = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                address.append(c);
            } else {
                address.append(String.format("%%%02X", b & 0xff));
            }
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(address.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            int status = connection.getResponseCode();
            java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return new WebPage(status, text, connection.getHeaderField("Location"));
        } finally {
            connection.disconnect();
        }
    }

    /** The address the web view of the screen in front was last told to load. */
    public String webViewUrl(String idName) {
        return shadowOf((android.webkit.WebView) find(idName)).getLastLoadedUrl();
    }

    /** As the web view does once its page has loaded: tells the screen's WebViewClient the page finished. */
    public AppDriver webViewPageFinished(String idName) {
        android.webkit.WebView webView = (android.webkit.WebView) find(idName);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        settle();
        return this;
    }

    /**
     * As the web view does when its page leads to an address (a tapped link, a redirect): offers
     * it to the screen's WebViewClient, and loads it when the client leaves it to the web view.
     */
    public AppDriver webViewGoesTo(String idName, String url) {
        android.webkit.WebView webView = (android.webkit.WebView) find(idName);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // The framework's client hands the request on to the older form that takes the address.
        if (client == null || !client.shouldOverrideUrlLoading(webView, request)) {
            webView.loadUrl(url);
        }
        settle();
        return this;
    }

    /**
     * As the system does when an NFC tag holding the text given (an NDEF text record) touches the
     * device: starts the app's screen that handles such tags.
     */
    public AppDriver touchNfcTag(String text) {
        android.os.Bundle ndef = new android.os.Bundle();
        ndef.putParcelable(android.nfc.tech.Ndef.EXTRA_NDEF_MSG,
                new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("pt", text)));
        ndef.putInt(android.nfc.tech.Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[] {4, 1, 2, 3},
                new int[] {android.nfc.tech.TagTechnology.NDEF}, new android.os.Bundle[] {ndef}, 0L);
        Intent intent = new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag);
        android.content.ComponentName handler = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (handler == null) {
            throw new IllegalStateException("no screen handles NFC text tags");
        }
        RuntimeEnvironment.getApplication().startActivity(intent.setComponent(handler).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return this;
    }

    /** Presses and holds the shown view whose text is the one given (or the nearest parent that takes a long press). */
    public AppDriver longPressText(String text) {
        View view = findByText(root(), text);
        while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null || !view.isLongClickable()) {
            throw new IllegalStateException("nothing to hold at \"" + text + "\" on " + screenName());
        }
        view.performLongClick();
        settle();
        return this;
    }

    /** Taps the view given (a row's button) inside the shown list row that holds the text given. */
    public AppDriver tapInRow(String rowText, String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View row = findRow(root(), rowText);
        View view = row == null || id == 0 ? null : row.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no " + idName + " in a row with \"" + rowText + "\" on " + screenName());
        }
        view.performClick();
        settle();
        return this;
    }

    private View findRow(View view, String text) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        boolean isList = view instanceof android.widget.AdapterView || view instanceof androidx.recyclerview.widget.RecyclerView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View row = findRow(child, text);
            if (row != null) {
                return row;
            }
            if (isList && findByText(child, text) != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Robolectric draws no frames, so a side menu that the app closes (or opens) with its slide
     * would never move: lets it slide as the device's frames would (DrawerLayout moves on
     * computeScroll), and tells whether it moved.
     */
    private boolean letDrawersSlide() {
        if (screens.isEmpty()) {
            return false;
        }
        androidx.drawerlayout.widget.DrawerLayout drawer = findDrawer(current().getWindow().getDecorView());
        if (drawer == null) {
            return false;
        }
        int[] lefts = new int[drawer.getChildCount()];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = drawer.getChildAt(i).getLeft();
        }
        drawer.computeScroll();
        for (int i = 0; i < lefts.length && i < drawer.getChildCount(); i++) {
            if (drawer.getChildAt(i).getLeft() != lefts[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        auth.close();
        sync.close();
        certificates.close();
    }

    /** Taps the first shown view of the id given after the text given (a field's button on a form). */
    public AppDriver tapAfter(String label, String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        List<View> shown = new ArrayList<>();
        collectShown(root(), shown);
        boolean labelSeen = false;
        for (View view : shown) {
            if (labelSeen && view.getId() == id) {
                view.performClick();
                settle();
                return this;
            }
            labelSeen |= view instanceof TextView && label.contentEquals(((TextView) view).getText());
        }
        throw new IllegalStateException("no " + idName + " after \"" + label + "\" on " + screenName());
    }
}
