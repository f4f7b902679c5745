/*
 * Lets a screen learn that back was pressed while this field has the keyboard. onKeyPreIme sees
 * key events before the input method, calls the registered listener when the back key is released,
 * and then hands the event on unchanged to the default handling.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports a back-key release before the IME handles it.
 */
public class EditTextBackEvent extends EditText {

    public interface OnEditTextImeBackListener {
        void onImeBack();
    }

    private OnEditTextImeBackListener mOnImeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP fires, so one press yields one callback; without a listener nothing is
        // reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBackListener != null) {
            mOnImeBackListener.onImeBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        mOnImeBackListener = listener;
    }
}
