// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.a (the expiry rule of timed tasks,
// and the callbacks of tasks in its nested c); the SDK is not to be had.
package com.igexin.a.a.b.a.a;

import java.util.concurrent.TimeUnit;

/**
 * Expiry rule of a timed task (field D of k): the task expires y seconds after it was added.
 */
public class a {

    /**
     * Callbacks of a task: a timed task to add, the task's end, and an error.
     */
    public interface c {
        void a(k task);

        void a(com.igexin.a.a.b.e event);

        void a(Exception exception);
    }

    /**
     * True when the task's time is over.
     */
    public boolean a(long now, k task) {
        return b(now, task) <= 0L;
    }

    /**
     * Called once the task has expired.
     */
    public void a(k task) {
        com.igexin.a.a.c.a.b("TimedTask|time out : " + task);
    }

    /**
     * Time left to the task in ms.
     */
    public long b(long now, k task) {
        return task.start + TimeUnit.SECONDS.toMillis(task.y) - now;
    }
}
