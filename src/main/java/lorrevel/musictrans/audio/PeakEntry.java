/*
 * A spectrum bin index and magnitude; sorting puts larger magnitudes first.
 */
package lorrevel.musictrans.audio;

class PeakEntry implements Comparable {
	int index;
	float magnitude;
	public int compareMagnitude(PeakEntry v) {
		return magnitude==v.magnitude?0:magnitude<v.magnitude?1:-1;
	}
	@Override
	public int compareTo(Object o) {
		return compareMagnitude((PeakEntry)o);
	}
}
