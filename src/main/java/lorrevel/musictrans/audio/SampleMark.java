/*
 * A source sample range: start position and length, end derived.
 */
package lorrevel.musictrans.audio;

public class SampleMark {
	
	long position;
	
	int length;

	@Override
	public String toString() {
		return "{Mark pos: "+position+", end:"+(position + length)+", len:"+length+"}";
	}
	
}
