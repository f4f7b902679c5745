/*
 * Shows the phone detail page of a series card for one program: its image, text, description,
 * durations, watched progress, replay expiry, first hashtag and a vignette item view, plus a child
 * ButtonsFragment. newInstance packs the arguments, onCreate unpacks them, onCreateView caches the
 * views in a ViewHolder and builds the vignette, and onActivityCreated fills the views and
 * registers as observer on the recordings, replay and timer observables. onDestroyView removes
 * those observers and nulls the holder and vignette, and update() checks for that null before
 * refreshing. Schedule and reminder callbacks from the buttons fragment rebind the vignette, while
 * a deleted recording pops the parent's back stack.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.HashTagChannelEvents;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.CurrentProgramListItemView;
import com.sollevia.netgem.eetv.widget.GenericSeriesCardVignetteView;
import com.sollevia.netgem.eetv.widget.ProgramListItemView;
import com.sollevia.netgem.eetv.widget.RecordedProgramListItemView;
import com.sollevia.netgem.eetv.widget.ReplayProgramListItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts both as observer of three shared manager observables and as listener of the ButtonsFragment
 * it hosts in buttons_fragment_container; mProgram and mAllPrograms come from the parent class and
 * are filled in onCreate.
 */
public class SeriesCardPhoneDetailsFragment extends AbstractSeriesCardFragment implements Observer,
      ButtonsFragment.Listener {

   public static final String TAG = "SeriesCardPhoneDetailsFragment";

   /**
    * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
    * key for each value.
    */
   private static final String ARG_PROGRAMS = "ARG_PROGRAMS";
   private static final String ARG_HASH_TAGS = "ARG_HASH_TAGS";
   private static final String TYPE = "TYPE";

   /**
    * Picks which vignette subclass setupVignetteView builds; a null value makes that switch throw
    * a NullPointerException.
    */
   private ProgramType mProgramType;
   /**
    * Only the first entry is ever displayed; null or empty hides the hashtag area.
    */
   private List<String> mHashTags;

   /**
    * Non-null only between onCreateView and onDestroyView; update() and updateMiscInformation use
    * that as their guard against touching released views.
    */
   private ViewHolder mViewHolder;
   /**
    * Rebuilt by setupVignetteView, which replaces the old one inside itemViewContainer.
    */
   private GenericSeriesCardVignetteView mVignetteView;

   /**
    * Callers must pass ArrayList instances (or null) for both lists, because the raw casts below
    * throw ClassCastException for any other List type.
    */
   public static SeriesCardPhoneDetailsFragment newInstance(final List<Program> programs, final Program program,
                                                            final ProgramType type, final List<String> hash_tags) {
      final SeriesCardPhoneDetailsFragment fragment = new SeriesCardPhoneDetailsFragment();
      final Bundle args = new Bundle();
      args.putSerializable(TYPE, type);
      // This literal key must match the one read in onCreate, since it has no constant.
      args.putParcelable("ARG_PROGRAM", program);
      args.putParcelableArrayList(ARG_PROGRAMS, (ArrayList) programs);
      args.putStringArrayList(ARG_HASH_TAGS, (ArrayList) hash_tags);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(@Nullable final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // getArguments() is dereferenced directly, so the fragment must be built through newInstance
      // or it fails here with a NullPointerException.
      mProgramType = (ProgramType) getArguments().getSerializable(TYPE);
      mProgram = getArguments().getParcelable("ARG_PROGRAM");
      mAllPrograms = getArguments().getParcelableArrayList(ARG_PROGRAMS);
      mHashTags = getArguments().getStringArrayList(ARG_HASH_TAGS);
   }

   @Nullable
   @Override
   public View onCreateView(final LayoutInflater inflater,
                            @Nullable final ViewGroup container,
                            @Nullable final Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      final View v = inflater.inflate(R.layout.series_card_details_layout, container, false);

      mViewHolder = new ViewHolder();
      mViewHolder.programImage = (ImageView) v.findViewById(R.id.program_image);
      mViewHolder.durationText = (TextView) v.findViewById(R.id.duration_text_data);
      mViewHolder.programStatus = (TextView) v.findViewById(R.id.program_status);

      mViewHolder.twitterHashTagsWrapper = v.findViewById(R.id.twitter_hash_tags_wrapper);
      mViewHolder.twitterHashTags = (TextView) v.findViewById(R.id.twitter_hash_tags);
      mViewHolder.durationTitle = (TextView) v.findViewById(R.id.duration_text);
      mViewHolder.recordingDurationText = (TextView) v.findViewById(R.id.recording_duration_text_data);
      mViewHolder.recordingDurationTitle = (TextView) v.findViewById(R.id.recording_duration_text);
      mViewHolder.recordingNewText = (TextView) v.findViewById(R.id.recording_new);
      mViewHolder.durationNewText = (TextView) v.findViewById(R.id.duration_new);
      mViewHolder.text = (TextView) v.findViewById(R.id.text);
      mViewHolder.textDescriptionSeparator = v.findViewById(R.id.text_description_separator);
      mViewHolder.descriptionText = (TextView) v.findViewById(R.id.description_text);
      mViewHolder.descriptionHeaderText = (TextView) v.findViewById(R.id.description_header_text);
      mViewHolder.descriptionSeparatorLine = v.findViewById(R.id.description_separator_line);
      mViewHolder.watchedText = (TextView) v.findViewById(R.id.watched_text_data);
      mViewHolder.recordingWatchedText = (TextView) v.findViewById(R.id.recording_watched_text_data);
      mViewHolder.watchedTitle = (TextView) v.findViewById(R.id.watched_text);
      mViewHolder.recordingWatchedTitle = (TextView) v.findViewById(R.id.recording_watched_text);
      mViewHolder.itemViewContainer = (FrameLayout) v.findViewById(R.id.selected_program_view);

      // Must run after itemViewContainer is found, since setupVignetteView adds the new vignette
      // into it, and after onCreate, because it reads mProgram.
      setupVignetteView(mProgramType);
      mViewHolder.restartIcon = (ImageView) v.findViewById(R.id.restart_available_btn);
      mViewHolder.restartText = (TextView) v.findViewById(R.id.restart_available_txt);
      mViewHolder.expirationText = (TextView) v.findViewById(R.id.expiration_txt);
      // Called after the child buttons container is found; the scale is visual only, so its layout
      // size is unchanged.
      fixButtonsSize(v.findViewById(R.id.buttons_fragment_container));
      return v;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Rebinding on each resume lets the vignette reflect changes made while the page was paused.
      mVignetteView.bind(mProgram);
   }

   @Override
   protected void updateMiscInformation() {
      // Can be reached from displaySeriesCardInformation or from the parent class, so it checks
      // that views exist before writing.
      if (mViewHolder != null && mViewHolder.expirationText != null) {
         final String expire = getString(R.string.expires_in);
         final String expireTime = ConverterUtils.convertDateToReplayTextView(mProgram);
         // With expire "Expires in" (10 chars) and expireTime "2 days" (6 chars) the text is
         // "Expires in 2 days" and the span below covers offsets 11 to 17, bolding only the time;
         // the +1 skips the single space from the format.
         final SpannableStringBuilder span = new SpannableStringBuilder(String.format(Locale.getDefault(), "%s %s", expire, expireTime));
         span.setSpan(new StyleSpan(Typeface.BOLD), expire.length() + 1, expire.length() + 1 + expireTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         mViewHolder.expirationText.setText(span);
      }
   }

   /**
    * A pivot X of 0 keeps the left edge in place while both axes shrink to 85%, so the buttons
    * stay aligned with the left side of the page.
    */
   private void fixButtonsSize(final View buttonsContainer) {
      buttonsContainer.setPivotX(0);
      buttonsContainer.setScaleX(0.85F);
      buttonsContainer.setScaleY(0.85F);
   }

   private void setupVignetteView(final ProgramType programType) {
      // LIVE, RECORDING and REPLAY get their own vignette subclasses; every other type falls back
      // to the plain ProgramListItemView.
      switch (programType) {
         case LIVE:
            mVignetteView = new CurrentProgramListItemView(getContext());
            break;
         case RECORDING:
            mVignetteView = new RecordedProgramListItemView(getContext());
            break;
         case REPLAY:
            mVignetteView = new ReplayProgramListItemView(getContext());
            // Only the replay vignette hides its separator.
            mVignetteView.findViewById(R.id.separator).setVisibility(View.GONE);
            break;
         default:
            mVignetteView = new ProgramListItemView(getContext());
            break;
      }
      // Both lookups may return null, depending on which layout the chosen vignette inflates; only
      // the layout is checked before use.
      final View layout = mVignetteView.findViewById(R.id.layout);
      final TextView program = (TextView) mVignetteView.findViewById(R.id.program_infos);
      if (layout != null) {
         // If the program is none of past, live or future, the values stay at 0 and null when
         // passed on below.
         int drawableId = 0;
         ColorStateList colors = null;
         // Checked in order past, live, future, so the first matching state picks the styling;
         // live and future share the same text colors.
         if (ProgramHelper.isPast(mProgram)) {
            drawableId = R.drawable.recorded_program_background_past;
            colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_past);
         } else if (ProgramHelper.isLive(mProgram)) {
            drawableId = R.drawable.recorded_program_background_current;
            colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_futur);
         } else if (ProgramHelper.isFuture(mProgram)) {
            drawableId = R.drawable.recorded_program_background_futur;
            colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_futur);
         }
         // Any exception from styling is printed and swallowed, leaving the vignette unstyled
         // instead of crashing view creation.
         try {
            layout.setBackgroundResource(drawableId);
            program.setTextColor(colors);
         } catch (final Exception e) {
            e.printStackTrace();
         }
      }
      // Clearing first means a second call, from onProgramScheduleChanged, swaps the vignette
      // instead of stacking two.
      mViewHolder.itemViewContainer.removeAllViews();
      mViewHolder.itemViewContainer.addView(mVignetteView);
      if (mProgram != null) {
         mVignetteView.bind(mProgram);
      }
   }

   @Override
   public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Without a program none of the detail views are filled, but the observers below are still
      // registered.
      if (mProgram != null) {

         // Only the first hashtag is shown; a null or empty list hides the whole wrapper.
         if (mHashTags != null && !mHashTags.isEmpty()) {
            mViewHolder.twitterHashTags.setText(mHashTags.get(0));
            mViewHolder.twitterHashTagsWrapper.setVisibility(View.VISIBLE);
         } else {
            mViewHolder.twitterHashTagsWrapper.setVisibility(View.GONE);
         }

         // Adds the buttons fragment on first call and just refreshes it on later ones.
         updateButtonsFragment();
         if (!TextUtils.isEmpty(mProgram.getText())) {
            mViewHolder.text.setText(mProgram.getText());
            mViewHolder.text.setVisibility(View.VISIBLE);
            mViewHolder.textDescriptionSeparator.setVisibility(View.VISIBLE);
         } else {
            mViewHolder.text.setVisibility(View.GONE);
            mViewHolder.textDescriptionSeparator.setVisibility(View.GONE);

         }
         // A year whose decimal form has exactly four digits is prefixed directly to the
         // description with no separator, e.g. 1999 gives "1999" followed by the description; a
         // year of 0 gives "0", length 1, so only the description shows.
         mViewHolder.descriptionText.setText(Integer.toString(mProgram.getYear()).length() == 4
               ? (Integer.toString(mProgram.getYear()) + mProgram.getDescription()) :
               mProgram.getDescription());
         // Default duration from the program; displaySeriesCardInformation may overwrite it with a
         // replay or recording duration.
         mViewHolder.durationText.setText(ConverterUtils.convertSecondsInString(mProgram.getDurationInSeconds()));
         displaySeriesCardInformation(mProgram);
         mVignetteView.bind(mProgram);
         mViewHolder.programStatus.setText(mProgram.getProgramTypeName());

         ImageLoaderHelper.loadProgramImage(getContext(), mProgram, mViewHolder.programImage);
      }

      // Registered here and removed in onDestroyView; java.util.Observable ignores an observer
      // that is already registered, so a repeat call does not add duplicates.
      RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
      ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
      TimersManager.INSTANCE.getTimerObservable().addObserver(this);
   }

   /**
    * Chooses one of four layouts in this order: replay that is not live, recorded that is not
    * live, live, and everything else. Each branch sets duration, expiry, watched and "new" labels
    * for that case.
    */
   private void displaySeriesCardInformation(final Program program) {

      final Recording recording = ProgramHelper.getRecordingFromProgram(program);
      final Recording replay = ProgramHelper.getReplayFromProgram(program);
      final boolean isRecording = ProgramHelper.isRecording(program);
      // A recording still in progress is counted neither as series-recorded nor as recorded, so it
      // falls to the live or default branch.
      final boolean isSeriesRecorded = ProgramHelper.isSeriesRecorded(program) && !isRecording;
      final boolean isRecorded = (ProgramHelper.isFullyRecorded(program) || isSeriesRecorded) && !isRecording;
      final boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program);
      final boolean isCatchup = ProgramHelper.isCatchup(program);
      final boolean isReplay = ProgramHelper.isReplay(program);
      final boolean isLive = ProgramHelper.isLive(program);
      // This branch dereferences replay without a check, so getReplayFromProgram must return
      // non-null whenever isReplay is true.
      if (isReplay && !isLive) {
         mViewHolder.durationText.setText(String.valueOf(ConverterUtils.convertSecondsInString(replay.getDuration())));

         // Fills the expiry line before making it visible.
         updateMiscInformation();
         mViewHolder.expirationText.setVisibility(View.VISIBLE);
         // Watched progress shows when either the watched-time map holds a positive value for this
         // id or the replay has a positive last-use position.
         if ((WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(replay.getId()) &&
               WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(replay.getId()) > 0) || replay.getLastUsePosition() > 0) {
            final long watchedTime;
            // The larger of the two positions wins and is read as milliseconds: a map value of
            // 90000 against a last-use of 60000 gives 90 seconds shown.
            if (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(replay.getId()) &&
                  WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(replay.getId()) > replay.getLastUsePosition()) {
               watchedTime = WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(replay.getId()) / 1000;
            } else {
               watchedTime = replay.getLastUsePosition() / 1000;
            }
            mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedText.setText(ConverterUtils.convertSecondsInString((int) watchedTime));
            mViewHolder.watchedText.setVisibility(View.VISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.VISIBLE);
         } else if (replay.getWatchedState() == Recording.WatchedState.WATCHED) {
            mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
         } else {
            mViewHolder.durationNewText.setVisibility(View.VISIBLE);
            mViewHolder.watchedText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
         }

         // A separate recording-duration row appears only when a recording exists and is not
         // longer than the program: program 3600 s with recording 1800 s shows it and relabels the
         // main title; a recording of 4000 s hides it.
         if (recording == null || recording.getDuration() > program.getDurationInSeconds()) {
            mViewHolder.durationTitle.setText(getString(R.string.duration));
            mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
            mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
         } else {
            mViewHolder.durationTitle.setText(getString(R.string.replay_lower));
            mViewHolder.recordingDurationText.setText(String.valueOf(ConverterUtils.convertSecondsInString(recording.getDuration())));
            mViewHolder.recordingDurationText.setVisibility(View.VISIBLE);
            mViewHolder.recordingDurationTitle.setVisibility(View.VISIBLE);
            // The "new" badge marks only UNWATCHED recordings; any other state hides it.
            if (recording.getWatchedState() != Recording.WatchedState.UNWATCHED) {
               mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
            } else {
               mViewHolder.recordingNewText.setVisibility(View.VISIBLE);
            }
         }
      } else if (isRecorded && !isLive) {
         mViewHolder.expirationText.setVisibility(View.GONE);
         mViewHolder.durationText.setText(String.valueOf(ConverterUtils.convertSecondsInString(recording.getDuration())));
         mViewHolder.durationTitle.setText(getString(R.string.duration));
         mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
         mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
         mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
         // Same watched-progress rule as the replay branch, but keyed on the recording id and
         // position.
         if ((WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId()) &&
               WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId()) > 0) || recording.getLastUsePosition() > 0) {
            final long watchedTime;
            if (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId()) &&
                  WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId()) > recording.getLastUsePosition()) {
               watchedTime = WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId()) / 1000;
            } else {
               watchedTime = recording.getLastUsePosition() / 1000;
            }
            mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedText.setText(ConverterUtils.convertSecondsInString((int) watchedTime));
            mViewHolder.watchedText.setVisibility(View.VISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.VISIBLE);
         } else if (recording.getWatchedState() == Recording.WatchedState.WATCHED) {
            mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
         } else {
            mViewHolder.durationNewText.setVisibility(View.VISIBLE);
            mViewHolder.watchedText.setVisibility(View.INVISIBLE);
            mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
         }
      } else if (isLive) {
         mViewHolder.expirationText.setVisibility(View.INVISIBLE);
         mViewHolder.durationText.setText(String.valueOf(ConverterUtils
               .convertSecondsInString(program.getDurationInSeconds())));
         if (isCatchup) {
            mViewHolder.restartIcon.setVisibility(View.VISIBLE);
            mViewHolder.restartText.setVisibility(View.VISIBLE);
         } else {
            mViewHolder.restartIcon.setVisibility(View.GONE);
            mViewHolder.restartText.setVisibility(View.GONE);
         }
         // A live program that was partly recorded, and is not being recorded now, also shows the
         // recorded part's duration; the recording must then be non-null.
         if (isPartiallyRecorded && !isRecording) {
            mViewHolder.recordingDurationText.setText(String.valueOf(ConverterUtils
                  .convertSecondsInString(recording.getDuration())));
            mViewHolder.recordingDurationText.setVisibility(View.VISIBLE);
            mViewHolder.recordingDurationTitle.setVisibility(View.VISIBLE);
            if (recording.getWatchedState() != Recording.WatchedState.UNWATCHED) {
               mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
            } else {
               mViewHolder.recordingNewText.setVisibility(View.VISIBLE);
            }
         }

      } else {
         mViewHolder.durationTitle.setText(getString(R.string.duration));
         mViewHolder.expirationText.setVisibility(View.INVISIBLE);
         mViewHolder.restartText.setVisibility(View.GONE);
         mViewHolder.restartIcon.setVisibility(View.INVISIBLE);
         mViewHolder.durationText.setText(String.valueOf(ConverterUtils
               .convertSecondsInString(program.getDurationInSeconds())));
         mViewHolder.recordingDurationText.setVisibility(View.INVISIBLE);
         mViewHolder.recordingDurationTitle.setVisibility(View.INVISIBLE);
         mViewHolder.recordingNewText.setVisibility(View.INVISIBLE);
         mViewHolder.durationNewText.setVisibility(View.INVISIBLE);
         mViewHolder.watchedText.setVisibility(View.INVISIBLE);
         mViewHolder.watchedTitle.setVisibility(View.INVISIBLE);
         mViewHolder.recordingWatchedText.setVisibility(View.INVISIBLE);
         mViewHolder.recordingWatchedTitle.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   protected void onTwitterEventsFound(final List<HashTagChannelEvents> hashTagChannelEventsList) {
   }

   /**
    * Passes found programs to the main series fragment when it sits in series_card_container;
    * without a fragment manager or with another fragment there, they are dropped.
    */
   @Override
   protected void onProgramsFound(final List<Program> programs) {
      if (getFragmentManager() != null) {
         final Fragment fragment = getFragmentManager().findFragmentById(R.id.series_card_container);
         if (fragment instanceof SeriesCardPhoneMainFragment) {
            ((SeriesCardPhoneMainFragment) fragment).onProgramsFound(programs);
         }
      }
   }

   @Override
   protected void onFavoriteButtonClick() {
   }

   @Override
   protected void onFavoriteProgramLoadFinished(final boolean data) {
   }

   /**
    * "isFavorite" and any unlisted reason do nothing; "isBeingWatched" explains the block and
    * "wrongPinCode" asks for the PIN again. A null reason throws, as Java switches on strings do.
    */
   @Override
   protected void onFailedDeleteRecording(final String reason) {
      switch (reason) {
         case "isFavorite":
            break;
         case "isBeingWatched":
            showInformationDialog(getResources().getString(R.string.delete_recording),
                  getResources().getString(R.string.watched_delete_body_text),
                  getResources().getString(R.string.close), null, CANT_DELETE_WATCHED_CODE);
            break;
         case "wrongPinCode":
            showPinRequestDialog(ASK_PIN_FAVORITE_DELETE_CODE, getString(R.string.pin_request_generic_title),
                  null, true);
            break;
      }
   }

   /**
    * Closes this page by popping the parent's back stack; the parent must be a
    * SeriesCardPhoneFragment or the cast throws.
    */
   @Override
   protected void refreshUI() {
      ((SeriesCardPhoneFragment) getParentFragment()).popBackStack();
   }

   /**
    * Observers are removed before the holder is nulled, and the null holder makes any update
    * already queued on the UI thread skip its work.
    */
   @Override
   public void onDestroyView() {
      RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
      ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
      TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
      mViewHolder = null;
      mVignetteView = null;
      super.onDestroyView();
   }

   /**
    * Both flags are ignored; the vignette rebinds from mProgram, which holds the current state.
    */
   @Override
   public void updateVignetteAfterScheduling(final boolean isScheduled, final boolean isSeries) {
      mVignetteView.bind(mProgram);
   }

   /**
    * The cast assumes the buttons container holds only a ButtonsFragment; this fragment is passed
    * as its listener.
    */
   private void updateButtonsFragment() {
      final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
      if (fragment != null) {
         ((ButtonsFragment) fragment).refresh();
      } else {
         getChildFragmentManager().beginTransaction().replace(R.id.buttons_fragment_container,
               ButtonsFragment.newInstance(mProgram, ButtonsFragment.ButtonsLocation.SERIES_CARD, this)).commit();
      }
   }

   /**
    * Rebuilds the vignette from the first entry of the program's type list, which must be
    * non-empty, so a change of type picks the matching vignette subclass.
    */
   @Override
   public void onProgramScheduleChanged(final Program program, final boolean isScheduled) {
      mVignetteView.bind(mProgram);
      setupVignetteView(mProgram.getProgramTypes().get(0));
   }

   @Override
   public void onRecordingDeleted() {
      refreshUI();
   }

   @Override
   public void onReminderChanged(final Program program, final boolean isReminded) {
      mVignetteView.bind(mProgram);
   }

   /**
    * Does not handle the live button and returns false.
    */
   @Override
   public boolean onLiveButtonClicked(final Program program) {
      return false;
   }

   /**
    * Does not handle playback and returns false.
    */
   @Override
   public boolean onPlayButtonClicked(final Recording recording, final long initialPosition) {
      return false;
   }

   /**
    * Called by the recordings, replay and timer observables, possibly off the UI thread; the
    * parent class handles the change first.
    */
   @Override
   public void update(final Observable observable, final Object data) {
      super.update(observable, data);
      if (mViewHolder != null) {
         // runOnUiThread runs the block at once when already on the UI thread, and otherwise
         // queues it; a queued block finds the view gone when the page was popped meanwhile.
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (mViewHolder != null) {
                  updateButtonsFragment();
                  updateVignetteAfterScheduling(ProgramHelper.isScheduledRecording(mProgram),
                        ProgramHelper.isScheduledSeriesRecording(mProgram));
               }
            }
         });
      }
   }

   /**
    * Views looked up once in onCreateView so the later refresh methods avoid repeated findViewById
    * calls; released with the holder in onDestroyView.
    */
   private static class ViewHolder {
      TextView twitterHashTags;
      View twitterHashTagsWrapper;
      TextView durationTitle;
      TextView recordingDurationText;
      TextView recordingDurationTitle;
      TextView durationText;
      TextView programStatus;
      TextView recordingNewText;
      TextView durationNewText;
      TextView text;
      View textDescriptionSeparator;
      TextView descriptionText;
      TextView descriptionHeaderText;
      View descriptionSeparatorLine;
      TextView watchedText;
      TextView recordingWatchedText;
      TextView watchedTitle;
      TextView recordingWatchedTitle;
      ImageView programImage;
      FrameLayout itemViewContainer;

      TextView restartText;
      ImageView restartIcon;
      TextView expirationText;
   }

}
