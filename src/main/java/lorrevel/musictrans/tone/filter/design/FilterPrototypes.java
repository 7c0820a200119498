package lorrevel.musictrans.tone.filter.design;

import lorrevel.musictrans.audio.filter.algebra.Bilinear;
import lorrevel.musictrans.audio.filter.algebra.Complex;
import lorrevel.musictrans.audio.filter.algebra.Polynomial;
import lorrevel.musictrans.audio.filter.algebra.Roots;
import lorrevel.musictrans.math.arrays.ArrayUtils;

/** Prototype filter functions. */
public class FilterPrototypes
{
	// No instancing.
	private FilterPrototypes()
	{
	}

	/**
	 * Computes the frequency for which the magnitude response of the transfer
	 * function specified by the given coefficients reaches the half power
	 * point.
	 */
	public static double halfPowerPoint(double[] coefficients)
	{
		// 1/√2 ≈ 0.7071, the −3 dB magnitude.
		double halfPowerMagnitude = 1.0 / Math.sqrt(2.0);
		return findCrossing(coefficients, halfPowerMagnitude);
	}

	public static double evaluateAt( double[] coefficients, double z ) {
	    // Evaluates at s = jz on the imaginary axis and returns the magnitude.
	    return evaluateComplex(coefficients, new Complex(0.0, z)).abs();
	}
	
	/** Evaluates complex domain function at the given point. */
	public static Complex evaluateComplex(double[] coefficients, Complex z)
	{
		Polynomial p = new Polynomial();
		// The numerator is the last coefficient; for a reversed Bessel polynomial such as [1, 3,
		// 3] that is its constant term, 3.
		p.numerator = new double[] { coefficients[coefficients.length - 1] };
		p.denominator = coefficients;
		return Bilinear.evaluate(p, z);
	}

	/**
	 * Compute the coefficients of the Bessel polynomial of the given order.
	 * @param order The filter order for which to compute the polynomial
	 * coefficients.
	 * @return The Bessel prototype polynomial corresponding to {@code order}.
	 * The coefficients are in decreasing order.
	 */
	public static double[] besselCoefficients(int order)
	{
		double fac2 = 1.0;
		for (int i = 1; i <= order; i++)
			fac2 = fac2 * (order + i) / 2.0;
		double[] coefficients = new double[order + 1];
		coefficients[0] = fac2;
		coefficients[order] = 1.0;
		for (int k = 1; k < order; k++)
		{
			// For order 2 this gives [3, 3, 1], index 0 being the constant term; order 0 gives
			// [1].
			coefficients[k] = coefficients[k - 1] * 2.0 * (order - k + 1)
					/ (order * 2 - k + 1) / k;
		}
		return coefficients;
	}

	/**
	 * Finds the point along the x-axis for which the given function is closest
	 * to (and reaches) the given y-value.
	 */
	public static double findCrossing(double[] coefficients, double targetValue)
	{
		// The target must lie strictly between 0 and 1, or the bound searches could run away.
		if (targetValue > 0.999999 || targetValue < 0.000001)
			throw new IllegalArgumentException();
		double lo = 1.0;
		double hi = 1.0;
		// Lower the low bound until it reaches the target value
		for (int i = 0; evaluateAt(coefficients, lo) < targetValue; i++)
		{
			lo /= 2.0;
			if (i > 100)
				throw new AssertionError(); // Avoid infinite loop
		}
		// Raise the high bound until it no longer exceeds the target value
		for (int i = 0; evaluateAt(coefficients, hi) > targetValue; i++)
		{
			hi *= 2.0;
			if (i > 100)
				throw new AssertionError(); // Avoid infinite loop
		}

		// Binary search
		for (int i = 0; hi - lo >= 1e-15; i++)
		{
			double mid = (hi + lo) / 2.0;
			if (evaluateAt(coefficients, mid) > targetValue)
				lo = mid;
			else
				hi = mid;
			if (i > 1000)
				throw new AssertionError("No convergence.");
		}
		return lo;
	}

	/**
	 * Returns the roots of the analog Bessel polynomial of the given order,
	 * stretched to its half power frequency.
	 */
	public static Complex[] besselPoles(int order)
	{
		double[] coefficients = besselCoefficients(order);
		coefficients = ArrayUtils.reverse(coefficients);

		// Stretch the roots to match the cutoff frequency
		double frequency = halfPowerPoint(coefficients);
		Complex[] roots = Roots.findRoots(coefficients);

		// Roots are scaled by the half-power frequency so that the −3 dB point lands at 1.
		return ArrayUtils.stretchAll(roots, frequency);
	}
}
