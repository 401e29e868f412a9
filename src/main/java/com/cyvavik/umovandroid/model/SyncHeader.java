/*
 * Collects the values sent with a synchronisation request: credentials, device id, status,
 * counters, package size, compression and partner settings, a token, battery level and a few
 * flags. Some are read back through getters. toUrlParametersString renders status, counters, size,
 * compression, partner and build name, together with fixed protocol values, into one query string.
 * Login, password, device id and token are not part of that string.
 */
package com.cyvavik.umovandroid.model;

public class SyncHeader {
	private String login = "";
	private String password = "";
	private String dateAndTime = "";
	private String deviceId = "";
	private int stat;
	/**
	 * dateAndTime, verbas, syncCounter, packageSize and dataCompressionEnable have setters but no
	 * getters, so they leave this object only through toUrlParametersString.
	 */
	private long verbas;
	private long syncCounter;
	private int packageSize;
	private boolean dataCompressionEnable;
	/**
	 * Nullable; a null partner id is sent as "0".
	 */
	private Long partnerId;
	private String compilationName;
	private boolean mustValidateDeviceId;
	private boolean syncMustSendData;
	private String pushDeviceAlias;
	private String ssoToken;
	private int batteryLevel;

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getCompilationName() {
		return compilationName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLogin() {
		return login;
	}

	public boolean getMustValidateDeviceId() {
		return mustValidateDeviceId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public String getPassword() {
		return password;
	}

	public String getPushDeviceAlias() {
		return pushDeviceAlias;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public int getStat() {
		return stat;
	}

	public boolean isSyncMustSendData() {
		return syncMustSendData;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

    public void setCompilationName(String compilationName) {
		this.compilationName = compilationName;
	}

	public void setDataCompressionEnable(boolean dataCompressionEnable) {
		this.dataCompressionEnable = dataCompressionEnable;
	}

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLogin(String login) {
		this.login = login;
	}

    public void setMustValidateDeviceId(boolean mustValidateDeviceId) {
		this.mustValidateDeviceId = mustValidateDeviceId;
	}

    public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

    public void setPushDeviceAlias(String pushDeviceAlias) {
        this.pushDeviceAlias = pushDeviceAlias;
    }

    public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

    public void setStat(int stat) {
        this.stat = stat;
    }

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

    public void setSyncMustSendData(boolean syncMustSendData) {
		this.syncMustSendData = syncMustSendData;
	}

    public void setVerbas(long verbas) {
		this.verbas = verbas;
	}

    /**
     * Appends parameters in a fixed order, with no leading '?' and no URL encoding, so dateAndTime
     * must already be acceptable inside a query string. A fresh header after setStat(2) and
     * setDataCompressionEnable(true) yields
     * "...&stat=2&verbas=0&size=0&sinccounter=0&app=mob&platform=android&compacta=S&partner=0&compilacao=..."
     * in the middle of the result.
     */
    public String toUrlParametersString() {
        StringBuffer buffer = new StringBuffer();
        // The first three parameters carry fixed values that do not depend on the header's state.
        buffer.append("pdvcod=").append(-1);
        buffer.append("&ver=").append("08.29");
        buffer.append("&verdic=").append(80);
        buffer.append("&dth=").append(dateAndTime);
        buffer.append("&stat=").append(stat);
        buffer.append("&verbas=").append(verbas);
        buffer.append("&size=").append(packageSize);
        buffer.append("&sinccounter=").append(syncCounter);
        buffer.append("&app=").append("mob");
        buffer.append("&platform=").append("android");
        // Sends compression as one letter: 'S' when enabled and 'N' otherwise.
        buffer.append("&compacta=").append((dataCompressionEnable ? 'S' : 'N'));
        buffer.append("&partner=").append((getPartnerId() != null ? String.valueOf(getPartnerId()) : "0"));
        // A null compilation name falls back to a fixed default name.
        buffer.append("&compilacao=").append((getCompilationName() != null ? getCompilationName() : "umovme"));

        return buffer.toString();
    }

}
