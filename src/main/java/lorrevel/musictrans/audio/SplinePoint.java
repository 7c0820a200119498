/*
 * Equalizer control point: x in toBin units, y a gain.
 */
package lorrevel.musictrans.audio;

class SplinePoint {
	final Equalizer owner;
	float x;
	float y;
	
	SplinePoint(Equalizer owner, float px, float py) {
		this.owner = owner;
		x = px;
		y = py;
	}
}
