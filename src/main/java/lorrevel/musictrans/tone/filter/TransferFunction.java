package lorrevel.musictrans.tone.filter;

/**
 * Numerator and denominator polynomial coefficients, read directly by IirFilter.
 */
public class TransferFunction
{
	/**
	 * The numerator b polynomial coefficients of the parametric transfer
	 * function.
	 */
	public double[] numerator;

	/**
	 * The denominator a polynomial coefficients of the parametric transfer
	 * function.
	 */
	public double[] denominator;
}
