// Stands in for the push SDK's missing class com.igexin.a.a.b.c (its task scheduler and alarm); the
// SDK is not to be had.
package com.igexin.a.a.b;

import com.igexin.a.a.b.a.a.k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the tasks handed to it and the time of the one alarm. It runs nothing by itself: the tasks
 * here have no work of their own, and nothing fires the alarm.
 */
public class c {
    private static c instance;
    private final List<k> tasks = new ArrayList<>();
    // time of the alarm in ms, 0 when none is set
    private long alarm;

    public static synchronized c c() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * Takes a task; tasks that have stopped are dropped first.
     */
    public synchronized void a(k task, boolean now) {
        for (Iterator<k> iterator = tasks.iterator(); iterator.hasNext(); ) {
            if (iterator.next().e) {
                iterator.remove();
            }
        }
        tasks.add(task);
    }

    /**
     * Takes a timed task whose time has come.
     */
    public void a(k task) {
        a(task, true);
    }

    /**
     * Sets the alarm to the given time in ms.
     */
    public synchronized void b(long time) {
        alarm = time;
    }

    /**
     * Cancels the alarm.
     */
    public synchronized void f() {
        alarm = 0L;
    }
}
