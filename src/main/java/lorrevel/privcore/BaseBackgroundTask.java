/*
 * Runs compute off the UI thread, then reports on the UI thread: onResult gets the computed value,
 * or onError gets the thrown exception, and onDone runs after either.
 */
package lorrevel.privcore;

import android.os.AsyncTask;
import android.util.Log;

public abstract class BaseBackgroundTask extends AsyncTask {

    private static final String TAG = BaseBackgroundTask.class.getSimpleName();

    /**
     * Carries compute's value from the worker thread to finish; stays null if compute threw.
     */
    Object result = null;

    public abstract Object compute() throws Exception;

    public void onDone() {
    }

    public void onError(Exception e) {
    }

    public abstract void onResult(Object r);

    protected final Exception runBackground(Void... params) {
        Exception exception = null;
        try {
            result = compute();
        } catch (Exception e) {
            exception = e;
            Log.e(TAG, "Error processing background task", exception);
        }
        return exception;
    }

    protected final void finish(Exception error) {
        if (error == null) {
            onResult(result);
        } else {
            onError(error);
        }
        onDone();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The background result is the caught exception, or null when compute succeeded.
        finish((Exception) result);
    }


}
