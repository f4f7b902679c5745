/*
 * Shows an anchored popup offering up to three choices (live, replay and recording) and reports
 * the one picked to the parent fragment. newInstance works out the screen position from the anchor
 * view and the option flags and packs everything into the arguments. onCreate unpacks them into
 * fields, and createView shows only the options whose flags are set. Each click calls the matching
 * FlickOptionsListener method on the parent fragment, if it implements one, and then dismisses.
 * The superclass handles the anchored positioning through getLocation and getDialogWidth.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.log.Logger;

public class FlickOptionDialogFragment extends AbstractAnchoredDialogFragment {

    public static String TAG = "FlickOptionDialogFragment";

    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_LIVE = "ARG_LIVE";
    private static final String ARG_REPLAY = "ARG_REPLAY";
    private static final String ARG_RECORDING = "ARG_RECORDING";

    private Point location;
    private boolean live;
    private boolean replay;
    private boolean recording;

    private View liveSeparator;
    private View liveButton;
    private View replaySeparator;
    private View replayButton;
    private View recordingSeparator;
    private View recordingButton;

    public static FlickOptionDialogFragment newInstance(View anchorView, Activity activity, boolean live, boolean replay, boolean recording) {
        Bundle args = new Bundle();
        // The taller height is used only when all three flags are true. Two, one or even zero
        // visible options all get the two-option height; for example, live=true, replay=true,
        // recording=false picks epg_flick_dialog_height_2variants.
        boolean areAllOptionsVisible = live && replay && recording;
        // Uses the same width dimension as getDialogWidth, so the position is computed for the
        // width the dialog reports.
        Point location = computeTopAlignCenterLocation(anchorView, EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.filters_dialog_width),
            EETVApplication.getContext().getResources().getDimensionPixelSize(areAllOptionsVisible ? R.dimen.epg_flick_dialog_height_3variants : R.dimen.epg_flick_dialog_height_2variants));
        // The point is stored in the arguments so it is restored along with them when the fragment
        // is recreated, not only kept in a field.
        args.putParcelable(ARG_LOCATION, location);
        args.putBoolean(ARG_LIVE, live);
        args.putBoolean(ARG_REPLAY, replay);
        args.putBoolean(ARG_RECORDING, recording);

        FlickOptionDialogFragment instance = new FlickOptionDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so instances are expected to come from
        // newInstance. A missing key reads as null for the location and false for each flag.
        location = getArguments().getParcelable(ARG_LOCATION);
        live = getArguments().getBoolean(ARG_LIVE);
        replay = getArguments().getBoolean(ARG_REPLAY);
        recording = getArguments().getBoolean(ARG_RECORDING);
    }

    @Nullable
    @Override
    protected View createView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_flick_options_dialog_fragment, container, false);
        liveSeparator = view.findViewById(R.id.live_dotted_separator);
        liveButton = view.findViewById(R.id.live_radio_button);
        replaySeparator = view.findViewById(R.id.replay_dotted_separator);
        replayButton = view.findViewById(R.id.replay_radio_button);
        recordingSeparator = view.findViewById(R.id.record_dotted_separator);
        recordingButton = view.findViewById(R.id.record_radio_button);

        // Each option's dotted separator follows the same flag as its button. GONE frees the
        // space, unlike INVISIBLE, so the remaining options close up.
        liveSeparator.setVisibility(live ? View.VISIBLE : View.GONE);
        liveButton.setVisibility(live ? View.VISIBLE : View.GONE);
        replaySeparator.setVisibility(replay ? View.VISIBLE : View.GONE);
        replayButton.setVisibility(replay ? View.VISIBLE : View.GONE);
        recordingSeparator.setVisibility(recording ? View.VISIBLE : View.GONE);
        recordingButton.setVisibility(recording ? View.VISIBLE : View.GONE);

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveButtonClicked();
            }
        });
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayButtonClicked();
            }
        });
        recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordingButtonClicked();
            }
        });

        return view;
    }

    /**
     * The listener is called first and the dialog is dismissed afterwards. With no listener, the
     * click only closes the dialog; the replay and recording handlers follow the same pattern.
     */
    private void liveButtonClicked() {
        if (getListener() != null) {
            getListener().live();
        }
        dismiss();
    }

    private void replayButtonClicked() {
        if (getListener() != null) {
            getListener().replay();
        }
        dismiss();
    }

    private void recordingButtonClicked() {
        if (getListener() != null) {
            getListener().recording();
        }
        dismiss();
    }

    @Override
    protected Point getLocation() {
        return location;
    }

    @Override
    protected int getDialogWidth() {
        return EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.filters_dialog_width);
    }

    /**
     * Implemented by the parent fragment; exactly one of these methods is called per option click.
     */
    public interface FlickOptionsListener {
        void live();

        void replay();

        void recording();
    }

    /**
     * Looked up on every call rather than cached, so it follows the current parent. Returns null
     * when there is no parent fragment or the parent does not implement FlickOptionsListener. Any
     * exception is logged and also yields null.
     */
    public FlickOptionsListener getListener() {
        try {
            if (getParentFragment() != null && getParentFragment() instanceof FlickOptionsListener) {
                return (FlickOptionsListener) getParentFragment();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}
