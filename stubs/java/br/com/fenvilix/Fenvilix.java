package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Fenvilix push SDK's entry point (not served by any registry). There is no push
 * service here, so the SDK's device state is kept on the device only: subscribe gives the device a
 * lasting alias and announces it with the SDK's local "action.REGISTRATION_RESULT" broadcast
 * (extra "extra.EXTRA_DEVICE_INFO"), setTag stores the device's tags and hit queues the push
 * interaction reports, as the SDK does until it can send them.
 */
public final class Fenvilix {

    public static final String ACTION_REGISTRATION_RESULT = "action.REGISTRATION_RESULT";
    public static final String EXTRA_DEVICE_INFO = "extra.EXTRA_DEVICE_INFO";

    private static final String PREFERENCES = "br.com.fenvilix";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAG_PREFIX = "tag.";
    private static final String KEY_PENDING_HITS = "pendingHits";

    private Fenvilix() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Registers the device for push and broadcasts its device info.
     */
    public static void subscribe(Context context) {
        SharedPreferences preferences = preferences(context);
        String alias = preferences.getString(KEY_ALIAS, null);
        if (alias == null) {
            alias = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ALIAS, alias).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_RESULT);
        intent.putExtra(EXTRA_DEVICE_INFO, new FenvilixDeviceInfo(alias));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setTag(Context context, String name, String value) {
        preferences(context).edit().putString(KEY_TAG_PREFIX + name, value).apply();
    }

    public static void setTag(Context context, String name, Boolean value) {
        setTag(context, name, value != null ? value.toString() : null);
    }

    /**
     * Queues a report of what the user did with a push.
     */
    public static void hit(Context context, String alias, String pushId, String component, String element, String action, String value) {
        SharedPreferences preferences = preferences(context);
        try {
            JSONArray pending = new JSONArray(preferences.getString(KEY_PENDING_HITS, "[]"));
            JSONObject hit = new JSONObject();
            hit.put("alias", alias);
            hit.put("pushId", pushId);
            hit.put("component", component);
            hit.put("element", element);
            hit.put("action", action);
            hit.put("value", value);
            hit.put("time", System.currentTimeMillis());
            pending.put(hit);
            preferences.edit().putString(KEY_PENDING_HITS, pending.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
