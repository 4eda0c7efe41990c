package com.evlalor.voicelockscreen.apps2019.SplashExit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * The exit screen's grid: each item shows an app's icon and name; ExitActivity handles the taps.
 * The two flags that ExitActivity passes change nothing in how the items look.
 */
public class ExitApplistAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppList> appList;

    public ExitApplistAdapter(Context context, ArrayList<AppList> appList, boolean isSplash, boolean isExit) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused. Binding overwrites both the name and the icon, so a reused
        // view shows no stale app.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        }
        // Items look the same as on the splash grids, because both screens share one binding.
        return FirstApplistAdapter.bindApp(convertView, appList.get(position));
    }
}
