/*
 * Immutable record of one audio item taken from a MediaStore cursor. The constructor reads the
 * display name, file path, MIME type, duration, id and size from the cursor's current row, and
 * getters return them unchanged. The caller must place the cursor on a row first. Title and size
 * use getColumnIndexOrThrow, so a cursor without those columns fails at construction.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class Music {
    private final String title;
    private final String musicPath;
    private final String mimeType;
    /**
     * Read from MediaStore's DURATION column, which holds milliseconds.
     */
    private final long duration;
    private final int id;
    private final int size;

    public Music(Cursor mediaCursor, Context context) {
        title = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        musicPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
        duration = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID));
        size = mediaCursor.getInt(
                mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
    }

    public String getTitle() {
        return title;
    }

    public String getmusicPath() {
        return musicPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public int getid() {
        return id;
    }

    public int getsize() {
        return size;
    }


    /**
     * The text lists the title, path, MIME type, duration and id, but not the size.
     */
    @Override
    public String toString() {
        return "Movie [title=" + title + ", moviePath=" + musicPath + ", mimeType=" + mimeType
                + ", duration=" + duration + ", id=" + id + "]";
    }
}
