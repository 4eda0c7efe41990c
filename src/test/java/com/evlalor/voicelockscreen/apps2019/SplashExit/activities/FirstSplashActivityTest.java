/*
 * Runs FirstSplashActivity against the stub server. Online, the tests check the app grid, the
 * stored reply, the links and a single token post. Offline, the grid is rebuilt from a stored
 * reply with no request. The tests also check the permission request, where one denial closes the
 * screen, and the buttons for the next screen, the account and the market. launchAndWaitForGrid is
 * shared, and ExitActivityTest's chain test uses the same launcher.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.evlalor.voicelockscreen.apps2019.AppTestSupport;
import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.GCM.SendAppToken;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstSplashActivityTest {
    @Rule
    public final AppTestSupport.ServerRule stub = new AppTestSupport.ServerRule();

    /**
     * Uses the package name as the file name, the same file that Globals.getPreferences opens
     * through getPackageName.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.evlalor.voicelockscreen.apps2019", 0);
    }

    /** Launches the splash screen, sends the connectivity broadcast and waits for its grid to fill. */
    static FirstSplashActivity launchAndWaitForGrid() throws Exception {
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        AppTestSupport.sendConnectivityChange();
        final RecyclerView grid = activity.findViewById(R.id.rvApplist);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub serves three splash apps, so a count of three means the reply has been
                // bound.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
            }
        });
        return activity;
    }

    @Test
    public void onlineTheGridFillsFromTheServerAndTheJsonAndLinksAreKept() throws Exception {
        launchAndWaitForGrid();
        // A reply with a true status is saved as "splash_json" for later offline launches.
        assertTrue(prefs().getString("splash_json", "").contains("Face Stickers"));
        assertEquals("https://example.com/store/apps/developer", Globals.accountLink);
        assertEquals("https://example.com/privacy-policy.html", Globals.privacyPolicy);
        assertEquals("Photo Frames", Globals.splashAppList.get(0).getAppName());
    }

    @Test
    public void offlineTheGridIsRebuiltFromTheStoredJson() {
        // Stores a one-app reply. Offline, the grid is built from it right after the broadcast,
        // with no waiting, and its "ac_link" becomes the account link.
        prefs().edit().putString("splash_json", "{\"status\":true,\"ac_link\":\"https://example.com/dev\",\"data\":["
                + "{\"app_name\":\"Kept App\",\"app_link\":\"market://details?id=kept\",\"app_icon\":\"http://localhost/i.png\"}]}").commit();
        AppTestSupport.goOffline();
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        AppTestSupport.sendConnectivityChange();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("https://example.com/dev", Globals.accountLink);
        // Offline, no token request reaches the server.
        assertTrue(stub.server.tokens.isEmpty());
    }

    @Test
    public void theTokenIsPostedOnTheFirstOnlineLaunchOnly() throws Exception {
        launchAndWaitForGrid();
        // The first online launch posts once, with the app id and "Voice Lock Screen". The "gm"
        // and "token" values mark it as done.
        assertEquals(1, stub.server.tokens.size());
        assertArrayEquals(new String[]{Globals.APP_ID, "Voice Lock Screen"}, stub.server.tokens.get(0));
        assertEquals("1", prefs().getString("gm", ""));
        assertTrue(prefs().getBoolean("token", false));

        // The list is cleared so the second wait needs a fresh fill. The count stays at one
        // because the stored flag stops a second post.
        Globals.splashAppList.clear();
        launchAndWaitForGrid();
        assertEquals(1, stub.server.tokens.size());
    }

    @Test
    public void theTokenGivenToTheTaskIsTheOnePosted() throws Exception {
        // Runs the task directly; its string argument is sent as the token value.
        new SendAppToken(RuntimeEnvironment.getApplication()).execute("device-42");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stub.server.tokens.size() == 1;
            }
        });
        assertArrayEquals(new String[]{Globals.APP_ID, "device-42"}, stub.server.tokens.get(0));
    }

    @Test
    public void permissionsAreRequestedAndOneDenialClosesTheScreen() {
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Five permissions are requested at once.
        assertEquals(5, request.requestedPermissions.length);

        // A new int array is all zeros, which is PERMISSION_GRANTED, so only index 4 is denied,
        // and that one denial is enough.
        int[] results = new int[5];
        results[4] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theButtonsOpenTheNextScreenTheAccountAndTheMarket() {
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.getstarted).performClick();
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), next.intent.getComponent().getClassName());

        // With Globals.accountLink still null, the tap shows "Network Not Available" instead of
        // opening anything.
        activity.findViewById(R.id.showmoreapp).performClick();
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        Globals.accountLink = "https://example.com/dev";
        activity.findViewById(R.id.showmoreapp).performClick();
        assertEquals(Globals.accountLink, shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.rateasapp).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw for an intent that no activity resolves,
        // so the second rate tap takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowToast.reset();
        activity.findViewById(R.id.rateasapp).performClick();
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());

        // Any result from the second splash finishes the launcher.
        shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
