package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the Facebook SDK's GraphRequest (facebook-core), for the "me" request only. The
 * served SDK asks Facebook's Graph API, which is not reachable from here. This stand-in answers
 * with the profile a test or run sets with setMeProfile, limited to the "fields" parameter, and
 * only for a token that has not expired; with no profile set it answers no profile.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static volatile JSONObject meProfile;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * The profile of the Facebook user that "me" requests answer with; null for none.
     */
    public static void setMeProfile(JSONObject profile) {
        meProfile = profile;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        return new GraphResponse(readProfile());
    }

    /**
     * Answers on the main thread, as the served SDK hands its answers to the callback.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private JSONObject readProfile() {
        JSONObject profile = meProfile;
        // No token or an expired one gives no object and no error; the SDK's response carries an
        // error.
        if (profile == null || accessToken == null || accessToken.isExpired()) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null) {
            return profile;
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    answer.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return answer;
    }
}
