/*
 * Runs a full-screen second splash screen with Start, More, Rate, Privacy and Share buttons, a
 * horizontal list of promoted apps, a Facebook native ad and two interstitial ads. onCreate shows
 * a progress overlay, starts a Facebook interstitial that hides the overlay when it loads or
 * fails, prepares an AdMob interstitial for the Start button and wires the buttons to onClick. A
 * connectivity receiver is registered on each resume and unregistered on each pause. The public
 * setNetworkdetail either fetches app lists online through AppListJSONParser, whose results come
 * back in OnAppListReceived and are kept in static Globals lists, or rebuilds the list from cached
 * JSON when offline.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evlalor.voicelockscreen.apps2019.AppContent.S_HomeVoiceLockScreen;
import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Receiver.NetworkChangeReceiver;
import com.evlalor.voicelockscreen.apps2019.SplashExit.adapter.SecondApplistAdapter;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;
import com.evlalor.voicelockscreen.apps2019.SplashExit.parser.AppListJSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private LinearLayout ll_Start;
    private LinearLayout ll_More, ll_Rate, ll_Privacy, ll_Share;
    private LinearLayout ll_Creation;
    private Globals pref;
    private TextView txtTitle;
    RecyclerView rvSplashApps;
    RecyclerView.LayoutManager layoutManager;
    private LinearLayout nativeAdContainer;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Content Uri of the last shared banner image; share() overwrites it on every call.
     */
    private Uri urishare;
    private TextView tv_appName;
    private FrameLayout ll_ad;
    private static final int PICK_IMAGE_REQUEST = 110;
    /**
     * Request code for the exit screen started from onBackPressed; onActivityResult finishes this
     * activity when that screen returns RESULT_OK.
     */
    private static final int REQ_LAST = 3;
    private ImageView iv_ad;
    private AppListJSONParser objAppListJSONParser;
    private NativeAd nativeAd;
    private ImageView banner;
    private RelativeLayout ll_Ad_Progress;
    private SecondApplistAdapter objAppListAdapter;

    /**
     * Creates the AdMob interstitial with the unit id from resources, but does not load it;
     * loadAdmobInterstitial must follow, as onCreate does. Load failures are only logged, so a
     * failed ad stays unloaded until the next explicit load.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads right after the ad closes, so a later Start click can show a fresh ad.
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    /**
     * The null check lets this run safely only after initAdmobInterstitial; the request is
     * asynchronous and isLoaded stays false until it completes.
     */
    @SuppressLint("MissingPermission")
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Opens the account link from Globals in any app that handles ACTION_VIEW. A null or empty
     * link, or any exception from parsing or starting the activity, ends in the same connection
     * toast.
     */
    private void moreapp() {
        try {
            if (Globals.accountLink != null && !Globals.accountLink.equals("")) {
                Uri uri = Uri.parse(Globals.accountLink);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The false flag marks the splash list; OnAppListReceived branches on that same flag to decide
     * whether to display the result.
     */
    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(this, "/app_link/sticker_master_apps_2019_splash/", false);
    }

    /**
     * The true flag marks the exit list, which OnAppListReceived only stores and never displays.
     */
    private void requestAppListExit() {
        objAppListJSONParser.SelectAllApps(this, "/app_link/sticker_master_apps_2019_exit/", true);
    }

    /**
     * Shuffles the given list in place, so passing Globals.splashAppList also reorders the shared
     * static list. A new adapter is built on every call.
     */
    private void setRecyclerView(ArrayList<AppList> application_list) {
        Collections.shuffle(application_list);
        rvSplashApps.setVisibility(View.VISIBLE);
        objAppListAdapter = new SecondApplistAdapter(this, application_list);
        rvSplashApps.setAdapter(objAppListAdapter);
    }

    /**
     * One row with horizontal scrolling, so the promoted apps form a single strip; rvSplashApps is
     * only assigned here, so this must run before setRecyclerView.
     */
    private void setRecyclerViewLayout() {
        rvSplashApps = findViewById(R.id.rv_splash_apps);
        rvSplashApps.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(SecondSplashActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        rvSplashApps.setLayoutManager(layoutManager);
    }

    /**
     * Decodes the banner mipmap, writes it as a PNG to image.png in the external cache directory,
     * overwriting any earlier copy, and sends it with a Play Store link to this package. A write
     * failure is rethrown as a RuntimeException.
     */
    private void share() {

        int iconId = R.mipmap.banner;
        String path = getExternalCacheDir() + "/image.png";

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconId);
        File file = new File(path);

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, shareBody);

        // From API 23 the file is exposed through a FileProvider with the authority package name
        // plus ".provider"; older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            urishare = FileProvider.getUriForFile(SecondSplashActivity.this, getPackageName() + ".provider", file);
        } else {
            urishare = Uri.fromFile(file);
        }

        share.putExtra(Intent.EXTRA_STREAM, urishare);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing happens and the Start click
     * still opens the home screen.
     */
    private void showAdmobIntrestitial() {

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }

    /**
     * Builds and loads a Facebook interstitial that is shown as soon as it loads. It is called
     * once, from onCreate, and is what normally ends the progress overlay.
     */
    private void showFbFullAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On error the overlay is hidden after 2000 ms; the 5000 ms timer in onCreate also
                // hides it if neither callback fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Offline path: rebuilds the app strip from the JSON cached under "splash_json". Non-empty
     * "ac_link" and "privacy_link" values replace the links in Globals. A missing "data" array or
     * bad JSON is caught and printed, leaving the strip hidden, and an empty array leaves it
     * unchanged.
     */
    private void showMoreApps() {

        String splash_json = pref.getPrefString(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(splash_json)) {
            try {
                JSONObject jsonObject = new JSONObject(splash_json);
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    Globals.accountLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    Globals.privacyPolicy = jsonObject.optString("privacy_link");
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppList> application_list_local = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
                    setRecyclerView(application_list_local);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null result is stored as an empty list, so the size checks in setNetworkdetail never meet
     * a null list coming from here. The exit list is only stored; the splash list is stored and
     * shown at once.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> objAppList, boolean isExit) {

        if (isExit) {
            if (objAppList != null) {
                Globals.exitAppList = objAppList;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
        } else {
            if (objAppList != null) {
                Globals.splashAppList = objAppList;
            } else {
                Globals.splashAppList = new ArrayList<>();
            }

            setRecyclerView(Globals.splashAppList);
        }

    }

    /**
     * Uses the market scheme, which needs a store app; without one startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code 3 (the exit screen) or 11 with RESULT_OK closes this screen and
        // passes RESULT_OK back to its caller.
        if (resultCode == RESULT_OK && (requestCode == REQ_LAST || requestCode == 11)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * super is not called, so back never closes this screen directly; it only closes when the exit
     * screen returns RESULT_OK.
     */
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), REQ_LAST);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The home screen is started first and the interstitial shown after it, so when the ad
            // is loaded it appears on top of the home screen.
            case R.id.ll_Start:
                startActivity(new Intent(this, S_HomeVoiceLockScreen.class));
                showAdmobIntrestitial();
                break;
            case R.id.ll_More:
                if (Globals.CheckNet(this)) {
                    moreapp();
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_Rate:
                gotoStore();
                break;
            case R.id.ll_Privacy:
                // Privacy needs both a connection and a non-null privacy link, which showMoreApps
                // may fill from cached JSON.
                if (Globals.CheckNet(this) && Globals.privacyPolicy != null) {
                    startActivity(new Intent(this, WebActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_Share:
                share();
                break;
        }
    }

    /**
     * requestWindowFeature must come before setContentView or Android throws. The overlay is made
     * visible here and hidden after 5000 ms at the latest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);
        showFbFullAd();
        // The parser and pref are created here, before onResume registers the receiver, so
        // setNetworkdetail and showMoreApps find them ready.
        objAppListJSONParser = new AppListJSONParser();
        pref = Globals.getInstance(this);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        ll_Start = findViewById(R.id.ll_Start);
        ll_Start.setOnClickListener(this);
        ll_More = findViewById(R.id.ll_More);
        ll_More.setOnClickListener(this);
        ll_Rate = findViewById(R.id.ll_Rate);
        ll_Rate.setOnClickListener(this);
        ll_Privacy = findViewById(R.id.ll_Privacy);
        ll_Privacy.setOnClickListener(this);
        ll_Share = findViewById(R.id.ll_Share);
        ll_Share.setOnClickListener(this);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Globals.setFont(this));
        // Prepares the recycler view last; its adapter is set only when a list arrives.
        setRecyclerViewLayout();
    }

    /**
     * Releases the Facebook native and interstitial ads; the AdMob interstitial has no release
     * call here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay matched.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    protected void onResume() {
        super.onResume();
        // A new receiver is built on each resume, replacing the one unregistered in onPause.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Online, it requests the splash list, loads the native ad and requests the exit list only
     * when the stored one is empty; a non-empty stored splash list is shown at once, otherwise it
     * is requested again. Globals.exitAppList and Globals.splashAppList must be non-null before
     * this runs. Offline, it falls back to showMoreApps.
     */
    public void setNetworkdetail() {

        // Looked up on every call; the banner is the fallback image shown when the native ad
        // fails.
        banner = findViewById(R.id.banner);
        nativeAdContainer = findViewById(R.id.native_ad_container);

        if (Globals.CheckNet(this)) {

            requestAppList();

            showNativeAd(SecondSplashActivity.this, nativeAdContainer);

            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }

            if (Globals.splashAppList.size() > 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList();
            }

        } else {

            showMoreApps();

        }
    }

    public void showNativeAd(final Context context, final LinearLayout container) {

        // The ad from an earlier network change is released before its replacement is built.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The ad is built for the context passed in, while the placement id comes from this
        // activity's resources.
        nativeAd = new NativeAd(context, getString(R.string.fb_native));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On failure only the static banner is shown; the container keeps whatever it held
                // before.
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The banner and the native ad share the area, so a loaded ad hides the banner and
                // shows the container.
                banner.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without attaching, then added after the container is cleared, so a
                // reload never stacks a second ad view.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_fb_second_splash, container, false);

                if (container != null) {
                    container.removeAllViews();
                }
                container.addView(adView);

                AdIconView adIconView = adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsor = adView.findViewById(R.id.sponsored_label);
                MediaView adCoverMedia = adView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = adView.findViewById(R.id.native_ad_body);
                Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdvertiserName());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBodyText());
                // Without a call to action the button stays in the layout but is invisible,
                // keeping the layout's spacing.
                adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                adCallToAction.setText(nativeAd.getAdCallToAction());

                sponsor.setText(nativeAd.getSponsoredTranslation());
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // The AdChoices view is added to the new ad view's own container, so each load
                // adds exactly one.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                // Only the title and the call-to-action button are clickable.
                nativeAd.registerViewForInteraction(
                        adView,
                        adCoverMedia,
                        adIconView,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Loading is asynchronous; the listener above fills the container only when onAdLoaded
        // fires.
        nativeAd.loadAd();
    }
}
