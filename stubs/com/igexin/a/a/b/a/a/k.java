// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.k (the base of the socket and
// timed tasks); the SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * A task of the socket manager. A timed task has y above 0 and a D.
 */
public class k {
    // period of a timed task in seconds
    public long y;
    // expiry rule of a timed task
    public a D;
    // what the task carries; its class name is logged
    public Object c = this;
    // set once the task has stopped
    public volatile boolean e;
    // time in ms when the timed task was added, 0 when it is in no timer
    long start;
    // told when the task stops
    a.c callback;

    /**
     * Starts the task's timer at the given time in ms.
     */
    public void b(long time) {
        start = time;
    }

    /**
     * Takes the task out of its timer.
     */
    public void o() {
        start = 0L;
    }

    /**
     * Stops the task and tells its callbacks.
     */
    public void h() {
        a.c told;
        synchronized (this) {
            if (e) {
                return;
            }
            e = true;
            told = callback;
        }
        if (told != null) {
            told.a(new com.igexin.a.a.b.e());
        }
    }
}
