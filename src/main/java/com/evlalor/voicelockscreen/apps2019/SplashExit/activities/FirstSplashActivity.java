/*
 * Runs a fullscreen splash screen with a start button, a store rating button, a more-apps link and
 * a three-column grid of promoted apps. onCreate binds the views, sends an app token once per
 * install using a "gm" preference flag, and on Android M and later asks for storage, phone state,
 * contacts and audio permissions, finishing if any is refused. While the activity is resumed, a
 * connectivity receiver is registered. setNetworkdetail either asks the JSON parser for the splash
 * and exit app lists or, when offline, rebuilds the grid from cached JSON. The parser's callback
 * stores the lists in Globals and fills the grid, and a RESULT_OK from the second screen closes
 * this one.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.GCM.SendAppToken;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Receiver.NetworkChangeReceiver;
import com.evlalor.voicelockscreen.apps2019.SplashExit.adapter.FirstApplistAdapter;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;
import com.evlalor.voicelockscreen.apps2019.SplashExit.parser.AppListJSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    private static final int REQUEST_PHONE_CALL = 1;
    /**
     * Shared by every instance; sharedPreferences is set in setStoreToken, and this editor is
     * assigned only when the token flag is switched to "1".
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    private static final int REQ_CODE_PERMISSOINS = 111;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Holds the "gm" flag: empty when never set, "0" while the token still has to be sent, "1"
     * once it has been sent.
     */
    String gmValue;
    private int tokenAttempt;
    private TextView txtTitle;
    private ImageView getstarted, rateasapp, showmoreapp;
    private RecyclerView rvApplist;

    private AppListJSONParser objAppListJSONParser;
    private FirstApplistAdapter objAppListAdapter;

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout
     * and the later listener and adapter calls need non-null views.
     */
    private void bindview() {
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Globals.setFont(this));
        getstarted = findViewById(R.id.getstarted);
        showmoreapp = findViewById(R.id.showmoreapp);
        rateasapp = findViewById(R.id.rateasapp);
        getstarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1020 is matched in onActivityResult, so a RESULT_OK from the second
                // screen finishes this one.
                startActivityForResult(new Intent(FirstSplashActivity.this,
                        SecondSplashActivity.class), 1020);
            }
        });
        showmoreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Globals.accountLink may have been replaced from cached JSON by showMoreApps;
                    // any exception, including no app able to open the link, shows a toast instead
                    // of crashing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.accountLink)));
                } catch (Exception e) {
                    Toast.makeText(FirstSplashActivity.this.getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rateasapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // The market scheme opens this package's store listing; only
                    // ActivityNotFoundException is caught here, so other exceptions still
                    // propagate.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(FirstSplashActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();
                }
            }
        });
        rvApplist = findViewById(R.id.rvApplist);
        rvApplist.setHasFixedSize(true);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        rvApplist.setLayoutManager(gridLayoutManager);
    }

    /**
     * Gathers every permission that is not yet granted into permissionList through addPermission
     * and asks for all of them in one request under REQ_CODE_PERMISSOINS; permissionNeeded only
     * gathers labels and is not sent.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionNeeded = new ArrayList<String>();
            List<String> permissionList = new ArrayList<String>();
            if (!addPermission(permissionList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionNeeded.add("Read Storage");
            }
            if (!addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionNeeded.add("Read Storage");
            }
            if (!addPermission(permissionList, Manifest.permission.READ_PHONE_STATE)) {
                permissionNeeded.add("Read PhoneState");
            }
            if (!addPermission(permissionList, Manifest.permission.READ_CONTACTS)) {
                permissionNeeded.add("Read Contact");
            }
            if (!addPermission(permissionList, Manifest.permission.RECORD_AUDIO)) {
                permissionNeeded.add("Write Contact");
            }
            // An empty list means every permission is already held, so no dialog appears and
            // onRequestPermissionsResult is not called.
            if (permissionList.size() > 0) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), REQ_CODE_PERMISSOINS);
            }
        }
    }

    // Scales the bitmap to fit the screen while keeping its aspect ratio
    private Bitmap compressBitmap(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth() * height / bitmap.getHeight();
        } else {
            height = bitmap.getHeight() * width / bitmap.getWidth();
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only REQ_CODE_PERMISSOINS is handled here; any other request code is passed to the
        // superclass.
        switch (requestCode) {
            case REQ_CODE_PERMISSOINS:
                // Every entry starts as granted so that permissions left out of the request
                // because they were already held pass the check below. Example: if only
                // RECORD_AUDIO was asked for and denied, four entries stay granted, RECORD_AUDIO
                // becomes denied, and the activity finishes.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays; an empty result from a
                // cancelled request leaves every entry granted.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Permission Denied
                        Toast.makeText(getApplicationContext(),"My App cannot run without Storage Permissions.\n" +
                                "Relaunch My App or allow permissions in Applications S_Settings",Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only when it is
     * not granted and no rationale should be shown. It returns true when the permission is held,
     * when a rationale is due, or below Android M, where checkSelfPermission is not called.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);
        objAppListJSONParser = new AppListJSONParser();
        bindview();
        // The app name is the single argument passed to SendAppToken.execute.
        setStoreToken(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMultiplePermissions();
        }
    }

    /**
     * The flag lives in a private preferences file named after the package, so it survives
     * restarts and the token is sent once per install.
     */
    private void setStoreToken(String txt) {
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmValue = sharedPreferences.getString("gm", "");
        // On the first launch no flag exists yet, so "0" is written and read back, letting the
        // send branch below run.
        if (tokenAttempt == 0 && gmValue.equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmValue = sharedPreferences.getString("gm", "");
        }
        // Offline launches skip the send and leave the flag at "0", so a later online launch tries
        // again.
        if (Globals.CheckNet(FirstSplashActivity.this)) {
            try {
                // "1" is written only after execute returns; if it throws, the exception is
                // swallowed and the flag stays "0".
                if (gmValue.equals("0")) {
                    SendAppToken sendAppToken = new SendAppToken(this.getApplicationContext());
                    sendAppToken.execute(txt);
                    editor = sharedPreferences.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the grid and installs a new adapter on every call, replacing any earlier list.
     */
    private void setRecyclerView(ArrayList<AppList> appList)
    {
        rvApplist.setVisibility(View.VISIBLE);
        objAppListAdapter = new FirstApplistAdapter(this, appList);
        rvApplist.setAdapter(objAppListAdapter);
    }

    private void requestAppList()
    {
        // The false flag makes OnAppListReceived treat the result as the splash list; this
        // activity is the listener that receives it.
        objAppListJSONParser.SelectAllApps(this, "/app_link/sticker_master_apps_2019_splash/", false);
    }

    private void requestAppListExit()
    {
        // The true flag routes the result into Globals.exitAppList without touching the grid.
        objAppListJSONParser.SelectAllApps(this, "/app_link/sticker_master_apps_2019_exit/", true);
    }

    /**
     * A null or empty result is stored as an empty list, so the Globals lists are non-null after
     * each callback; only the splash branch refreshes the grid.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> tempAppList, boolean isExit)
    {
        if(!isExit) {
            if (tempAppList != null && tempAppList.size() > 0) {
                Globals.splashAppList = tempAppList;
            }
            else {
                Globals.splashAppList = new ArrayList<>();
            }

            setRecyclerView(Globals.splashAppList);
        }
        else {
            if (tempAppList != null && tempAppList.size() > 0)
                Globals.exitAppList = tempAppList;
            else
                Globals.exitAppList = new ArrayList<>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either request code with RESULT_OK closes the splash; any other result leaves it open.
        if ((requestCode == 1020 && resultCode == RESULT_OK) ||
                (requestCode == 1023 && resultCode == RESULT_OK)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume and unregistered in onPause, so network
        // changes are only handled while this screen is in the foreground.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Relies on both Globals lists being non-null, since their sizes are read directly. When
     * online it always requests the splash list, requests the exit list only when none is cached,
     * and shows a cached splash list at once if one exists.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this))
        {
            requestAppList();
            if(Globals.exitAppList.size() <= 0)
                requestAppListExit();

            if(Globals.splashAppList.size() > 0)
                setRecyclerView(Globals.splashAppList);
            else
                requestAppList();
        }
        else
        {
            // With no network the grid falls back to whatever JSON was cached under "splash_json".
            showMoreApps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume adds one receiver and each pause
        // removes it.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    private void showMoreApps()
    {
        String res = Globals.getPrefString(this, "splash_json");
        // Expects an object with a boolean "status", optional "ac_link" and "privacy_link" strings
        // and a "data" array. Example: {"status":true,"data":[]} changes nothing. A missing
        // "status" or "data" raises JSONException, which is printed and ignored.
        if(!TextUtils.isEmpty(res)) {
            try {
                JSONObject jsonObj = new JSONObject(res);
                boolean status = jsonObj.getBoolean("status");

                if(status) {
                    // The links in Globals are replaced only by non-empty values, so an empty
                    // cached link keeps the current one.
                    if(jsonObj.optString("ac_link") != null && !TextUtils.isEmpty(jsonObj.optString("ac_link")))
                        Globals.accountLink = jsonObj.optString("ac_link");

                    if(jsonObj.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObj.optString("privacy_link")))
                        Globals.privacyPolicy = jsonObj.optString("privacy_link");

                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        // The cached array is turned into AppList items locally, so no network
                        // request is made on this path.
                        ArrayList<AppList> myNewAppList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
                        setRecyclerView(myNewAppList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
