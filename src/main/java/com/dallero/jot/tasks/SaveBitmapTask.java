/*
 * Saves a bitmap through ImageManager.saveImage on a background thread and hands the resulting
 * File to the completion listener.
 */
package com.dallero.jot.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.dallero.jot.managers.ImageManager;

import java.io.File;

public class SaveBitmapTask extends BaseTask<Bitmap, Void, File> {

    private Context mContext;

    public SaveBitmapTask(Context context) {
        mContext = context;
    }

    @Override
    protected File doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is saved; a null bitmap gives a null result
        // without calling ImageManager.
        Bitmap bitmap = params[0];
        if (bitmap == null)
            return null;
        return ImageManager.saveImage(mContext, bitmap);
    }
}
