/*
 * Orders Complex values by the absolute imaginary part, breaking ties by putting the positive
 * imaginary part first and then by real part, so conjugate pairs sit together.
 */
package lorrevel.musictrans.math.arrays;

import java.util.Comparator;

import lorrevel.musictrans.audio.filter.algebra.Complex;

class NoteAbsoluteComparator implements Comparator{
	public int compareByAbsolutePitch(Complex o1, Complex o2){
		int r = 0;
		double a1 = Math.abs(o1.imaginary());
		double a2 = Math.abs(o2.imaginary());
		if (a1 < a2) r = -1;
		else if (a1 > a2) r = +1;
		else if (o1.imaginary() > o2.imaginary())	r = -1;
		else if (o1.imaginary() < o2.imaginary())	r = +1;
		else r = Double.compare(o1.real(), o2.real());
		return r;
	}

	public int compare(Object o1, Object o2) {
		return compareByAbsolutePitch((Complex) o1, (Complex) o2);
	}
	
	public boolean equals(Object obj) {
		throw new AssertionError();
	}
	
}
