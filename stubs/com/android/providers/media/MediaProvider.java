/* Stand-in for the system's media provider (authority "media"): MediaStore's tables built from the files on external storage at each query. */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers content://media/&lt;volume&gt;/{images,video,audio}/media[/id] and .../thumbnails: every
 * query walks external storage as the media scanner would (hidden files and folders skipped),
 * loads the rows into an in-memory SQLite table and runs the caller's selection, arguments and
 * sort order there as given, wrapped as the platform wraps them: WHERE (selection) ORDER BY sort.
 * A file's _id is derived from its path, so it stays the same for the file within a run.
 */
public class MediaProvider extends ContentProvider {

    /**
     * Rows are rebuilt from the files at every query, so files show up without a scan, unlike the
     * platform, whose rows live in its database; date_added and datetaken here are the file's
     * modification time, not the time of adding and the capture date from metadata.
     */
    private static final String MEDIA_COLUMNS = "_id INTEGER, _data TEXT, title TEXT, _display_name TEXT,"
            + " mime_type TEXT, _size INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
            + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER";
    private static final String THUMB_COLUMNS = "_id INTEGER, _data TEXT, video_id INTEGER, image_id INTEGER, kind INTEGER";

    /** Durations read with ffprobe, by path, size and time of the file. */
    private static final Map<String, Long> DURATIONS = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "image", "video" or "audio" from content://media/volume/images|video|audio/... */
    private static String kind(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3) {
            switch (s.get(1)) {
                case "images": return "image";
                case "video": return "video";
                case "audio": return "audio";
            }
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    private static boolean thumbnails(Uri uri) {
        return "thumbnails".equals(uri.getPathSegments().get(2));
    }

    private static String idOf(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() > 3 ? s.get(3) : null;
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/avi";
            case "mov": return "video/quicktime";
            case "ts": return "video/mp2ts";
            case "flv": return "video/x-flv";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/mp4";
            case "wav": return "audio/x-wav";
            case "ogg": return "audio/ogg";
            case "flac": return "audio/flac";
            case "amr": return "audio/amr";
            default: return null;
        }
    }

    /**
     * The _id is a hash of the path here, not a database row id as on the platform.
     */
    static long id(File f) {
        return f.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    /** The files of one kind on the volume, as the scanner finds them now. */
    private static List<File> files(Uri uri, String kind) {
        List<File> out = new ArrayList<>();
        // The internal volume is always empty here, while the platform lists system media there.
        if (!"internal".equals(uri.getPathSegments().get(0))) {
            walk(Environment.getExternalStorageDirectory(), kind, out);
        }
        return out;
    }

    private static void walk(File dir, String kind, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                walk(f, kind, out);
            } else {
                String mime = mimeType(f.getName());
                if (mime != null && mime.startsWith(kind + "/")) out.add(f);
            }
        }
    }

    /**
     * This gives null when ffprobe cannot run or its output does not parse; the platform reads the
     * duration from the file's metadata.
     */
    private static Long duration(File f) {
        String key = f.getAbsolutePath() + ':' + f.length() + ':' + f.lastModified();
        Long known = DURATIONS.get(key);
        if (known != null) return known;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                line = r.readLine();
            }
            p.waitFor();
            long ms = Math.round(Double.parseDouble(line.trim()) * 1000);
            DURATIONS.put(key, ms);
            return ms;
        } catch (Exception e) {
            return null;
        }
    }

    private File thumbDir() {
        File dir = new File(getContext().getCacheDir(), "media-thumbnails");
        dir.mkdirs();
        return dir;
    }

    /** A table named after the uri's kind, filled with the current files (or their thumbnails). */
    private String load(SQLiteDatabase db, Uri uri) {
        String kind = kind(uri);
        List<File> files = files(uri, kind);
        // Only thumbnails already in the cache folder are listed, and only openTypedAssetFile
        // writes them, for videos; the platform also makes image thumbnails.
        if (thumbnails(uri)) {
            db.execSQL("CREATE TABLE thumbnails (" + THUMB_COLUMNS + ")");
            SQLiteStatement ins = db.compileStatement("INSERT INTO thumbnails VALUES (?,?,?,?,1)");
            File thumbs = thumbDir();
            for (File f : files) {
                File thumb = new File(thumbs, id(f) + ".jpg");
                if (!thumb.exists()) continue;
                ins.bindLong(1, id(f));
                ins.bindString(2, thumb.getAbsolutePath());
                if ("video".equals(kind)) ins.bindLong(3, id(f)); else ins.bindNull(3);
                if ("image".equals(kind)) ins.bindLong(4, id(f)); else ins.bindNull(4);
                ins.executeInsert();
            }
            return "thumbnails";
        }
        db.execSQL("CREATE TABLE media (" + MEDIA_COLUMNS + ")");
        SQLiteStatement ins = db.compileStatement("INSERT INTO media VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        for (File f : files) {
            String name = f.getName();
            File parent = f.getParentFile();
            Long duration = "image".equals(kind) ? null : duration(f);
            ins.bindLong(1, id(f));
            ins.bindString(2, f.getAbsolutePath());
            ins.bindString(3, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            ins.bindString(4, name);
            ins.bindString(5, mimeType(name));
            ins.bindLong(6, f.length());
            if (duration == null) ins.bindNull(7); else ins.bindLong(7, duration);
            ins.bindLong(8, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            ins.bindString(9, parent.getName());
            ins.bindLong(10, f.lastModified());
            ins.bindLong(11, f.lastModified() / 1000);
            ins.bindLong(12, f.lastModified() / 1000);
            ins.bindLong(13, "audio".equals(kind) ? 1 : 0);
            ins.executeInsert();
        }
        return "media";
    }

    /** The caller's selection, narrowed to the uri's row when it names one (its id bound first). */
    private static String where(Uri uri, String selection) {
        String byId = idOf(uri) == null ? null : "_id = ?";
        if (selection == null || selection.isEmpty()) return byId;
        return byId == null ? "(" + selection + ")" : "(" + byId + ") AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (idOf(uri) == null) return selectionArgs;
        List<String> all = new ArrayList<>();
        all.add(idOf(uri));
        if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            String table = load(db, uri);
            String where = where(uri, selection);
            String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table
                    + (where == null ? "" : " WHERE " + where)
                    + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
            try (Cursor c = db.rawQuery(sql, args(uri, selectionArgs))) {
                MatrixCursor out = new MatrixCursor(c.getColumnNames(), Math.max(c.getCount(), 1));
                while (c.moveToNext()) {
                    Object[] row = new Object[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (c.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                            case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
                            case Cursor.FIELD_TYPE_STRING: row[i] = c.getString(i); break;
                            default: row[i] = null;
                        }
                    }
                    out.addRow(row);
                }
                return out;
            }
        } finally {
            db.close();
        }
    }

    /** The file behind content://media/.../media/id, as it is on storage now. */
    private File file(Uri uri) throws FileNotFoundException {
        String id = idOf(uri);
        if (id != null) {
            for (File f : files(uri, kind(uri))) {
                if (String.valueOf(id(f)).equals(id)) return f;
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(file(uri).getName());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** loadThumbnail (Images/Video.Thumbnails.getThumbnail) asks for image/* with a size: a video gives its first frame. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        File f = file(uri);
        // opts and its requested size are ignored: an image gives the whole file, and a video
        // gives a frame of at most 512 by 384.
        if ("video".equals(kind(uri)) && mimeTypeFilter.startsWith("image/")) {
            File thumb = new File(thumbDir(), id(f) + ".jpg");
            if (thumb.lastModified() < f.lastModified()) {
                try {
                    new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", f.getAbsolutePath(), "-frames:v", "1",
                            "-vf", "scale='min(512,iw)':'min(384,ih)':force_original_aspect_ratio=decrease", thumb.getAbsolutePath())
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
                } catch (Exception e) {
                    throw new FileNotFoundException(e.toString());
                }
            }
            f = thumb;
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** The scanner's entry for a file given by _data: its row's uri (the table follows the files anyway). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here, unlike the platform, which adds a row from the values.
        return ContentUris.withAppendedId(uri, id(new File(values.getAsString("_data"))));
    }

    /** Deletes the matching rows, and with them their files, as the platform does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing changes here, while the platform updates the matching rows.
        return 0;
    }
}
