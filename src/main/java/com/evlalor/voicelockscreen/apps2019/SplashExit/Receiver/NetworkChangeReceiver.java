/*
 * Forwards each broadcast it receives to setNetworkdetail on the screen it was built with, but
 * only when that screen is a FirstSplashActivity, SecondSplashActivity or ExitActivity.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evlalor.voicelockscreen.apps2019.SplashExit.activities.ExitActivity;
import com.evlalor.voicelockscreen.apps2019.SplashExit.activities.FirstSplashActivity;
import com.evlalor.voicelockscreen.apps2019.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    Context context;

    public NetworkChangeReceiver() {

    }

    /**
     * The screen is fixed at construction. The no-argument constructor leaves it null, so a
     * receiver built that way ignores every broadcast.
     */
    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatch goes by the stored context, not the one passed in, so only the registering
        // screen is notified.
        if(this.context instanceof FirstSplashActivity) {
            ((FirstSplashActivity) this.context).setNetworkdetail();
        }else if(this.context instanceof SecondSplashActivity){
            ((SecondSplashActivity) this.context).setNetworkdetail();
        } else if(this.context instanceof ExitActivity){
            ((ExitActivity) this.context).setNetworkdetail();
        }
    }

}
