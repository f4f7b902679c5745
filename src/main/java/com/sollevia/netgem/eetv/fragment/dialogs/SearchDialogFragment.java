/*
 * Runs a full-screen search dialog that suggests recordings and replays as the user types, then
 * hands the matches to SearchActivity. While the fragment is started, a Handler rebuilds a
 * combined, de-duplicated list of recordings and replays every 30 seconds. Each text change of two
 * or more characters filters that list by word-start matching and installs a fresh suggestions
 * adapter. The search button or the IME done action launches SearchActivity with the query and the
 * matching items, then dismisses. The ViewHolder exists only between onCreateView and onDismiss.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SearchActivity;
import com.sollevia.netgem.eetv.adapter.AutoCompleteTextViewListAdapter;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.widget.AutoCompleteTextViewBackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SearchDialogFragment extends DialogFragment {
    /**
     * Null until the first text of two or more characters reaches mergeAndUpdate, which replaces
     * it with a new adapter on each such change.
     */
    private AutoCompleteTextViewListAdapter mAdapter;
    /**
     * Last query of at least two characters; it is not updated when the text becomes shorter.
     */
    private String mText;
    private ViewHolder mViewHolder;
    /**
     * Items matched by the last query, de-duplicated by wrapped program id; this list, not the
     * suggestion list, is passed to SearchActivity.
     */
    private List<AbstractGridItem> mMatchingRecordings;
    /**
     * Union of recordings and replays, rewritten in place by setAllRecording and read by
     * mergeAndUpdate.
     */
    private List<AbstractGridItem> mAllRecordings;
    private Handler mHandler;
    /**
     * Serialises rebuilds of mAllRecordings in setAllRecording.
     */
    private final Object mLock = new Object();

    /**
     * Serialises mergeAndUpdate calls.
     */
    private final Object mSecondLock = new Object();

    /**
     * Reloads the item list, then reposts itself 30000 ms later; the finally block keeps the cycle
     * going even if a reload throws. The first run happens synchronously from onStart.
     */
    Runnable mRecordingsRefresher = new Runnable() {
        @Override
        public void run() {

            try {
                setAllRecording();
            } finally {
                mHandler.postDelayed(mRecordingsRefresher, 30000);
            }

        }
    };

    /**
     * Starts with an empty list and an empty query so both are non-null before the first refresh
     * or keystroke.
     */
    public SearchDialogFragment() {
        mAllRecordings = new ArrayList<>();
        mText = "";
    }

    public static SearchDialogFragment newInstance() {
        return new SearchDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Handler bound to the thread calling onStart; onStop removes the pending repost so
        // the refresh cycle ends while the fragment is stopped.
        mHandler = new Handler();
        mRecordingsRefresher.run();
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(mRecordingsRefresher);
        super.onStop();
    }

    private void setAllRecording() {
        synchronized (mLock) {
            // The set keeps one copy of items that are equal under AbstractGridItem's equals, so
            // an item returned by both managers appears once; the resulting order is unspecified.
            final Set<AbstractGridItem> tmpSetPrograms = new HashSet<>();
            tmpSetPrograms.addAll(RecordingsManager.INSTANCE.getUniqueRecordings());
            tmpSetPrograms.addAll(ReplayManager.INSTANCE.getUniqueReplays());
            mAllRecordings.clear();
            mAllRecordings.addAll(tmpSetPrograms);
        }
    }

    /**
     * Back pressed while the keyboard is showing closes the whole dialog rather than only the
     * keyboard.
     */
    private AutoCompleteTextViewBackEvent.OnDismissKeyboardListener mOnDismissKeyboardListener = new AutoCompleteTextViewBackEvent.OnDismissKeyboardListener() {
        @Override
        public void onDismissKeyboard() {
            mHandler.removeCallbacksAndMessages(mRecordingsRefresher);
            dismiss();
        }
    };

    /**
     * Clearing the text fires onTextChanged with length 0, which resets the button and empties the
     * suggestions.
     */
    private OnClickListener mOnDeleteTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.mSearchText.setText("");
        }
    };

    /**
     * Needs at least two characters after trimming, so leading and trailing spaces do not count
     * toward the minimum.
     */
    private OnClickListener mOnSearchButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewHolder.mSearchText.getText().toString().trim().length() >= 2) {
                launchResultSearchActivity();
            }
        }
    };
    private TextWatcher mTextChangedListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Three states by length: 0 hides delete and progress, disables search and empties the
        // suggestions; 1 shows delete but keeps search disabled; 2 or more enables search, shows
        // progress and filters. Example: typing "ma" stores "ma" in mText and runs a merge over
        // mAllRecordings.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                mViewHolder.mDeleteImage.setVisibility(View.VISIBLE);
                if (s.length() > 1) {
                    mViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                    mViewHolder.mSearchButton.setEnabled(true);
                    mViewHolder.mSearchButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.save_tv_name_background));
                    mText = s.toString();

                    if (!mText.isEmpty()) {
                        mergeAndUpdate(mAllRecordings);
                    }

                } else {
                    mViewHolder.mProgressBar.setVisibility(View.GONE);
                    mViewHolder.mSearchButton.setEnabled(false);
                    mViewHolder.mSearchButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button));
                }
            } else {
                mViewHolder.mDeleteImage.setVisibility(View.INVISIBLE);
                mViewHolder.mProgressBar.setVisibility(View.INVISIBLE);
                mViewHolder.mSearchButton.setEnabled(false);
                mViewHolder.mSearchButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button));

                // The adapter and its list may not exist yet if no merge has run.
                if (mAdapter != null && mAdapter.getPrograms() != null) {
                    mAdapter.getPrograms().clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.search_dialog_fragment, container, false);

        // Window set-up happens here, before the view is attached, so the keyboard opens with the
        // dialog and no title bar or opaque background appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mViewHolder = new ViewHolder();
        mViewHolder.mProgressBar = (ProgressBar) v.findViewById(R.id.search_loading_progress);
        mViewHolder.mProgressBar.setVisibility(View.INVISIBLE);
        mViewHolder.mSearchButton = (Button) v.findViewById(R.id.search_dialog_button);
        mViewHolder.mSearchButton.setOnClickListener(mOnSearchButtonClickListener);
        mViewHolder.mSearchButton.setEnabled(false);
        mViewHolder.mSearchButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button));
        mViewHolder.mDeleteImage = (ImageView) v.findViewById(R.id.search_delete_image);
        mViewHolder.mDeleteImage.setOnClickListener(mOnDeleteTextClickListener);
        mViewHolder.mSearchText = (AutoCompleteTextViewBackEvent) v.findViewById(R.id.auto_complete_textview);
        // Placeholder adapter without items until the first merge replaces it.
        mViewHolder.mSearchText.setAdapter(new AutoCompleteTextViewListAdapter(getContext(), R.layout.search_suggestions_item));
        mViewHolder.mSearchText.setDismissKeyboardListener(mOnDismissKeyboardListener);
        mViewHolder.mSearchText.addTextChangedListener(mTextChangedListener);
        mViewHolder.mSearchText.setOnEditorActionListener(mOnEditorActionListener);
        return v;

    }

    /**
     * Always returns false, so the editor's default handling of the action still runs after the
     * launch.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            final boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().trim().length() >= 2) {
                launchResultSearchActivity();
            }
            return handled;
        }
    };

    /**
     * Uses mText, the last stored query; if the host is already a SearchActivity it is finished so
     * the new results screen replaces it instead of stacking on top.
     */
    private void launchResultSearchActivity() {
        final Intent intent = SearchActivity.makeIntent(getContext(), mText, mMatchingRecordings);
        startActivity(intent);
        if (getActivity() instanceof SearchActivity) {
            getActivity().finish();
        }
        dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Drops the view references and clears every pending callback on the handler, so no
        // refresh fires after the dialog is gone.
        mViewHolder = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden until text is typed; onTextChanged makes it visible for any non-empty text.
        mViewHolder.mDeleteImage.setVisibility(View.INVISIBLE);
    }

    /**
     * A name matches if, ignoring case, it starts with the query or contains the query right after
     * a space or a hyphen. Example: the query "man" matches "Iron Man" and "Spider-Man" but not
     * "Batman".
     */
    private void mergeAndUpdate(final List<? extends AbstractGridItem> allPrograms) {
        synchronized (mSecondLock) {
            // mergedPrograms keys by wrapped id, so each program appears once in the results;
            // uniqueItems keys by wrapped name in first-seen order, so each title is suggested
            // once, keeping the last matching item with that name.
            final Map<String, AbstractGridItem> mergedPrograms = new HashMap<>();
            HashMap<String, AbstractGridItem> uniqueItems = new LinkedHashMap<>();
            for (final AbstractGridItem p : allPrograms) {
                if (p.getName().toLowerCase(Locale.ENGLISH).startsWith(mText.toLowerCase(Locale.ENGLISH)) || p.getName().toLowerCase(Locale.ENGLISH).contains(String.format(Locale.ENGLISH, " %s", mText.toLowerCase(Locale.ENGLISH))) || p.getName().toLowerCase(Locale.ENGLISH).contains(String.format(Locale.ENGLISH, "-%s", mText.toLowerCase(Locale.ENGLISH)))) {
                    mergedPrograms.put(p.getWrappedProgram().getId(), p);
                    uniqueItems.put(p.getWrappedProgram().getName(), p);
                }
            }
            // Built from a HashMap, so the order of the results is unspecified.
            mMatchingRecordings = new ArrayList<>(mergedPrograms.values());
            // A new adapter is built and set on every qualifying keystroke, then its program list
            // is replaced with the name-unique suggestions before the refresh.
            mAdapter = new AutoCompleteTextViewListAdapter(getContext(), R.layout.search_suggestions_item, mMatchingRecordings);
            mViewHolder.mSearchText.setAdapter(mAdapter);
            mAdapter.setPrograms(new ArrayList<AbstractGridItem>(uniqueItems.values()));
            mViewHolder.mProgressBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }

    }

    private static class ViewHolder {
        ProgressBar mProgressBar;
        Button mSearchButton;
        ImageView mDeleteImage;
        AutoCompleteTextViewBackEvent mSearchText;
    }


}
