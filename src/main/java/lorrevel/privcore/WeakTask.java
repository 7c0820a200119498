/*
 * AsyncTask that holds its target only weakly; getTarget returns null once the target has been
 * collected.
 */
package lorrevel.privcore;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakTask extends AsyncTask {

    private WeakReference ref;

    public WeakTask(Object target) {
        this.ref = new WeakReference(target);
    }

    protected Object getTarget() {
        return ref.get();
    }

}
