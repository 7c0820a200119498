/*
 * Thin entry to ApproximationDesign with zero ripple, which that design does not read for
 * Butterworth. For example, a second-order lowpass at lo = 0.1 yields three numerator and three
 * denominator coefficients; hi matters only for band responses.
 */
package lorrevel.musictrans.tone.filter.design;

import lorrevel.musictrans.tone.filter.FilterApproximation;
import lorrevel.musictrans.tone.filter.FilterResponse;
import lorrevel.musictrans.tone.filter.TransferFunction;

/** Butterworth IIR design: maximally flat pass band. */
public class Butterworth {
	// No instancing.
	private Butterworth() {
	}

	/**
	 * Designs a Butterworth filter; lo and hi are cutoffs as fractions of the sample rate (only
	 * lo for lowpass and highpass). Band filters get twice the given order.
	 */
	public static TransferFunction design(FilterResponse response, int order, double lo, double hi) {
		return ApproximationDesign.design(response, FilterApproximation.butterworth, order, 0.0,
				lo, hi);
	}
}
