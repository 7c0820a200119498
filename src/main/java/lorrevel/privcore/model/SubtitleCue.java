/*
 * Plain record of one subtitle line: its start time and duration in milliseconds, plus its text.
 */
package lorrevel.privcore.model;

class SubtitleCue {
    long startMs;
    long durationMs;
    String text;
}
