/*
 * A content provider registered under the media store's authority and backed by an in-memory
 * SQLite database, so the app's queries on the image and video collections read rows the tests
 * add. add writes a real file into the cache directory and inserts its path and date. query takes
 * the table from the URI and passes projection, selection and sort order through to SQLite.
 */
package easy.cast.com;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's media store for tests: rows the test adds, each pointing at a real file it writes. */
public class MediaStoreRows extends ContentProvider {
    /**
     * A null path makes an in-memory database; its rows are gone once shutdown closes it.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    static MediaStoreRows register() {
        return Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Table names equal the second path segment of the external image and video collection
        // URIs, which query uses to choose the table.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_data TEXT, date_added INTEGER)");
        }
        return true;
    }

    /** Adds an image (a small PNG) or a video file added at the given time and returns the file. */
    File add(boolean image, long dateAdded) throws IOException {
        // The name is the date plus an extension, so adding the same kind twice with one date
        // overwrites the file but adds a second row.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), dateAdded + (image ? ".png" : ".mp4"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        db.insert(image ? "images" : "video", null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
