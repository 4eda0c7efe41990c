/*
 * Runs the exit screen: a grid of promoted apps, a yes/no exit prompt, a rate dialog shown until
 * the user rates, and a full-screen thank-you dialog that carries a native ad. While the screen is
 * resumed, a NetworkChangeReceiver is registered for connectivity changes and calls
 * setNetworkdetail. When online, that shows any list already held in Globals.exitAppList and asks
 * AppListJSONParser for a fresh one, which comes back through OnAppListReceived. When offline, it
 * rebuilds the list from the stored "exit_json" preference. Every list path ends in
 * setRecyclerView, which also reveals the exit prompt when the list is empty.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Receiver.NetworkChangeReceiver;
import com.evlalor.voicelockscreen.apps2019.SplashExit.adapter.ExitApplistAdapter;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;
import com.evlalor.voicelockscreen.apps2019.SplashExit.parser.AppListJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {

    private GridView rvApplist;
    private ExitApplistAdapter objAppListAdapter;
    /**
     * The yes/no exit prompt. It is revealed by an empty app list, by missing stored JSON, or by
     * the back key.
     */
    private LinearLayout exit_dialog;
    private TextView txtDoYouWantToExit, rate_us, txtYes, txtNo;
    /**
     * thankYouDialog is always built in onCreate. rateDialog is only built when "isRated" is still
     * false, so otherwise it stays null.
     */
    private Dialog thankYouDialog, rateDialog;
    private AppListJSONParser objAppListJSONParser;
    private InterstitialAd mInterstitialAd;
    private NativeAd nativeAd;
    private SharedPreferences preferences;
    private LinearLayout nativeAdContainer;
    private ImageView txtRateUs;
    /**
     * A new receiver is created on every onResume and unregistered in onPause.
     */
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);

        objAppListJSONParser = new AppListJSONParser();

        bindView();

        // Building the thank-you dialog here also starts the native ad load, so the ad can arrive
        // before the user picks yes.
        setUpThankYouDialog();

        RateDialog();


    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void RateDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // "isRated" becomes true only when the rate image is tapped. Until then, every creation of
        // this screen shows the dialog again.
        boolean isRated = preferences.getBoolean("isRated", false);

        if (!isRated){
            rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);

            ImageView imageView = rateDialog.findViewById(R.id.rate);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The flag is saved before the store is opened, so the dialog stays suppressed
                    // even if no store app handles the link.
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    String uri = "market://details?id=" + getPackageName();
                    gotoStore(uri);

                    rateDialog.cancel();

                }
            });
            rateDialog.show();
        }
    }


    private void bindView() {
        rvApplist = findViewById(R.id.rvAppList);
        exit_dialog = findViewById(R.id.exit_dialog);
        exit_dialog.setSelected(true);
        txtDoYouWantToExit = findViewById(R.id.txtDoYouWantToExit);
        txtDoYouWantToExit.setTypeface(Globals.setFont(this));
        txtYes = findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);
        txtYes.setTypeface(Globals.setFont(this));
        txtNo = findViewById(R.id.txtNo);
        txtNo.setOnClickListener(this);
        txtNo.setTypeface(Globals.setFont(this));
        rate_us = findViewById(R.id.rate_us);
        rate_us.setTypeface(Globals.setFont(this));
        rate_us.setOnClickListener(this);

        // Position i indexes Globals.exitAppList. This holds because every call to setRecyclerView
        // in this class passes that same list to the adapter.
        rvApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    Intent redirect_Intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Globals.exitAppList.get(i).getAppUrl()));
                    startActivity(redirect_Intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * This class only ever calls it with true, which selects the exit path. The flag is also
     * handed to the parser.
     */
    private void requestAppList(boolean isRequired) {
        if (!isRequired) {
            objAppListJSONParser.SelectAllApps(this,
                    "/app_link/sticker_master_apps_2019_splash/", isRequired);
        } else
            objAppListJSONParser.SelectAllApps(this,
                    "/app_link/sticker_master_apps_2019_exit/", isRequired);
    }

    private void setRecyclerView(ArrayList<AppList> arrData) {
        rvApplist.setVisibility(View.VISIBLE);

        // An empty list brings the exit prompt in with a slide animation. A non-empty list leaves
        // the prompt as it is.
        if (arrData.size() <= 0) {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }

        // A new adapter replaces the old one on each call, so the grid always reflects the list
        // passed in.
        objAppListAdapter = new ExitApplistAdapter(this, arrData, false,true);
        rvApplist.setAdapter(objAppListAdapter);
    }


    private void setUpThankYouDialog() {
        thankYouDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double y = metrics.heightPixels;
        double x = metrics.widthPixels;
        thankYouDialog.setCancelable(true);
        thankYouDialog.setCanceledOnTouchOutside(false);
        // The multipliers of 1.0 give the full display size; for example, a 1080x1920 display
        // yields a 1080x1920 dialog.
        thankYouDialog.getWindow().setLayout((int) (x * 1.0), (int) (y * 1.0));
        thankYouDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thankYouDialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder result = new SpannableStringBuilder();

        SpannableString spanStr = new SpannableString("Please press done to close.");
        // Index 13 is the first letter after "Please press ", and the end index 17 is exclusive,
        // so the red span covers exactly "done".
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);

        result.append(spanStr);

        TextView txtDone = thankYouDialog.findViewById(R.id.tvExit);
        txtDone.setTypeface(Globals.setFont(this));
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thankYouDialog.dismiss();
                // RESULT_OK is set before finish so the calling screen can tell that the user
                // confirmed the exit.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        LinearLayout linearLayout = thankYouDialog.findViewById(R.id.llAd);

        // The ad is rendered into llAd whenever it loads, whether or not the dialog is showing.
        showNativeAd(this, linearLayout);

        thankYouDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key means the done button is the only way to close this
                // dialog, even though setCancelable is true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    private void showMoreApps() {
        // This is the offline fallback. A missing or empty preference skips parsing and just
        // reveals the exit prompt.
        String strExitJSON = Globals.getPrefString(ExitActivity.this, "exit_json");
        if (!TextUtils.isEmpty(strExitJSON)) {
            try {
                JSONObject jmainobj = new JSONObject(strExitJSON);
                // A missing or non-boolean "status" throws JSONException, which is caught below. A
                // false status changes nothing.
                if (jmainobj.getBoolean("status")) {

                    // With no default, optString returns an empty string for a missing key rather
                    // than null. The isEmpty check is therefore what keeps the current Globals
                    // link when the key is absent.
                    if (jmainobj.optString("ac_link") != null && !TextUtils.isEmpty(jmainobj.optString("ac_link"))) {
                        Globals.accountLink = jmainobj.optString("ac_link");
                    }

                    if (jmainobj.optString("privacy_link") != null && !TextUtils.isEmpty(jmainobj.optString("privacy_link"))) {
                        Globals.privacyPolicy = jmainobj.optString("privacy_link");
                    }

                    // A missing "data" array throws and is caught below, leaving
                    // Globals.exitAppList and the grid unchanged.
                    JSONArray jArrData = jmainobj.getJSONArray("data");

                    //If json array is not empty
                    if (jArrData.length() != 0) {
                        Globals.exitAppList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArrData);
                        setRecyclerView(Globals.exitAppList);
                    } else {
                        // An empty array still replaces the global list, so setRecyclerView shows
                        // the exit prompt.
                        Globals.exitAppList = new ArrayList<>();
                        setRecyclerView(Globals.exitAppList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    /**
     * Callbacks with isAll false are ignored. A null list is treated as empty, so the grid clears
     * and the exit prompt appears.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> appList, boolean isAll) {
        //Setup recycler view
        if (isAll) {
            if (appList == null)
                appList = new ArrayList<>();
            Globals.exitAppList = appList;
            setRecyclerView(Globals.exitAppList);
        }
    }

    public void gotoStore(String uri) {
        Uri url = Uri.parse(uri);
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        try {
            startActivity(i);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen. It only reveals the prompt when the prompt is GONE; an
        // INVISIBLE or already visible prompt is left alone.
        if (exit_dialog.getVisibility() == View.GONE) {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtYes:
                // Yes does not finish here. The thank-you dialog's done button sets the result and
                // finishes.
                thankYouDialog.show();
                break;
            case R.id.txtNo:
                // No finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED.
                finish();
                break;
            case R.id.rate_us:

                // Opens this app's store listing directly. If no activity handles the market URI,
                // a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Network Not Available",
                            Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * The placement comes from the fb_native string resource. A failed load is only logged, and
     * the container keeps whatever it showed before.
     */
    public void showNativeAd(final Context context, final LinearLayout nativeLayout) {
        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                nativeLayout.setVisibility(View.VISIBLE);

                // Inflating with attachToRoot false takes layout params from the container without
                // adding the view. The view is added explicitly after the old views are cleared.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb_second_splash, nativeLayout, false);

                if (nativeLayout != null) {
                    // Clearing first keeps a repeated load from stacking several ad views in the
                    // container.
                    nativeLayout.removeAllViews();

                }

//                 Add the Ad view into the ad container.
                nativeLayout.addView(adView);
                AdIconView adIconView = adView.findViewById(R.id.native_ad_icon);
                /* Set the Text. */
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSponsoredLabel = adView.findViewById(R.id.sponsored_label);
                final MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                final Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());

                // Setting the Text.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a AdChoices in the AdChoices Container
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as clickable. The
                // media and icon views are passed to the SDK separately.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        adIconView,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad that setUpThankYouDialog created during onCreate.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This pairs with the registration in onResume. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the last connectivity
        // state at once, and setNetworkdetail runs right after each resume.
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * For example, if the device is online and five apps are already cached, the grid shows those
     * five immediately and is replaced when the parser delivers a fresh list. If the device is
     * offline, the list is rebuilt from the stored "exit_json".
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            if (Globals.exitAppList.size() > 0) {
                setRecyclerView(Globals.exitAppList);
            }
            requestAppList(true);
        } else {
            showMoreApps();
        }
    }
}
