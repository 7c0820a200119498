/*
 * Callback that receives the start and end positions of a loop selection.
 */
package lorrevel.musictrans.views;

public interface LoopListener {
	
	void onStart(int position);
	void onEnd(int position);
	
}
