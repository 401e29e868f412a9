/*
 * Decides, before an activity task runs, whether its location requirements can be met. It uses the
 * configured provider type and the GPS, network-enabled and network-connected flags given to the
 * constructor. All localized messages are loaded in the constructor. When execution is set to use
 * Google Play Services, only the availability of those services is checked and the provider flags
 * are ignored. getMessage returns null until a check fails, and afterwards keeps the last failure
 * reason even if a later check passes.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.util.GPSUtils;

public class GPSVerifierForActivityTaskExecution {

    private final SystemParameters systemParameters;
    private final boolean gpsEnabled;
    private final boolean networkEnabled;
    private final boolean networkConnected;
    private final String googlePlayServiceMessage;
    private final String allProvidersDisabledMessage;
    private final String gpsMandatoryMessage;
    private final String networkMandatoryMessage;
    private final String verifyConnectedNetworkMessage;
    private String message;

    public GPSVerifierForActivityTaskExecution(Context context, SystemParameters systemParameters, boolean gpsEnabled, boolean networkEnabled, boolean networkConnected){
        this.systemParameters = systemParameters;
        this.gpsEnabled = gpsEnabled;
        this.networkEnabled = networkEnabled;
        this.networkConnected = networkConnected;
        googlePlayServiceMessage = context.getString(R.string.googlePlayServiceNotAvailableMessage);
        allProvidersDisabledMessage = LanguageService.getValue(context, "gps.message.allProvidersIsDisabled");
        gpsMandatoryMessage = LanguageService.getValue(context, "gps.message.gpsProviderIsMandatory");
        networkMandatoryMessage = LanguageService.getValue(context, "gps.message.networkProviderIsMandatory");
        verifyConnectedNetworkMessage = LanguageService.getValue(context, "gps.message.verifyConnectedNetworkMessage");
    }

    private boolean isBeforeGPSAndAfterNetworkGPSProvider(){
        return systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK);
    }

    private boolean isNetworkAndGPSProviderSimultaneously(){
        return systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY);
    }

    private boolean isOnlyGPSProvider(){
        return systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_ONLY_GPS);
    }

    private boolean isOnlyNetworkProvider(){
        return systemParameters.getGpsProviderType().equals(GPSProviderType.GPS_PROVIDER_TYPE_ONLY_NETWORK);
    }

    public boolean activityTaskCanBeExecuted(){
        // Branches are tested in order and the first match decides, so the Google Play setting
        // overrides every provider rule.
        if(systemParameters.isGpsExecutionUsesGooglePlayService()){
            // Availability is checked through the application instance rather than the context
            // passed to the constructor.
            if(!new GPSUtils(UMovApplication.getInstance()).isGooglePlayServicesAvailable()){
                message = googlePlayServiceMessage;
                return false;
            }
        } else if(isOnlyGPSProvider() && !gpsEnabled){
            message = gpsMandatoryMessage;
            return false;
        } else if(isOnlyNetworkProvider() && !networkEnabled){
            message = networkMandatoryMessage;
            return false;
        } else if(isOnlyNetworkProvider() && networkEnabled && !networkConnected){
            message = verifyConnectedNetworkMessage;
            return false;
        } else if((isNetworkAndGPSProviderSimultaneously() || isBeforeGPSAndAfterNetworkGPSProvider())
                && ((!networkEnabled || !networkConnected) && !gpsEnabled) ){
            message = allProvidersDisabledMessage;
            return false;
        }
        return true;
    }

    public String getMessage() {
        return this.message;
    }
}
