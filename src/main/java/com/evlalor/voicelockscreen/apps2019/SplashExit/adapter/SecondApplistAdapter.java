package com.evlalor.voicelockscreen.apps2019.SplashExit.adapter;

import android.content.Context;

import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * The app row of the second splash screen: the same items as the first splash screen's grid.
 */
public class SecondApplistAdapter extends FirstApplistAdapter {

    /**
     * Adds nothing: binding, taps and the count all come from FirstApplistAdapter.
     */
    public SecondApplistAdapter(Context context, ArrayList<AppList> appList) {
        super(context, appList);
    }
}
