// Stands in for the push SDK's missing class com.igexin.a.a.b.e (the event a task reports when it
// ends); the SDK is not to be had.
package com.igexin.a.a.b;

/**
 * Reported to a task's callbacks when the task has stopped.
 */
public class e {
    public e() {
    }
}
