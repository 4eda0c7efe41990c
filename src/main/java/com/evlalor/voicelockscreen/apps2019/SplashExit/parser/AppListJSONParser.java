/*
 * Downloads a JSON app list on an AsyncTask thread, then parses it back on the main thread and
 * calls the Context that asked for it. That Context must implement AppListListener, because
 * onPostExecute casts it. The isExit flag picks the preference key for the offline copy and is
 * passed back, so one listener can tell splash replies from exit replies.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an app list from the server and hands it to the AppListListener that asked for it.
 */
public class AppListJSONParser {

    /**
     * The list is null whenever the fetch or the parse failed, so an implementer has to check it
     * before use.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appList, boolean isExit);
    }

    /**
     * Reads Globals.SERVER_URL + path off the main thread. A reply with a true "status" is stored
     * under "splash_json" or "exit_json" for the offline fallbacks, and its non-empty links replace
     * the global ones; any failure reaches the listener as null.
     */
    public void SelectAllApps(final Context context, final String path, final boolean isExit) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Lines are joined without their breaks, which JSON does not need. Any network
                    // or read error returns null, and the listener then receives null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new URL(Globals.SERVER_URL + path).openStream(), "UTF-8"));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    reader.close();
                    return strBuilder.toString();
                } catch (Exception e) {
                    Log.e("AppListJSONParser", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                ((AppListListener) context).OnAppListReceived(parse(context, result, isExit), isExit);
            }
        }.execute();
    }

    private ArrayList<AppList> parse(Context context, String result, boolean isExit) {
        try {
            JSONObject jmainobj = new JSONObject(result);
            // A false "status" returns null and leaves the stored JSON and the links as they were.
            // A missing "status" throws and also ends in null.
            if (!jmainobj.getBoolean("status")) {
                return null;
            }
            // The reply is stored before "data" is read. So a reply with a true status but a bad
            // "data" array is still kept, even though this call returns null.
            Globals.setPrefString(context, isExit ? "exit_json" : "splash_json", result);
            // optString gives "" for a missing key, so an absent or blank link keeps the value set
            // earlier.
            if (!TextUtils.isEmpty(jmainobj.optString("ac_link"))) {
                Globals.accountLink = jmainobj.optString("ac_link");
            }
            if (!TextUtils.isEmpty(jmainobj.optString("privacy_link"))) {
                Globals.privacyPolicy = jmainobj.optString("privacy_link");
            }
            return SetAppListPropertiesFromJSONArray(jmainobj.getJSONArray("data"));
        } catch (Exception e) {
            Log.e("AppListJSONParser", String.valueOf(e));
            return null;
        }
    }

    /**
     * A missing "app_name" or "app_link" throws and loses the whole list; a missing "app_icon"
     * becomes "". Items keep the array's order.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AppList> appList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            appList.add(new AppList(app.getString("app_name"), app.getString("app_link"), app.optString("app_icon")));
        }
        return appList;
    }
}
