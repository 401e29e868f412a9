/*
 * Builds and stores device-status snapshots, each tied to an activity history id (0 for login) and
 * a moment flag. The two public creators fill the sync counter, a timestamp, the activity id and
 * Play Services status. The overridden create then adds system readings (API level, serial,
 * battery, manufacturer, model, signal, OS release, GPS and network state) before the CRUD base
 * class persists the record. Readings that fail come back as empty strings, which fillSystemFields
 * replaces with fixed UNAVAILABLE_ markers. The two delete methods pass straight to the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.InfoHistoricalDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.InfoHistorical;
import com.cyvavik.umovandroid.type.StatusGooglePlayServicesType;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class InfoHistoricalService extends CrudService<InfoHistorical> {

    /**
     * Field initializers run after the super constructor returns, so getDAO() already holds the
     * InfoHistoricalDAO passed to super here.
     */
    private InfoHistoricalDAO infoHistoricalDao = (InfoHistoricalDAO) getDAO();

    public InfoHistoricalService(Context context) {
        super(new InfoHistoricalDAO(context));
    }

    /**
     * Fills only the fields common to both moments; create adds the system fields later, so
     * callers need not call fillSystemFields themselves.
     */
    private InfoHistorical fillFieldsInfoHistorical(long activityHistoricalId) {
        InfoHistorical infoHistorical = new InfoHistorical();
        infoHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
        infoHistorical.setDateAndTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
        infoHistorical.setActivityHistoricalId(activityHistoricalId);
        infoHistorical.setStatusGooglePlayServices(StatusGooglePlayServicesType.Companion.getStatusGooglePlayServices(getContext()));
        return infoHistorical;
    }

    /**
     * Any failure while fetching or reading PhoneParametersService yields the empty string, which
     * fillSystemFields maps to UNAVAILABLE_BATTERY_LEVEL.
     */
    private String getBatteryLevel() {
        String batteryLevel = "";
        try {
            PhoneParametersService phoneService = getServiceProvider().getService(PhoneParametersService.class);
            batteryLevel = String.valueOf(phoneService.retrievePhoneBateryLevel());
        } catch (Exception e) {
        }
        return batteryLevel;
    }

    /**
     * Reads the ro.serialno property through reflection on android.os.SystemProperties; any
     * exception returns the empty string, so callers test the result with TextUtils.isEmpty.
     */
    public static String getDeviceSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * A listener's callback comes later on its looper (and the listener cannot be built on a
     * thread without one), so the current strength is read directly where the platform offers it
     * (API 28 and up). Otherwise the listener result is null or empty and callers fall back to the
     * unavailable marker.
     */
    private String getSignalLevel(TelephonyManager telephonyManager) {
        String signalLevel = "";
        try {
            SignalStrength currentSignalStrength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? telephonyManager.getSignalStrength() : null;
            if (currentSignalStrength != null) {
                // Converts the GSM reading from ASU to dBm the same way the listener does: an ASU
                // of 15 gives 2 * 15 - 113 = -83.
                return String.valueOf((2 * currentSignalStrength.getGsmSignalStrength()) - 113);
            }
            SignalStrengthListener signalListener = new SignalStrengthListener();
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            signalLevel = signalListener.getSignalLevel2();
            // Unregistering right after the read keeps the listener from staying attached to the
            // TelephonyManager.
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
        return signalLevel;
    }

    public void createInfoHistoricalWhenDoLogin() {
        InfoHistorical infoHistorical = fillFieldsInfoHistorical(0);
        // Login records carry activity id 0 and moment 1; finish records carry the real activity
        // id and moment 0.
        infoHistorical.setMoment(1);
        create(infoHistorical);
    }

    public void createInfoHistoricalWhenFinishActivity(long activityHistoricalId) {
        InfoHistorical infoHistorical = fillFieldsInfoHistorical(activityHistoricalId);
        infoHistorical.setMoment(0);
        create(infoHistorical);
    }

    public DataResult<InfoHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
        return ((InfoHistoricalDAO) getDAO()).deleteByActivityHistoricalId(activityHistoricalId);
    }

    public DataResult<InfoHistorical> deleteSentHistoricals(List<Long> historicalsDone) {
        return infoHistoricalDao.deleteSentHistoricals(historicalsDone);
    }

    /**
     * Fields are set in order, and an exception at any step is swallowed, so earlier fields stay
     * set and later ones are left untouched.
     */
    public void fillSystemFields(InfoHistorical infoHistorical) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            infoHistorical.setPlatformAPILevel(String.valueOf(Build.VERSION.SDK_INT));

            infoHistorical.setImsi("UNAVAILABLE_IMSI");

            String deviceId = InfoHistoricalService.getDeviceSerialNumber();
            infoHistorical.setDeviceSerialNumber(TextUtils.isEmpty(deviceId) ? "UNAVAILABLE_DEVICE_SERIAL_NUMBER" : deviceId);
            deviceId = InfoHistoricalService.getDeviceSerialNumber();
            // The IMEI field also takes the serial number, read a second time, but uses its own
            // unavailable marker.
            infoHistorical.setImei(TextUtils.isEmpty(deviceId) ? "UNAVAILABLE_DEVICE_IMEI_AND_SERIAL_NUMBER" : deviceId);

            String level = getBatteryLevel();
            infoHistorical.setBatteryLevel(TextUtils.isEmpty(getBatteryLevel()) ? "UNAVAILABLE_BATTERY_LEVEL" : level);

            infoHistorical.setDeviceManufacturer(Build.MANUFACTURER);
            infoHistorical.setDeviceModel(Build.MODEL);

            infoHistorical.setPhoneNumber("UNAVAILABLE_PHONE_NUMBER");

            String signalStrength = getSignalLevel(telephonyManager);
            infoHistorical.setSignalLevel(TextUtils.isEmpty(signalStrength) ? "UNAVAILABLE_SIGNAL_LEVEL" : signalStrength);

            infoHistorical.setPlatformVersion("" + Build.VERSION.RELEASE);

            infoHistorical.setIccid("UNAVAILABLE_ICCID");

            // GPS and network flags come last, so a failure in any earlier step leaves them unset.
            setGpsAndNetworkStateIntoHistorical(infoHistorical);
        } catch (Exception e) {
        }
    }

    public void setGpsAndNetworkStateIntoHistorical(InfoHistorical infoHistorical) {
        PhoneParametersService service = getServiceProvider().getService(PhoneParametersService.class);
        boolean isGpsEnabled = service.isGPSEnabled();
        boolean isNetworkEnabled = service.isNetworkEnabled();

        infoHistorical.setGpsEnabled(isGpsEnabled);
        infoHistorical.setNetworkEnabled(isNetworkEnabled);
    }

    /**
     * Every record created through this service, through either public creator, gets its system
     * fields filled before the base class stores it.
     */
    @Override
    public DataResult<InfoHistorical> create(InfoHistorical infoHistorical) {
        fillSystemFields(infoHistorical);
        return super.create(infoHistorical);
    }

    class SignalStrengthListener extends PhoneStateListener {
        /**
         * Stays null until the platform delivers a callback, and getSignalLevel does not wait for
         * one.
         */
        private String signalLevel;

        public String getSignalLevel2() {
            return signalLevel;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM signal strength (ASU) converted to dBm
            signalLevel = String.valueOf((2 * signalStrength.getGsmSignalStrength()) - 113);
        }
    }
}
