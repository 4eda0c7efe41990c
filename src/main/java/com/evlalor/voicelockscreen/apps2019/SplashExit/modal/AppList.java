package com.evlalor.voicelockscreen.apps2019.SplashExit.modal;

/**
 * One app of a list from the server: its name, the link that opens it and its icon's address.
 */
public class AppList {
    private String appName;
    private String appUrl;
    private String appIcon;

    /**
     * Values are fixed at construction. appIcon is "" when the server sent none, because the
     * parser reads it with optString.
     */
    public AppList(String appName, String appUrl, String appIcon) {
        this.appName = appName;
        this.appUrl = appUrl;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
