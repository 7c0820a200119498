/*
 * Orders boxed doubles by magnitude, using Double.compare on their absolute values, so -3 sorts
 * after 2 and -2 ties with 2.
 */
package lorrevel.musictrans.math.arrays;

import java.util.Comparator;

class AbsoluteValueComparator implements Comparator {
	public int compareAbsolute(Double o1, Double o2){
		double a = Math.abs(o1);
		double b = Math.abs(o2);
		return Double.compare(a, b);
	}

	public int compare(Object o1, Object o2) {
		return compareAbsolute((Double) o1, (Double) o2);
	}
	
	public boolean equals(Object obj) {
		throw new AssertionError();
	}
	
}
