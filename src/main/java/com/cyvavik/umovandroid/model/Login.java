/*
 * Holds the credentials and options for one login attempt: workspace, user, password, display
 * name, login type, sync options and flags for online-only, device-validated, first and automatic
 * login. It can be filled field by field or seeded from NFC login data. createCopy returns a
 * separate Login object, so one attempt's flags can be changed without altering another's.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.type.LoginType;

import java.io.Serializable;

public class Login implements Cloneable, Serializable {
	private LoginType loginType;
	private String workspace = "";
	private String user = "";
	private String password = "";
	private String name = "";
	private SyncOptions syncOptions;
	/**
	 * Online login starts not forced and device validation starts on, so a fresh Login asks for
	 * device validation unless setValidateDevice(false) is called.
	 */
	private boolean forceOnlineLogin = false;
	private boolean validateDevice = true;
	private boolean firstLogin;
	private boolean mustDoLoginAutomatically;
	private boolean loginFromLoginScreen;

	public Login() {
	}

	/**
	 * Takes only workspace, user and password from the NFC data; login type, name and sync options
	 * keep their defaults. A null argument throws NullPointerException.
	 */
	public Login(LoginNFCData loginNFCData) {
		workspace = loginNFCData.getWorkspace();
		user = loginNFCData.getUser();
		password = loginNFCData.getPassword();
	}

	/**
	 * Uses Object.clone, a field-by-field copy. Strings are immutable and the flags are copied,
	 * but the SyncOptions object is shared with the original. Returns null only if cloning throws,
	 * after printing the stack trace.
	 */
	public Login createCopy() {
        try {
            return (Login) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getPassword() {
		return password;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public String getName() {
		return name;
	}

    public SyncOptions getSyncOptions() {
        return syncOptions;
    }

    public String getUser() {
		return user;
    }

    public String getWorkspace() {
		return workspace;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

    public boolean isLoginFromLoginScreen() {
        return loginFromLoginScreen;
    }

    public boolean isMustDoLoginAutomatically() {
		return mustDoLoginAutomatically;
	}

	public boolean mustForceOnlineLogin() {
		return forceOnlineLogin;
	}

	public boolean mustValidateDevice() {
		return validateDevice;
	}

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setForceOnlineLogin(boolean forceOnlineLogin) {
        this.forceOnlineLogin = forceOnlineLogin;
    }

    public void setLoginFromLoginScreen(boolean loginFromLoginScreen) {
        this.loginFromLoginScreen = loginFromLoginScreen;
    }

    public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

    public void setMustDoLoginAutomatically(boolean authomaticalLogin) {
		this.mustDoLoginAutomatically = authomaticalLogin;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSyncOptions(SyncOptions syncOptions) {
		this.syncOptions = syncOptions;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setValidateDevice(boolean validateDevice) {
		this.validateDevice = validateDevice;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

}
