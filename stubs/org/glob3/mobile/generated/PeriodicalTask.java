// Stand-in (not the real library) for glob3 mobile (G3M): a GTask the globe runs again at every interval.
package org.glob3.mobile.generated;

public class PeriodicalTask {

    private final TimeInterval _interval;
    private final GTask _task;

    public PeriodicalTask(TimeInterval interval, GTask task) {
        _interval = interval;
        _task = task;
    }

    public TimeInterval getInterval() {
        return _interval;
    }

    public GTask getTask() {
        return _task;
    }
}
