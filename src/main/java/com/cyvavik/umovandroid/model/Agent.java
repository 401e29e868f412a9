/*
 * Holds the agent's record as a plain bean and doubles as the XML body for registration: the
 * XStreamAlias annotation names the root element "agent", and XStream writes the fields as child
 * elements named after them, so renaming a field changes the XML. Every field has one getter and
 * one setter that pass values through unchanged. The only derived values come from
 * getLoginAndWorkspace and getWorkspace, which split login afresh on each call rather than storing
 * the parts, so they always follow the current login. Two enum fields start from fixed defaults;
 * the rest start null, 0 or false. The class declares no serialVersionUID, so Java derives one
 * from its shape, and adding or removing a field changes it.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.PasswordValidation;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The agent using the device (AGENT table). The login is the user name and the workspace joined
 * by a dot, as in "john.acme". Also sent to the API to register an agent, as an "agent" XML
 * document.
 */
@XStreamAlias("agent")
public class Agent extends BaseEntity {

	/**
	 * The only field any method here reads: getLoginAndWorkspace splits it, so its format decides
	 * the user name and workspace the class reports.
	 */
	private String login;
	private String password;
	/**
	 * Ten free string slots with no meaning given in this class; each is read and written on its
	 * own.
	 */
	private String customField1;
	private String customField2;
	private String customField3;
	private String customField4;
	private String customField5;
	private String customField6;
	private String customField7;
	private String customField8;
	private String customField9;
	private String customField10;
	/**
	 * Primitive longs, so an agent with no central ids reads 0 for both rather than null.
	 */
	private long centralId;
	private long centralClientId;
	private String appVersion;
	private String email;
	/**
	 * A plain flag here; nothing in this class clears password when it is false.
	 */
	private boolean memorizePassword;
	/**
	 * Starts as LETTERS_OR_NUMBERS, so an agent built without calling the setter still has this
	 * value; passing null to the setter clears it.
	 */
	private PasswordValidation passwordValidation = PasswordValidation.LETTERS_OR_NUMBERS;
	private String alternativeIdentifier;
	private String name;
	/**
	 * token, jwtToken and thirdPartyToken are three separate strings; setting one leaves the
	 * others unchanged.
	 */
	private String token;
	private String urlImageAgent;
	/**
	 * An int kept apart from the loginType enum below; no setter keeps the two in step, so each
	 * must be set on its own.
	 */
	private int loginMode;
	/**
	 * The phone is held as three strings, idd, ddd and phone, and the cellphone likewise as
	 * cellphoneIDD, cellphoneDDD and cellphone; nothing here joins or checks the parts.
	 */
	private String idd;
	private String ddd;
	private String phone;
	private String cellphoneIDD;
	private String cellphoneDDD;
	private String cellphone;
	private boolean linkedWithFacebook;
	private boolean activeToWork;
	/**
	 * Date and hour are separate strings, stored as given with no parsing, so their format is
	 * whatever the caller writes.
	 */
	private String lastDateSituation;
	private String lastHourSituation;
	private boolean visitor;
	/**
	 * Starts as USER_WORKSPACE_PASSWORD rather than null; calling the setter with null replaces
	 * it.
	 */
	private LoginType loginType = LoginType.USER_WORKSPACE_PASSWORD;
	/**
	 * Coordinates and their capture time are strings, not numbers, so no rounding or range check
	 * happens here; an empty or null value is kept as is.
	 */
	private String lastCapturedLatitude;
	private String lastCapturedLongitude;
	private String lastDateAndTimeGeocoordinatesCapture;
	/**
	 * Address parts are separate strings with no formatting between them; addressGeocoordinate is
	 * one more string, not a pair of numbers.
	 */
	private String streetType;
	private String street;
	private String streetNumber;
	private String neighborhood;
	private String city;
	private String addressGeocoordinate;
	private String jwtToken;
	private String addressComplement;
	private String zipCode;
	private String state;
	private String country;
	/**
	 * Plain int with no named values in this class; it starts at 0.
	 */
	private int currentWorkingJourneyStatus;
	private String thirdPartyToken;
	/**
	 * A string like the other dates, stored as given.
	 */
	private String lastExecutionDate;
	private String enterprise;
	/**
	 * Three independent flags, all false by default; nothing here stops more than one being true.
	 */
	private boolean mobileUser;
	private boolean biUser;
	private boolean centerwebUser;
	private String centerwebUserRole;
	/**
	 * Null until set; unlike the two enums above, it has no default.
	 */
	private Idiom idiom;

	public String getLogin() {
		return login;
	}

	/**
	 * Accepts any string, null included; getLoginAndWorkspace turns null into two empty parts
	 * rather than failing.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCustomField1() {
		return customField1;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public String getCustomField2() {
		return customField2;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public String getCustomField3() {
		return customField3;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public String getCustomField4() {
		return customField4;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public String getCustomField5() {
		return customField5;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public String getCustomField6() {
		return customField6;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public String getCustomField7() {
		return customField7;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public String getCustomField8() {
		return customField8;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public String getCustomField9() {
		return customField9;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public String getCustomField10() {
		return customField10;
	}

	public void setCustomField10(String customField10) {
		this.customField10 = customField10;
	}

	public long getCentralId() {
		return centralId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public long getCentralClientId() {
		return centralClientId;
	}

	public void setCentralClientId(long centralClientId) {
		this.centralClientId = centralClientId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isMemorizePassword() {
		return memorizePassword;
	}

	public void setMemorizePassword(boolean memorizePassword) {
		this.memorizePassword = memorizePassword;
	}

	public PasswordValidation getPasswordValidation() {
		return passwordValidation;
	}

	public void setPasswordValidation(PasswordValidation passwordValidation) {
		this.passwordValidation = passwordValidation;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public void setAlternativeIdentifier(String alternativeIdentifier) {
		this.alternativeIdentifier = alternativeIdentifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrlImageAgent() {
		return urlImageAgent;
	}

	public void setUrlImageAgent(String urlImageAgent) {
		this.urlImageAgent = urlImageAgent;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public String getIdd() {
		return idd;
	}

	public void setIdd(String idd) {
		this.idd = idd;
	}

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCellphoneIDD() {
		return cellphoneIDD;
	}

	public void setCellphoneIDD(String cellphoneIDD) {
		this.cellphoneIDD = cellphoneIDD;
	}

	public String getCellphoneDDD() {
		return cellphoneDDD;
	}

	public void setCellphoneDDD(String cellphoneDDD) {
		this.cellphoneDDD = cellphoneDDD;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public boolean isLinkedWithFacebook() {
		return linkedWithFacebook;
	}

	public void setLinkedWithFacebook(boolean linkedWithFacebook) {
		this.linkedWithFacebook = linkedWithFacebook;
	}

	public boolean isActiveToWork() {
		return activeToWork;
	}

	public void setActiveToWork(boolean activeToWork) {
		this.activeToWork = activeToWork;
	}

	public String getLastDateSituation() {
		return lastDateSituation;
	}

	public void setLastDateSituation(String lastDateSituation) {
		this.lastDateSituation = lastDateSituation;
	}

	public String getLastHourSituation() {
		return lastHourSituation;
	}

	public void setLastHourSituation(String lastHourSituation) {
		this.lastHourSituation = lastHourSituation;
	}

	public boolean isVisitor() {
		return visitor;
	}

	public void setVisitor(boolean visitor) {
		this.visitor = visitor;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public String getLastCapturedLatitude() {
		return lastCapturedLatitude;
	}

	public void setLastCapturedLatitude(String lastCapturedLatitude) {
		this.lastCapturedLatitude = lastCapturedLatitude;
	}

	public String getLastCapturedLongitude() {
		return lastCapturedLongitude;
	}

	public void setLastCapturedLongitude(String lastCapturedLongitude) {
		this.lastCapturedLongitude = lastCapturedLongitude;
	}

	public String getLastDateAndTimeGeocoordinatesCapture() {
		return lastDateAndTimeGeocoordinatesCapture;
	}

	public void setLastDateAndTimeGeocoordinatesCapture(String lastDateAndTimeGeocoordinatesCapture) {
		this.lastDateAndTimeGeocoordinatesCapture = lastDateAndTimeGeocoordinatesCapture;
	}

	public String getStreetType() {
		return streetType;
	}

	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddressGeocoordinate() {
		return addressGeocoordinate;
	}

	public void setAddressGeocoordinate(String addressGeocoordinate) {
		this.addressGeocoordinate = addressGeocoordinate;
	}

	public String getJwtToken() {
		return jwtToken;
	}

	public void setJwtToken(String jwtToken) {
		this.jwtToken = jwtToken;
	}

	public String getAddressComplement() {
		return addressComplement;
	}

	public void setAddressComplement(String addressComplement) {
		this.addressComplement = addressComplement;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCurrentWorkingJourneyStatus() {
		return currentWorkingJourneyStatus;
	}

	public void setCurrentWorkingJourneyStatus(int currentWorkingJourneyStatus) {
		this.currentWorkingJourneyStatus = currentWorkingJourneyStatus;
	}

	public String getThirdPartyToken() {
		return thirdPartyToken;
	}

	public void setThirdPartyToken(String thirdPartyToken) {
		this.thirdPartyToken = thirdPartyToken;
	}

	public String getLastExecutionDate() {
		return lastExecutionDate;
	}

	public void setLastExecutionDate(String lastExecutionDate) {
		this.lastExecutionDate = lastExecutionDate;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public boolean isMobileUser() {
		return mobileUser;
	}

	public void setMobileUser(boolean mobileUser) {
		this.mobileUser = mobileUser;
	}

	public boolean isBiUser() {
		return biUser;
	}

	public void setBiUser(boolean biUser) {
		this.biUser = biUser;
	}

	public boolean isCenterwebUser() {
		return centerwebUser;
	}

	public void setCenterwebUser(boolean centerwebUser) {
		this.centerwebUser = centerwebUser;
	}

	public String getCenterwebUserRole() {
		return centerwebUserRole;
	}

	public void setCenterwebUserRole(String centerwebUserRole) {
		this.centerwebUserRole = centerwebUserRole;
	}

	public Idiom getIdiom() {
		return idiom;
	}

	public void setIdiom(Idiom idiom) {
		this.idiom = idiom;
	}

	/**
	 * The login split at its last dot: the user name first, then the workspace. A login without a
	 * dot gives the whole login and an empty workspace; no login gives two empty parts.
	 */
	public String[] getLoginAndWorkspace() {
		// Checked first, as calling lastIndexOf on a null login would throw a
		// NullPointerException.
		if (login == null) {
			return new String[] { "", "" };
		}
		// The last dot, not the first, so a user name holding dots stays whole: "first.last.space"
		// gives dotPosition 10, user "first.last" and workspace "space".
		int dotPosition = login.lastIndexOf('.');
		// lastIndexOf gives -1 when there is no dot, so "admin" gives {"admin", ""}.
		if (dotPosition < 0) {
			return new String[] { login, "" };
		}
		// dotPosition + 1 skips the dot itself; a trailing dot, as in "user.", gives {"user", ""},
		// and a leading one, as in ".space", gives {"", "space"}.
		return new String[] { login.substring(0, dotPosition), login.substring(dotPosition + 1) };
	}

	/**
	 * Index 1 is never null, since every branch above puts a string there: "user.space" gives
	 * "space", while "admin" or a null login gives "".
	 */
	public String getWorkspace() {
		return getLoginAndWorkspace()[1];
	}
}
