/*
 * A callback with one method that receives the chosen item as a plain Object, which the receiver
 * casts.
 */
package lorrevel.core;

/**
 * Told which item was chosen from a list, popup or input field.
 */
public abstract class SelectionListener {

	public abstract void onSelected(Object item);
}
