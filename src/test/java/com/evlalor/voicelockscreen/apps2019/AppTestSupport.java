package com.evlalor.voicelockscreen.apps2019;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.rules.ExternalResource;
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

    /**
     * Runs the app-list server from stubs/ where Globals points, with Globals cleared of what an
     * earlier test left; it stops once the app's background requests are done, so none reaches
     * the next test's server.
     */
    public static class ServerRule extends ExternalResource {
        public AppServer server;

        @Override
        protected void before() throws Throwable {
            // Statics outlive a test, so each test starts with empty lists and no links.
            Globals.splashAppList = new ArrayList<>();
            Globals.exitAppList = new ArrayList<>();
            Globals.accountLink = null;
            Globals.privacyPolicy = null;
            // The port comes from SERVER_URL, so the server listens where the app requests go.
            server = AppServer.start(URI.create(Globals.SERVER_URL).getPort());
        }

        @Override
        protected void after() {
            // An empty task queued behind every AsyncTask on the serial executor. Once it has run,
            // every earlier request is done.
            FutureTask<Void> drained = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(drained);
            try {
                // Waits at most 10 seconds. The server is stopped even when the wait fails.
                drained.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                server.stop();
            }
        }
    }

    /** Sends the connectivity broadcast that a device sends to a receiver when it registers. */
    public static void sendConnectivityChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the receivers run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, Globals.CheckNet returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, as the server's replies arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds. Idling lets onPostExecute deliver each reply.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
