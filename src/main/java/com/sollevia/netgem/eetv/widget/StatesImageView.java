/*
 * Keeps one State per image button and swaps its drawable on each setState call by asking the
 * subclass for a resource id. Subclasses only supply ids, while the switch decides which id each
 * state uses, including PRESSED, which depends on the state held before the call. Every instance
 * starts in DISABLED, set from the constructors.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

abstract public class StatesImageView extends ImageView {

    private State mCurrentState;

    public StatesImageView(final Context context) {
        super(context);
        init();
    }

    public StatesImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatesImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StatesImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Runs during construction, so subclass getters are called before subclass fields are
        // initialised and only constants are safe to return from them.
        setState(State.DISABLED);
    }

    public State getState() {
        return mCurrentState;
    }

    /**
     * A null nextState throws NullPointerException at the switch before mCurrentState changes.
     */
    public void setState(final State nextState) {
        switch (nextState) {
            case DISABLED:
                setImageResource(getDisabledResourceId());
                break;

            case LOADING_TO_ENABLE:
                setImageResource(getLoadingResourceId());
                // Only this state starts an AnimationDrawable; no branch of setState stops one.
                if (getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) getDrawable()).start();
                }
                break;

            case LOADING_TO_DISABLE:
                setImageResource(getLoadingToDisableResourceId());
                break;

            case EDIT:
                setImageResource(getEditResourceId());
                break;

            case ENABLED:
                setImageResource(getEnabledResourceId());
                break;

            case PRESSED:
                // getState() still returns the previous state here: pressed from ENABLED shows the
                // cancel-pressed drawable, pressed from any other state the plain pressed one.
                if (State.ENABLED != getState()) {
                    setImageResource(getPressedResourceId());
                } else {
                    setImageResource(getCancelPressedResourceId());
                }
                break;
        }

        // Stored after the switch so the PRESSED branch can read the prior state; moving it above
        // would make every PRESSED use the plain pressed drawable.
        mCurrentState = nextState;
    }

    @DrawableRes
    abstract protected int getDisabledResourceId();

    @DrawableRes
    abstract protected int getEnabledResourceId();

    @DrawableRes
    abstract protected int getCancelPressedResourceId();

    @DrawableRes
    abstract protected int getLoadingResourceId();

    @DrawableRes
    abstract protected int getLoadingToDisableResourceId();

    @DrawableRes
    abstract protected int getPressedResourceId();

    /**
     * Optional hook: subclasses that do not override it make EDIT set resource id 0.
     */
    @DrawableRes
    protected int getEditResourceId() {
        return 0;
    }

    public enum State {
        DISABLED,
        LOADING_TO_ENABLE,
        LOADING_TO_DISABLE,
        EDIT,
        PRESSED,
        ENABLED
    }
}
