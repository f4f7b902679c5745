/*
 * Shows one page of local media as a grid of up to nine tiles under a page title, and tapping a
 * tile opens the video player at that item's position. newInstance packs the items and title into
 * the arguments, onCreate reads them back, and onCreateView collects the nine tile views in order.
 * onActivityCreated then sets the title and binds items to tiles, so binding needs both the
 * arguments from onCreate and the holder from onCreateView.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.service.LocalMediaStreamServer;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaGridPageFragment extends BaseFragment {

    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_TITLE  = "ARG_TITLE";
    private ViewHolder mViewHolder;
    private ArrayList<LocalMedia> mItems;
    private String mTitle;

    LocalMediaStreamServer mServer;

    public static LocalMediaGridPageFragment newInstance(List<GridItem> items, String pageTitle) {
        LocalMediaGridPageFragment f = new LocalMediaGridPageFragment();
        Bundle args = new Bundle();
        // The raw cast needs the caller to pass an actual ArrayList, since any other List type
        // throws ClassCastException here.
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        args.putString(ARG_TITLE, pageTitle);
        f.setArguments(args);
        return f;
    }

    public LocalMediaGridPageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = getArguments().getParcelableArrayList(ARG_ITEMS);
        mTitle = getArguments().getString(ARG_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.localmedia_grid_page_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.title = ((TextView) v.findViewById(R.id.title));
        // The order of these adds fixes the mapping, so tile i shows item i; this class never
        // changes the visibility of tiles past the item count.
        mViewHolder.programVignettes = new ArrayList<>();
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_1));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_2));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_3));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_4));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_5));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_6));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_7));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_8));
        mViewHolder.programVignettes.add((VignetteLocalmediaView) v.findViewById(R.id.program_9));
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mViewHolder.title != null) {
            mViewHolder.title.setText(mTitle);
        }

        bind();
    }

    private void bind() {
        // The divisor is the number of rows of three, rounded up: 7 items give ceil(2.33) = 3 rows
        // and a width of about 0.333, while 4 items give 2 rows and 0.5. An empty list gives 1f /
        // 0, which is Infinity rather than an exception, and it goes unused because the loop never
        // runs.
        int rows = (int) Math.ceil(mItems.size() / 3.0);
        float widthPercent = 1f / rows;
        // Both bounds apply, so items past the ninth are never shown.
        for (int i = 0; i < mViewHolder.programVignettes.size() && i < mItems.size(); i++) {
            VignetteLocalmediaView vignetteLocalmediaView = mViewHolder.programVignettes.get(i);
            // A null entry means findViewById found no such tile, so binding stops and no later
            // item is shown.
            if (vignetteLocalmediaView == null) {
                break;
            }
            vignetteLocalmediaView.bind(mItems.get(i));

            if (AppManager.getInstance().isTablet()) {
                // On tablets each tile's parent must be a PercentRelativeLayout, or this cast
                // fails. The percent info is changed in place, so requestLayout is needed for the
                // new width to take effect.
                PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) vignetteLocalmediaView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
                info.widthPercent = widthPercent;
                vignetteLocalmediaView.requestLayout();
            }

            vignetteLocalmediaView.setVisibility(View.VISIBLE);
            vignetteLocalmediaView.setOnClickListener(mOnVignetteClickListener);
        }
    }

    /**
     * One listener serves every tile and reads the item back from the tapped view.
     */
    private View.OnClickListener mOnVignetteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalMedia gridItem = ((VignetteLocalmediaView) view).getGridItem();

            // indexOf returns the position of the first equal element, so equal duplicates all
            // open at the first of them.
            getContext().startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.LOCALMEDIA, mItems.indexOf(gridItem)));
        }
    };

    @Override
    public void onDestroyView() {
        // Drops the holder so the fragment keeps no references to the destroyed views.
        mViewHolder = null;
        super.onDestroyView();
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Views found in onCreateView; the holder is null between onDestroyView and the next
     * onCreateView.
     */
    private static class ViewHolder {
        TextView title;
        List<VignetteLocalmediaView> programVignettes;
    }
}
