/*
 * Converts band edges in hertz to fractions of the sample rate before calling the design routines.
 * freqLo, freqHi and sampleFreq must therefore share a unit.
 */
package lorrevel.musictrans.tone.filter;

import lorrevel.musictrans.tone.filter.design.ApproximationDesign;
import lorrevel.musictrans.tone.filter.design.Butterworth;

public class FilterFactory {
    public static TransferFunction designButterworth( double sampleFreq, 
            FilterResponse response, int order,
            double freqLo, double freqHi ) {
        // For example, 1000 Hz at 44100 Hz becomes about 0.0227.
        return Butterworth.design(response,order,
                freqLo / sampleFreq,
                freqHi / sampleFreq);
    }
    public static TransferFunction designWithApproximation(
            double sampleFreq, 
            FilterResponse response,
            FilterApproximation approximation,
            int order, double ripple, double freqLo,
            double freqHi ) {
        return ApproximationDesign.design(response, approximation, order, ripple,
                freqLo / sampleFreq,
                freqHi / sampleFreq );
    }
}
