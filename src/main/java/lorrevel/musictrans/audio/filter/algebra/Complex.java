/*
 * Value type for complex arithmetic: each operation returns a new instance, so shared values such
 * as ZERO are never changed.
 */
package lorrevel.musictrans.audio.filter.algebra;

/**
 * Immutable complex number. As a note the real part is a decay rate and the imaginary part a
 * phase increment per time unit; in filter design it is a point of the s- or z-plane.
 */
public class Complex {
	public static final Complex ZERO = new Complex(0.0);

	private final double re;
	private final double im;

	public Complex(double re) {
		this(re, 0.0);
	}

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double real() {
		return re;
	}

	public double imaginary() {
		return im;
	}

	public double abs() {
		return Math.hypot(re, im);
	}

	public Complex add(Complex c) {
		return new Complex(re + c.re, im + c.im);
	}

	public Complex subtract(Complex c) {
		return new Complex(re - c.re, im - c.im);
	}

	public Complex multiply(Complex c) {
		return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
	}

	public Complex divide(Complex c) {
		// A zero divisor gives infinite or NaN parts under IEEE arithmetic, not an exception.
		double d = c.re * c.re + c.im * c.im;
		return new Complex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
	}

	/** Principal square root. */
	public Complex sqrt() {
		// Adding |re| to the modulus avoids the cancellation that subtracting would bring. For
		// example, sqrt(3 + 4i) has r = sqrt((5 + 3) / 2) = 2, giving 2 + i.
		double r = Math.sqrt((abs() + Math.abs(re)) / 2.0);
		if (r == 0.0)
			return ZERO;
		if (re >= 0.0)
			return new Complex(r, im / (2.0 * r));
		// With a negative real part, r is the imaginary magnitude and the sign follows im, so the
		// real part stays non-negative; for example, sqrt(-4) has r = 2 and gives 2i.
		return new Complex(Math.abs(im) / (2.0 * r), im < 0.0 ? -r : r);
	}

	/**
	 * Stretches the time axis by f: both parts are divided by f, so roots scaled by a cutoff
	 * frequency put that cutoff at 1.
	 */
	public Complex scale(double f) {
		// For example, (-2 + 4i).scale(2) = -1 + 2i.
		return new Complex(re / f, im / f);
	}

	/** Adds d to the imaginary part (the phase increment). */
	public Complex shift(double d) {
		return new Complex(re, im + d);
	}

	/** Value of the damped cosine e^(re*t) * cos(im*t). */
	public double evaluate(double t) {
		return Math.exp(re * t) * Math.cos(im * t);
	}
}
