/*
 * Shows a channel either as a logo image or, when no image is available, as its name, switching
 * between the two children of a view animator. init inflates the layout and applies optional
 * styling attributes to the title and logo. bind then chooses the source: a remote logo loaded
 * with Picasso, or a local asset picked by whether the box is in home or out of home. While a
 * remote logo loads, or if loading fails, the name stays on screen; a null channel hides the whole
 * view.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.util.DrawableUtils;

public class ChannelLogoView extends ViewAnimator {

    /**
     * These are child indexes in the inflated layout, so the title must be its first child and the
     * logo its second.
     */
    private static final int VIEW_TITLE = 0;
    private static final int VIEW_LOGO = 1;

    private ImageView mLogo;
    private TextView mTitle;

    public ChannelLogoView(Context context) {
        super(context);
        init(null);
    }

    public ChannelLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.channel_logo_view, this);
        mLogo = (ImageView) findViewById(R.id.channel_logo);
        mTitle = (TextView) findViewById(R.id.channel_title);

        if (attrs != null) {
            // Attributes are read by their position in the styleable array, and recycle in the
            // finally block returns the array even if a lookup throws.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ChannelLogoView, 0, 0);

            try {
                // Retrieve layout defined title color (-1 is a fake default value in case none were set)
                int titleColor = typedArray.getColor(4, -1);
                if (titleColor != -1) { // If we did have a color set
                    mTitle.setTextColor(titleColor);
                }

                // Missing size and font attributes fall back to the small channel text size and
                // the light font. The size is applied in raw pixels because getDimension already
                // converts it.
                int textSizeResource = typedArray.getResourceId(3, R.dimen.epg_channel_text_small);
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResource));

                int textFontResource = typedArray.getResourceId(1, R.string.font_rubrik_light);

                    Typeface face = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(textFontResource));
                mTitle.setTypeface(face);

                String textGravityAttribute = typedArray.getString(2);

                // Any value other than "center_vertical|end" gives centered text, so "start" is
                // centered too; with no attribute the layout's own gravity stays.
                if (textGravityAttribute!=null){
                    int textGravity = Gravity.CENTER;
                    if ("center_vertical|end".equals(textGravityAttribute)){
                        textGravity = Gravity.CENTER_VERTICAL|Gravity.END;
                    }
                    mTitle.setGravity(textGravity);
                }

                // Retrieve layout defined scale type
                String scaleTypeAttribute = typedArray.getString(0);
                if (scaleTypeAttribute != null) {
                    try {
                        // valueOf needs the exact enum constant name, such as CENTER_INSIDE. An
                        // unknown name is logged and the logo keeps its existing scale type.
                        ImageView.ScaleType scaleType = ImageView.ScaleType.valueOf(scaleTypeAttribute);
                        mLogo.setScaleType(scaleType);
                    } catch (IllegalArgumentException e) {
                        DebugLog.w("Warning : Cannot set scaleType on logo images : " + e.getMessage());
                    }
                }

            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setMaxLines(int lineNumber){
        mTitle.setMaxLines(1);
    }

    public void setTypeFace(String typeface){
        mTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeface), Typeface.NORMAL);
    }

    public void setTextSize(int size){
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
    }

    public void setLogoBigSize() {
        // The view grows to 1.5 times the channel icon dimensions, truncated to whole pixels: 100
        // by 60 becomes 150 by 90. The view must already have layout params, that is sit in a
        // parent, when this is called.
        int newWidth = (int) (getLogoWidth() * 1.5);
        int newHeight = (int) (getLogoHeight() * 1.5);
        getLayoutParams().width = newWidth;
        getLayoutParams().height = newHeight;
        requestLayout();
    }

    public int getLogoWidth() {
        return (int) getResources().getDimension(R.dimen.width_xxlarge_channel_icon);
    }

    public int getLogoHeight() {
        return (int) getResources().getDimension(R.dimen.height_small_channel_icon);
    }

    public void bind(final Channel channel) {
        if (channel != null) {
            if(!TextUtils.isEmpty(channel.getLogo())){

                // The name is shown first so something is visible while the image downloads.
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(channel.getName());
                setDisplayedChild(VIEW_TITLE);

                // The image is scaled to fit within 200 by 100 pixels keeping its aspect ratio,
                // and the view switches to the logo only once it has loaded.
                Picasso.get().load(channel.getLogo()).resize(200,100).centerInside().into(mLogo, new Callback() {

                    @Override
                    public void onSuccess() {
                        mLogo.setVisibility(View.VISIBLE);
                        setDisplayedChild(VIEW_LOGO);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the name shown above stays in place.
                        setDisplayedChild(VIEW_TITLE);
                    }
                });
            } else {
                Drawable logoDrawable;

                // Without a remote URL the logo comes from bundled assets: in home the path is
                // built from the channel id, out of home it is looked up by zap number.
                if(BoxHelper.isInHome()) {
                    logoDrawable = DrawableUtils.getDrawableFromAssets(getContext().getString(R.string.channels_logos_folder, channel.getId()));
                }  else {
                    logoDrawable = DrawableUtils.getDrawableFromAssets(ChannelsManager.INSTANCE.getChannelLogoPathOOH(channel.getZap()));
                }

                // A missing asset falls back to showing the name.
                if (logoDrawable != null) {
                    mTitle.setVisibility(View.GONE);
                    mLogo.setVisibility(View.VISIBLE);
                    mLogo.setImageDrawable(logoDrawable);
                    setDisplayedChild(VIEW_LOGO);
                } else {
                    mLogo.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(channel.getName());
                    setDisplayedChild(VIEW_TITLE);
                }
            }
            // Both branches make the whole view visible again, undoing a hide from an earlier null
            // bind.
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
