/*
 * Prints the launcher activity's first screen once the app list has arrived, blocking until
 * Globals.splashAppList is non-empty before it lays out and walks the view tree.
 */
package com.evlalor.voicelockscreen.apps2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, outside the test run (mvn -q test -Dtest=StartApp): Robolectric hosts the app
 * as a device would. It starts the app-list server from stubs/, opens the launcher activity that
 * the manifest names, sends the connectivity broadcast, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final AppTestSupport.ServerRule stub = new AppTestSupport.ServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next statement would then fail with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the component named by the launch intent is not
        // an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppTestSupport.sendConnectivityChange();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Globals.splashAppList.isEmpty();
            }
        });
        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 1080 by 1920 so that the printed
        // tree has been through a full layout pass.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println(launch.getComponent().getShortClassName() + " shows:");
        print(screen);
    }

    /**
     * Walks depth first, and a view that is not VISIBLE is skipped together with all its children.
     * A TextView, which includes buttons, prints its text and is not descended into. An ImageView
     * prints only when it has an id, shown as the id's entry name, and any other ViewGroup
     * recurses into its children in order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("  [image " + view.getResources().getResourceEntryName(view.getId()) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
