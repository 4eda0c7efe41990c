package com.evlalor.voicelockscreen.apps2019;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/** What the tests and the start share: the stub server, the device's network, and waiting. */
public class AppTestSupport {

    /** Starts the app-list server from stubs/ where Globals points, and clears what an earlier run left in Globals. */
    public static AppServer startServer() throws Exception {
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
        return AppServer.start(URI.create(Globals.SERVER_URL).getPort());
    }

    /** Stops the server once the app's background requests of this test are done, so none reaches the next test's server. */
    public static void stopServer(AppServer server) throws Exception {
        FutureTask<Void> drained = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
        server.stop();
    }

    /** Sends the connectivity broadcast that a device sends to a receiver when it registers. */
    public static void sendConnectivityChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, as the server's replies arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
