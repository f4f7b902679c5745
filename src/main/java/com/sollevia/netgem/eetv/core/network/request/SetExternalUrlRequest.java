/*
 * Describes a local photo or video for an external URL request, taking most of its fields from a
 * LocalMedia item at construction. The constructor fills in title, album, type, position,
 * orientation, size, dimensions and date, while url, image and description stay null until the
 * caller sets them. The setters return the same instance, so the remaining fields can be chained
 * after construction.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.LocalMedia;

public class SetExternalUrlRequest {

    private String url;
    private long position;
    private String title;
    private String image;
    private String description;
    /**
     * Copied unchanged from LocalMedia.getOrientation(); no mapping is applied here.
     */
    private int orientation;
    private String type;
    private String album;
    private long date;
    private int width;
    private int height;
    private long size;

    /**
     * The item and its date taken must both be non-null, because getDateTaken().getTime() is
     * called directly and stores milliseconds since the epoch. The type depends on isImage alone,
     * so any item that is not an image is sent as "video".
     */
    public SetExternalUrlRequest(LocalMedia gridItem) {
        setTitle(gridItem.getTitle());
        setAlbum(gridItem.getAlbumName());
        if (gridItem.isImage()) {
            setType("photo");
        } else {
            setType("video");
        }
        // Position always starts at 0 here; callers can change it afterwards through setPosition.
        setPosition(0);
        setOrientation(gridItem.getOrientation());
        setHeight(gridItem.getHeight());
        setWidth(gridItem.getWidth());
        setSize(gridItem.getSize());
        setDate(gridItem.getDateTaken().getTime());
    }

    public String getUrl() {
        return url;
    }

    public SetExternalUrlRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public long getPosition() {
        return position;
    }

    public SetExternalUrlRequest setPosition(long position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SetExternalUrlRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImage() {
        return image;
    }

    public SetExternalUrlRequest setImage(String image) {
        this.image = image;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public SetExternalUrlRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public SetExternalUrlRequest setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public String getType() {
        return type;
    }

    public SetExternalUrlRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Private, so the album can only come from the LocalMedia passed to the constructor.
     */
    private SetExternalUrlRequest setAlbum(String album) {
        this.album = album;
        return this;
    }

    public long getDate() {
        return date;
    }

    public SetExternalUrlRequest setDate(long date) {
        this.date = date;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public SetExternalUrlRequest setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public SetExternalUrlRequest setHeight(int height) {
        this.height = height;
        return this;
    }

    public long getSize() {
        return size;
    }

    public SetExternalUrlRequest setSize(long size) {
        this.size = size;
        return this;
    }
}
