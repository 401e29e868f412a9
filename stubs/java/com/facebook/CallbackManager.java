package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core). In the served SDK it hands the
 * result of the Facebook login screen to the login's callback. No Facebook login screen runs here
 * (a pending login ends through LoginManager instead), so no activity result is the login's.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK's for logins.
                    return false;
                }
            };
        }
    }
}
