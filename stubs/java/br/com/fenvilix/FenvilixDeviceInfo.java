package br.com.fenvilix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Fenvilix push SDK's FenvilixDeviceInfo (not served by any registry): what the
 * SDK broadcasts about this device once it is registered; alias is the device's push address.
 */
public class FenvilixDeviceInfo implements Parcelable {

    public final String alias;

    public FenvilixDeviceInfo(String alias) {
        this.alias = alias;
    }

    protected FenvilixDeviceInfo(Parcel in) {
        this.alias = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FenvilixDeviceInfo> CREATOR = new Creator<FenvilixDeviceInfo>() {
        @Override
        public FenvilixDeviceInfo createFromParcel(Parcel in) {
            return new FenvilixDeviceInfo(in);
        }

        @Override
        public FenvilixDeviceInfo[] newArray(int size) {
            return new FenvilixDeviceInfo[size];
        }
    };
}
