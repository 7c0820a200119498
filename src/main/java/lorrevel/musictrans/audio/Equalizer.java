/*
 * Builds a gain curve over fftSize / 2 bins from ten band gains. setGains places control points on
 * a logarithmic axis where 10 Hz is 0 and each octave adds scale, then interpolateSpectrum blends
 * neighbouring points with a cubic weighting at each bin's position. setGains must run before
 * either curve method, since both read points.
 */
package lorrevel.musictrans.audio;

import android.content.Context;
import android.content.res.Resources;

import lorrevel.musictrans.R;

public class Equalizer {
		
		int halfRate;
		SplinePoint []points;
		float []bandFrequencies = new float[]{30, 62.5f, 125, 250, 500,
			1000, 2000, 4000, 8000, 16000};
		
		float []spectrum;
		float scale;
		
		public Equalizer(int sampleRate, int fftSize) {
			
			halfRate = sampleRate / 2;
			spectrum = new float[fftSize/2];
			// Makes toBin(halfRate) equal spectrum.length: at 44100 Hz and fftSize 4096, 2048 bins
			// over about 11.1 octaves gives about 184.5 per octave.
			scale = (float) (spectrum.length / (Math.log(halfRate / 10f) / Math.log(2)));
		}
		
		public static float[] getPreset(int position) {
			return presets[position];
		}
		
		static String[] labels = new String[8]; 
		// gain per band for each preset
		static float[][] presets = new float[][] {
			new float[] {1,1,1,1,1,1,1,1,1,1},
			new float[] {0,0,0,.5f,1,1,1,0,0,0},
			new float[] {1,1,1,.5f,0,0,0,0,0,0},
			new float[] {0,0,.5f,1,1,1,1,1,.5f,0},
			new float[] {1,1,1,.25f,0,0,0,0,0,0},
			new float[] {1,1,.3f,0,0,0,0,0,0,0},
			new float[] {0,.8f,1,1,1,1,1,.8f,0,0},
			new float[] {0,0,0,.8f,1,1,1,.8f,0,0}
		};
		
		

		private float toBin(float freq) {
			float power = (float)(Math.log(freq / 10f) / Math.log(2));
			return scale * power;
		}
		
		private float binToFrequency(int index) {
			// Bins are linear in frequency: 22050 Hz over 2048 bins is about 10.8 Hz each.
			return (halfRate / (float)spectrum.length) * index;
		}
		
		public void computeCurve() {
			for (int i=0; i<points.length-1;i++) {
				SplinePoint A = points[i];
				SplinePoint B = points[i+1];
				for (int j = (int)A.x;j<B.x; j++) {
					float fullLength = B.x - A.x + 1;
					float coef = (j - A.x) / fullLength;
					// The A and B weights sum to 1, so equal ends give a flat line; the + 1 in
					// fullLength keeps coef below 1 even at B.x.
					double value = Math.pow(1 - coef, 3) * A.y
							+ 3 * Math.pow(1 - coef, 2) * coef * A.y
							+ 3 * (1 - coef) * coef * coef * B.y
							+ coef * (coef * coef) * B.y;
							spectrum[j] = (float)value / 64f;
				}
			}
		}

		
		public void setGains(float []gain) {
			// 21 slots hold a point at 0, ten bands, nine midpoints and one at halfRate, so gain
			// must have ten entries.
			int pts = 21;
			points = new SplinePoint[pts];
			int ppos = 0;
			
			points[ppos++] = new SplinePoint(this, 0, gain[0]);
			int p = 0;
			for (int i=0;i<gain.length;i++) {
				float bx = toBin(bandFrequencies[i]);
				p++;
				points[ppos++] = new SplinePoint(this, bx, gain[i]);
				if (i<gain.length-1) {
					float x = (bx + toBin(bandFrequencies[i+1])) / 2;
					float y = (gain[i] + gain[i+1]) / 2;
					points[ppos++] = new SplinePoint(this, x, y);
				}
			}
			points[ppos++] = new SplinePoint(this, toBin(halfRate), gain[gain.length-1]);
			interpolateSpectrum();
		}

		
		public void interpolateSpectrum() {
			// Bin 0 is skipped; where a position touches two pairs, the later pair's value is
			// kept.
			for (int i=1;i<spectrum.length;i++) {
				float freq = binToFrequency(i);
				float bin = toBin(freq);
		
				for (int j=0; j<points.length-1;j++) {
					SplinePoint A = points[j];
					SplinePoint B = points[j+1];
					if (bin>=A.x && bin<=B.x) {
						float fullLength = B.x - A.x + 1;
						float coef = (bin - A.x) / fullLength;
						double value = Math.pow(1 - coef, 3) * A.y
								+ 3 * Math.pow(1 - coef, 2) * coef * A.y
								+ 3 * (1 - coef) * coef * coef * B.y
								+ coef * coef * coef * B.y;
						spectrum[i] = (float)value;
					}
				}
			}
		}


		public float[] getSpectrum() {
			return spectrum;
		}
		
		public static String []getLabels(Context context) {
			// labels[0] is assigned last, so it marks the table as filled.
			if (labels[0]==null) {
				Resources resources = context.getResources();
				labels[1] = resources.getString(R.string.preset1);
				labels[2] = resources.getString(R.string.preset2);
				labels[3] = resources.getString(R.string.preset3);
				labels[4] = resources.getString(R.string.preset4);
				labels[5] = resources.getString(R.string.preset5);
				labels[6] = resources.getString(R.string.preset6);
				labels[7] = resources.getString(R.string.preset7);
				labels[0] = resources.getString(R.string.preset_normalize);
			}
			return labels;
		}
	}
