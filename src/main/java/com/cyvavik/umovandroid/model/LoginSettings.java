/*
 * Stores login options as plain fields. Each flag starts false and each string starts null until
 * its setter runs. No setter checks or links values to one another, so the class only stores and
 * returns whatever combination it is given.
 */
package com.cyvavik.umovandroid.model;

/**
 * Login options of the build settings, and whether the login data came from another app.
 */
public class LoginSettings {

	/**
	 * This is a negative flag: true means the login screen is skipped. The default, false, keeps
	 * the screen shown.
	 */
	private boolean notShowLoginScreen;
	private boolean twoStepsSMSAuthentication;
	/**
	 * This flag is kept apart from twoStepsSMSAuthentication, and neither setter changes the
	 * other. A reader must check the flag that matches how the login data arrived.
	 */
	private boolean twoStepsSMSAuthenticationWhenUsingNFC;
	private boolean readLoginDataFromNFC;
	private boolean authenticationByFacebook;
	/**
	 * The CPF and CNPJ mask flags are independent booleans, and nothing here prevents both from
	 * being true at once.
	 */
	private boolean usingMaskCPFOnLogin;
	private boolean usingMaskCNPJOnLogin;
	/**
	 * Both default strings stay null until set, so readers must handle null as well as empty text.
	 */
	private String defaultEnvironmentValue;
	private String defaultPasswordValue;
	/**
	 * Unlike the other fields, this one records where the login data came from rather than a build
	 * option. It is read through isThereAreLoginDataFromAnotherApp.
	 */
	private boolean thereAreLoginDataFromAnotherApp;

	public boolean getNotShowLoginScreen() {
		return notShowLoginScreen;
	}

	public void setNotShowLoginScreen(boolean notShowLoginScreen) {
		this.notShowLoginScreen = notShowLoginScreen;
	}

	public boolean getTwoStepsSMSAuthentication() {
		return twoStepsSMSAuthentication;
	}

	public void setTwoStepsSMSAuthentication(boolean twoStepsSMSAuthentication) {
		this.twoStepsSMSAuthentication = twoStepsSMSAuthentication;
	}

	public boolean getTwoStepsSMSAuthenticationWhenUsingNFC() {
		return twoStepsSMSAuthenticationWhenUsingNFC;
	}

	public void setTwoStepsSMSAuthenticationWhenUsingNFC(boolean twoStepsSMSAuthenticationWhenUsingNFC) {
		this.twoStepsSMSAuthenticationWhenUsingNFC = twoStepsSMSAuthenticationWhenUsingNFC;
	}

	public boolean getReadLoginDataFromNFC() {
		return readLoginDataFromNFC;
	}

	public void setReadLoginDataFromNFC(boolean readLoginDataFromNFC) {
		this.readLoginDataFromNFC = readLoginDataFromNFC;
	}

	public boolean getAuthenticationByFacebook() {
		return authenticationByFacebook;
	}

	public void setAuthenticationByFacebook(boolean authenticationByFacebook) {
		this.authenticationByFacebook = authenticationByFacebook;
	}

	public boolean isUsingMaskCPFOnLogin() {
		return usingMaskCPFOnLogin;
	}

	public void setUsingMaskCPFOnLogin(boolean usingMaskCPFOnLogin) {
		this.usingMaskCPFOnLogin = usingMaskCPFOnLogin;
	}

	public boolean isUsingMaskCNPJOnLogin() {
		return usingMaskCNPJOnLogin;
	}

	public void setUsingMaskCNPJOnLogin(boolean usingMaskCNPJOnLogin) {
		this.usingMaskCNPJOnLogin = usingMaskCNPJOnLogin;
	}

	public String getDefaultEnvironmentValue() {
		return defaultEnvironmentValue;
	}

	public void setDefaultEnvironmentValue(String defaultEnvironmentValue) {
		this.defaultEnvironmentValue = defaultEnvironmentValue;
	}

	public String getDefaultPasswordValue() {
		return defaultPasswordValue;
	}

	public void setDefaultPasswordValue(String defaultPasswordValue) {
		this.defaultPasswordValue = defaultPasswordValue;
	}

	public boolean isThereAreLoginDataFromAnotherApp() {
		return thereAreLoginDataFromAnotherApp;
	}

	public void setThereAreLoginDataFromAnotherApp(boolean thereAreLoginDataFromAnotherApp) {
		this.thereAreLoginDataFromAnotherApp = thereAreLoginDataFromAnotherApp;
	}
}
