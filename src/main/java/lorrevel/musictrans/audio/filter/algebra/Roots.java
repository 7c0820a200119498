/*
 * Finds polynomial roots iteratively. n starting guesses on a circle are corrected sweep by sweep
 * until the largest step relative to its root falls below 1e-15, or until 500 sweeps pass; the
 * last guesses are returned either way.
 */
package lorrevel.musictrans.audio.filter.algebra;

/** Roots of real polynomials. */
public class Roots {
	// No instancing.
	private Roots() {
	}

	/**
	 * Finds all complex roots of the polynomial with the given coefficients (highest power
	 * first) by the Aberth-Ehrlich iteration, which refines all roots at once.
	 */
	public static Complex[] findRoots(double[] coefficients) {
		int n = coefficients.length - 1;
		Complex[] z = new Complex[n];
		// Start on a circle whose radius is the geometric mean of the root magnitudes.
		double radius = Math.pow(Math.abs(coefficients[n] / coefficients[0]), 1.0 / n);
		// A zero constant term makes the mean radius 0, which would put every start at the origin,
		// so 1 is used instead.
		if (radius == 0.0)
			radius = 1.0;
		for (int k = 0; k < n; k++) {
			// The 0.4 offset keeps the starts off the real axis. For example, z^2 - 4 starts at
			// radius 2, at angles 0.4 and pi + 0.4.
			double angle = 2.0 * Math.PI * k / n + 0.4;
			z[k] = new Complex(radius * Math.cos(angle), radius * Math.sin(angle));
		}
		Complex one = new Complex(1.0);
		for (int iteration = 0; iteration < 500; iteration++) {
			double largestStep = 0.0;
			for (int i = 0; i < n; i++) {
				// Horner's rule for the value and the derivative.
				Complex p = new Complex(coefficients[0]);
				Complex dp = Complex.ZERO;
				for (int j = 1; j <= n; j++) {
					// The derivative update must use p before p takes the next coefficient.
					dp = dp.multiply(z[i]).add(p);
					p = p.multiply(z[i]).add(new Complex(coefficients[j]));
				}
				// An exact root is kept as it is, and the division is skipped.
				if (p.abs() == 0.0)
					continue;
				Complex ratio = p.divide(dp);
				Complex sum = Complex.ZERO;
				for (int j = 0; j < n; j++)
					if (j != i)
						sum = sum.add(one.divide(z[i].subtract(z[j])));
				Complex step = ratio.divide(one.subtract(ratio.multiply(sum)));
				// z[i] is replaced at once, so later roots in the same sweep already repel from
				// its new value.
				z[i] = z[i].subtract(step);
				largestStep = Math.max(largestStep, step.abs() / Math.max(z[i].abs(), 1e-300));
			}
			if (largestStep < 1e-15)
				break;
		}
		return z;
	}
}
