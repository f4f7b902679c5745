/*
 * Shows one programme from a GridItem as a tile: preview image, channel logo, title with an
 * optional season line, corner badges with a watch count, scheduled and trending flags, a progress
 * bar and a rating percentage. Each constructor inflates the layout and caches its child views in
 * init. bind loads the image and logo at once, then runs SetGridItemStatusUseCase on the io
 * scheduler and, back on the main thread, stores the status and calls bindVignette, which chooses
 * the badges by descriptor type. The pending lookup lives in mStatusDisposable: it is disposed on
 * rebind and on detach, and a disposed one makes reattachment rebind. bindMyChannel is a separate
 * synchronous path that fills the flags from ProgramHelper.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.SearchHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridItemStatus;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.usecases.SetGridItemStatusUseCase;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.ChannelManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VignetteProgrammeView extends RelativeLayout {

    /**
     * When the wrapped programme has this id, bind shows the default image instead of loading
     * programme artwork.
     */
    private static final String PLACEHOLDER_PROGRAM_ID = "-9999";
    /**
     * bindVignette reads this helper's list of programmes matching the searched text to recompute
     * the trending flag.
     */
    private final SearchHelper mSearchHelperInstance = SearchHelper.getInstance();
    private ImageView mProgramPreview;
    private ChannelLogoView mChannelLogo;
    private View mScheduledFlag;
    private View mSeriesScheduledFlag;
    private View mTwitterFlag;
    private TextView mProgramTitle, mProgramTitleBottom;
    private View mTopCornerRecordingContainer;
    private View mTopCornerRecordingBackground;
    private TextView mTopCornerRecordingAmount;
    private View mTopCornerSearchContainer;
    private View mTopCornerSearchBackground;
    private TextView mTopCornerSearchAmount;
    private View mTopCornerReplayContainer;
    private View mTopCornerReplayBackground;
    private TextView mTopCornerReplayAmount;
    private View mIsReplayButton;
    private ProgressBar mProgressBar;
    private LinearLayout titleContainer;
    /**
     * Set through setParentHub; when it is LIVE_TV, the RECORDING branch keeps the watch-count
     * badge hidden even when it would otherwise show.
     */
    private Hub parentHub;
    private TextView mRatePercentages;
    private View mRateContainer;

    public VignetteProgrammeView(Context context) {
        super(context);
        inflate();
    }

    public VignetteProgrammeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public VignetteProgrammeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate();
    }

    /**
     * Returns the item from the last bind or bindMyChannel call, or null before either has run.
     */
    public GridItem getGridItem() {
        return mGridItem;
    }

    /**
     * Each constructor calls this, so the child lookups in init finish before any bind; a subclass
     * overriding getLayoutId must keep the ids init looks up, or those fields stay null.
     */
    protected void inflate() {
        inflate(getContext(), getLayoutId(), this);
        init();
    }

    protected int getLayoutId() {
        return R.layout.programme_vignette_view;
    }

    /**
     * Views missing from the layout leave their fields null, and only setTitleBottomVisibility
     * checks for that.
     */
    protected void init() {

        mProgramPreview = findViewById(R.id.program_preview);

        mTopCornerRecordingContainer = findViewById(R.id.ready_to_watch_recording_container);
        mTopCornerRecordingBackground = findViewById(R.id.ready_to_watch_recording_background);
        mTopCornerRecordingAmount = findViewById(R.id.ready_to_watch_recording_text);
        mTopCornerReplayContainer = findViewById(R.id.ready_to_watch_replay_container);
        mTopCornerReplayBackground = findViewById(R.id.ready_to_watch_replay_background);
        mTopCornerReplayAmount = findViewById(R.id.ready_to_watch_replay_text);
        mTopCornerSearchContainer = findViewById(R.id.ready_to_watch_search_container);
        mTopCornerSearchBackground = findViewById(R.id.ready_to_watch_search_background);
        mTopCornerSearchAmount = findViewById(R.id.ready_to_watch_search_text);
        mIsReplayButton = findViewById(R.id.is_replay_button);
        mProgressBar = findViewById(R.id.progress_bar);
        mSeriesScheduledFlag = findViewById(R.id.scheduled_series_flag);
        mScheduledFlag = findViewById(R.id.scheduled_flag);
        mTwitterFlag = findViewById(R.id.twitter_flag);
        mProgramTitle = findViewById(R.id.programme_title);
        mProgramTitleBottom = findViewById(R.id.programme_title_bottom);
        mChannelLogo = findViewById(R.id.channel_logo_view);
        mRatePercentages = findViewById(R.id.percentages);
        mRateContainer = findViewById(R.id.rate_container);
        titleContainer = findViewById(R.id.title_container);
    }

    /**
     * With no override, bindVignette keeps the descriptor type the status use case produced,
     * unless the item itself is RECORDING_OR_REPLAY.
     */
    public void bind(GridItem gridItem) {
        this.bind(gridItem, null);
    }

    /**
     * mGridItem is the item on screen, mStatusDisposable the status lookup still running (null
     * once it finished) and mDescriptorType is kept so onAttachedToWindow can rebind with the same
     * arguments.
     */
    private GridItem mGridItem;
    private Disposable mStatusDisposable;
    private GridItem.DescriptorType mDescriptorType;

    public void bind(GridItem gridItem, final @Nullable GridItem.DescriptorType descriptorType) {
        mGridItem = gridItem;
        mDescriptorType = descriptorType;
        // The callbacks compare against this captured item to notice that the view was bound to
        // another item before the status arrived, and drop the stale result.
        final GridItem boundItem = gridItem;

        final Program program = mGridItem.getWrappedProgram();
        // Image and logo load immediately while the badges wait for the status; an item without a
        // wrapped programme gets neither, and onSuccess skips bindVignette for it.
        if (program != null) {
            if ((mGridItem.getWrappedProgram() != null && mGridItem.getWrappedProgram().getId() != null && mGridItem.getWrappedProgram().getId()
                    .equals(PLACEHOLDER_PROGRAM_ID)))
                ImageLoaderHelper.loadDefaultImage(getContext(), mProgramPreview);
            else
                ImageLoaderHelper.loadProgramImage(getContext(), mGridItem.getWrappedProgram(), mProgramPreview);
            mChannelLogo.bind(ChannelsManager.INSTANCE.getChannelById(program.getChannelId()));
        }

        // Cancelling the earlier lookup keeps a slow result for the previous item from landing
        // after this one.
        if (mStatusDisposable != null)
            mStatusDisposable.dispose();
        // The use case runs on the io scheduler and results come back on the main thread because
        // they touch views.
        mStatusDisposable = new SetGridItemStatusUseCase(mGridItem).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GridItemStatus>() {
                    @Override
                    public void onSuccess(@NonNull GridItemStatus gridItemStatus) {
                        // A reference comparison: if the view now shows another item,
                        // mStatusDisposable belongs to that newer bind and must not be cleared.
                        if (mGridItem != boundItem)
                            return;
                        // Clearing marks the lookup as finished, so onAttachedToWindow will not
                        // repeat it.
                        mStatusDisposable = null;
                        mGridItem.setGridItemStatus(gridItemStatus);
                        if (program != null)
                            bindVignette(descriptorType);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error only this bind's own reference is cleared, and the badges keep
                        // whatever state they had.
                        if (mGridItem == boundItem)
                            mStatusDisposable = null;
                        e.printStackTrace();
                    }
                });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A lookup disposed by onDetachedFromWindow before it finished leaves a non-null disposed
        // reference, so reattaching restarts the whole bind; finished lookups are null and are not
        // repeated.
        if (mStatusDisposable != null && mStatusDisposable.isDisposed())
            bind(mGridItem, mDescriptorType);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The reference is left in place after disposing so onAttachedToWindow can tell the lookup
        // was cut short.
        if (mStatusDisposable != null)
            mStatusDisposable.dispose();
        super.onDetachedFromWindow();
    }

    /**
     * Needs the status onSuccess stored on mGridItem. RECORDING shows the recording-count badge,
     * REPLAY the replay-count badge, RECORDING_OR_REPLAY the search-count badge, and the other
     * types only the catch-up replay button.
     */
    private void bindVignette(@Nullable GridItem.DescriptorType descriptorType) {
        final Program program = mGridItem.getWrappedProgram();
        final GridItemStatus gridItemStatus = mGridItem.getGridItemStatus();

        // An item already typed RECORDING_OR_REPLAY overrides the argument; otherwise a non-null
        // argument replaces the status's type and null leaves it unchanged.
        if (mGridItem.getDescriptorType() == GridItem.DescriptorType.RECORDING_OR_REPLAY)
            gridItemStatus.setDescriptorType(GridItem.DescriptorType.RECORDING_OR_REPLAY);
        else if (descriptorType != null)
            gridItemStatus.setDescriptorType(descriptorType);

        switch (gridItemStatus.getDescriptorType()) {
            case RECORDING:
                mIsReplayButton.setVisibility(View.GONE);
                // The badge is hidden only when the item is recording or scheduled and its watch
                // count is at most 1: recording with count 3 shows "3", not recording with count 0
                // shows "0".
                if ((gridItemStatus.isRecording() || gridItemStatus.isShouldDisplayScheduledFlag() || gridItemStatus.isShouldDisplaySeriesScheduledFlag())
                        && gridItemStatus.getWatchCount() <= 1) {
                    mTopCornerRecordingContainer.setVisibility(View.GONE);
                    mTopCornerReplayContainer.setVisibility(View.GONE);
                    mTopCornerSearchContainer.setVisibility(View.GONE);
                } else {
                    mTopCornerRecordingAmount.setText(String.valueOf(gridItemStatus.getWatchCount()));
                    mTopCornerRecordingContainer.setVisibility(parentHub != Hub.LIVE_TV ? View.VISIBLE : View.GONE);
                    mTopCornerReplayContainer.setVisibility(View.GONE);
                    mTopCornerSearchContainer.setVisibility(View.GONE);
                }

                setProgramTitle(mGridItem.getWrappedProgram().getName(), mGridItem.getWrappedProgram(), descriptorType);
                break;
            case REPLAY:
                mIsReplayButton.setVisibility(View.GONE);
                mTopCornerReplayAmount.setText(String.valueOf(gridItemStatus.getWatchCount()));
                mTopCornerReplayContainer.setVisibility(View.VISIBLE);
                mTopCornerRecordingContainer.setVisibility(View.GONE);
                mTopCornerSearchContainer.setVisibility(View.GONE);
                setProgramTitle(mGridItem.getWrappedProgram().getName(), mGridItem.getWrappedProgram(), descriptorType);
                break;
            case RECORDING_OR_REPLAY:
                mIsReplayButton.setVisibility(View.GONE);
                mTopCornerSearchAmount.setText(String.valueOf(gridItemStatus.getWatchCount()));
                mTopCornerSearchContainer.setVisibility(View.VISIBLE);
                mTopCornerRecordingContainer.setVisibility(View.GONE);
                mTopCornerReplayContainer.setVisibility(View.GONE);
                setProgramTitle(mGridItem.getWrappedProgram().getName(), mGridItem.getWrappedProgram(), descriptorType);
                break;
            // NONE has no break, so after hiding the replay button it falls into default; for
            // other types the button keeps its earlier visibility unless the catch-up test below
            // shows it, and a FavoriteProgram never gets it shown here.
            case NONE:
                mIsReplayButton.setVisibility(View.GONE);
            default:
                if (gridItemStatus.isCatchup() && !(mGridItem instanceof FavoriteProgram)) {
                    mIsReplayButton.setVisibility(View.VISIBLE);
                }
                mTopCornerRecordingContainer.setVisibility(View.GONE);
                mTopCornerReplayContainer.setVisibility(View.GONE);
                mTopCornerSearchContainer.setVisibility(View.GONE);

                // The context is cast to AbstractNavigationActivity, so the view must be hosted by
                // one. The series-aware title is used on tablets or when the activity asks for
                // series information, except on program_big, which gets the prefixed plain title.
                if ((((AbstractNavigationActivity) getContext()).shouldDisplaySeriesInformation() || AppManager.getInstance().isTablet()) && getId() != R.id.program_big)
                    setProgramTitle(mGridItem.getWrappedProgram().getName(), mGridItem.getWrappedProgram(), null);
                else
                    setProgramTitle(mGridItem.getWrappedProgram().getName());
                break;
        }

        // The bar's visibility is only set to VISIBLE here, with its value taken from the item's
        // current progress.
        if (mGridItem.hasProgressBar()) {
            mProgressBar.setProgress(mGridItem.getCurrentProgress());
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The series flag wins: the single-scheduled flag shows only when the series flag is gone.
        mSeriesScheduledFlag.setVisibility(gridItemStatus.isShouldDisplaySeriesScheduledFlag() ? View.VISIBLE : View.GONE);
        mScheduledFlag.setVisibility(mSeriesScheduledFlag.getVisibility() == View.GONE && gridItemStatus.isShouldDisplayScheduledFlag() ? View.VISIBLE : View.GONE);

        // While search results exist, trending is recomputed against them and written back onto
        // the status; otherwise the status keeps its stored trending value.
        if (mSearchHelperInstance.getProgramsMatchingWithTextSearched() != null && !mSearchHelperInstance.getProgramsMatchingWithTextSearched().isEmpty())
            gridItemStatus.setTrending(CurrentTrendingProgramsManager.getInstance().shouldDisplayTwitterFlag(program, mSearchHelperInstance.getProgramsMatchingWithTextSearched()));

        mTwitterFlag.setVisibility(gridItemStatus.isTrending() ? View.VISIBLE : View.GONE);
    }

    /**
     * Synchronous alternative to bind: it disposes any pending status lookup first so no earlier
     * result overwrites this layout. The flags come straight from ProgramHelper, and the preview
     * shows the channel logo instead of programme art.
     */
    public void bindMyChannel(GridItem gridItem) {
        if (mStatusDisposable != null) {
            mStatusDisposable.dispose();
            mStatusDisposable = null;
        }
        mGridItem = gridItem;
        setProgramTitle(gridItem.getTitle());

        if (ProgramHelper.isCatchup(gridItem.getWrappedProgram())) {
            mIsReplayButton.setVisibility(View.VISIBLE);
        }

        if (gridItem.hasProgressBar()) {
            mProgressBar.setProgress(gridItem.getCurrentProgress());
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mSeriesScheduledFlag.setVisibility(ProgramHelper.shouldVignetteDisplaySeriesScheduledFlag(gridItem) ? View.VISIBLE : View.GONE);
        mScheduledFlag.setVisibility(mSeriesScheduledFlag.getVisibility() == View.GONE ? (ProgramHelper.shouldVignetteDisplayScheduledFlag(gridItem) ? View.VISIBLE : View.GONE)
                : View.GONE);
        mTwitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(mGridItem.getWrappedProgram()) ? View.VISIBLE : View.GONE);

        ChannelManager.getChannelLogo(gridItem.getChannelId(), mProgramPreview);
    }

    /**
     * Makes the replay button and the three badge backgrounds square, with size in layout-param
     * pixels.
     */
    public void setTopCornerItemSize(int size) {
        for (View view : new View[]{mIsReplayButton, mTopCornerRecordingBackground, mTopCornerReplayBackground, mTopCornerSearchBackground}) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Sizes are in raw pixels, not sp, so callers pass values that are already scaled.
     */
    public void setTopCornerFontSize(int size) {
        mTopCornerRecordingAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTopCornerReplayAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTopCornerSearchAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Zero hides the container. Values of 1 or more are rounded, so 42.6 prints "43%"; smaller
     * values print the double as is, so 0.5 prints "0.5%".
     */
    public void setmRateContainer(double percentage) {
        if (percentage == 0) {
            mRateContainer.setVisibility(View.GONE);
        } else {
            mRateContainer.setVisibility(View.VISIBLE);

            if (percentage >= 1) {
                mRatePercentages.setText(String.format(Locale.getDefault(), "%s%s", (int) Math.round(percentage), "%"));
            } else {
                mRatePercentages.setText(String.format(Locale.getDefault(), "%s%s", percentage, "%"));
            }
        }

    }

    public void hidemRateContainer() {
        mRateContainer.setVisibility(View.GONE);
    }

    /**
     * On program_big the container is fixed at 60dp, the title gets two lines, the logo is
     * enlarged and the recently_watched string is joined straight onto the title with no separator
     * added. In every case the season line is hidden.
     */
    private void setProgramTitle(String title) {
        if (getId() == R.id.program_big) {
            titleContainer.getLayoutParams().height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));

            mProgramTitle.setLines(2);
            String info = getResources().getString(R.string.recently_watched);

            mChannelLogo.setLogoBigSize();
            mProgramTitle.setText(String.format(Locale.getDefault(), "%s%s", info, title));
        } else {
            mProgramTitle.setText(title);
        }
        setTitleBottomVisibility(false);
    }

    /**
     * A null program changes nothing, and an empty season name falls back to the plain-title form.
     */
    private void setProgramTitle(String title, Program program, GridItem.DescriptorType descriptorType) {
        String seasonNumber = "";

        if (program != null) {
            String seriesInfo = program.getSeasonName();
            if (!TextUtils.isEmpty(seriesInfo)) {
                // Keep the last "Series N" occurrence found in the season name
                Matcher m = Pattern.compile("(Series \\d+)").matcher(seriesInfo);
                // Each match overwrites the last, so a season name "Series 2 / Series 3" leaves
                // "Series 3"; the match needs "Series", a space and digits, with exact case.
                while (m.find()) {
                    seasonNumber = m.group(1);
                }

                mProgramTitle.setMaxLines(1);
                mProgramTitle.setText(title);

                if (TextUtils.isEmpty(seasonNumber)) {
                    setTitleBottomVisibility(false);
                } else {
                    // Tablets always show the season line; phones show it only on program_big, on
                    // programme_1 or when the activity asks for series information, and then grow
                    // the container to 50dp.
                    if (!AppManager.getInstance().isTablet() && getId() != R.id.program_big && getId() != R.id.programme_1 && !((AbstractNavigationActivity) getContext()).shouldDisplaySeriesInformation()) {
                        setTitleBottomVisibility(false);
                    } else {
                        if (!AppManager.getInstance().isTablet())
                            titleContainer.getLayoutParams().height = (int) (TypedValue
                                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                        mProgramTitleBottom.setText(seasonNumber);
                        setTitleBottomVisibility(true);
                    }
                }
            } else {
                setProgramTitle(title);
            }
        }
    }

    /**
     * Guarded because a layout may lack the bottom title view, leaving the field null.
     */
    private void setTitleBottomVisibility(boolean visibility) {
        if (mProgramTitleBottom != null) {
            mProgramTitleBottom.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the RECORDING branch of later bindVignette calls reads this, so it has to be set before
     * the status arrives to take effect.
     */
    public void setParentHub(Hub parentHub) {
        this.parentHub = parentHub;
    }
}
