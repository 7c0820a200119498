/*
 * Static helpers that evaluate a rational function at a complex point and map analog s-plane
 * points into the z-plane.
 */
package lorrevel.musictrans.audio.filter.algebra;

/** Rational functions and the bilinear map between the s- and z-planes. */
public class Bilinear {
	// No instancing.
	private Bilinear() {
	}

	/** Value of the rational function p at x. */
	public static Complex evaluate(Polynomial p, Complex x) {
		return Polynomial.evaluate(p.numerator, x).divide(Polynomial.evaluate(p.denominator, x));
	}

	/** Maps s to z = (2 + s) / (2 - s), the bilinear transform at sample rate 1. */
	public static Complex transform(Complex s) {
		Complex two = new Complex(2.0);
		// Example: s = 2i gives (2 + 2i) / (2 - 2i) = i, so the imaginary axis lands on the unit
		// circle; s = 2 divides by zero.
		return two.add(s).divide(two.subtract(s));
	}
}
