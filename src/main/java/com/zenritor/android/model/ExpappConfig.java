/*
 * Mutable app settings for the expapp: API key, app id, name, source, subdomain and a dev-mode
 * flag, each with a getter and setter. Every field starts null, or false for devMode, until set.
 * getApiVersion returns a constant, not a stored field.
 */
package com.zenritor.android.model;

public class ExpappConfig {
    /**
     * Shared by every instance and not settable.
     */
    private static final String API_VERSION = "v1";

    private String apiKey;
    private String appId;
    private String appName;
    private String appSource;
    private String subdomain;
    private boolean devMode;

    public ExpappConfig() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }
}
