package lorrevel.musictrans.views;

/**
 * Callback for seek position changes and for resetting the seek position.
 */
public interface SeekListener {
	
	void onPositionChanged(int position);
	void onReset();

}
