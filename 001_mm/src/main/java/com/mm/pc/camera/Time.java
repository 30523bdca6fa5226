/*
 * Wraps a count of seconds since the epoch that update changes in place, so every holder of one
 * Time sees the change.
 */
package com.mm.pc.camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time, in seconds.
 */
public class Time {
    private long seconds;

    public Time(long seconds) {
        this.seconds = seconds;
    }

    public long toSeconds() {
        return seconds;
    }

    public void update(long seconds) {
        this.seconds = seconds;
    }

    public String toShortString() {
        // Seconds become milliseconds for Date and the pattern uses the default time zone, e.g.
        // 3661 reads 01:01:01 only in UTC.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }
}
