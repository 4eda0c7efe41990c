/*
 * Drives SecondSplashActivity under Robolectric with the AppTestSupport server rule in place, then
 * clicks its buttons and checks the intents it starts, the toasts it shows and the result it
 * returns. setUp builds a fresh activity for each test. The click helper pairs a click with
 * reading the next intent recorded by the shadow, so a click that starts nothing gives null. For
 * More and Privacy, a test first checks the toast and the missing intent, then sets the Globals
 * link and checks the intent that follows.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evlalor.voicelockscreen.apps2019.AppContent.S_HomeVoiceLockScreen;
import com.evlalor.voicelockscreen.apps2019.AppTestSupport;
import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashActivityTest {
    @Rule
    public final AppTestSupport.ServerRule stub = new AppTestSupport.ServerRule();
    private SecondSplashActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * getNextStartedActivity removes the intent it returns and gives null when none is queued, so
     * each call sees only what the latest click started.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadow.getNextStartedActivity();
    }

    @Test
    public void theAppRowFillsFromTheServerAndTheAdFallbacksShow() throws Exception {
        // The broadcast is sent before waiting, because this test expects the app row to be filled
        // from the server after a connectivity change.
        AppTestSupport.sendConnectivityChange();
        final RecyclerView row = activity.findViewById(R.id.rv_splash_apps);
        // AppTestSupport.waitFor polls until the adapter is set and holds three items, the count
        // this test expects from the served list.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.getAdapter() != null && row.getAdapter().getItemCount() == 3;
            }
        });
        // Advancing the main looper two seconds runs pending and delayed posts, such as the ad
        // stubs' failure callbacks. After that the progress view must be gone and the banner
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_Ad_Progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void startMoreAndRateOpenTheirScreens() {
        // The class name is read from the started intent's component, so this checks the target
        // screen and not only that some intent was started.
        assertEquals(S_HomeVoiceLockScreen.class.getName(), click(R.id.ll_Start).getComponent().getClassName());

        assertEquals(null, click(R.id.ll_More));
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        Globals.accountLink = "https://example.com/dev";
        assertEquals(Globals.accountLink, click(R.id.ll_More).getDataString());

        assertEquals("market://details?id=" + activity.getPackageName(), click(R.id.ll_Rate).getDataString());
    }

    @Test
    public void privacyOpensTheWebPageOfThePrivacyLink() {
        assertEquals(null, click(R.id.ll_Privacy));
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        Globals.privacyPolicy = "https://example.com/privacy-policy.html";
        Intent web = click(R.id.ll_Privacy);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // WebActivity is built from the exact intent the click produced. Its first content child
        // is taken to be the WebView, and that view's last loaded URL must equal the privacy link.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Globals.privacyPolicy, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheBannerImageThroughTheFileProvider() {
        // Share must wrap an ACTION_SEND of an image in a chooser. The image goes out as a content
        // URI whose authority is the package name plus ".provider", and a non-empty image.png must
        // have been written to the external cache dir.
        Intent chooser = click(R.id.ll_Share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(activity.getPackageName() + ".provider", image.getAuthority());
        assertTrue(new File(activity.getExternalCacheDir(), "image.png").length() > 0);
    }

    @Test
    public void backOpensTheExitScreenAndItsOkClosesThisOneWithOk() {
        // Back must not finish the activity at once. It must start ExitActivity for a result, and
        // feeding RESULT_OK back through the shadow must make this activity finish with RESULT_OK
        // as well.
        activity.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        shadow.receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
