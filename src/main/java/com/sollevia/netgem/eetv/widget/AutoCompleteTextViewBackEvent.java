/*
 * Extends the autocomplete text field so a listener hears when Back is released while an input
 * method is attached, and so filtering runs however little text is typed. A holder registers its
 * listener through the setter. The key hook only reads that field and still hands every key on to
 * the platform.
 */
package com.sollevia.netgem.eetv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewBackEvent extends AutoCompleteTextView{

    public interface OnDismissKeyboardListener{
        void onDismissKeyboard();
    }

    private static final int FILTERING_KEY_CODE = 200;
    OnDismissKeyboardListener mDismissKeyboardListener;

    public AutoCompleteTextViewBackEvent(Context context) {
        super(context);
    }

    public AutoCompleteTextViewBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextViewBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoCompleteTextViewBackEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public AutoCompleteTextViewBackEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees keys before the input method does, so this catches Back while the soft
        // keyboard is up. Testing ACTION_UP fires the callback once per press rather than on both
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mDismissKeyboardListener != null) {
            mDismissKeyboardListener.onDismissKeyboard();
        }
        // Calling super keeps the default handling, so the keyboard still closes; the listener is
        // only told, not asked.
        return super.onKeyPreIme(keyCode, event);
    }

   @Override
   public boolean enoughToFilter() {
       // Returning true drops the character threshold, so an empty field also filters and can show
       // suggestions.
       return true;
   }

    public void setDismissKeyboardListener(OnDismissKeyboardListener dismissKeyboardListener) {
        // Passing null stops the notifications.
        this.mDismissKeyboardListener = dismissKeyboardListener;
    }
}
