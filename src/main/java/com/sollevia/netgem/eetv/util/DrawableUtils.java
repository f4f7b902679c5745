/*
 * Looks up images by name through the application context from EETVApplication, so callers need no
 * Context. An image comes either from a packaged drawable resource found by identifier, or from an
 * asset file decoded into a BitmapDrawable. Both methods return null when the name matches
 * nothing.
 */
package com.sollevia.netgem.eetv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.sollevia.netgem.eetv.application.EETVApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class DrawableUtils {

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * methods.
     */
    private DrawableUtils() {
    }

    @Nullable
    public static Drawable getDrawableFromName(String imageName) {
        // getIdentifier returns 0 when no drawable of that name exists in this package; the check
        // ensures ContextCompat is called only with a found id.
        int resourceId = EETVApplication.getContext().getResources().getIdentifier(imageName, "drawable", EETVApplication.getContext().getPackageName());
        return resourceId != 0 ? ContextCompat.getDrawable(EETVApplication.getContext(), resourceId) : null;
    }

    @Nullable
    public static Drawable getDrawableFromAssets(String imageName) {
        Drawable drawable = null;
        InputStream inputStream = null;

        // A missing asset ends in FileNotFoundException and a null result without logging. Other
        // exceptions are printed, and the result is null unless the drawable was already built.
        try {
            inputStream = EETVApplication.getContext().getAssets().open(imageName);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            drawable = new BitmapDrawable(EETVApplication.getContext().getResources(), bitmap);
        } catch (FileNotFoundException e) {
            // this is ok, we return a null drawable then
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether decoding succeeded or threw; an error during
            // close is printed rather than rethrown.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return drawable;
    }

}
