/*
 * Provides the three pages of the remote-control pager and creates a new fragment each time the
 * pager asks for a page. Page 0 is the main remote. Page 1 is the number pad on tablets and the
 * program page on phones. Any other position gets the number pad, so on tablets pages 1 and 2 both
 * show one.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.fragment.RemoteMainFragment;
import com.sollevia.netgem.eetv.fragment.RemoteNumberFragment;
import com.sollevia.netgem.eetv.fragment.RemoteProgramFragment;
import com.sollevia.netgem.eetv.manager.AppManager;

public class RemoteViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The page count must match the positions getItem handles; positions from 2 up fall into the
     * switch's default branch.
     */
    private static final int NUM_PAGES = 3;

    public RemoteViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = RemoteMainFragment.newInstance();
                break;
            case 1:
                if(AppManager.getInstance().isTablet()) {
                    fragment = RemoteNumberFragment.newInstance();
                } else {
                    fragment = RemoteProgramFragment.newInstance();
                }

                break;
            default:
                fragment = RemoteNumberFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
