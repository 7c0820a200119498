/*
 * Maps a range of a logical stream, made by laying segments end to end, back onto source
 * positions. Each segment is a SampleMark with a source position and a length.
 */
package lorrevel.musictrans.audio;

import java.util.ArrayList;
import java.util.List;

public class SegmentIndex {
	short[] samples;
	
	public SegmentIndex(int bufferSize) {
		samples = new short[bufferSize];
	}
	
	List segments = new ArrayList();
	
	public void clear() {
		segments.clear();
	}
	
	public void addSegment(long pos, int length) {
		SampleMark seg = new SampleMark();
		seg.position = pos; 
		seg.length = length;
		segments.add(seg);
	}
	
	/**
	 * Walks segments adding their lengths to offset. Segments (100,50),(300,50) and
	 * findRanges(40,20) give (140,10) and (300,10). A range running past the last segment returns
	 * only the covered part, and a start outside every segment returns an empty list.
	 */
	public List findRanges(long pos, int length) {
		List ranges = new ArrayList();
		long offset = 0;
		
		for (Object objSeg: segments) {
			SampleMark seg = (SampleMark)objSeg;
			if (offset <= pos && pos < offset + seg.length) {
				long segPos = pos - offset + seg.position;
				if (pos+length <= offset + seg.length) {
					SampleMark span = new SampleMark();
					span.position = segPos;
					span.length = length;
					ranges.add(span);
					return ranges;
				}
				else {
					//find segment ends
					int len = (int)(offset + seg.length - pos); 
					SampleMark span = new SampleMark();
					span.position = segPos;
					span.length = len;
					ranges.add(span);
					pos+=len;
					length -=len;
				}
			}
			offset += seg.length;
		}
		return ranges;
	}
}
