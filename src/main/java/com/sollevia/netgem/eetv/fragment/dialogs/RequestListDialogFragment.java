/*
 * Shows a borderless dialog that lists platform commands from CommandsManager, or an empty-state
 * message instead. onCreate builds the adapter once, onCreateView inflates the layout and caches
 * its views in a ViewHolder, and onViewCreated fills them in. BoxHelper.isInHome() picks between a
 * not-available layout and the list layout. The holder exists only between view creation and
 * onDestroyView, and the close button simply dismisses the dialog.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.RequestListAdapter;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;

import java.util.List;

public class RequestListDialogFragment extends DialogFragment {

    public static final String TAG = RequestListDialogFragment.class.getSimpleName();

    /**
     * Child indices in the ViewAnimator: the empty-state child must come first and the list second
     * in the layout for setDisplayedChild to show the right one.
     */
    private static final int VIEW_EMPTY = 0;
    private static final int VIEW_CONTENT = 1;

    /**
     * Created once in onCreate, so it survives view recreation and is reattached to each new
     * RecyclerView in onViewCreated.
     */
    private RequestListAdapter mAdapter;
    private ViewHolder mViewHolder;

    /**
     * Caches the inflated views so onViewCreated needs no findViewById calls; it is rebuilt on
     * every onCreateView and dropped in onDestroyView.
     */
    protected static class ViewHolder {
        View globalWrapper;
        View categoriesWrapper;
        View separator;
        TextView title;
        ViewAnimator switcher;
        TextView emptyText;
        RecyclerView recyclerView;
        ImageView dialogEdge;
        Button cancelButton;
    }

    public static RequestListDialogFragment newInstance() {
        return new RequestListDialogFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        mAdapter = new RequestListAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.request_list_dialog, container);
        mViewHolder = new ViewHolder();
        mViewHolder.globalWrapper = v.findViewById(R.id.global_wrapper);
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.categoriesWrapper = v.findViewById(R.id.categories_wrapper);
        mViewHolder.separator = v.findViewById(R.id.separator);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.emptyText = (TextView) v.findViewById(R.id.empty_text);
        mViewHolder.recyclerView = (RecyclerView) v.findViewById(R.id.request_list);
        mViewHolder.dialogEdge = (ImageView) v.findViewById(R.id.dialog_edge);
        mViewHolder.cancelButton = (Button) v.findViewById(R.id.close);

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        mViewHolder.cancelButton.setOnClickListener(mOnCancelClickListener);

        // In home mode the command list is never loaded: categories and separator are hidden, the
        // empty child shows a not-available message, and a lighter background and dialog edge are
        // used.
        final boolean inHome = BoxHelper.isInHome();
        if (inHome) {
            mViewHolder.title.setText(R.string.request_list_not_available_title);
            mViewHolder.categoriesWrapper.setVisibility(View.GONE);
            mViewHolder.separator.setVisibility(View.GONE);
            mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            mViewHolder.emptyText.setText(R.string.request_list_not_available_empty);
            mViewHolder.globalWrapper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.request_list_clear_background));
            mViewHolder.dialogEdge.setImageResource(R.drawable.dialog_edge_clear_gray);
        } else {
            // Otherwise the list header, darker styling and empty text are set before the data
            // check, so the empty child is ready if there are no commands.
            mViewHolder.title.setText(R.string.request_list_title);
            mViewHolder.categoriesWrapper.setVisibility(View.VISIBLE);
            mViewHolder.separator.setVisibility(View.VISIBLE);
            mViewHolder.globalWrapper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dialog_title_background));
            mViewHolder.dialogEdge.setImageResource(R.drawable.dialog_edge_gray);
            mViewHolder.emptyText.setText(R.string.request_list_empty);

            final List<PlatformCommand> platformCommands = CommandsManager.getInstance().getPlatformCommands();
            // A null list is handled like an empty one: only the empty child is shown, and the
            // RecyclerView gets no layout manager or adapter.
            if (platformCommands == null || platformCommands.isEmpty()) {
                mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            } else {
                // Vertical, non-reversed list; the switcher flips to the list child only after the
                // adapter is attached and holds the items.
                mViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
                mViewHolder.recyclerView.setAdapter(mAdapter);
                mAdapter.setItems(platformCommands);
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment keeps no references to the destroyed view
        // hierarchy.
        mViewHolder = null;
        super.onDestroyView();
    }

    private OnClickListener mOnCancelClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            dismiss();
        }
    };
}
