/*
 * Records four wall-clock marks for a browser session, at the start and end of its start-up and of
 * its execution, and derives durations in milliseconds from them. Calling a mark again overwrites
 * it, so the latest call wins.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

/**
 * Marks of a session's start-up and execution, in milliseconds.
 */
public class DriverTimeStatistic {

    private long initTimeStart;
    private long initTimeEnd;
    private long execTimeStart;
    private long execTimeEnd;

    public void markInitTimeStart() {
        initTimeStart = System.currentTimeMillis();
    }

    public void markInitTimeEnd() {
        initTimeEnd = System.currentTimeMillis();
    }

    public void markExecTimeStart() {
        execTimeStart = System.currentTimeMillis();
    }

    public void markExecTimeEnd() {
        execTimeEnd = System.currentTimeMillis();
    }

    public long getInitTime() {
        return between(initTimeStart, initTimeEnd);
    }

    public long getExecTime() {
        return between(execTimeStart, execTimeEnd);
    }

    /**
     * Adds the two gaps, so a phase that never ended adds 0 rather than failing.
     */
    public long getTotalTime() {
        return getInitTime() + getExecTime();
    }

    /**
     * 0 until both marks are set.
     */
    private static long between(long start, long end) {
        // An unset mark keeps the long default 0, so the gap is 0 instead of a value counted from
        // the epoch. For example, start 1000 and end 0 give 0, while start 1000 and end 1250 give
        // 250.
        return start == 0 || end == 0 ? 0 : end - start;
    }
}
