/*
 * Applies stored system UI visibility flags to a view when run, so the change can be posted for
 * later.
 */
package lorrevel.privcore;

import android.view.View;

class UiVisibilityRunnable implements Runnable {
    private final View view;
    private final int visibility;

    UiVisibilityRunnable(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        view.setSystemUiVisibility(visibility);
    }
}
