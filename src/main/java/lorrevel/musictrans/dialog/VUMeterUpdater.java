/*
 * Self-rescheduling task that reads the native peak level into the meter every 40 ms on the
 * controller's handler until meterRunning is cleared, then stops without posting again.
 */
package lorrevel.musictrans.dialog;

import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.views.VUMeter;

class VUMeterUpdater implements Runnable {

	final EqualizerController owner;
	private final VUMeter meter;

	VUMeterUpdater(EqualizerController owner, VUMeter meter) {
		this.owner = owner;
		this.meter = meter;
	}

	@Override
	public void run() {

		if (owner.meterRunning) {
			meter.setLevel(NativeInterface.dspGetMaxLevel());
			owner.handler.postDelayed(this, EqualizerController.meterIntervalMs);
		}
	}

}
