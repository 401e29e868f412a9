/*
 * Turns the settings.properties resource into one SettingsProperties object. load() opens the
 * resource and hands a Properties to load(Properties), which reads each key through small parsers
 * for booleans, ints and colors and passes the value to the matching setter. Absent keys leave
 * strings null, numbers and flags at 0 or false, and environment at its initializer value. The
 * LoginSettings options are written into the instance that the field initializer created. Getters
 * and setters only read and write fields, so any value can be overridden after loading, while a
 * malformed number or color ends the whole load with an unchecked exception.
 */
package com.cyvavik.umovandroid.model.settingsproperties;

import android.graphics.Color;

import com.cyvavik.umovandroid.model.LoginSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Build settings of the application, read from settings.properties at the root of the class
 * path: the servers it talks to, the splash screen, the login options, the theme and the texts
 * that identify the build. Each key has the name of the attribute it fills.
 */
public class SettingsProperties {

    /**
     * The leading slash makes Class.getResourceAsStream search from the root of the class path;
     * without it the name would be resolved inside this class's package folder.
     */
    private static final String SETTINGS_FILE = "/settings.properties";

    /** Central sync server: host, port and path complement. */
    private String ip;
    /**
     * Filled from the port key; 0 when the key is missing or blank, because load passes 0 as the
     * default.
     */
    private int port;
    private String complement;
    private boolean secureConnection;
    /** dev, homo or prod; anything other than dev or homo counts as production. */
    private String environment = "prod";
    /**
     * Null, not 0, when the key is missing or blank, so a caller that unboxes it to a long must
     * check for null first.
     */
    private Long partnerId;
    private String compilation;
    private String apkName;
    private String packageName;

    /** Other servers. */
    private String urlUMovAuth;
    private String urlUmovCertificates;
    private String apiUrl;
    private String apiToken;
    private String graphqlUrl;
    private String chatApiUrl;
    /** Postal code look-up service (ViaCEP protocol: <url>/<code>/json/). */
    private String postalCodeUrl;
    private String sandBirdAppId;
    private boolean verifySSLPinning;

    /** Notifications: title and icon name, null when not set. */
    private String title;
    private String icon;

    /** White-label logos: names of the images /logo/<name>.png on the class path. */
    private String logo1;
    private String logo2;

    /** Splash screen. */
    private String splashImage;
    /**
     * Holds an ARGB int as Color.parseColor returns it. 0 means unset, and because six-digit
     * #RRGGBB values get alpha FF, only an explicit #00000000 also gives 0.
     */
    private int splashScreenColor;
    private boolean splashFill;

    /** Tour, menu and about. */
    private boolean tourEnabled;
    private boolean disableHelpOptionWhenTourEnabled;
    private boolean disableUMovForegroundService;
    private boolean hideOptionNetworkTest;
    private boolean hidePoweredByUmov;
    private boolean useCustomPoweredMessage;
    private boolean whiteHeaderColorOfMenu;

    /** Theme: 0 keeps the theme's own value. */
    private int customThemeComponentsPrimaryColor;
    private int customThemeButtonsIconsGroup;

    /** Login, sign up and forgotten password. */
    private String defaultWorkspace;
    private String defaultWorkspaceForgotPassword;
    private String userPlaceholderOnFogotPassword;
    private String thirdPartyForgottenPasswordURL;
    /**
     * Created here so load(Properties) can fill it in place with no null check; setLoginSettings
     * can replace it or set it to null.
     */
    private LoginSettings loginSettings = new LoginSettings();

    /**
     * True only when the key holds "true" (case and surrounding blanks ignored); a missing key is
     * false. A null Properties throws.
     */
    public static boolean getBooleanFromProperties(Properties property, String key) {
        String value = property.getProperty(key);
        // Boolean.parseBoolean compares ignoring case, and trim removes surrounding blanks first:
        // "  TRUE " gives true, while "yes" or "1" give false, the same as a missing key.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * A missing or blank key gives the default value.
     */
    private static int getIntFromProperties(Properties property, String key, int defaultValue) {
        String value = property.getProperty(key);
        // Blank counts as missing, so a line such as "port=" never reaches parseInt, which would
        // throw on an empty string.
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        // Anything else must be a whole number in int range: " 8080 " gives 8080, while "80a" or
        // "3000000000" throw NumberFormatException, and load does not catch it.
        return Integer.parseInt(value.trim());
    }

    /**
     * Colors are written as #RRGGBB or #AARRGGBB; a missing or blank key gives 0.
     */
    private static int getColorFromProperties(Properties property, String key) {
        String value = property.getProperty(key);
        // Blank is treated like missing, which keeps 0 as the unset value that the theme and
        // splash color fields rely on.
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read. "#FF0000"
        // gives 0xFFFF0000, which is -65536 as an int, because a six-digit color gets full alpha.
        return Color.parseColor(value.trim());
    }

    /**
     * Reads settings.properties from the class path; the file ships with the application.
     */
    public static SettingsProperties load() {
        // Try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream stream = SettingsProperties.class.getResourceAsStream(SETTINGS_FILE)) {
            Properties property = new Properties();
            // Properties.load reads the stream as ISO 8859-1 key=value lines; when a key appears
            // twice, its last value wins.
            property.load(stream);
            return load(property);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause, and the cause stays attached for the log.
            throw new IllegalStateException("Could not read " + SETTINGS_FILE, e);
        }
    }

    /**
     * Builds the settings from the given properties; keys that are absent keep the defaults.
     */
    public static SettingsProperties load(Properties property) {
        // A fresh instance on each call, so the field initializers (environment "prod" and an
        // empty LoginSettings) are the starting values, and no earlier instance is changed.
        SettingsProperties settings = new SettingsProperties();

        // String values are stored exactly as written, blanks included; only the boolean, int,
        // color and partnerId parsing trims.
        settings.setIp(property.getProperty("ip"));
        settings.setPort(getIntFromProperties(property, "port", 0));
        settings.setComplement(property.getProperty("complement"));
        settings.setSecureConnection(getBooleanFromProperties(property, "secureConnection"));
        // The two-argument getProperty falls back to the current "prod" only when the key is
        // absent; a key that is present but empty stores an empty string.
        settings.setEnvironment(property.getProperty("environment", settings.getEnvironment()));
        String partnerId = property.getProperty("partnerId");
        // The value is trimmed before Long.valueOf, so " 42 " gives 42; a non-numeric value throws
        // NumberFormatException and ends the load.
        settings.setPartnerId(partnerId == null || partnerId.trim().isEmpty() ? null : Long.valueOf(partnerId.trim()));
        settings.setCompilation(property.getProperty("compilation"));
        settings.setApkName(property.getProperty("apkName"));
        settings.setPackageName(property.getProperty("packageName"));

        settings.setUrlUMovAuth(property.getProperty("urlUMovAuth"));
        settings.setUrlUmovCertificates(property.getProperty("urlUmovCertificates"));
        settings.setApiUrl(property.getProperty("apiUrl"));
        settings.setApiToken(property.getProperty("apiToken"));
        settings.setGraphqlUrl(property.getProperty("graphqlUrl"));
        settings.setChatApiUrl(property.getProperty("chatApiUrl"));
        settings.setPostalCodeUrl(property.getProperty("postalCodeUrl"));
        settings.setSandBirdAppId(property.getProperty("sandBirdAppId"));
        // False unless the key says true, so a missing key leaves pinning off.
        settings.setVerifySSLPinning(getBooleanFromProperties(property, "verifySSLPinning"));

        settings.setTitle(property.getProperty("title"));
        settings.setIcon(property.getProperty("icon"));

        settings.setLogo1(property.getProperty("logo1"));
        settings.setLogo2(property.getProperty("logo2"));

        settings.setSplashImage(property.getProperty("splashImage"));
        settings.setSplashScreenColor(getColorFromProperties(property, "splashScreenColor"));
        settings.setSplashFill(getBooleanFromProperties(property, "splashFill"));

        settings.setTourEnabled(getBooleanFromProperties(property, "tourEnabled"));
        settings.setDisableHelpOptionWhenTourEnabled(getBooleanFromProperties(property, "disableHelpOptionWhenTourEnabled"));
        settings.setDisableUMovForegroundService(getBooleanFromProperties(property, "disableUMovForegroundService"));
        settings.setHideOptionNetworkTest(getBooleanFromProperties(property, "hideOptionNetworkTest"));
        settings.setHidePoweredByUmov(getBooleanFromProperties(property, "hidePoweredByUmov"));
        settings.setUseCustomPoweredMessage(getBooleanFromProperties(property, "useCustomPoweredMessage"));
        settings.setWhiteHeaderColorOfMenu(getBooleanFromProperties(property, "whiteHeaderColorOfMenu"));

        // Both theme values default to 0. The primary color goes through the color parser and
        // takes "#RRGGBB" or "#AARRGGBB", while the icons group goes through the int parser and
        // takes a plain number.
        settings.setCustomThemeComponentsPrimaryColor(getColorFromProperties(property, "customThemeComponentsPrimaryColor"));
        settings.setCustomThemeButtonsIconsGroup(getIntFromProperties(property, "customThemeButtonsIconsGroup", 0));

        settings.setDefaultWorkspace(property.getProperty("defaultWorkspace"));
        settings.setDefaultWorkspaceForgotPassword(property.getProperty("defaultWorkspaceForgotPassword"));
        settings.setUserPlaceholderOnFogotPassword(property.getProperty("userPlaceholderOnFogotPassword"));
        settings.setThirdPartyForgottenPasswordURL(property.getProperty("thirdPartyForgottenPasswordURL"));

        // These flags default to false, and the two default values default to null, when their
        // keys are absent.
        LoginSettings loginSettings = settings.getLoginSettings();
        loginSettings.setNotShowLoginScreen(getBooleanFromProperties(property, "notShowLoginScreen"));
        loginSettings.setTwoStepsSMSAuthentication(getBooleanFromProperties(property, "twoStepsSMSAuthentication"));
        loginSettings.setTwoStepsSMSAuthenticationWhenUsingNFC(getBooleanFromProperties(property, "twoStepsSMSAuthenticationWhenUsingNFC"));
        loginSettings.setReadLoginDataFromNFC(getBooleanFromProperties(property, "readLoginDataFromNFC"));
        loginSettings.setAuthenticationByFacebook(getBooleanFromProperties(property, "authenticationByFacebook"));
        loginSettings.setUsingMaskCPFOnLogin(getBooleanFromProperties(property, "usingMaskCPFOnLogin"));
        loginSettings.setUsingMaskCNPJOnLogin(getBooleanFromProperties(property, "usingMaskCNPJOnLogin"));
        loginSettings.setDefaultEnvironmentValue(property.getProperty("defaultEnvironmentValue"));
        loginSettings.setDefaultPasswordValue(property.getProperty("defaultPasswordValue"));

        return settings;
    }

    //getters
    public String getApiToken() {
        return apiToken;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public String getChatApiUrl() {
        return chatApiUrl;
    }

    public String getPostalCodeUrl() {
        return postalCodeUrl;
    }

    public String getCompilation() {
        return compilation;
    }

    public String getComplement() {
        return complement;
    }

    public int getCustomThemeButtonsIconsGroup() {
        return customThemeButtonsIconsGroup;
    }

    public int getCustomThemeComponentsPrimaryColor() {
        return customThemeComponentsPrimaryColor;
    }

    public String getDefaultWorkspace() {
        return defaultWorkspace;
    }

    public String getDefaultWorkspaceForgotPassword() {
        return defaultWorkspaceForgotPassword;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getGraphqlUrl() {
        return graphqlUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getIp() {
        return ip;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    /**
     * Returns the held instance itself, so changes made through it show up in these settings.
     */
    public LoginSettings getLoginSettings() {
        return loginSettings;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * May be null when the key was missing or blank.
     */
    public Long getPartnerId() {
        return partnerId;
    }

    public int getPort() {
        return port;
    }

    public String getSandBirdAppId() {
        return sandBirdAppId;
    }

    public String getSplashImage() {
        return splashImage;
    }

    /**
     * 0 when no color was given.
     */
    public int getSplashScreenColor() {
        return splashScreenColor;
    }

    public String getThirdPartyForgottenPasswordURL() {
        return thirdPartyForgottenPasswordURL;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlUMovAuth() {
        return urlUMovAuth;
    }

    public String getUrlUmovCertificates() {
        return urlUmovCertificates;
    }

    public String getUserPlaceholderOnFogotPassword() {
        return userPlaceholderOnFogotPassword;
    }

    public boolean isDisableHelpOptionWhenTourEnabled() {
        return disableHelpOptionWhenTourEnabled;
    }

    public boolean isDisableUMovForegroundService() {
        return disableUMovForegroundService;
    }

    public boolean isHideOptionNetworkTest() {
        return hideOptionNetworkTest;
    }

    public boolean isHidePoweredByUmov() {
        return hidePoweredByUmov;
    }

    public boolean isSecureConnection() {
        return secureConnection;
    }

    public boolean isSplashFill() {
        return splashFill;
    }

    public boolean isTourEnabled() {
        return tourEnabled;
    }

    public boolean isUseCustomPoweredMessage() {
        return useCustomPoweredMessage;
    }

    public boolean isVerifySSLPinning() {
        return verifySSLPinning;
    }

    public boolean isWhiteHeaderColorOfMenu() {
        return whiteHeaderColorOfMenu;
    }

    //setters
    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setChatApiUrl(String chatApiUrl) {
        this.chatApiUrl = chatApiUrl;
    }

    public void setPostalCodeUrl(String postalCodeUrl) {
        this.postalCodeUrl = postalCodeUrl;
    }

    public void setCompilation(String compilation) {
        this.compilation = compilation;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public void setCustomThemeButtonsIconsGroup(int customThemeButtonsIconsGroup) {
        this.customThemeButtonsIconsGroup = customThemeButtonsIconsGroup;
    }

    public void setCustomThemeComponentsPrimaryColor(int customThemeComponentsPrimaryColor) {
        this.customThemeComponentsPrimaryColor = customThemeComponentsPrimaryColor;
    }

    public void setDefaultWorkspace(String defaultWorkspace) {
        this.defaultWorkspace = defaultWorkspace;
    }

    public void setDefaultWorkspaceForgotPassword(String defaultWorkspaceForgotPassword) {
        this.defaultWorkspaceForgotPassword = defaultWorkspaceForgotPassword;
    }

    public void setDisableHelpOptionWhenTourEnabled(boolean disableHelpOptionWhenTourEnabled) {
        this.disableHelpOptionWhenTourEnabled = disableHelpOptionWhenTourEnabled;
    }

    public void setDisableUMovForegroundService(boolean disableUMovForegroundService) {
        this.disableUMovForegroundService = disableUMovForegroundService;
    }

    /**
     * Accepts any value, null included; nothing here checks it.
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setGraphqlUrl(String graphqlUrl) {
        this.graphqlUrl = graphqlUrl;
    }

    public void setHideOptionNetworkTest(boolean hideOptionNetworkTest) {
        this.hideOptionNetworkTest = hideOptionNetworkTest;
    }

    public void setHidePoweredByUmov(boolean hidePoweredByUmov) {
        this.hidePoweredByUmov = hidePoweredByUmov;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    /**
     * Replaces the instance that getLoginSettings returns; passing null makes later
     * getLoginSettings calls return null.
     */
    public void setLoginSettings(LoginSettings loginSettings) {
        this.loginSettings = loginSettings;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Null is allowed and is what load stores for a missing or blank key.
     */
    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * No range check; the stored value is whatever load parsed or the caller passes.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setSandBirdAppId(String sandBirdAppId) {
        this.sandBirdAppId = sandBirdAppId;
    }

    public void setSecureConnection(boolean secureConnection) {
        this.secureConnection = secureConnection;
    }

    public void setSplashFill(boolean splashFill) {
        this.splashFill = splashFill;
    }

    public void setSplashImage(String splashImage) {
        this.splashImage = splashImage;
    }

    /**
     * Expects an ARGB int such as Color.parseColor returns, with 0 read as unset.
     */
    public void setSplashScreenColor(int splashScreenColor) {
        this.splashScreenColor = splashScreenColor;
    }

    public void setThirdPartyForgottenPasswordURL(String thirdPartyForgottenPasswordURL) {
        this.thirdPartyForgottenPasswordURL = thirdPartyForgottenPasswordURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTourEnabled(boolean tourEnabled) {
        this.tourEnabled = tourEnabled;
    }

    public void setUrlUMovAuth(String urlUMovAuth) {
        this.urlUMovAuth = urlUMovAuth;
    }

    public void setUrlUmovCertificates(String urlUmovCertificates) {
        this.urlUmovCertificates = urlUmovCertificates;
    }

    public void setUseCustomPoweredMessage(boolean useCustomPoweredMessage) {
        this.useCustomPoweredMessage = useCustomPoweredMessage;
    }

    public void setUserPlaceholderOnFogotPassword(String userPlaceholderOnFogotPassword) {
        this.userPlaceholderOnFogotPassword = userPlaceholderOnFogotPassword;
    }

    public void setVerifySSLPinning(boolean verifySSLPinning) {
        this.verifySSLPinning = verifySSLPinning;
    }

    public void setWhiteHeaderColorOfMenu(boolean whiteHeaderColorOfMenu) {
        this.whiteHeaderColorOfMenu = whiteHeaderColorOfMenu;
    }
}
