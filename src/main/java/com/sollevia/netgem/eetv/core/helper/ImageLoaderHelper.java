/*
 * Loads program artwork into ImageViews through Picasso and caches favorite program icons as files
 * in app-private storage. loadProgramImage picks one source in a fixed priority: a saved local
 * icon file, then the icon URL, then a bundled category drawable, then a URL built on the active
 * box's base URL when at home. Otherwise it shows the unknown drawable directly. Every Picasso
 * request decodes as RGB_565 and is fitted to the view.
 * saveIconInLocalAndUpdateProgramWithIconLocalPath downloads an icon, writes it to a file and
 * reports the path or an error through the OnImageSaved callback.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.sollevia.netgem.eetv.core.R;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.Program;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageLoaderHelper {

    /**
     * The arguments are the box base URL, the channel zap number and the start time in seconds.
     * For example, base URL B, zap 5 and a start of 1,500,000 ms give
     * B/EPG/Programs/getImage?zap=5&time=1500.
     */
    private static final String URL_FORMAT = "%s/EPG/Programs/getImage?zap=%d&time=%d";

    private ImageLoaderHelper() {
    }

    public static void loadDefaultImage(Context context, ImageView imageView) {
        Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.unknown);
        imageView.setImageDrawable(defaultDrawable);
    }

    public static void loadProgramImage(Context context, Program program, ImageView imageView) {

        // A null program or image view leaves the view untouched.
        if (program != null && imageView != null) {
            RequestCreator requestCreator;

            if (!TextUtils.isEmpty(program.getLocalStoragePathIcon())) {
                String localStoragePathIcon = program.getLocalStoragePathIcon();
                requestCreator = Picasso.get().load(new File(localStoragePathIcon)).placeholder(R.drawable.unknown);

            } else if (!TextUtils.isEmpty(program.getIcon())) {
                requestCreator = Picasso.get().load(program.getIcon()).placeholder(R.drawable.unknown);

            } else if ("category".equals(program.getImageType())) {
                requestCreator = getCategoryIconRequestCreator(program, Picasso.get());

            } else {
                // Box-served images are requested only when a box is active and BoxHelper reports
                // being at home. Otherwise the placeholder is set synchronously and no request is
                // made.
                Box currentBox = BoxManager.getInstance().getActiveBox();
                if (currentBox != null && BoxHelper.isInHome()) {

                    // A program image path is appended to the base URL as it is; without one, the
                    // image is requested by channel zap and start time.
                    if (!TextUtils.isEmpty(program.getImage())) {
                        requestCreator = Picasso.get().load(String.format(
                                Locale.getDefault(), "%s%s", currentBox.getBaseUrl(), program.getImage())
                        ).placeholder(R.drawable.unknown);
                    } else {
                        // The start time is turned from milliseconds into whole seconds by integer
                        // division.
                        requestCreator = Picasso.get().load(String.format(
                                Locale.getDefault(), URL_FORMAT,
                                currentBox.getBaseUrl(), program.getChannelZap(),
                                program.getStartTime().getTime() / 1000)
                        ).placeholder(R.drawable.unknown);
                    }

                } else {
                    Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.unknown);
                    imageView.setImageDrawable(defaultDrawable);
                    return;
                }
            }
            updateImageView(imageView, requestCreator);
        }
    }

    /**
     * A view tagged with the EPG details fragment name keeps the whole image visible, while other
     * views are cropped to fill. The view's tag must be null or a String because of the cast.
     */
    private static void updateImageView(ImageView imageView, RequestCreator requestCreator) {
        //in order to keep ratio in Epg detail view
        if ("EpgProgramDetailsFragment".equalsIgnoreCase((String) imageView.getTag())) {
            requestCreator.config(Bitmap.Config.RGB_565)
                    .centerInside().fit()
                    .into(imageView);
        } else {
            requestCreator.config(Bitmap.Config.RGB_565)
                    .centerCrop().fit()
                    .into(imageView);
        }
    }

    /**
     * A null icon URL fails at once through the error callback without starting a request.
     */
    public static void saveIconInLocalAndUpdateProgramWithIconLocalPath(final Context context, final Program program, final FavoriteProgramsManager.OnImageSaved onImageSaved) {
        if (program.getIcon() == null) {
            onImageSaved.error(new Exception("To download the icon of program, program icon field  must be not null : " + program));

        } else {

            Target iconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // For example, channel id 12 and program id 345 give the base name 12_345, to
                    // which saveToInternalStorage adds the .jpg suffix.
                    String pathIconFile = program.getChannelId() + "_" + program.getId();
                    String localStoragePathProgramIcon = null;
                    try {
                        localStoragePathProgramIcon = saveToInternalStorage(bitmap, context, pathIconFile);
                        onImageSaved.success(localStoragePathProgramIcon);
                    } catch (FileNotFoundException e) {
                        onImageSaved.error(e);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    onImageSaved.error(new Exception("onBitmapFailed " + program));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //nothing
                }
            };
            Picasso.get().load(program.getIcon()).config(Bitmap.Config.RGB_565).into(iconTarget);
        }
    }

    /**
     * The result of delete is ignored, so a missing file goes unreported.
     */
    public static void removeLocalFavoriteIcon(String localStoragePathProgramIcon) {
        File file = new File(localStoragePathProgramIcon);
        file.delete();
    }

    /**
     * Without a category id the unknown drawable is used. The drawable is still loaded through
     * Picasso so it gets the same sizing as remote images.
     */
    private static RequestCreator getCategoryIconRequestCreator(Program program, Picasso picasso) {
        int imageResourceId = R.drawable.unknown;

        if (!TextUtils.isEmpty(program.getCategoryId())) {
            imageResourceId = findResourceId(program.getCategoryId());
        }

        return picasso.load(imageResourceId);
    }

    /**
     * An existing file with the same name is overwritten. Write errors are printed and thrown,
     * so the path is returned only after a successful write.
     */
    private static String saveToInternalStorage(Bitmap bitmapImage, Context context, String pathIconFile) throws FileNotFoundException {
        FileOutputStream fileOutputStream = null;
        // Files go into the app-private directory named imageDir, which getDir creates if it does
        // not exist.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, pathIconFile + ".jpg");
        try {
            fileOutputStream = new FileOutputStream(mypath);
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                throw new IOException("Could not write icon file " + mypath);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a false result from compress, is rethrown as
            // FileNotFoundException with the cause attached, because that is the only checked type
            // the signature declares.
            FileNotFoundException failure = new FileNotFoundException("Could not save icon file " + mypath);
            failure.initCause(e);
            throw failure;
        } finally {
            // A failed close is only printed, so the path can still be returned after the data was
            // written.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    @DrawableRes
    private static int findResourceId(String category) {
        Context applicationContext = CoreManager.getInstance().getApplicationContext();
        if (category.equals(applicationContext.getString(R.string.movie_en))) {
            return R.drawable.film;
        } else if (category.equals(applicationContext.getString(R.string.telefilm_en))) {
            return R.drawable.telefilm;
        } else if (category.equals(applicationContext.getString(R.string.adult_en))) {
            return R.drawable.adulte;
        } else if (category.equals(applicationContext.getString(R.string.entertainment_en))) {
            return R.drawable.divertissement;
        } else if (category.equals(applicationContext.getString(R.string.documentary_en))) {
            return R.drawable.documentaire;
        } else if (category.equals(applicationContext.getString(R.string.series_en))) {
            return R.drawable.unknown;
        } else if (category.equals(applicationContext.getString(R.string.news_en))) {
            return R.drawable.information;
        } else if (category.equals(applicationContext.getString(R.string.kids_en))) {
            return R.drawable.jeunesse;
        } else if (category.equals(applicationContext.getString(R.string.magazine_en))) {
            return R.drawable.magazine;
        } else if (category.equals(applicationContext.getString(R.string.sport_en))) {
            return R.drawable.sport;
        } else if (category.equals(applicationContext.getString(R.string.music_en))) {
            return R.drawable.musique;
        } else if (category.equals(applicationContext.getString(R.string.special_event_en))) {
            return R.drawable.unknown;
        }

        return R.drawable.unknown;
    }
}
