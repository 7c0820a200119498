/*
 * A two-constant choice; SMOOTH is declared first, so its ordinal is 0.
 */
package lorrevel.privcore;

/**
 * How BitmapCropper scales: SMOOTH filters the bitmap, NEAREST draws it unfiltered.
 */
public enum ScaleMode {
	SMOOTH,
	NEAREST
}
