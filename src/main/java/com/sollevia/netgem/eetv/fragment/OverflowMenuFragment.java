/*
 * Builds a navigation drawer panel with a row of action icons (search, remote, companion screen,
 * fetch) and a list for jumping between the pages of the target fragment. The target fragment set
 * in newInstance decides whether the list is shown and which adapter feeds it. It also receives
 * the item clicks. In onActivityCreated the adapter is chosen and attached, and the mProgram field
 * decides whether selection calls go to the grid-page adapter or to the companion adapter. Between
 * onStart and onStop, a local broadcast refreshes the icon row and EventBus events move the
 * selection or replace the page list.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.activity.BaseActivity;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.activity.RemoteControlActivity;
import com.sollevia.netgem.eetv.adapter.OverflowMenuCompanionAdapter;
import com.sollevia.netgem.eetv.adapter.OverflowMenuCompanionAdapter.OnPhoneMenuCompanionClickListener;
import com.sollevia.netgem.eetv.adapter.OverflowMenuListAdapter;
import com.sollevia.netgem.eetv.adapter.OverflowMenuListAdapter.OnPhoneMenuItemClickListener;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.dialogs.SearchDialogFragment;
import com.sollevia.netgem.eetv.greenrobotevent.FragmentChangeEvent;
import com.sollevia.netgem.eetv.helper.ToolbarHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OverflowMenuFragment extends BaseFragment {

    public static final String TAG = OverflowMenuFragment.class.getSimpleName();
    /**
     * Bundle key for the companion flag; only the two-argument newInstance writes it, so fragments
     * from the other factory have no arguments and read it as false.
     */
    public static final String ARG_COMPANION = "ARG_COMPANION";
    private OverflowMenuListAdapter mOverflowMenuListAdapter;
    private OverflowMenuCompanionAdapter mOverflowMenuCompanionAdapter;
    /**
     * True only when a target fragment exists; every list click and the list setup are gated on
     * it.
     */
    private boolean mIsListDisplayable;
    private ViewHolder mViewHolder;
    /**
     * Non-null switches the fragment into companion mode: setSelectedPosition and the attached
     * adapter both follow this field.
     */
    private Program mProgram;

    private OnClickListener mOnSearchIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchDialogFragment searchDialogFragment = SearchDialogFragment.newInstance();
            searchDialogFragment.show(getFragmentManager(), "dialog");
        }
    };

    private OnClickListener mOnCompanionIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starting the companion screen is skipped when it is already showing, but the drawer
            // still closes in every case; the host activity must be an AbstractNavigationActivity
            // or the cast fails.
            if (!(getActivity() instanceof CompanionScreenActivity)) {
                // The program is held locally so that setSelectedPosition keeps addressing the
                // attached adapter.
                if (BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo() != null
                        && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo()
                        .getEvent() != null) {
                    Program program = BoxManager.getInstance().getActiveBox().getCurrentContent()
                            .getInfo().getEvent().toProgram();
                    Intent in = CompanionScreenActivity.makeIntent(getActivity(),
                            program);
                    startActivity(in);
                }
            }
            ((AbstractNavigationActivity) getActivity()).closeDrawer();
        }
    };

    private OnClickListener mOnFetchIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetching is offered only by BaseActivity hosts; other hosts ignore the tap without
            // closing the drawer.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).fetchToDevice();
            }
        }
    };

    private OnClickListener mOnRemoteIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(RemoteControlActivity.makeIntent(getActivity()));
            ((AbstractNavigationActivity) getActivity()).closeDrawer();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The cast is sound because the factory's generic bound forces the target to implement
            // OnPhoneMenuItemClickListener; the list position is passed through unchanged as the
            // page index.
            if (mIsListDisplayable) {
                ((OnPhoneMenuItemClickListener) getTargetFragment())
                        .navigateToPosition(position);
                ((AbstractNavigationActivity) getActivity()).closeDrawer();
            }
        }
    };

    private AdapterView.OnItemClickListener mOnCompanionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Same as the grid listener, but the target must implement the companion click
            // interface, which the two-argument factory enforces.
            if (mIsListDisplayable) {
                ((OnPhoneMenuCompanionClickListener) getTargetFragment())
                        .navigateToPosition(position);
                ((AbstractNavigationActivity) getActivity()).closeDrawer();
            }
        }
    };

    /**
     * Re-evaluates which toolbar icons apply when the box reports it is playing video; the null
     * check skips the update when no view exists.
     */
    private BroadcastReceiver mBoxIsPlayingVideoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewHolder != null) {
                ToolbarHelper.handleToolbarButtons(mViewHolder.ll_menu_icons);
            }
        }
    };

    /**
     * Builds a grid-page menu with no arguments bundle, so onActivityCreated never takes the
     * companion branch for it.
     */
    public static <T extends Fragment & OnPhoneMenuItemClickListener> OverflowMenuFragment newInstance(T callbackFragment) {
        OverflowMenuFragment fragment = new OverflowMenuFragment();
        fragment.setTargetFragment(callbackFragment, 0);
        return fragment;
    }

    public static <T extends Fragment & OnPhoneMenuCompanionClickListener> OverflowMenuFragment newInstance(T callbackFragment, boolean isCompanion) {
        OverflowMenuFragment fragment = new OverflowMenuFragment();
        fragment.setTargetFragment(callbackFragment, 0);

        Bundle args = new Bundle();
        args.putBoolean(ARG_COMPANION, isCompanion);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a target fragment there is nothing to navigate, so no adapter is built and
        // onActivityCreated hides the jump-to label instead.
        mIsListDisplayable = getTargetFragment() != null;
        if (mIsListDisplayable) {
            // Companion targets supply their program, which puts the fragment in companion mode
            // before the view exists; other non-hub targets are cast to AbstractGridFragment and
            // must be one.
            if (getTargetFragment() instanceof CompanionScreenFragment) {
                mProgram = ((CompanionScreenFragment) getTargetFragment()).getProgram();
                mOverflowMenuCompanionAdapter = new OverflowMenuCompanionAdapter(
                        getContext(), mProgram);
            } else if (!(getTargetFragment() instanceof VerticalHubsFragment)) {
                mOverflowMenuListAdapter = new OverflowMenuListAdapter(getContext(),
                        ((AbstractGridFragment) getTargetFragment()).mGridPages);
            } else {
                mOverflowMenuListAdapter = new OverflowMenuListAdapter(getContext());
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.overflow_menu_layout, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.ll_menu_icons = v.findViewById(R.id.ll_menu_icons);
        mViewHolder.searchView = (ImageView) v.findViewById(R.id.iv_search);
        mViewHolder.remoteView = (ImageView) v.findViewById(R.id.iv_remote_icon);
        mViewHolder.companionView = (ImageView) v.findViewById(R.id.iv_companion);
        mViewHolder.fetchView = (ImageView) v.findViewById(R.id.iv_fetch);
        mViewHolder.listView = (ListView) v.findViewById(R.id.navigation_options);
        mViewHolder.jumpToText = (TextView) v.findViewById(R.id.overflow_menu_text);

        // INVISIBLE rather than GONE hides the icons out of home while keeping their space in the
        // layout.
        if (BoxHelper.isOutOfHome()) {
            mViewHolder.ll_menu_icons.setVisibility(View.INVISIBLE);
        } else {
            mViewHolder.ll_menu_icons.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Falls back to the event now showing on the active box when no program was supplied; if
     * neither source yields one, mProgram stays null and the caller attaches the grid-page adapter
     * instead.
     */
    private void updateOverflowList() {
        if (mProgram == null && BoxManager.getInstance().getActiveBox().getCurrentContent()
                .getInfo() != null && BoxManager.getInstance().getActiveBox()
                .getCurrentContent().getInfo().getEvent() != null)
            mProgram = BoxManager.getInstance().getActiveBox().getCurrentContent()
                    .getInfo().getEvent().toProgram();
        if (mProgram != null) {
            mOverflowMenuCompanionAdapter = new OverflowMenuCompanionAdapter(
                    getContext(), mProgram);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mIsListDisplayable) {
            // The adapters built in onCreate are replaced here, so the instances attached below
            // are the ones built in this method.
            if (getArguments() != null && getArguments().getBoolean(ARG_COMPANION, false)) {
                updateOverflowList();
            } else if (!(getTargetFragment() instanceof VerticalHubsFragment)) {
                mOverflowMenuListAdapter = new OverflowMenuListAdapter(getContext(),
                        ((AbstractGridFragment) getTargetFragment()).mGridPages);
            } else {
                mOverflowMenuListAdapter = new OverflowMenuListAdapter(getContext());
            }
            // A null mProgram means grid mode. Vertical hubs start with index 1 selected and other
            // grids with 0. In companion mode the last row is selected, so a companion adapter
            // with 4 rows selects position 3.
            if (mProgram == null) {
                mViewHolder.listView.setAdapter(mOverflowMenuListAdapter);
                mViewHolder.listView.setOnItemClickListener(mOnItemClickListener);
                if (getTargetFragment() instanceof VerticalHubsFragment) {
                    setSelectedPosition(1);
                } else {
                    setSelectedPosition(0);
                }
            } else {
                mViewHolder.listView.setAdapter(mOverflowMenuCompanionAdapter);
                mViewHolder.listView.setOnItemClickListener(mOnCompanionItemClickListener);
                setSelectedPosition(mOverflowMenuCompanionAdapter.getCount() - 1);
            }
        } else {
            mViewHolder.jumpToText.setVisibility(View.GONE);
        }

        // Icon listeners are attached whether or not the list is shown, so the icon row works even
        // when no target fragment exists.
        mViewHolder.fetchView.setOnClickListener(mOnFetchIconClickListener);
        mViewHolder.companionView.setOnClickListener(mOnCompanionIconClickListener);
        mViewHolder.searchView.setOnClickListener(mOnSearchIconClickListener);
        mViewHolder.remoteView.setOnClickListener(mOnRemoteIconClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the icon row reflects the box state after the fragment returns
        // to the screen.
        ToolbarHelper.handleToolbarButtons(mViewHolder.ll_menu_icons);
    }

    /**
     * Chooses the adapter by mProgram, the same rule used when attaching, so the highlight lands
     * on the visible list; a missing adapter makes the call a no-op.
     */
    public void setSelectedPosition(int position) {
        if (mProgram == null) {
            if (mOverflowMenuListAdapter != null) {
                mOverflowMenuListAdapter.setSelectedPosition(position);
                mOverflowMenuListAdapter.notifyDataSetChanged();
            }
        } else {
            if (mOverflowMenuCompanionAdapter != null) {
                mOverflowMenuCompanionAdapter.setSelectedPosition(position);
                mOverflowMenuCompanionAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Dropping the holder lets the broadcast receiver detect that no view is left to update.
        mViewHolder = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so broadcasts and events arrive only
        // while the fragment is started.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(mBoxIsPlayingVideoBroadcastReceiver, new IntentFilter("BROADCAST_BOX_PLAYING_VIDEO"));
        // EventBus requires the @Subscribe methods below to exist on this class; registering twice
        // without unregistering would throw, so the onStart/onStop pairing matters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBoxIsPlayingVideoBroadcastReceiver);
    }

    @Subscribe
    public void onMessageEvent(FragmentChangeEvent event) {
        // The event index is treated as a list position, so it must match the adapter's row order.
        setSelectedPosition(event.getIndex());
    }

    @Subscribe
    public void onFilterChange(List<GridPage> pages) {
        if (mOverflowMenuListAdapter != null) {
            mOverflowMenuListAdapter.refresh(pages);
        }
    }

    /**
     * Exposes the grid-page adapter, which is null when there is no target fragment.
     */
    public OverflowMenuListAdapter getOverflowMenuListAdapter() {
        return mOverflowMenuListAdapter;
    }

    /**
     * Caches view lookups from onCreateView so the lifecycle methods and listeners avoid repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        ImageView companionView;
        ImageView remoteView;
        ImageView fetchView;
        ImageView searchView;
        TextView jumpToText;
        ListView listView;
        View ll_menu_icons;
    }

}
