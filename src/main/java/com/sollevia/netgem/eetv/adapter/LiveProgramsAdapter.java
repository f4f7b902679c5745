/*
 * Displays one live program per row, optionally limited to favorite channels, and marks the row of
 * a selected channel. setItems and setFilterFavoriteChannels feed applyFilter, which derives
 * mFilteredLivePrograms from mLivePrograms. Every position lookup, bind and count reads that
 * filtered list. Changing the selected channel rebinds only the old and new rows, using payload
 * codes that toggle the selection background. Each holder also selects a channel on tap, toggles a
 * favorite with an animation on long press, and reports taps through OnLiveProgramClickListener.
 */
package com.sollevia.netgem.eetv.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.viewholder.LiveLayerViewHolder;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.ArrayList;
import java.util.List;

public class LiveProgramsAdapter extends LiveLayerAdapter {

  /**
   * Payload codes sent with notifyItemChanged. The payload variant of onBindItem maps them to a
   * selection-background toggle instead of refilling the whole row.
   */
  private static final int PAYLOAD_SELECT_CHANNEL = 0;
  private static final int PAYLOAD_UNSELECT_CHANNEL = 1;

  /**
   * Full unfiltered list. The first list passed in becomes this backing list itself; later
   * setItems calls clear it and copy the new programs into it.
   */
  private List<Program> mLivePrograms;
  /**
   * Rows actually shown. Either the very same list object as mLivePrograms, or a fresh list of the
   * programs whose channel zap is a favorite.
   */
  private List<Program> mFilteredLivePrograms;

  private OnLiveProgramClickListener onLiveProgramClickListener;

  /**
   * Channel whose row shows the selected background, compared with equals against channels looked
   * up by zap.
   */
  private Channel mSelectedChannel;

  private boolean mFilterFavoriteChannels;
  /**
   * Row width in pixels. Each holder sizes its program area to this value minus the left channel
   * column dimension.
   */
  private int mItemSize;

  private LiveProgramViewHolder mLiveProgramViewHolder;


  public LiveProgramsAdapter(Context context, Channel selectedChannel, int itemSize) {
    super(context);
    this.mSelectedChannel = selectedChannel;
    this.mFilterFavoriteChannels = false;
    this.mItemSize = itemSize;
  }

  @Override
  public void updateItemData(Program program) {
    // Looks the program up by id in the filtered list, so only a row that is currently shown is
    // replaced. A null program or an id that is not shown gives -1, and nothing changes.
    int position = program != null ? getPositionForProgram(program.getId()) : -1;
    if (position >= 0) {
      mFilteredLivePrograms.set(position, program);
      notifyItemChanged(position);
    }
  }

  @Override
  public List<Program> getItems() {
    // Returns the unfiltered list, so callers see every program even while the favorites filter
    // hides some rows.
    return mLivePrograms;
  }

  public void setOnLiveProgramClickListener(OnLiveProgramClickListener onLiveProgramClickListener) {
    this.onLiveProgramClickListener = onLiveProgramClickListener;
  }

  public void setItems(List<Program> livePrograms) {
    if (mLivePrograms != null) {
      mLivePrograms.clear();
    }
    // The clear must run before addItems, otherwise the new programs would be appended after the
    // old ones.
    addItems(livePrograms);
  }

  private void addItems(List<Program> livePrograms) {
    if (mLivePrograms != null) {
      mLivePrograms.addAll(livePrograms);
    } else {
      mLivePrograms = livePrograms;
    }
    applyFilter();
  }

  public void setFilterFavoriteChannels(boolean filterFavoriteChannels) {
    mFilterFavoriteChannels = filterFavoriteChannels;
    applyFilter();
  }

  /**
   * Does nothing until a list has been set. Otherwise it rebuilds the shown rows and refreshes the
   * whole view.
   */
  private void applyFilter() {
    if (mLivePrograms != null) {
      // Row positions can shift after filtering, so the popup position kept by the base class is
      // reset to -1.
      mPopupItemPosition = -1;

      if (mFilterFavoriteChannels) {
        if (mFilteredLivePrograms != null) {
          mFilteredLivePrograms = null;
        }
        // Rebuilt from scratch on every call so it reflects the current favorites in
        // ChannelsManager. For example, programs on zaps 101, 102 and 103 with favorites {102}
        // give one row.
        mFilteredLivePrograms = new ArrayList<>();
        for (Program liveProgram : mLivePrograms) {
          if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet().contains(liveProgram.getChannelZap())) {
            mFilteredLivePrograms.add(liveProgram);
          }
        }
      } else {
        // Shares the list object, so a row replaced through updateItemData is also replaced in
        // mLivePrograms.
        mFilteredLivePrograms = mLivePrograms;
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Only the most recently created holder is kept. getItemHeight goes through it rather than
    // through the holder bound to a given row.
    mLiveProgramViewHolder = new LiveProgramViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_live_program, parent, false));

    return mLiveProgramViewHolder;
  }

  @Override
  public void onBindItem(RecyclerView.ViewHolder holder, int position) {
    LiveProgramViewHolder liveProgramViewHolder = (LiveProgramViewHolder) holder;
    // Full bind: the holder refills every view from the program at this filtered position.
    liveProgramViewHolder.fillView(mFilteredLivePrograms.get(position));
  }

  @Override
  public void onBindItem(RecyclerView.ViewHolder holder, int position, int payload) {
    LiveProgramViewHolder viewHolder = (LiveProgramViewHolder) holder;
    switch (payload) {
      case PAYLOAD_SELECT_CHANNEL:
        viewHolder.setChannelSelected(true);
        break;
      case PAYLOAD_UNSELECT_CHANNEL:
        viewHolder.setChannelSelected(false);
        break;
      default:
        break;
    }
  }

  @Override
  public int getItemCount() {
    return mFilteredLivePrograms != null ? mFilteredLivePrograms.size() : 0;
  }

  @Override
  public PopupDirection getPopupDirection() {
    return PopupDirection.RIGHT;
  }

  @Override
  public Program getProgramForPosition(int position) {
    // Returns null rather than throwing for a position outside the filtered list or before any
    // list is set.
    return mFilteredLivePrograms != null && position >= 0 && position < mFilteredLivePrograms.size()
            ? mFilteredLivePrograms.get(position) : null;
  }

  @Override
  public int getPositionForProgram(String programId) {
    if (mFilteredLivePrograms != null) {
      for (int i = 0; i < mFilteredLivePrograms.size(); i++) {
        if (mFilteredLivePrograms.get(i).getId().equals(programId)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Finds the first shown row whose program is on the given zap. It returns -1 when the channel is
   * filtered out or absent.
   */
  public int getPositionForChannel(int channelZap) {
    if (mFilteredLivePrograms != null) {
      for (int i = 0; i < mFilteredLivePrograms.size(); i++) {
        Program program = mFilteredLivePrograms.get(i);
        if (program != null && program.getChannelZap() == channelZap) {
          return i;
        }
      }
    }
    return -1;
  }

  public void updateSelectedChannel(Channel channel) {
    // channel must be non-null, since its zap is read before any check.
    updateSelectedChannel(channel, getPositionForChannel(channel.getZap()));
  }

  private void updateSelectedChannel(Channel channel, int channelPosition) {
    updateSelectedChannelAndProgram(channel, channelPosition, null);
  }

  /**
   * Acts only when a channel is already selected and the new one differs. With no previous
   * selection, or the same channel, nothing is rebound and the listener is not called. The old row
   * is looked up before mSelectedChannel is replaced, because afterwards its zap would be lost.
   */
  private void updateSelectedChannelAndProgram(Channel selectedChannel, int channelPosition, Program selectedProgram) {
    if (mSelectedChannel != null && !mSelectedChannel.equals(selectedChannel)) {
      notifyItemChanged(getPositionForChannel(mSelectedChannel.getZap()), PAYLOAD_UNSELECT_CHANNEL);
      mSelectedChannel = selectedChannel;
      notifyItemChanged(channelPosition, PAYLOAD_SELECT_CHANNEL);
      if (selectedProgram != null && onLiveProgramClickListener != null) {
        onLiveProgramClickListener.onLiveProgramClick(selectedProgram);
      }
    }
  }

  @Override
  public int getItemHeight() {
    // Returns -1 until the first holder has been created.
    return mLiveProgramViewHolder == null ? -1 : mLiveProgramViewHolder.getItemHeight();
  }

  public class LiveProgramViewHolder extends LiveLayerViewHolder<Program> {

    View globalWrapper;
    View favoriteIcon;
    TextView channelNumber;
    View channelNumberSelectedBackground;
    ChannelLogoView channelLogoView;

    TextView programTitle;
    TextView programCategory;
    TextView programTime;
    ProgressBar programProgressBar;
    ImageView programImage;

    View replayButton;
    View partialRecordingButton;
    View setFavoriteChannelZone;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the holder's current adapter position, so the row tapped is the one bound now. The
        // popup is closed even when the position is -1.
        int position = getAdapterPosition();
        if (position >= 0) {
          Program selectedProgram = mFilteredLivePrograms.get(position);
          // The channel is resolved from the program's zap. Selection then runs through the same
          // path as updateSelectedChannel, which also notifies the click listener.
          Channel selectedChannel = ChannelsManager.INSTANCE.getChannelByZap(selectedProgram.getChannelZap());
          updateSelectedChannelAndProgram(selectedChannel, position, selectedProgram);
        }
        closePopupIfOpen();
      }
    };

    private View.OnLongClickListener mOnSetFavoriteChannelZoneClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The tag holds the channel zap that updateItemData stored on this view. Views not yet
        // bound have no Integer tag and are ignored.
        if (v.getTag() instanceof Integer) {
          final int channelZap = (int) v.getTag();

          //first add or remove the channel from the favorite list
          boolean wasChannelAdded = ChannelsManager.INSTANCE.toggleFavoriteChannelId(channelZap);

          //start animation on favorite_icon
          float startingAlpha = wasChannelAdded ? 0 : 1;
          // When a favorite is added, the icon animates from alpha 0 and scale 5 to alpha 1 and
          // scale 1. When one is removed, it runs the reverse. Both take 300 ms.
          float startingScale = wasChannelAdded ? 5 : 1;

          float endingAlpha = wasChannelAdded ? 1 : 0;
          float endingScale = wasChannelAdded ? 1 : 5;

          // Made visible first so that a removal animation can play even if the icon was hidden.
          favoriteIcon.setVisibility(View.VISIBLE);
          favoriteIcon.setAlpha(startingAlpha);
          favoriteIcon.setScaleX(startingScale);
          favoriteIcon.setScaleY(startingScale);

          favoriteIcon.animate()
                  .alpha(endingAlpha)
                  .scaleX(endingScale)
                  .scaleY(endingScale)
                  .setDuration(300)
                  .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                      // After the animation, a removed favorite's icon is set to GONE, so it takes
                      // no space until the next bind.
                      favoriteIcon.setVisibility(wasChannelAdded ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                  })
                  .start();
        }

        // Returning true consumes the long press, so it is not also treated as a click.
        return true;
      }
    };

    LiveProgramViewHolder(View itemView) {
      super(LiveProgramsAdapter.this, itemView);
      globalWrapper = itemView.findViewById(R.id.global_wrapper);
      favoriteIcon = itemView.findViewById(R.id.favorite_icon);
      channelNumber = (TextView) itemView.findViewById(R.id.channel_number);
      channelNumberSelectedBackground = itemView.findViewById(R.id.channel_number_selected_background);
      channelLogoView = (ChannelLogoView) itemView.findViewById(R.id.channel_logo_view);
      programProgressBar = (ProgressBar) itemView.findViewById(R.id.program_progress_bar);
      programImage = (ImageView) itemView.findViewById(R.id.program_image);
      replayButton = itemView.findViewById(R.id.is_replay_button);
      partialRecordingButton = itemView.findViewById(R.id.is_partial_button);
      setFavoriteChannelZone = itemView.findViewById(R.id.set_favorite_channel_zone);
      // Taps on the program area select the channel. Long presses on either the favorite zone or
      // the logo toggle the favorite.
      programWrapper.setOnClickListener(mOnClickListener);
      setFavoriteChannelZone.setOnLongClickListener(mOnSetFavoriteChannelZoneClickListener);
      channelLogoView.setOnLongClickListener(mOnSetFavoriteChannelZoneClickListener);

      ViewGroup.LayoutParams params = itemView.findViewById(R.id.program_global_wrapper).getLayoutParams();
      // For example, mItemSize 1000 and a left column dimension of 200 give a program area 800 px
      // wide.
      params.width = mItemSize - mContext.getResources().getDimensionPixelSize(R.dimen.live_layer_left_channel_wrapper);
      itemView.findViewById(R.id.program_global_wrapper).setLayoutParams(params);
    }

    @Override
    protected TextView[] initViewsToHighlight(View itemView) {
      // Finds the title, category and time views and returns them as the views subject to
      // highlighting.
      programTitle = (TextView) itemView.findViewById(R.id.program_title);
      programCategory = (TextView) itemView.findViewById(R.id.program_category);
      programTime = (TextView) itemView.findViewById(R.id.program_time);
      return new TextView[] {programTitle, programCategory, programTime};
    }

    @Override
    public void updateItemData(Program liveProgram) {
      // A null program leaves the row's previous contents in place.
      if (liveProgram != null) {
        //manage channel number and logo
        manageFavoriteChannelIcon(liveProgram.getChannelZap());
        channelNumber.setText(String.valueOf(liveProgram.getChannelZap()));
        channelLogoView.setMaxLines(1);
        channelLogoView.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.generic_small_text_size));
        channelLogoView.setTypeFace(getContext().getString(R.string.font_rubrik_light));
        channelLogoView.bind(ChannelsManager.INSTANCE.getChannelByZap(liveProgram.getChannelZap()));

        // The selected background is recomputed on every full bind, so a recycled row never keeps
        // another channel's selection.
        setChannelSelected(mSelectedChannel != null && mSelectedChannel.equals(ChannelsManager.INSTANCE.getChannelByZap(liveProgram.getChannelZap())));

        //manage text highlight in case of popup
        highlightText(mAdapter.getPopupItemPosition() != -1
                && mAdapter.getPopupItemPosition() == getAdapterPosition());

        //manage text (title, category, time) and progress bar
        if (!ProgramHelper.isPlaceholderProgram(liveProgram)) {
          programTitle.setText(liveProgram.getName());
          programCategory.setText(liveProgram.getCategoryId());
          programProgressBar.setProgress(liveProgram.getCurrentProgress());
          programTime.setText(ConverterUtils.convertStartAndEndTimeToString(liveProgram.getStartTime(), liveProgram.getEndTime()));
          programProgressBar.setVisibility(View.VISIBLE);
          ImageLoaderHelper.loadProgramImage(mContext, liveProgram, programImage);
        } else {
          programTitle.setText("-");
          programCategory.setText("-");
          programTime.setText("-");
          programProgressBar.setVisibility(View.INVISIBLE);
          Picasso.get().load(R.drawable.eetv_placeholder_image).centerCrop().fit().into(programImage);
        }

        //manage button
        replayButton.setVisibility(ProgramHelper.isCatchup(liveProgram) ? View.VISIBLE : View.GONE);

        //manage favorite channel
        setFavoriteChannelZone.setTag(liveProgram.getChannelZap());
        channelLogoView.setTag(liveProgram.getChannelZap());

        refreshFlags();
      }
    }

    private void manageFavoriteChannelIcon(int channelZap) {
      // Shows the icon only when the zap is a key in the current favorites map.
      favoriteIcon.setVisibility(ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet().contains(channelZap)
              ? View.VISIBLE : View.GONE);
    }

    private void setChannelSelected(boolean selected) {
      // INVISIBLE rather than GONE keeps the channel number layout steady when the selection
      // moves.
      channelNumberSelectedBackground.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Called with the tapped program after a tap has changed the selected channel.
   */
  public interface OnLiveProgramClickListener {
    void onLiveProgramClick(Program program);
  }
}
