/*
 * Static helpers that map double and Complex arrays element by element into new arrays, convert
 * between boxed and primitive forms, sort copies with the package's comparators, and format arrays
 * as bracketed, space-separated text. Input arrays are never reordered or written to, and
 * copyNotes copies references rather than Complex objects.
 */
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

	public static double[] toValues(Complex[] notes, double time) {
		double[] r = new double[notes.length];
		for (int i=0; i<notes.length; i++)
			r[i] = notes[i].evaluate(time);
		return r;
	}

	public static Complex[] createSilence(int numSamples){
		Complex[] r = new Complex[numSamples];
		for (int i=0; i<numSamples; i++)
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
		// Sorting a copy keeps the caller's order intact; values with imaginary parts 2 and -1
		// come out as -1, then 2.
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

	public static Complex[] sortedByAbsolutePitch(Complex[] notes) {
		Complex[] sorted = copyNotes(notes);
		// Values are ordered by the magnitude of the imaginary part, with positive before negative
		// on ties, so imaginary parts -2, 1, 2 sort as 1, 2, -2.
		Arrays.sort(sorted, new NoteAbsoluteComparator());
		return sorted;
	}

	// notes utils
	public static Complex[] shiftAll(Complex[] notes, double phaseIncrement) {
		Complex[] r = new Complex[notes.length];
		for (int i=0; i<notes.length; i++)
			r[i] = notes[i].shift(phaseIncrement);
		return r;
	}

	public static String formatNotes(Complex[] notes) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i=0; i<notes.length; i++){
			// A space precedes every element except the first; an empty array gives [].
			if (i>0) sb.append(" ");
			sb.append(notes[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	public static Complex[] stretchAll(Complex[] notes, double factor) {
		Complex[] r = new Complex[notes.length];
		for (int i=0; i<notes.length; i++){
			r[i] = notes[i].scale(factor);
		}
		return r;
	}

	public static double[] reverse(double[] values) {
		double[] r = new double[values.length];
		for (int i=0; i<values.length; i++){
			// Index i takes element length-1-i, so [1, 2, 3] becomes [3, 2, 1].
			r[i] = values[values.length-i-1];
		}
		return r;
	}

	public static double[] sortedByAbsValue(double[] vals) {
		// Boxing is needed because Arrays.sort with a Comparator accepts only object arrays; for
		// [-3, 1, 2] the result is [1, 2, -3].
		Double[] boxed = box(vals);
		Arrays.sort(boxed, new AbsoluteValueComparator());
		return unboxDoubles(boxed);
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
