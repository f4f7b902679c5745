/*
 * Supplies one hub fragment per Hub entry to a view pager and decides each page's width and title.
 * setHubs stores the hubs and records each hub's initial size by position; getItem, getPageWidth
 * and getPageTitle then read them by position. Widths depend on whether the box is in or out of
 * home and on tablet versus phone, and the personal TV title follows the active or last paired box
 * name. Every notifyDataSetChanged makes the pager rebuild all hub fragments, since
 * getItemPosition always reports POSITION_NONE.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.core.model.HubSize;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.fragment.hubs.DiscoveryBoxHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.EpgHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.LiveTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.NoConnectionHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.PersonalTvHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.RecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ReplayHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ScheduledRecordingsHubFragment;
import com.sollevia.netgem.eetv.fragment.hubs.ToolsHubFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.List;

public class HubsAdapter extends FragmentStatePagerAdapter {

    private List<Hub> mHubs;
    private SparseArrayCompat<Float> mPageWidths;
    /**
     * Box name used as the personal TV title; set by updatePersonalName and reread on every
     * getPageTitle call for that hub.
     */
    private String mPersonalTvTitle;

    public HubsAdapter(FragmentManager fm) {
        super(fm);
    }

    public HubsAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The name is looked up here only in home; otherwise it stays null until
        // updatePersonalName or getPageTitle sets it.
        if (BoxHelper.isInHome()) {
            updatePersonalName(context);
        }
    }

    /**
     * Hubs are matched by name and the index of the first match is returned; a hub not in the list
     * yields 0, the same as the first hub.
     */
    public int getHubPosition(Hub hubtoCheck) {
        for (Hub hub : mHubs) {
            if (hub.getName().equals(hubtoCheck.getName())) {
                return mHubs.indexOf(hub);
            }
        }
        return 0;
    }

    public void updatePersonalName(Context context) {
        if (BoxManager.getInstance().getActiveBox() != null) {
            mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(context, BoxManager.getInstance().getActiveBox().getDeviceKey());
        }
    }

    public void setHubs(List<Hub> hubs) {
        mHubs = hubs;
        // Keys are positions, so the widths line up with getPageWidth's position argument; setHubs
        // has to be called before the pager asks for widths.
        mPageWidths = new SparseArrayCompat<>(hubs.size());
        for (int i = 0; i < hubs.size(); i++) {
            final Hub hub = hubs.get(i);
            mPageWidths.put(i, hub.getInitialHubSize().getSize());
        }

        notifyDataSetChanged();
    }

    /**
     * Sums the initial hub sizes stored by setHubs, not the widths getPageWidth substitutes for
     * out-of-home or phone layouts.
     */
    public float getTotalWidth() {
        float total = 0f;
        for (int i = 0; i < mPageWidths.size(); i++) {
            total += mPageWidths.valueAt(i);
        }
        return total;
    }

    @Override
    public Fragment getItem(int position) {
        final BaseFragment fragment;
        switch (mHubs.get(position)) {
            case DISCOVERY:
                fragment = DiscoveryBoxHubFragment.newInstance();
                break;
            case PERSONAL_TV:
                fragment = PersonalTvHubFragment.newInstance();
                break;
            case LIVE_TV:
                fragment = LiveTvHubFragment.newInstance();
                break;
            case RECORDINGS:
                fragment = RecordingsHubFragment.newInstance();
                break;
            case SCHEDULED_RECORDINGS:
                fragment = ScheduledRecordingsHubFragment.newInstance();
                break;
            case REPLAYS:
                fragment = ReplayHubFragment.newInstance();
                break;
            case TOOLS:
                fragment = ToolsHubFragment.newInstance();
                break;
            case EPG:
                fragment = EpgHubFragment.newInstance();
                break;
            case NO_CONNECTION:
                fragment = NoConnectionHubFragment.newInstance();
                break;
            // Hubs not listed above yield no fragment.
            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        final boolean isTablet = AppManager.getInstance().isTablet();
        final float pageWidth;

        // Out of home, the first three positions get fixed sizes whatever hub they hold, and later
        // positions use the sizes stored by setHubs.
        if (BoxHelper.isOutOfHome()) {
            if (isTablet) {
                switch (position) {
                    case 0:
                        pageWidth = HubSize.ONE_VIGNETTE.getSize();
                        break;
                    case 1:
                    case 2:
                        pageWidth = HubSize.THREE_VIGNETTES.getSize();
                        break;
                    default:
                        pageWidth = mPageWidths.get(position);
                }
            } else {
                switch (position) {
                    case 0:
                        //EPG
                        pageWidth = HubSize.EPG_PHONE_SPECIAL.getSize();
                        break;
                    case 1:
                    case 2:
                        pageWidth = HubSize.FULL_PHONE.getSize();
                        break;
                    default:
                        pageWidth = mPageWidths.get(position);
                }
            }
        } else {
            if (isTablet) {
                pageWidth = mPageWidths.get(position);
            }
            else {
                // On a phone in home every page is full width, except a personal TV hub at
                // position 0, which gets its own phone size.
                switch (position) {
                    case 0:
                        if (mHubs.get(position) == Hub.PERSONAL_TV) {
                            return HubSize.PHONE_PERSONAL_TV.getSize();
                        }
                        break;
                    default:
                }
                pageWidth = HubSize.FULL_PHONE.getSize();
            }
        }
        return pageWidth;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name;
        if (mHubs.get(position) == Hub.DISCOVERY) {
            name = CoreManager.getInstance().getApplicationContext().getString(R.string.ee_tv);
        } else if (mHubs.get(position) == Hub.PERSONAL_TV) {
            // The name is reread from preferences for the active box, falling back to the last
            // paired box and then to the hub's own name.
            final String previousTitle = mPersonalTvTitle;
            mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(EETVApplication.getContext(), BoxManager.getInstance().getActiveBox().getDeviceKey());
            if (TextUtils.isEmpty(mPersonalTvTitle)) {
                String lastBoxId = PreferencesHelper.getLastPairedBox(EETVApplication.getContext());
                if (lastBoxId != null) {
                    mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(EETVApplication.getContext(), lastBoxId);
                }
            }

            if (TextUtils.isEmpty(mPersonalTvTitle)) {
                name = mHubs.get(position).getName();
            } else {
                // A changed name triggers notifyDataSetChanged so the pager is refreshed with the
                // new title; because getItemPosition returns POSITION_NONE this also rebuilds the
                // hub fragments.
                if (!mPersonalTvTitle.equals(previousTitle)) {
                    notifyDataSetChanged();
                }
                name = ConverterUtils.setPersonalNameFormat(mPersonalTvTitle);
            }
        } else {
            name = mHubs.get(position).getName();
        }
        return name;
    }

    @Override
    public int getCount() {
        return mHubs != null ? mHubs.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
