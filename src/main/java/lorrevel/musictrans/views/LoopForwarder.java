/*
 * Relays loop selector callbacks to the wave view's listener, doubling positions because the view
 * stores loop positions halved.
 */
package lorrevel.musictrans.views;

class LoopForwarder implements LoopListener {
	final WaveView view;

	LoopForwarder(WaveView view) {
		this.view = view;
	}

	@Override
	public void onStart(int position) {
		if (view.loopListener != null) view.loopListener.onStart(position*2);
	}
	
	@Override
	public void onEnd(int position) {
		if (view.loopListener != null) view.loopListener.onEnd(position*2);
	}
	
}
