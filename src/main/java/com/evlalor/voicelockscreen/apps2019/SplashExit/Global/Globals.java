package com.evlalor.voicelockscreen.apps2019.SplashExit.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * Shared state of the splash and exit screens: the server's address, the links and app lists
 * read from it, and the app's one preferences file.
 */
public class Globals {
    // The app-list server. It points at this machine, where the server in stubs/ listens by default.
    public static String SERVER_URL = "http://localhost:8085";
    /**
     * Built once when the class loads. Changing SERVER_URL afterwards leaves this value as it was.
     */
    public static String url_gcm = SERVER_URL + "/app_token/";
    public static String APP_ID = "com.evlalor.voicelockscreen.apps2019";

    public static String accountLink;
    public static String privacyPolicy;
    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();

    private static Globals instance;

    /**
     * The context is not used. The first call creates the one instance, and every later call
     * returns it.
     */
    public static Globals getInstance(Context context) {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The file is named after the package. The tests open it as
        // "com.evlalor.voicelockscreen.apps2019".
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        // A missing key gives "", never null.
        return getPreferences(context).getString(key, "");
    }

    public static boolean CheckNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network when offline, so this is false rather than a null
        // dereference.
        return info != null && info.isConnected();
    }

    // No font file ships with the app, so titles and buttons use the system's bold typeface.
    public static Typeface setFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
