/*
 * Holds a rational function as two coefficient arrays, and evaluates a real-coefficient polynomial
 * at a complex point by Horner's rule.
 */
package lorrevel.musictrans.audio.filter.algebra;

/** Rational function numerator / denominator, coefficients highest power first. */
public class Polynomial {
	public double[] numerator;
	public double[] denominator;

	/** Value at x of the polynomial with the given coefficients (highest power first). */
	public static Complex evaluate(double[] coefficients, Complex x) {
		Complex r = Complex.ZERO;
		// Example: {1, 0, -4} at 3 runs 1, then 3, then 9 - 4 = 5; an empty array gives ZERO.
		for (int i = 0; i < coefficients.length; i++)
			r = r.multiply(x).add(new Complex(coefficients[i]));
		return r;
	}
}
