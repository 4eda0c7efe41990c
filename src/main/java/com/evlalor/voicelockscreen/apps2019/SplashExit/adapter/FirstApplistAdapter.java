/*
 * Turns AppList items into tiles for the splash screens' RecyclerViews and lends its binding step
 * to the exit screen's GridView adapter, so both lists look alike. bindApp fills the name and icon
 * of a view. onBindViewHolder calls it and adds a tap that sends the app's link out as an
 * ACTION_VIEW intent. The adapter keeps the list reference it was given, so the count and items
 * follow that list as it stands.
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalor.voicelockscreen.apps2019.R;
import com.evlalor.voicelockscreen.apps2019.SplashExit.modal.AppList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The app grid of the splash screens: each item shows an app's icon and name, and a tap opens
 * the app's link.
 */
public class FirstApplistAdapter extends RecyclerView.Adapter<FirstApplistAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppList> appList;

    public FirstApplistAdapter(Context context, ArrayList<AppList> appList) {
        this.context = context;
        this.appList = appList;
    }

    /**
     * Package-private so that ExitApplistAdapter can reuse it on a recycled view. Picasso shows
     * the launcher icon until the app's icon arrives. The same view is returned so a caller can
     * hand it straight back from getView.
     */
    static View bindApp(View itemView, AppList app) {
        ((TextView) itemView.findViewById(R.id.tv_app_name)).setText(app.getAppName());
        Picasso.with(itemView.getContext()).load(app.getAppIcon()).placeholder(R.mipmap.ic_launcher)
                .into((ImageView) itemView.findViewById(R.id.iv_app_icon));
        return itemView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The variable is final so the anonymous listener can capture this position's app. Each
        // bind replaces the listener on a recycled item view, so a tap never opens a stale app.
        final AppList app = appList.get(position);
        bindApp(holder.itemView, app);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no installed activity handles the link, startActivity throws
                    // ActivityNotFoundException; the catch below turns that into a toast instead
                    // of a crash.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppUrl())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
