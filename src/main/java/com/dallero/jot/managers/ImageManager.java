/*
 * Stores and edits bitmaps as PNG files in the shared Pictures area and keeps the system media
 * index in step. saveImage writes a new file under a fixed subfolder and asks the media scanner to
 * index it. updateImage works the other way round: it resolves an existing media URI to its file
 * path, overwrites that file, and then updates the index's modified time and cached thumbnail.
 * deleteImage removes an entry through the content resolver. Failures are reported as null or
 * false rather than thrown.
 */
package com.dallero.jot.managers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dallero.jot.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class ImageManager {

    /**
     * Returns the written file, or null if the folder could not be created or writing failed.
     */
    public static File saveImage(Context context, Bitmap bmp) {
        // Image location
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Constants.PICTURES_FOLDER);
        File imageFile = null;
        // A random UUID as the file name keeps each save from overwriting an earlier one.
        UUID uuid = UUID.randomUUID();

        boolean success = false;
        // The short-circuit only calls mkdirs when the folder is missing; if mkdirs fails, success
        // stays false and the method returns null.
        if (directory.exists() || directory.mkdirs()) {
            imageFile = new File(directory, uuid.toString() + ".png");
            Log.d("FILE_PATH", imageFile.getAbsolutePath());

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                success = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (success) {
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(context, new String[]{
                    imageFile.getAbsolutePath()
            }, new String[]{"image/png"}, null);

            return imageFile;
        }

        return null;
    }

    /**
     * Success means exactly one row was removed; zero or several rows both return false.
     */
    public static boolean deleteImage(Context context, Uri imageUri) {
        int count = context.getContentResolver().delete(imageUri, null, null);
        return count == 1;
    }

    /**
     * Returns true only if the file was rewritten and exactly one media row got a new modified
     * time. Thumbnail regeneration does not affect the result.
     */
    public static boolean updateImage(Context context, Uri uri, Bitmap bmp) {
        // Get the image's file path
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, projection);

        boolean success;
        String imagePath = null;
        // The URI must resolve to exactly one media row. Otherwise nothing is written and the
        // method returns false.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            success = true;
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else {
            success = false;
        }
        cursor.close();

        // Write changes to file
        if (success) {
            File file = new File(imagePath);
            try {
                // Opening the stream truncates the existing file, so the image is replaced in
                // place under the same path and URI.
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                success = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                success = false;
            }
        }

        // Update mediastore image
        boolean updated = false;
        if (success) {
            ContentValues values = new ContentValues();
            // The column holds seconds since the epoch.
            values.put(MediaStore.MediaColumns.DATE_MODIFIED,
                    new Date().getTime() / 1000);

            int rows = context.getContentResolver().update(uri, values, null, null);

            if (rows == 1) {
                updated = true;
            } else {
                updated = false;
            }
        }

        /*
         Delete the entry in the Thumbnails table that corresponds to the edited
         image, clearing the cached thumbnail, then create a new thumbnail.
         */
        if (success) {
            // The row id is the last path segment of the URI; for a URI ending in /42 this selects
            // thumbnails with IMAGE_ID=42.
            String where = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + ContentUris.parseId(uri);
            int deleted = context.getContentResolver().delete(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    where,
                    null
            );
            // A fresh micro thumbnail is only requested when exactly one cached thumbnail row was
            // deleted.
            if (1 == deleted) {
                MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(),
                        ContentUris.parseId(uri),
                        MediaStore.Images.Thumbnails.MICRO_KIND,
                        null
                );
            }
        }

        return updated;
    }
}
