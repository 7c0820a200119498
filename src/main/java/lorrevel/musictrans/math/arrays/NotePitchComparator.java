/*
 * Orders Complex values by ascending imaginary part, then by real part; for 1+2i, 0+2i and 5+1i
 * the order is 5+1i, 0+2i, 1+2i.
 */
package lorrevel.musictrans.math.arrays;

import java.util.Comparator;

import lorrevel.musictrans.audio.filter.algebra.Complex;

class NotePitchComparator implements Comparator{
	public int compareNotes(Complex o1, Complex o2){
		int r = 0;
		if (o1.imaginary() < o2.imaginary())	r = -1;
		else if (o1.imaginary() > o2.imaginary())	r = +1;
		else r = Double.compare(o1.real(), o2.real());
		return r;
	}

	public int compare(Object o1, Object o2) {
		return compareNotes((Complex) o1, (Complex) o2);
	}
	
	public boolean equals(Object obj) {
		throw new AssertionError();
	}
}
