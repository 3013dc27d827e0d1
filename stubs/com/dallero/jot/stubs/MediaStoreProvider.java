/*
 * Stand-in for Android's MediaStore provider (authority "media"), which the JVM host lacks: the
 * tests and the start command register it with Robolectric. Like the media scanner on a device, it
 * keeps a table of the image files in the sub-folders of the public Pictures folder, adding new
 * files and dropping gone ones on each query. The thumbnails table is always empty.
 */
package com.dallero.jot.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The table is rebuilt from the Pictures folder on each query instead of being kept by a media
 * scanner, and the thumbnails uri gives a null cursor.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT UNIQUE, title TEXT, _display_name TEXT, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, mini_thumb_magic INTEGER)");
        return true;
    }

    /**
     * Brings the table in line with the image files under the Pictures folder's sub-folders.
     */
    private void scanPictures() {
        File pictures = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File[] folders = pictures.listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            File[] files = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g)"));
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
                values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
                mDatabase.insertWithOnConflict("images", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        try (Cursor cursor = mDatabase.query("images", new String[]{"_id", "_data"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(1)).exists()) {
                    mDatabase.delete("images", "_id=?", new String[]{cursor.getString(0)});
                }
            }
        }
    }

    private static boolean isThumbnails(Uri uri) {
        return uri.getPathSegments().contains("thumbnails");
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /**
     * A uri that ends in an image id narrows the caller's selection to that row; the id is the
     * last selection argument (see whereArgs).
     */
    private static String where(Uri uri, String selection) {
        return hasId(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return hasId(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (isThumbnails(uri))
            return null;
        scanPictures();
        Cursor cursor = mDatabase.query("images", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), IMAGES_URI);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isThumbnails(uri))
            return 0;
        int rows = mDatabase.update("images", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(IMAGES_URI, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isThumbnails(uri))
            return 0;
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        int rows = mDatabase.delete("images", where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(IMAGES_URI, null);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always throws, unlike Android's media provider, which accepts inserts.
        throw new UnsupportedOperationException("files are added by scanning the Pictures folder");
    }

    @Override
    public String getType(Uri uri) {
        // Always "image/png" whatever the uri, unlike Android, which reports each image's own
        // type, such as image/jpeg.
        return "image/png";
    }
}
