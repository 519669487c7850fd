// Stand-in (not the real library) for glob3 mobile (G3M): a span of time, in milliseconds.
package org.glob3.mobile.generated;

public class TimeInterval {

    private final long _milliseconds;

    private TimeInterval(long milliseconds) {
        _milliseconds = milliseconds;
    }

    public static TimeInterval fromSeconds(double seconds) {
        return new TimeInterval(Math.round(seconds * 1000));
    }

    public static TimeInterval fromMilliseconds(long milliseconds) {
        return new TimeInterval(milliseconds);
    }

    public long milliseconds() {
        return _milliseconds;
    }
}
