/*
 * Reports whether Google Play services are available on the device, as a status name. The
 * companion asks GoogleApiAvailability for its ConnectionResult code and returns the description
 * of the constant that holds that code. Each description is the same as its constant's name.
 */
package com.cyvavik.umovandroid.type

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

enum class StatusGooglePlayServicesType(val status: Int, val description: String) {

     SUCCESS(ConnectionResult.SUCCESS, "SUCCESS"),
     SERVICE_MISSING(ConnectionResult.SERVICE_MISSING, "SERVICE_MISSING"),
     SERVICE_UPDATING(ConnectionResult.SERVICE_UPDATING, "SERVICE_UPDATING"),
     SERVICE_VERSION_UPDATE_REQUIRED(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, "SERVICE_VERSION_UPDATE_REQUIRED"),
     SERVICE_DISABLED(ConnectionResult.SERVICE_DISABLED, "SERVICE_DISABLED"),
     SERVICE_INVALID(ConnectionResult.SERVICE_INVALID, "SERVICE_INVALID");

    companion object {
        /**
         * Availability is queried again on each call, and any code outside the six listed ones
         * yields an empty string.
         */
        fun getStatusGooglePlayServices(context: Context): String {
            val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            values().forEach { statusGooglePlayServices ->
                if (statusGooglePlayServices.status == availability) {
                    return statusGooglePlayServices.description
                }
            }
            return ""
        }
    }

}
