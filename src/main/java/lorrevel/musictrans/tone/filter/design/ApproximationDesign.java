/*
 * Turns an analog low-pass prototype into digital filter coefficients. The prototype poles,
 * squeezed onto an ellipse for Chebyshev, become the wanted response's analog poles and zeros,
 * with a complex gain carried along. The bilinear transform then moves each root to the z-plane,
 * and expand multiplies the roots out. Every step updates that one gain, so each gain update must
 * stay with the root it belongs to.
 */
package lorrevel.musictrans.tone.filter.design;

import lorrevel.musictrans.audio.filter.algebra.Bilinear;
import lorrevel.musictrans.audio.filter.algebra.Complex;
import lorrevel.musictrans.tone.filter.FilterApproximation;
import lorrevel.musictrans.tone.filter.FilterResponse;
import lorrevel.musictrans.tone.filter.TransferFunction;

/**
 * IIR design from an analog low-pass prototype: frequency transform to the wanted response, then
 * the bilinear transform with prewarped edges.
 */
public class ApproximationDesign {
	// No instancing.
	private ApproximationDesign() {
	}

	/**
	 * Designs a filter of the given prototype order (band filters get twice that); ripple is
	 * the Chebyshev pass band ripple in dB; lo and hi are cutoffs as fractions of the sample
	 * rate (only lo for lowpass and highpass). The denominator starts with 1.
	 */
	public static TransferFunction design(FilterResponse response,
			FilterApproximation approximation, int order, double ripple, double lo, double hi) {
		Complex[] prototype = prototype(approximation, order);
		if (approximation == FilterApproximation.chebyshev) {
			// Ripple sets the pole ellipse; Butterworth poles (on the unit circle) are squeezed.
			double eps = Math.sqrt(Math.pow(10.0, ripple / 10.0) - 1.0);
			// This is asinh(1/eps) / order written with log. For example, 1 dB of ripple gives eps
			// = sqrt(10^0.1 - 1), about 0.509, and at an even order a start gain of 10^-0.05,
			// about 0.891.
			double mu = Math.log(1.0 / eps + Math.sqrt(1.0 / (eps * eps) + 1.0)) / order;
			for (int k = 0; k < order; k++)
				prototype[k] = new Complex(prototype[k].real() * Math.sinh(mu),
						prototype[k].imaginary() * Math.cosh(mu));
		}
		// Even Chebyshev orders start at the bottom of the ripple; others at unity gain.
		Complex gain = new Complex(approximation == FilterApproximation.chebyshev && order % 2 == 0
				? Math.pow(10.0, -ripple / 20.0) : 1.0);

		// Prewarped analog edges for s = 2 (z - 1) / (z + 1).
		double wl = 2.0 * Math.tan(Math.PI * lo);
		// Example: a cutoff of 0.25 gives 2 tan(pi/4) = 2, which transform() maps to z = i, a
		// quarter of the sample rate.
		double wh = 2.0 * Math.tan(Math.PI * hi);
		Complex w0squared = new Complex(wl * wh);
		Complex halfWidth = new Complex((wh - wl) / 2.0);
		boolean band = response == FilterResponse.bandpass || response == FilterResponse.bandstop;
		Complex[] poles = new Complex[band ? 2 * order : order];
		// Zero counts: none for lowpass; order zeros at s = 0 for highpass and bandpass; 2 * order
		// zeros at plus and minus j w0 for bandstop.
		Complex[] zeros = new Complex[response == FilterResponse.lowpass ? 0
				: response == FilterResponse.bandstop ? 2 * order : order];
		for (int k = 0; k < order; k++) {
			Complex p = prototype[k];
			if (response == FilterResponse.lowpass) {
				poles[k] = p.multiply(new Complex(wl));
				// gain / prod(s - pole) at s = 0 equals gain / prod(-pole), so multiplying by each
				// -pole brings the DC gain back to the start gain.
				gain = gain.multiply(Complex.ZERO.subtract(poles[k]));
			} else if (response == FilterResponse.highpass) {
				poles[k] = new Complex(wl).divide(p);
				zeros[k] = Complex.ZERO;
			} else {
				// s -> (s^2 + w0^2) / (B s) for bandpass, B s / (s^2 + w0^2) for bandstop: each
				// pole becomes the two roots of s^2 - 2 c s + w0^2.
				Complex c;
				if (response == FilterResponse.bandpass) {
					c = p.multiply(halfWidth);
					// Each pole gives B s / (s^2 - 2 c s + w0^2). The factor -2c = -p B carries B
					// and -p into the gain, and the s becomes a zero at 0.
					gain = gain.multiply(Complex.ZERO.subtract(c.add(c)));
					zeros[k] = Complex.ZERO;
				} else {
					c = halfWidth.divide(p);
					zeros[2 * k] = new Complex(0.0, Math.sqrt(wl * wh));
					zeros[2 * k + 1] = new Complex(0.0, -Math.sqrt(wl * wh));
				}
				Complex d = c.multiply(c).subtract(w0squared).sqrt();
				// The larger root directly, the other from the product w0^2: no cancellation.
				Complex r = c.add(d).abs() >= c.subtract(d).abs() ? c.add(d) : c.subtract(d);
				poles[2 * k] = r;
				poles[2 * k + 1] = w0squared.divide(r);
			}
		}

		// Bilinear transform: s - a = (2 - a) (z - zA) / (z + 1) with zA = (2 + a) / (2 - a); the
		// zeros at infinity go to z = -1.
		Complex two = new Complex(2.0);
		Complex[] zPoles = new Complex[poles.length];
		Complex[] zZeros = new Complex[poles.length];
		for (int k = 0; k < poles.length; k++) {
			zPoles[k] = Bilinear.transform(poles[k]);
			gain = gain.divide(two.subtract(poles[k]));
			// Every zero starts at -1, and the loop below overwrites only the first zeros.length
			// of them; a third-order lowpass, for example, keeps three zeros at -1.
			zZeros[k] = new Complex(-1.0);
		}
		for (int k = 0; k < zeros.length; k++) {
			zZeros[k] = Bilinear.transform(zeros[k]);
			gain = gain.multiply(two.subtract(zeros[k]));
		}
		TransferFunction tf = new TransferFunction();
		// Only real parts are kept, which relies on the roots coming in conjugate pairs so that
		// any imaginary part is rounding.
		tf.numerator = expand(zZeros, gain.real());
		tf.denominator = expand(zPoles, 1.0);
		return tf;
	}

	/** Real coefficients, highest power first, of factor * (z - roots[0]) (z - roots[1]) ... */
	private static double[] expand(Complex[] roots, double factor) {
		// Multiplies in one root at a time, updating from the top index down so that c[i - 1]
		// still holds the previous product. Example: roots 1 and 2 go from [1] to [1, -1] to [1,
		// -3, 2], that is z^2 - 3z + 2.
		Complex[] c = new Complex[roots.length + 1];
		c[0] = new Complex(1.0);
		for (int k = 0; k < roots.length; k++) {
			c[k + 1] = Complex.ZERO;
			for (int i = k + 1; i > 0; i--)
				c[i] = c[i].subtract(roots[k].multiply(c[i - 1]));
		}
		double[] r = new double[c.length];
		for (int i = 0; i < c.length; i++)
			r[i] = factor * c[i].real();
		return r;
	}

	private static Complex[] prototype(FilterApproximation approximation, int order) {
		if (approximation == FilterApproximation.bessel)
			return FilterPrototypes.besselPoles(order);
		Complex[] poles = new Complex[order];
		for (int k = 0; k < order; k++) {
			// Butterworth poles on the left half of the unit circle; order 2, for example, gives
			// -0.707 plus and minus 0.707i. Chebyshev starts from these too.
			double theta = Math.PI * (2 * k + 1) / (2 * order);
			poles[k] = new Complex(-Math.sin(theta), Math.cos(theta));
		}
		return poles;
	}
}
