package lorrevel.musictrans.math.arrays;

import java.util.Arrays;

import lorrevel.musictrans.audio.filter.algebra.Complex;

public class ArrayUtils {
	private ArrayUtils(){}
	
	public static double[] multiply(double[] d, double factor){
		double[] r = new double[d.length];
		for (int i=0; i<d.length; i++)
			r[i] = d[i] * factor;
		return r;
	}
	public static double[] toDoubleArray(int[] d){
		double[] r = new double[d.length];
		for (int i=0; i<d.length; i++)
			r[i] = d[i];
		return r;
	}

	public static double[] unboxDoubles(Double[] d){
		double[] r = new double[d.length];
		for (int i=0; i<d.length; i++)
			r[i] = d[i];
		return r;
	}

	public static double[] toValues(Complex[] notes, double phase_increment) {
		double[] r = new double[notes.length];
		for (int i=0; i<notes.length; i++)
			r[i] = notes[i].evaluate(phase_increment);
		return r;
	}

	public static Complex[] createSilence(int num_samples){
		Complex[] r = new Complex[num_samples];
		for (int i=0; i<num_samples; i++)
			r[i] = Complex.ZERO;
		return r;
	}

	public static Complex[] toNotes(double[] freqs){
		Complex[] r = new Complex[freqs.length];
		for (int i=0; i<freqs.length; i++)
			r[i] = new Complex(freqs[i]);
		return r;
	}

	public static Complex[] sortedCopy(Complex[] notes){
		notes = copyNotes(notes);
		Arrays.sort(notes, new NotePitchComparator());
		return notes;
	}

	public static double[] divide(double[] v, double divisor){
		double[] r = new double[v.length];
		for (int i=0; i<v.length; i++)
			r[i] = v[i] / divisor;
		return r;
	}

	public static Double[] box(double[] v){
		Double[] r = new Double[v.length];
		for (int i=0; i<v.length; i++)
			r[i] = v[i];
		return r;
	}

	public static Complex[] sortedByAbsolutePitch(Complex[] notes_) {
		Complex[] notes = copyNotes(notes_);
		Arrays.sort(notes, new NoteAbsoluteComparator());
		return notes;
	}

	// notes utils
	public static Complex[] shiftAll(Complex[] notes_, double phase_increment) {
		Complex[] r = new Complex[notes_.length];
		for (int i=0; i<notes_.length; i++)
			r[i] = notes_[i].shift(phase_increment);
		return r;
	}

	public static String formatNotes(Complex[] notes) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i=0; i<notes.length; i++){
			if (i>0) sb.append(" ");
			sb.append(notes[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	public static Complex[] stretchAll(Complex[] notes_, double factor) {
		Complex[] r = new Complex[notes_.length];
		for (int i=0; i<notes_.length; i++){
			r[i] = notes_[i].scale(factor);
		}
		return r;
	}

	public static double[] reverse(double[] notes_) {
		double[] r = new double[notes_.length];
		for (int i=0; i<notes_.length; i++){
			r[i] = notes_[notes_.length-i-1];
		}
		return r;
	}

	public static double[] sortedByAbsValue(double[] vals) {
		Double[] box = box(vals);
		Arrays.sort(box, new AbsoluteValueComparator());
		return unboxDoubles(box);
	}

	private static Complex[] copyNotes(Complex[] notes){
		Complex[] r = new Complex[notes.length];
		for (int i=0; i<notes.length; i++)
			r[i]=notes[i];
		return r;
	}

	public static String formatValues(double[] values) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i=0; i<values.length; i++){
			if (i>0) sb.append(" ");
			sb.append(values[i]);
		}
		sb.append("]");
		return sb.toString();
	}

}
