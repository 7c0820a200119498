/*
 * One method: supplies the context that a NamedTask's failure alert is shown on.
 */
package lorrevel.privcore;

import android.content.Context;

/**
 * Whatever runs a NamedTask, typically an activity; its context shows the task's error.
 */
public interface TaskHost {

	Context getContext();
}
