/*
 * Base fragment for a sliding side panel made of a HandleSlidingLayer, its drag handle and a
 * RecyclerView list fed by a LiveLayerAdapter that a subclass supplies along with the layout, view
 * holder and stick side. Setup is split across the lifecycle: onCreate builds the holder,
 * onCreateView binds the shared views and then the subclass views, and onActivityCreated wires the
 * listeners, sizes the layer and creates the adapter. A handle touch on a closed layer hides the
 * activity toolbar and the other sliders of a SlidersContainer target, and a full close restores
 * them. Child ButtonsFragments are attached into containers named by the adapter, and while
 * started the fragment observes the timer observable to refresh the popup row.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;
import com.sollevia.netgem.eetv.adapter.LiveLayerAdapter;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.SizeHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.HandleSlidingLayer;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.Observable;
import java.util.Observer;

public abstract class SlidingLayerFragment extends Fragment implements ButtonsFragment.Listener, Observer {

   /**
    * initViewHolder supplies the instance, so a subclass can return an extended holder for its own
    * views; these four fields are filled in onCreateView and dropped with the whole holder in
    * onDestroyView.
    */
   protected static class ViewHolder {

      HandleSlidingLayer layer;
      RecyclerView list;
      View handle;
      View liveLayerBackground;
   }

   /**
    * Picks the slide animations in showLayer and hideLayer, and which handle margin
    * manageLayerSize sets.
    */
   public enum StickSide {
      LEFT, RIGHT
   }

   /**
    * Static, so one computed width is shared by every instance; -1 means getItemWidth has not
    * computed it yet.
    */
   private static int mItemWidth = -1;

   private LiveLayerAdapter mAdapter;
   private ViewHolder mViewHolder;
   /**
    * Counts the first two handle layout passes; mOffsets holds the window position difference
    * built from them.
    */
   private int mNbOfLayoutChanges;
   private int[] mOffsets;
   private Handler mHandler;
   /**
    * Set in onAttach and never cleared here; it only gates child fragment removal.
    */
   private boolean mIsAttached = false;
   private StickSide mStickSide;

   /**
    * Set by onClose and consumed by onClosed, so the toolbar and sliders are restored only when a
    * close passed through onClose first.
    */
   private boolean mWasOnCloseCalled;

   /**
    * The adapter names a container id and the program; replace drops whatever child was there, and
    * the tag is built from the id, so id 42 gives "ButtonsFragment_42". commitAllowingStateLoss
    * lets this run even after the state has been saved.
    */
   private LiveLayerAdapter.OnFragmentToAttachListener mOnFragmentToAttachListener = new LiveLayerAdapter.OnFragmentToAttachListener() {
      @Override
      public void onFragmentToAttach(@IdRes int containerRes, Program program) {
         getChildFragmentManager()
                 .beginTransaction()
                 .replace(
                         containerRes,
                         ButtonsFragment.newInstance(
                                 program,
                                 ButtonsFragment.ButtonsLocation.EPG_PROGRAM_DETAILS,
                                 SlidingLayerFragment.this,
                                 program.getProgramType()),
                         "ButtonsFragment_" + containerRes)
                 .commitAllowingStateLoss();
      }

      @Override
      public void onFragmentToDetach(@IdRes int containerRes) {
         // Negative container ids and calls made before onAttach are ignored; an
         // IllegalStateException from the child manager is swallowed, so the detach is then simply
         // skipped.
         if (mIsAttached && containerRes > -1) {
            Fragment oldFragment = null;
            try {
               oldFragment = getChildFragmentManager().findFragmentById(containerRes);
            } catch (IllegalStateException e) {
               // Nothing to do, just don't care
            }
            if (oldFragment != null) {
               getChildFragmentManager()
                       .beginTransaction()
                       .remove(oldFragment)
                       .commitAllowingStateLoss();
            }
         }
      }
   };

   private SlidingLayer.OnInteractListener mOnInteractListener = new SlidingLayer.OnInteractListener() {
      @Override
      public void onOpen() {
         onLayerOpen();
      }

      @Override
      public void onShowPreview() {
      }

      @Override
      public void onClose() {
         // Any open adapter popup is closed as soon as the layer starts closing, before onClosed
         // runs.
         mAdapter.closePopupIfOpen();
         mWasOnCloseCalled = true;
      }

      @Override
      public void onOpened() {
         // Once fully open, sliding is turned off again, so the layer can't be dragged until
         // something re-enables it.
         mViewHolder.layer.setSlidingEnabled(false);
         if (mViewHolder.list != null) {
            mViewHolder.list.setVisibility(View.VISIBLE);
         }
      }

      @Override
      public void onPreviewShowed() {
      }

      @Override
      public void onClosed() {
         // Without a preceding onClose the flag is false and nothing is restored, but the flag is
         // still reset below.
         if (mWasOnCloseCalled) {

            if (getActivity() instanceof AbstractNavigationActivity) {
               ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().show(true);

               final Fragment fragment = getTargetFragment();
               if (fragment instanceof VideoPlayerFragment) {
                  ((VideoPlayerFragment) getTargetFragment()).showUi();
                  ((VideoPlayerFragment) getTargetFragment()).setLastClickTime();
               }
            }
            if (getTargetFragment() instanceof SlidersContainer) {
               ((SlidersContainer) getTargetFragment()).displaySlidersExcept(getId(), true);
            }

            // The list is hidden after closing; the handle touch makes it visible again before the
            // next open.
            mViewHolder.layer.setSlidingEnabled(false);
            mViewHolder.list.setVisibility(View.GONE);
         }
         mWasOnCloseCalled = false;
      }
   };

   /**
    * The first pass stores the handle's window position (0 minus nothing), and the second replaces
    * it with the difference from that first position and hands it to the layer. For example, x=100
    * and then x=340 gives an x offset of 240. Later passes are ignored, and the listener is
    * removed on the first handle touch or in onDestroyView.
    */
   private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                 int oldRight, int oldBottom) {

         int[] location = new int[2];
         v.getLocationInWindow(location);
         int x = location[0];
         int y = location[1];

         if (mNbOfLayoutChanges < 2) {
            mOffsets[0] = x - mOffsets[0];
            mOffsets[1] = y - mOffsets[1];

            if (mNbOfLayoutChanges == 1) {
               mViewHolder.layer.setOffsets(mOffsets);
            }
            mNbOfLayoutChanges++;
         }

      }
   };

   /**
    * The popup close is posted rather than run inline, so it happens after the scroll callback
    * returns; it fires on every scroll step.
    */
   private RecyclerView.OnScrollListener mOnListScrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
         mHandler.post(mClosePopupIfOpenRunnable);
      }
   };

   /**
    * On touch down, offset tracking stops for good, because the handle is now in use. Only when
    * the layer is closed and the target is a SlidersContainer does the list show, the channel list
    * content get loaded and the other sliders hide.
    */
   private HandleSlidingLayer.OnSliderHandleActionListener mOnSliderHandleActionListener = new HandleSlidingLayer.OnSliderHandleActionListener() {
      @Override
      public void onSliderHandleAction(boolean touchDown) {
         if (touchDown) {

            if (mOnLayoutChangeListener != null) {
               mViewHolder.handle.removeOnLayoutChangeListener(mOnLayoutChangeListener);
               mOnLayoutChangeListener = null;
            }

            if (mViewHolder.layer.isClosed() && getTargetFragment() instanceof SlidersContainer) {
               if (getActivity() instanceof AbstractNavigationActivity) {
                  ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().hide(true);

                  final Fragment fragment = getTargetFragment();
                  if (fragment instanceof VideoPlayerFragment) {
                     ((VideoPlayerFragment) fragment).hideUIOnIdleScreen();
                     ((VideoPlayerFragment) fragment).setLastClickTime();
                  }
               }
               mViewHolder.list.setVisibility(View.VISIBLE);

               // Looked up by tag in the parent fragment manager; if it is absent, only its
               // content refresh is skipped.
               ChannelsListFragment channelsListFragment = (ChannelsListFragment) getFragmentManager()
                       .findFragmentByTag("ChannelsListFragment");
               if (channelsListFragment != null) {
                  channelsListFragment.displayContent();
               }

               ((SlidersContainer) getTargetFragment()).displaySlidersExcept(getId(), false);
            }
         }
      }
   };
   private Runnable mClosePopupIfOpenRunnable = new Runnable() {
      @Override
      public void run() {
         // Posted runs can arrive at any time, so the adapter may still be null.
         if (mAdapter != null) {
            mAdapter.closePopupIfOpen();
         }
      }
   };

   /**
    * The holder must exist here because onCreateView fills it; the offsets and counter are reset
    * so layout tracking starts from zero.
    */
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mViewHolder = initViewHolder();
      mHandler = new Handler();
      mWasOnCloseCalled = false;
      mNbOfLayoutChanges = 0;
      mOffsets = new int[] { 0, 0 };
   }

   /**
    * Final, so every subclass keeps this order: the shared views are bound before bindViews, which
    * can therefore rely on them. The layer stays invisible until onResume.
    */
   @Nullable
   @Override
   public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View v = inflateLayout(inflater, container);

      // Bind common views
      mViewHolder.layer = (HandleSlidingLayer) v.findViewById(R.id.sliding_layer);
      mViewHolder.layer.setVisibility(View.INVISIBLE);
      mViewHolder.handle = v.findViewById(R.id.handle);
      mViewHolder.liveLayerBackground = v.findViewById(R.id.live_layer_left_background);
      mViewHolder.list = (RecyclerView) v.findViewById(R.id.list);

      bindViews(v);

      return v;
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Cached once so the animations use the same side as the layout.
      mStickSide = giveStickSide();

      // Offsets start at zero until the handle's second layout pass supplies real ones.
      mViewHolder.layer.setOffsets(new int[] { 0, 0 });
      mViewHolder.handle.addOnLayoutChangeListener(mOnLayoutChangeListener);
      mViewHolder.layer.setOnSliderHandleActionListener(mOnSliderHandleActionListener);

      mViewHolder.layer.setSlidingEnabled(false);
      mViewHolder.layer.setOnInteractListener(mOnInteractListener);
      mViewHolder.layer.setHandle(mViewHolder.handle);

      mViewHolder.list.addOnScrollListener(mOnListScrollListener);
      mViewHolder.list.setVisibility(View.GONE);

      mViewHolder.handle.getBackground().setLevel(5000);

      // Needs the layer, background and handle already bound, and must run before the handle is
      // laid out with its margin.
      manageLayerSize();

      // Create Adapter
      mAdapter = giveAdapter();
      // Listen to callbacks for child fragment connection
      mAdapter.setOnFragmentToAttachListener(mOnFragmentToAttachListener);
   }

   /**
    * Registered only between onStart and onStop, so update is never called while the fragment is
    * stopped.
    */
   @Override
   public void onStart() {
      super.onStart();
      TimersManager.INSTANCE.getTimerObservable().addObserver(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      mViewHolder.layer.setVisibility(View.VISIBLE);
   }

   /**
    * Plays the slide-in animation for the stick side and makes the layer visible when it ends. The
    * adapter's context is used, so this must not be called before onActivityCreated.
    */
   public void showLayer() {
      if (mViewHolder != null && mViewHolder.layer != null) {
         final Animation slideAnim = AnimationUtils.loadAnimation(mAdapter.getContext(),
                 mStickSide == StickSide.LEFT ? R.anim.layer_left_slide_right : R.anim.layer_right_slide_left);
         slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if (mViewHolder != null && mViewHolder.layer != null) {
                  mViewHolder.layer.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });
         mViewHolder.layer.startAnimation(slideAnim);
      }
   }

   /**
    * Mirror of showLayer: slides out, then sets GONE once the animation ends, by which time the
    * holder may already be cleared, hence the recheck.
    */
   public void hideLayer() {
      if (mViewHolder != null && mViewHolder.layer != null) {
         final Animation slideAnim = AnimationUtils.loadAnimation(mAdapter.getContext(),
                 mStickSide == StickSide.LEFT ? R.anim.layer_left_slide_left : R.anim.layer_right_slide_right);
         slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if (mViewHolder != null && mViewHolder.layer != null) {
                  mViewHolder.layer.setVisibility(View.GONE);
               }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });
         mViewHolder.layer.startAnimation(slideAnim);
      }
   }

   /**
    * Closes any popup and resets the popup position to -2, the same value update writes after a
    * refresh, and then closes the layer itself.
    */
   public void closeLayer() {
      mAdapter.closePopupIfOpen();
      mAdapter.setPopupItemPosition(-2);
      if (mViewHolder != null && mViewHolder.layer != null) {
         mViewHolder.layer.closeLayer(true);
      }
   }

   /**
    * Returns false after onDestroyView, because the holder is then null.
    */
   public boolean isLayerOpened() {
      return mViewHolder != null && mViewHolder.layer.isOpened();
   }

   /**
    * Called from the layer's onOpen callback; empty by default for subclasses to override.
    */
   protected void onLayerOpen() {
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mIsAttached = true;
   }

   /**
    * The layer spans the screen and the background spans one item width. The layer's offset
    * distance is the remainder plus the handle margin; for a 1000 px phone screen with an item
    * width of 600, that is 400 plus the margin. params is reused for the background, so the handle
    * margin on the stick side equals the item width.
    */
   private void manageLayerSize() {
      int screenWidth = SizeHelper.calculateScreenWidth(getContext());
      int itemWidth = getItemWidth();
      ViewGroup.LayoutParams params = mViewHolder.layer.getLayoutParams();
      params.width = screenWidth;
      mViewHolder.layer.setLayoutParams(params);

      params = mViewHolder.liveLayerBackground.getLayoutParams();
      params.width = itemWidth;
      mViewHolder.liveLayerBackground.setLayoutParams(params);
      mViewHolder.layer.setOffsetDistance(screenWidth - itemWidth
              + getResources().getDimensionPixelSize(R.dimen.live_handle_margin));

      ViewGroup.MarginLayoutParams handleMarginLayoutParams = (ViewGroup.MarginLayoutParams) mViewHolder.handle.getLayoutParams();
      if (giveStickSide() == StickSide.RIGHT) {
         handleMarginLayoutParams.rightMargin = params.width;
      } else {
         handleMarginLayoutParams.leftMargin = params.width;
      }
      mViewHolder.handle.setLayoutParams(handleMarginLayoutParams);
   }

   /**
    * Tablets get half the screen, with integer halving: a width of 1001 gives 1001 - 500 = 501.
    * Phones subtract width / 2.5 in floating point and truncate: 1001 - 400.4 = 600.6, which
    * becomes 600. The first result is cached for the process.
    */
   protected int getItemWidth() {
      if (mItemWidth == -1) {
         int screenWidth = SizeHelper.calculateScreenWidth(getContext());
         if (AppManager.getInstance().isTablet()) {
            mItemWidth = screenWidth - (screenWidth / 2);
         } else {
            mItemWidth = (int) ((float) screenWidth - (float) (screenWidth / 2.5));
         }
      }
      return mItemWidth;
   }

   /**
    * The three timer callbacks only rebuild the list when the adapter is a
    * CurrentChannelEpgAdapter.
    */
   @Override
   public void onProgramScheduleChanged(Program program, boolean isScheduled) {
      if (mAdapter instanceof CurrentChannelEpgAdapter) {
         ((CurrentChannelEpgAdapter) mAdapter).buildItemsListAndRefresh();
      }
   }

   @Override
   public void onRecordingDeleted() {
      if (mAdapter instanceof CurrentChannelEpgAdapter) {
         ((CurrentChannelEpgAdapter) mAdapter).buildItemsListAndRefresh();
      }
   }

   @Override
   public void onReminderChanged(Program p, boolean isReminded) {
      if (mAdapter instanceof CurrentChannelEpgAdapter) {
         ((CurrentChannelEpgAdapter) mAdapter).buildItemsListAndRefresh();
      }
   }

   /**
    * Switches the container to the program's channel by its zap number, closes the layer and
    * always reports the click as handled.
    */
   @Override
   public boolean onLiveButtonClicked(Program program) {
      if (getTargetFragment() instanceof SlidersContainer) {
         ((SlidersContainer) getTargetFragment()).onSelectedChannelChange(ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap()));
      }
      closeLayer();
      return true;
   }

   /**
    * Returns true only when the video player target was updated; the type is REPLAY or RECORDING
    * depending on ProgramHelper.isReplay for the wrapped program. The layer is closed in both
    * cases.
    */
   @Override
   public boolean onPlayButtonClicked(Recording record, long position) {
      boolean updated = false;

      if (record != null && getTargetFragment() instanceof VideoPlayerFragment) {
         final boolean replay = ProgramHelper.isReplay(record.getWrappedProgram());
         ((VideoPlayerFragment) getTargetFragment()).update(replay ? ProgramType.REPLAY : ProgramType.RECORDING, null, record, position);
         updated = true;
         ((VideoPlayerFragment) getTargetFragment()).setPlayedFromChannelList(true);
      }
      closeLayer();
      return updated;
   }

   @Override
   public void onDestroyView() {

      // The layout listener is removed before the holder is dropped, so no layout pass reaches a
      // null holder.
      if (mViewHolder != null) {
         if (mViewHolder.handle != null) {
            if (mOnLayoutChangeListener != null) {
               mViewHolder.handle.removeOnLayoutChangeListener(mOnLayoutChangeListener);
               mOnLayoutChangeListener = null;
            }
         }
      }

      mViewHolder = null;

      super.onDestroyView();
   }

   /**
    * The timer observable may notify off the main thread, so the work is moved to the UI thread.
    * Only the popup row is redrawn, and only while the fragment is visible; the position is then
    * reset to -2.
    */
   @Override
   public void update(Observable o, Object arg) {
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (isVisible()) {
               mAdapter.updateView(mAdapter.getPopupItemPosition());
               mAdapter.setPopupItemPosition(-2);
            }
         }
      });
   }

   /**
    * The subclass hooks are called in this order: initViewHolder in onCreate, inflateLayout and
    * bindViews in onCreateView, then giveStickSide and giveAdapter in onActivityCreated.
    */
   protected abstract View inflateLayout(LayoutInflater inflater, @Nullable ViewGroup container);

   protected abstract void bindViews(View v);

   protected abstract ViewHolder initViewHolder();

   protected abstract LiveLayerAdapter giveAdapter();

   public abstract StickSide giveStickSide();

}
