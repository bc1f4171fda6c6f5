/*
 * Holds one video's MediaStore metadata, read once from the current row of a cursor when it is
 * constructed, plus a thumbnail bitmap that callers attach later through setThumb.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class Video {

	private final String title;
	private final String videoPath;
	private final String mimeType;
	private final long duration;
	private final int id;
	private final long size;

	/**
	 * The only mutable field; it stays null until setThumb is called.
	 */
	private Bitmap thumb;


	/**
	 * Reads every field from the cursor's current row, so the caller must move the cursor to a row
	 * first. Only the title lookup throws when its column is missing from the result.
	 */
	public Video(Cursor cursor, Cursor thumbCursor, Context context){
		this.title=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
		this.videoPath=cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
		this.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
		this.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
		this.id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		this.size=cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
		

	}

	public String getTitle(){
		return title;
	}

	public String getMoviePath(){
		return videoPath;
	}

	public long getsize(){
		return size;
	}


	public String getMimeType() {
		return mimeType;
	}

	public long getDuration(){
		return duration;
	}

	public int getid(){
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
		// Size is left out of this text; title, path, MIME type, duration and id appear.
		return "Movie [title=" + title + ", moviePath=" + videoPath
				+ ", mimeType=" + mimeType + ", duration=" + duration
				+ ", id=" + id + "]";
	}

}
