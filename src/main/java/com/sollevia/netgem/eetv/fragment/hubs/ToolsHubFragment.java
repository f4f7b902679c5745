/*
 * Shows the tools hub, made of three buttons that each open another screen. Help builds an
 * ACTION_VIEW intent for the URL in the help_url string resource, so the system picks an app to
 * show it. Settings and Status start the activities built by SettingsActivity.makeIntent and
 * StatusActivity.makeIntent with the fragment's context. The views are looked up in onCreateView,
 * and their click listeners are attached later in onActivityCreated, so the layout must include
 * all three button ids.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SettingsActivity;
import com.sollevia.netgem.eetv.activity.StatusActivity;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.fragment.BaseFragment;

public class ToolsHubFragment extends BaseFragment {

    public static ToolsHubFragment newInstance() {
        return new ToolsHubFragment();
    }

    /**
     * Set in onCreateView and read in onActivityCreated, so listeners are only set once the views
     * exist.
     */
    private ViewHolder mViewHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tools_layout, container, false);

        mViewHolder = new ViewHolder();
        // Each button is cast to RelativeLayout, so the matching layout views must be of that
        // type.
        mViewHolder.mHelpButton = (RelativeLayout) v.findViewById(R.id.help_button);
        mViewHolder.mSettingButton = (RelativeLayout) v.findViewById(R.id.settings_button);
        mViewHolder.mStatusButton = (RelativeLayout) v.findViewById(R.id.status_button);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here rather than in onCreateView. They rely on the holder filled
        // there.
        mViewHolder.mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read through the application context, not the fragment's own context.
                final String url = EETVApplication.getContext().getResources().getString(R.string.help_url);
                // An implicit intent: any installed app that handles viewing this URI can open it.
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        mViewHolder.mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext is the fragment's host context, passed to the activity's own intent
                // factory.
                startActivity(SettingsActivity.makeIntent(getContext()));
            }
        });

        mViewHolder.mStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(StatusActivity.makeIntent(getContext()));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Static classes
    private static class ViewHolder {
        RelativeLayout mHelpButton;
        RelativeLayout mSettingButton;
        RelativeLayout mStatusButton;

        TextView mStatusText;
        TextView mHelpText;
        TextView mSettingsText;
    }
}
