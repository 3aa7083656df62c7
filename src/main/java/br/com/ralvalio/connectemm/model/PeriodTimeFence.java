/*
 * Stores a start and an end time as text and splits each into hour and minute numbers when asked.
 * The parsers expect text of the form hours:minutes, such as "09:30", and return null when the
 * text is null or empty.
 */
package br.com.ralvalio.connectemm.model;

import android.text.TextUtils;

public class PeriodTimeFence {
    private String start;
    private String end;

    public PeriodTimeFence(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public Integer getHoursStart() {
        if (TextUtils.isEmpty(getStart())) {
            return null;
        }
        // The hour is the text before the first colon, trimmed. For "09:30" this is "09", which
        // becomes 9; a value with no colon or non-numeric digits throws instead of returning.
        return Integer.valueOf(getStart().substring(0, getStart().indexOf(":")).trim());
    }

    public Integer getMinuteStart() {
        if (TextUtils.isEmpty(getStart())) {
            return null;
        }
        // The minute is everything after the first colon, trimmed, so "09:30" gives 30 and " 7 :
        // 05" gives 5.
        return Integer.valueOf(getStart().substring(getStart().indexOf(":") + 1).trim());
    }

    public Integer getHoursEnd() {
        if (TextUtils.isEmpty(getEnd())) {
            return null;
        }
        // The end hour is parsed the same way as the start hour.
        return Integer.valueOf(getEnd().substring(0, getEnd().indexOf(":")).trim());
    }

    public Integer getMinuteEnd() {
        if (TextUtils.isEmpty(getEnd())) {
            return null;
        }
        // The end minute is parsed the same way as the start minute.
        return Integer.valueOf(getEnd().substring(getEnd().indexOf(":") + 1).trim());
    }

}
