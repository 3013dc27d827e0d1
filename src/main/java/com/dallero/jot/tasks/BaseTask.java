/*
 * Extends AsyncTask so a subclass can hand its result to one registered listener once
 * doInBackground finishes; onPostExecute runs on the main thread, so the listener does too.
 * Subclasses supply only the background work.
 */
package com.dallero.jot.tasks;

import android.os.AsyncTask;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface OnTaskCompleteListener {
        void onTaskCompleted(BaseTask task, Object result);
    }

    private OnTaskCompleteListener onTaskCompleteListener;

    public void setOnTaskCompleteListener(OnTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // With no listener set, the result is dropped.
        if (onTaskCompleteListener != null) {
            onTaskCompleteListener.onTaskCompleted(this, result);
        }
    }
}
