/*
 * Stores subtitle cues in the order they are added and answers which cue's text covers a given
 * playback time, with an empty string when none does.
 */
package lorrevel.privcore.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubtitleTrack {

    private List cues = new ArrayList();
    private int hintIndex = 0;
    private int hintTimeMs = 0;

    /**
     * Scans forward and relies on cues having been added in ascending start order: it stops at the
     * first cue that starts after timeMs, and both ends of a cue match. With cues at 1000 ms for
     * 2000 ms and at 5000 ms for 1000 ms, time 3000 returns the first text, while 4000 returns
     * empty on reaching the second cue.
     */
    public String getTextAt(long timeMs) {
        int startIndex = 0;
        if (timeMs >= hintTimeMs) {
            startIndex = hintIndex;
        }

        for (int n = startIndex; n < cues.size(); n ++) {
            SubtitleCue cue = (SubtitleCue) cues.get(n);
            if (cue.startMs > timeMs) {
                return "";
            }
            if ((cue.startMs <= timeMs) && (timeMs <= cue.startMs + cue.durationMs)) {
                return cue.text;
            }
        }
        return "";
    }

    public void logCues() {
        for (SubtitleCue cue : (List<SubtitleCue>) cues) {
            Log.d("subtitle", "t:" + cue.startMs + ", d:" + cue.durationMs + " = " + cue.text);
        }
    }

    public void addCue(String text, long startMs, long durationMs) {
        SubtitleCue cue = new SubtitleCue();
        cue.text = text;
        cue.startMs = startMs;
        cue.durationMs = durationMs;
        cues.add(cue);
    }

    public int getCueCount() {
        return cues.size();
    }
}
