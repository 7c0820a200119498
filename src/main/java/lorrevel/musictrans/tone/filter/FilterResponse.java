/*
 * Selects which frequency band a designed filter passes or rejects.
 */
package lorrevel.musictrans.tone.filter;

/** Filter pass/response configuration. */
public enum FilterResponse {
    lowpass,
    highpass,
    bandpass,
    bandstop
}
