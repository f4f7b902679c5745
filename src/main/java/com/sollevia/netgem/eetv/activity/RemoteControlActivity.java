/*
 * Shows the remote control screen on the phone or tablet subclass, with a single
 * RemoteControlFragment placed into a container layout under its tag. Keyboard input is routed to
 * that fragment by looking it up by the same tag.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.phone.RemoteControlActivityPhone;
import com.sollevia.netgem.eetv.activity.tablet.RemoteControlActivityTablet;
import com.sollevia.netgem.eetv.fragment.RemoteControlFragment;
import com.sollevia.netgem.eetv.manager.AppManager;

public class RemoteControlActivity extends BaseActivity {

    public static Intent makeIntent(Context context) {
        return AppManager.getInstance().isTablet()
                ? new Intent(context, RemoteControlActivityTablet.class)
                : new Intent(context, RemoteControlActivityPhone.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remote_control_activity);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adding the fragment under RemoteControlFragment.TAG is what lets dispatchKeyEvent find
        // it later.
        ft.replace(R.id.remote_control_container, RemoteControlFragment.newInstance(), RemoteControlFragment.TAG);
        ft.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are forwarded, so each key press reaches the fragment once. True is
        // returned for every event without calling super, so the activity's default key dispatch
        // does not run.
        if (getSupportFragmentManager().findFragmentByTag(RemoteControlFragment.TAG) != null && event.getAction() == KeyEvent.ACTION_UP) {
            ((RemoteControlFragment) getSupportFragmentManager().findFragmentByTag(RemoteControlFragment.TAG)).handleKeyboardInput(event);
        }
        return true;
    }

}
