/*
 * Performs certificate public-key pinning for HTTPS connections when the settings enable it.
 * Pinned keys, stored as Base64 SHA-256 hashes, live in shared preferences through AppRuntime;
 * loadCertificates fills them via updatePublicKeys when verification is on and none are stored.
 * validate checks each matching connection's server certificates against those keys, and
 * mustAppGoOutWhenHasSslError clears them and returns the user to login so that the next
 * loadCertificates fetches a fresh set.
 */
package com.cyvavik.umovandroid.sslpinning;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class SSLPinningService {

    private final Context context;
    private final AppRuntime appRuntime;
    private final SettingsProperties settingsProperties;

    public SSLPinningService(Context context) {
        this.context = context;
        appRuntime = new AppRuntime(context);

        final SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(context);
        settingsProperties = settingsPropertiesService.getSettingsProperties();
    }

    // Trusted when the SHA-256 hash of any server certificate's public key is among the pinned keys
    private boolean isTrustedDomain(final Set<String> keys, HttpsURLConnection conn) {
        try {
            // digest() resets the digest after each call, so every certificate is hashed on its
            // own; Base64 with NO_WRAP matches the format of the stored keys. Any exception,
            // including a failed connect, yields false.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            conn.connect();
            final Certificate[] certificates = conn.getServerCertificates();
            for (final Certificate certificate : certificates) {
                final byte[] publicKeyEncoded = certificate.getPublicKey().getEncoded();
                messageDigest.update(publicKeyEncoded, 0, publicKeyEncoded.length);
                final String key = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
                if (keys.contains(key)) {
                    return true;
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return false;
    }


    /**
     * Returns true with no work when verification is off or keys are already stored; otherwise its
     * result is that of the key fetch.
     */
    public boolean loadCertificates() {

        if (settingsProperties.isVerifySSLPinning()) {
            final Set<String> publicKeys = appRuntime.getPublicKeysFromSharedPreferences();
            if (publicKeys.isEmpty()) {
                return updatePublicKeys();
            }
        }

        return true;
    }

    public void mustAppGoOutWhenHasSslError(SyncResult syncResult) {
        // Clearing the keys makes the next loadCertificates download them again.
        appRuntime.setPublicKeysInSharedPreferences(null);
        String message = context.getString(R.string.certificateErrorMessage);
        ClearDataService clearDataService = new ClearDataService(context);
        syncResult.setInvalidLoginFromInsideApplication(true);
        clearDataService.showMessageAndBackToLoginScreen(message, false);
    }

    public boolean updatePublicKeys() {
        try {
            HttpConnector httpConnector = new HttpConnector(context);
            // The key download bypasses pinning, since the keys it would be checked against are
            // the ones being fetched.
            httpConnector.setForceByPassSslPinning(true);

            HttpConnectorResult httpConnectorResult = httpConnector.connect(settingsProperties.getUrlUmovCertificates(), "");
            if (httpConnectorResult.isSuccess()) {
                String data = httpConnectorResult.getReceivedDataAsString();
                Gson gson = new Gson();
                // The server's list replaces the stored set entirely; a failed request or parse
                // error returns false and leaves the previous keys in place.
                CertificateResponse[] certificateResponses = gson.fromJson(data, CertificateResponse[].class);

                Set<String> keys = new HashSet<>();
                for (CertificateResponse cert : certificateResponses) {
                    keys.add(cert.getKey());
                }

                appRuntime.setPublicKeysInSharedPreferences(keys);

                return true;

            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean validate(final HttpURLConnection conn, String url) {
        // Only HTTPS URLs containing this host string are checked, and only with verification
        // enabled; every other connection returns true.
        if (settingsProperties.isVerifySSLPinning() && url.startsWith("https") && url.contains("service-host.example")) {
            return isTrustedDomain(appRuntime.getPublicKeysFromSharedPreferences(), (HttpsURLConnection) conn);
        }
        return true;
    }
}
