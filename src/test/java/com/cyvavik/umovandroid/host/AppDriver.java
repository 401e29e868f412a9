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
    private Object answeredRequest;

    public AppDriver() throws IOException {
        auth = AuthServerStandIn.start();
        sync = SyncServerStandIn.start();
        sync.setTokenVerifier(auth::getLoginOfAccessToken);
        certificates = CertificatesServerStandIn.start();
        certificates.addPublicKeyPin(auth.getPublicKeyPin());
        pointSettingsAtStandIns();
        // The device's battery state, which Android keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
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
     * asks for and closing the ones it finishes, until nothing changes for a while.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followScreens();
            long now = System.currentTimeMillis();
            if (changed || isActionRunning()) {
                quietSince = now;
            } else if (now - quietSince > 400) {
                return;
            }
            sleep(25);
        }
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
        boolean changed = answerPermissionRequest();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> screen = screenOf(next);
            if (screen == null) {
                external.add(String.valueOf(next));
                continue;
            }
            if (!screens.isEmpty()) {
                screens.peek().pause().stop();
            }
            screens.push(Robolectric.buildActivity(screen, next).setup());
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
        if (screens.isEmpty()) {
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
        return finished.getCallingActivity() != null || shadowOf(finished).getResultIntent() != null;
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
        return view;
    }

    public AppDriver tap(String idName) {
        find(idName).performClick();
        settle();
        return this;
    }

    /** Clicks the shown view whose text is the one given (a dialog button, a list row, a tab). */
    public AppDriver tapText(String text) {
        View view = findByText(root(), text);
        if (view == null) {
            throw new IllegalStateException("no text \"" + text + "\" on " + screenName());
        }
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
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

    public AppDriver waitSeconds(double seconds) {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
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

    @Override
    public void close() {
        auth.close();
        sync.close();
        certificates.close();
    }
}
