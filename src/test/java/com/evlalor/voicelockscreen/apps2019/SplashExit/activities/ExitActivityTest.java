/*
 * Runs ExitActivity against the stub server that ServerRule starts. The tests cover filling the
 * grid after the connectivity broadcast, a rate dialog that stops appearing once rated, the exit
 * prompt opened by back, the offline case, and the chain of results that closes the exit screen,
 * the second splash and the launcher. Results between activities are passed by hand, because
 * Robolectric does not deliver them between activities built separately.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.evlalor.voicelockscreen.apps2019.AppTestSupport;
import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * Clears Globals and starts the server before each test. After the test it waits for the
     * serial AsyncTask queue, so no request reaches the next test's server.
     */
    @Rule
    public final AppTestSupport.ServerRule stub = new AppTestSupport.ServerRule();

    @Test
    public void onlineTheGridFillsFromTheServerAndATapOpensThatApp() throws Exception {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The list request waits for this broadcast, which a device sends to a receiver as it
        // registers.
        AppTestSupport.sendConnectivityChange();
        final GridView grid = activity.findViewById(R.id.rvAppList);
        // waitFor idles the main looper so onPostExecute can run; the stub serves two exit apps.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        // Position 1 is the second app, and the started intent carries that app's link.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.photoframes", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRateDialogShowsUntilItsImageIsTapped() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Tapping the image dismisses the dialog, records isRated in the default preferences and
        // opens this package's market page.
        rate.findViewById(R.id.rate).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // ShadowDialog is reset so only dialogs from the second activity count. isRated persists,
        // so no dialog appears.
        ShadowDialog.reset();
        Robolectric.buildActivity(ExitActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backRevealsThePromptAndNoClosesTheScreen() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        View prompt = activity.findViewById(R.id.exit_dialog);
        assertEquals(View.GONE, prompt.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The prompt's "no" closes the whole screen rather than only the prompt.
        activity.findViewById(R.id.txtNo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineWithNothingStoredThePromptShowsAtOnce() {
        AppTestSupport.goOffline();
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        AppTestSupport.sendConnectivityChange();
        // Offline, with no "exit_json" stored, there is no grid to show, so the prompt appears at
        // once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_dialog).getVisibility());
    }

    @Test
    public void yesAndDoneCloseTheExitScreenTheSecondSplashAndTheLauncher() {
        FirstSplashActivity launcher = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        launcher.findViewById(R.id.getstarted).performClick();
        ShadowActivity.IntentForResult toSecond = shadowOf(launcher).getNextStartedActivityForResult();
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond.intent).setup().get();
        second.onBackPressed();
        ShadowActivity.IntentForResult toExit = shadowOf(second).getNextStartedActivityForResult();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();

        exit.onBackPressed();
        exit.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertTrue(exit.isFinishing());

        // The exit screen's result code finishes the second splash, and the second splash's result
        // code then finishes the launcher.
        shadowOf(second).receiveResult(toExit.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(second.isFinishing());
        shadowOf(launcher).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), null);
        assertTrue(launcher.isFinishing());
    }
}
