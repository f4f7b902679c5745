/*
 * Turns a list of Hub values into pager pages, one fragment per hub, and gives each page a width
 * fraction and a title. setHubs must be called before the page, title or position methods: it
 * stores the list, fills a width table indexed by page position from each hub's initial size, and
 * refreshes the pager. getPageWidth reads that table or uses fixed sizes, depending on whether the
 * box is out of home and whether the device is a tablet. The personal TV title is rebuilt from the
 * stored name of the active box, or failing that the last paired box, on each title request.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Box;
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
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.PagerAdapterAlignCenter;

import java.util.List;
import java.util.Locale;

public class HubsAdapterHorizontal extends PagerAdapterAlignCenter {

    /**
     * Null until setHubs runs; only getCount guards against that, so the other lookups need
     * setHubs first.
     */
    private List<Hub> mHubs;
    /**
     * Width fraction per page position, rebuilt from scratch on every setHubs call.
     */
    private SparseArrayCompat<Float> mPageWidths;
    /**
     * Cached box name for the personal TV title; getPageTitle compares it before and after each
     * lookup.
     */
    private String mPersonalTvTitle;

    public HubsAdapterHorizontal(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public HubsAdapterHorizontal(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        // The name is only preloaded when in home; otherwise it is first filled in by
        // getPageTitle.
        if (BoxHelper.isInHome()) {
            updatePersonalName(context);
        }
    }

    /**
     * Hubs are matched by name, not identity; a hub that is not in the list gives 0, so the pager
     * falls back to the first page.
     */
    public int getHubPosition(final Hub hubtoCheck) {
        for (Hub hub : mHubs) {
            if (hub.getName().equals(hubtoCheck.getName())) {
                return mHubs.indexOf(hub);
            }
        }

        return 0;
    }

    public void updatePersonalName(final Context context) {
        final Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            // The stored name is looked up by the active box's device key; with no active box the
            // cached name stays as it was.
            mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(context, BoxManager.getInstance().getActiveBox().getDeviceKey());
        }
    }

    public void setHubs(final List<Hub> hubs) {
        mHubs = hubs;
        // Each position gets its hub's initial size; for example [LIVE_TV, EPG] yields {0: LIVE_TV
        // size, 1: EPG size}.
        mPageWidths = new SparseArrayCompat<>(hubs.size());
        for (int index = 0; index < hubs.size(); index++) {
            final Hub hub = hubs.get(index);
            mPageWidths.put(index, hub.getInitialHubSize().getSize());
        }

        // Makes the pager ask again for the count, widths and fragments of the new list.
        notifyDataSetChanged();
    }

    /**
     * Sums the seeded widths only, so it ignores the fixed sizes that getPageWidth returns for the
     * first positions when out of home.
     */
    public float getTotalWidth() {
        float totalWidth = 0;
        for (int index = 0; index < mPageWidths.size(); index++) {
            totalWidth += mPageWidths.valueAt(index);
        }
        return totalWidth;
    }

    @Override
    public Fragment getItem(final int position) {
        BaseFragment fragment;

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
            case REPLAYS:
                fragment = ReplayHubFragment.newInstance();
                break;
            case TOOLS:
                fragment = ToolsHubFragment.newInstance();
                break;
            case NO_CONNECTION:
                fragment = NoConnectionHubFragment.newInstance();
                break;
            case SCHEDULED_RECORDINGS:
                fragment = ScheduledRecordingsHubFragment.newInstance();
                break;
            case EPG:
                fragment = EpgHubFragment.newInstance();
                break;
            default:
                // Any hub value not listed above produces no fragment.
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public float getPageWidth(final int position) {
        // Out of home, the first three positions have fixed sizes. On a tablet, position 1 gives
        // THREE_VIGNETTES and position 4 gives its seeded width; on a phone, position 0 gives
        // EPG_PHONE_SPECIAL.
        if (BoxHelper.isOutOfHome()) {
            if (AppManager.getInstance().isTablet()) {
                switch (position) {
                    case 0:
                        return HubSize.ONE_VIGNETTE.getSize();
                    case 1:
                        return HubSize.THREE_VIGNETTES.getSize();
                    case 2:
                        return HubSize.ONE_VIGNETTE.getSize();
                    default:
                        return mPageWidths.get(position);
                }
            } else {
                switch (position) {
                    case 0:
                        return HubSize.EPG_PHONE_SPECIAL.getSize();
                    case 1:
                    case 2:
                        return HubSize.FULL_PHONE.getSize();
                    default:
                        return mPageWidths.get(position);
                }
            }
        } else {
            if (AppManager.getInstance().isTablet()) {
                // In home on a tablet, the size falls back to ONE_VIGNETTE until setHubs has
                // filled the table.
                return mPageWidths != null ? mPageWidths.get(position) : HubSize.ONE_VIGNETTE.getSize();
            } else {
                return HubSize.FULL_PHONE.getSize();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        CharSequence title = null;

        if (mHubs.get(position) == Hub.DISCOVERY) {
            title = CoreManager.getInstance().getApplicationContext().getString(R.string.ee_tv);
        } else if (mHubs.get(position) == Hub.PERSONAL_TV) {
            // Kept so a change of box name can be detected after the lookups below.
            final String previousTitle = mPersonalTvTitle;
            final Box activeBox = BoxManager.getInstance().getActiveBox();
            if (activeBox != null) {
                mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(EETVApplication.getContext(), activeBox.getDeviceKey());
            }
            // With no active box, or no name stored for it, the last paired box's stored name is
            // used.
            if (TextUtils.isEmpty(mPersonalTvTitle)) {
                final String lastBox = PreferencesHelper.getLastPairedBox(EETVApplication.getContext());
                if (lastBox != null) {
                    mPersonalTvTitle = PreferencesHelper.getBoxNameFromId(EETVApplication.getContext(), lastBox);
                }
            }
            // A changed name triggers a pager refresh; because getItemPosition returns
            // POSITION_NONE, this rebuilds the pages as well.
            if (!TextUtils.equals(previousTitle, mPersonalTvTitle)) {
                notifyDataSetChanged();
            }
            if (!TextUtils.isEmpty(mPersonalTvTitle)) {
                // The name is tested case-insensitively: "Kids" becomes "Kids' TV", and "Lounge"
                // becomes "Lounge'S TV".
                if (mPersonalTvTitle.toUpperCase().endsWith("S")) {
                    title = String.format(Locale.getDefault(), "%s' TV", mPersonalTvTitle);
                } else {
                    title = String.format(Locale.getDefault(), "%s'S TV", mPersonalTvTitle);
                }
            }
        }

        // Other hubs, and personal TV when no box name was found, fall back to the hub's name.
        if (title == null) {
            title = mHubs.get(position).getName();
        }

        return title;
    }

    @Override
    public int getCount() {
        return mHubs != null ? mHubs.size() : 0;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Every existing page is reported as gone on each refresh, so fragments are recreated for
        // the current hub list.
        return POSITION_NONE;
    }
}
