package lorrevel.musictrans.tone.filter;

/** Filter approximation/design method. */
public enum FilterApproximation {
    /**
     * Design method chosen for a filter.
     */
    butterworth,
    chebyshev,
    bessel
}
