/*
 * Holds one image row read from a MediaStore cursor. Its title, file path, MIME type and id are
 * copied in the constructor and never change, while a thumbnail bitmap can be attached later.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class Image{
    private final String title;
    private final String imagePath;
    private final String mimeType;
    private final int id;

    /**
     * Null until setThumb is called; it is the only mutable field.
     */
    private Bitmap thumb;

    public Image(Cursor mediaCursor, Context context) {

            // Reads the cursor's current row. TITLE is looked up with getColumnIndexOrThrow, so a
            // projection without that column throws IllegalArgumentException.
            title = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
            imagePath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));

        }


    public String getTitle() {
        return title;
    }

    /**
     * Returns the image's file path, read from the DATA column.
     */
    public String getMoviePath() {
        return imagePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getid() {
        return id;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }


    @Override
    public String toString() {
        return "Movie [title=" + title + ", moviePath=" + imagePath + ", mimeType=" + mimeType
                + ", duration=" + ", id=" + id + "]";
    }

}
