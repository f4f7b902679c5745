/*
 * Shows the current date, month and time and refreshes them once a minute from a Handler on the
 * thread that builds the view. init inflates a player or a standard layout depending on the
 * hosting activity, fills the texts, and schedules the first refresh just after the next minute
 * boundary. The runnable then reschedules itself every minute. cleanUp and detaching from the
 * window both drop all pending callbacks, which stops the ticking. setVideoPlayerLayout rearranges
 * the texts into a right-aligned white group for the player screen.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.manager.AppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CurrentDateTimeView extends RelativeLayout {

    /**
     * One minute in milliseconds, the gap between refreshes after the first one.
     */
    private static final long REFRESH_DELAY = 60000;
    private static final String DATE_FORMAT = "EEE d";
    private static final String MONTH_FORMAT = "MMM";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String SEPARATOR = ">";

    private TextView mDate;
    private TextView mMonth;
    private TextView mTime;
    private TextView mThSymbol;
    private TextView mSeparator;

    /**
     * The US locale keeps names in English whatever the device language: one moment gives for
     * example "Tue 5", "Mar" and a 24-hour "14:07".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    private SimpleDateFormat mMonthFormat = new SimpleDateFormat(MONTH_FORMAT, Locale.US);
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);

    private Handler mHandler;
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            update(new Date());
            // Rescheduling from inside run keeps the chain going; only removing callbacks on the
            // handler breaks it.
            mHandler.postDelayed(this, REFRESH_DELAY);
        }
    };

    public CurrentDateTimeView(Context context) {
        super(context);
        init();
    }

    public CurrentDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrentDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void cleanUp() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    public void setVideoPlayerLayout() {
        int white = ContextCompat.getColor(getContext(), android.R.color.white);
        mDate.setTextColor(white);
        mMonth.setTextColor(white);
        mThSymbol.setTextColor(white);
        RelativeLayout.LayoutParams paramsTime = (RelativeLayout.LayoutParams) mTime.getLayoutParams();
        // Passing 0 as the anchor removes the RIGHT_OF rule, so ALIGN_PARENT_RIGHT can pin the
        // view to the right edge without a conflicting constraint.
        paramsTime.addRule(RelativeLayout.RIGHT_OF, 0);
        paramsTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTime.setLayoutParams(paramsTime);

        RelativeLayout.LayoutParams paramsMonth = (RelativeLayout.LayoutParams) mMonth.getLayoutParams();
        paramsMonth.addRule(RelativeLayout.RIGHT_OF, 0);
        paramsMonth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMonth.setLayoutParams(paramsMonth);

        RelativeLayout.LayoutParams paramsThSymbol = (RelativeLayout.LayoutParams) mThSymbol.getLayoutParams();
        paramsThSymbol.addRule(RelativeLayout.RIGHT_OF, 0);
        // The symbol and the date are chained leftward from the right-aligned month, so the group
        // reads date, symbol, month at the right edge.
        paramsThSymbol.addRule(RelativeLayout.LEFT_OF, mMonth.getId());
        mThSymbol.setLayoutParams(paramsThSymbol);

        RelativeLayout.LayoutParams paramsDate = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
        paramsDate.addRule(RelativeLayout.LEFT_OF, mThSymbol.getId());
        mDate.setLayoutParams(paramsDate);

        // Only phones shrink date and time to the medium text size; tablets keep the layout's
        // sizes.
        if (!AppManager.getInstance().isTablet()) {
            mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.medium_text));
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.medium_text));
        }

        mSeparator.setVisibility(View.GONE);
    }

    private void init() {
        // Both layouts must define all five ids used below, or update would fail on a null view.
        if (getContext() instanceof VideoPlayerActivity) {
            inflate(getContext(), R.layout.current_date_time_view_player, this);
        } else {
            inflate(getContext(), R.layout.current_date_time_view, this);
        }

        mDate = (TextView) findViewById(R.id.date);
        mMonth = (TextView) findViewById(R.id.month);
        mTime = (TextView) findViewById(R.id.time);
        mThSymbol = (TextView) findViewById(R.id.th_symbol);
        mSeparator = (TextView) findViewById(R.id.separator);

        Date currentDate = new Date();
        update(currentDate);

        Calendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        // This is the number of seconds until one second past the next minute. At 10:15:45 it
        // gives 60 - 45 + 1 = 16, so the first refresh runs at 10:16:01 and shows the new minute.
        int position = 60 - cal.get(Calendar.SECOND) + 1;
        mHandler = new Handler();
        mHandler.postDelayed(mRefreshRunnable, position * 1000L);
    }

    private void update(Date date) {
        mDate.setText(mDateFormat.format(date));
        mMonth.setText(mMonthFormat.format(date));
        mTime.setText(mTimeFormat.format(date));
        mSeparator.setText(SEPARATOR);
        // The symbol view is kept as a single space.
        mThSymbol.setText(" ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This stops the refresh chain so the handler holds no reference to this view after it
        // leaves the window.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
