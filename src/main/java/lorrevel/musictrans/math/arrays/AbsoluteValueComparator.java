package lorrevel.musictrans.math.arrays;

import java.util.Comparator;

class AbsoluteValueComparator implements Comparator {
	public int compareAbsolute(Double o1, Double o2){
		double a = Math.abs(o1);
		double b = Math.abs(o2);
		return Double.compare(a, b);
	}

	public int compare(Object o1_, Object o2_) {
		Double o1 = (Double) o1_;
		Double o2 = (Double) o2_;
		
		return compareAbsolute(o1, o2);
	}
	
	public boolean equals(Object obj) {
		throw new AssertionError();
	}
	
}
