/*
 * Grid tile that previews a LocalMedia file. bind() loads images through Picasso scaled to fit 200
 * by 200 px; for anything else it builds a video thumbnail itself, rotates it by the item's
 * orientation and shows a video icon. The layout is inflated once in the constructors, bind() can
 * be called again when the tile is reused, and the last bound item is kept for getGridItem().
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.LocalMedia;

import java.io.File;

import me.xiaopan.sketch.SketchImageView;

public class VignetteLocalmediaView extends RelativeLayout {

    private SketchImageView mLocalMediaPreview;
    private ImageView mVideoIcon;
    /**
     * Last item passed to bind(); null until the first bind.
     */
    private LocalMedia mGridItem;

    public LocalMedia getGridItem() {
        return mGridItem;
    }

    public VignetteLocalmediaView(Context context) {
        super(context);
        init();
    }

    public VignetteLocalmediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VignetteLocalmediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.localmedia_vignette_view, this);
        mLocalMediaPreview = (SketchImageView) findViewById(R.id.program_preview);
        mVideoIcon = (ImageView) findViewById(R.id.video_icon);
    }

    /**
     * gridItem must be non-null; every branch sets mVideoIcon's visibility, so a reused tile never
     * keeps the icon state of a previous item.
     */
    public void bind(LocalMedia gridItem) {
        mGridItem = gridItem;
        if (mGridItem.isImage()) {
            Picasso.get().load(new File(mGridItem.getFilePath())).resize(200, 200).centerInside().into(mLocalMediaPreview);
            mVideoIcon.setVisibility(View.GONE);
        } else {
            // Drops any Picasso load still pending for this view, so an earlier image request
            // cannot later overwrite the video thumbnail set below.
            Picasso.get().cancelRequest(mLocalMediaPreview);
            // Decodes a frame from the file synchronously on the calling thread.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mGridItem.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            // Null when no thumbnail can be made. The preview is then cleared and the video icon
            // shown.
            if (bitmap != null) {
                // rotate
                Matrix matrix = new Matrix();
                // Orientation is used as degrees, e.g. 90 turns a 320x240 frame into a 240x320
                // bitmap, while 0 leaves it upright.
                matrix.setRotate(gridItem.getOrientation());

                // Passing filter true smooths the pixels when the matrix rotates them.
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                mLocalMediaPreview.setImageBitmap(bmRotated);
                mVideoIcon.setVisibility(View.VISIBLE);
            } else {
                mLocalMediaPreview.setImageBitmap(null);
                mVideoIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
