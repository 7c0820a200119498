/*
 * Runs an IIR difference equation one sample at a time using a TransferFunction's numerator and
 * denominator. Each instance keeps ring buffers of past inputs and outputs, so each one belongs to
 * a single signal stream.
 */
package lorrevel.musictrans.tone.filter;

import android.util.Log;

public class IirFilter {
    public IirFilter( TransferFunction tf ) {
        this.feedbackCoeffs = tf.denominator;
        this.forwardCoeffs = tf.numerator;
        // The denominator must be normalised so that its first coefficient is 1, since process
        // never divides by it.
        if (feedbackCoeffs.length < 1 ||
            forwardCoeffs.length < 1 ||
            feedbackCoeffs[0] != 1.0)
            throw new IllegalArgumentException("Invalid coefficients.");
        // The history lengths equal the orders. Order 0 gives an empty history, and the filter
        // then acts as a plain gain or skips feedback.
        forwardOrder = forwardCoeffs.length-1;
        feedbackOrder = feedbackCoeffs.length-1;
        inputHistory = new double[forwardOrder];
        outputHistory = new double[feedbackOrder];
        Log.d("FILTER", "buffer size "+forwardOrder+", "+feedbackOrder);
    }

    // Filters one sample using circular input and output histories.
    public double process(double input) {
        double output = forwardCoeffs[0] * input;
        for (int i = 1; i <= forwardOrder; i++) {
            // Pos marks the oldest slot, so with order 3 and pos 1, i=1 maps to slot 0, which
            // holds the most recent value.
            int historyIndex = inputPos + forwardOrder - i;
            historyIndex = historyIndex % forwardOrder;
            output += inputHistory[historyIndex] * forwardCoeffs[i];
        }
        for (int i = 1; i <= feedbackOrder; i++)
            output -= feedbackCoeffs[i] * outputHistory[(outputPos + feedbackOrder - i) % feedbackOrder];
        // These guards avoid modulo by zero when an order is 0.
        if (forwardOrder > 0) {
            inputHistory[inputPos] = input;
            inputPos = (inputPos+1)%forwardOrder;
        }
        if (feedbackOrder > 0) {
            outputHistory[outputPos] = output;
            outputPos = (outputPos+1)%feedbackOrder;
        }
        return output;
    }
 
    private double[] feedbackCoeffs;
    private double[] forwardCoeffs;
    private int forwardOrder;
    private int feedbackOrder;
    private double[] inputHistory;
    private double[] outputHistory;
    private int inputPos;
    private int outputPos;
}
