// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.c (the socket connect task); the
// SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Connects the push socket. Here no push server is known, so it connects nowhere; it only ends when
 * stopped.
 */
public class c extends k {

    public c(e callback) {
        this.callback = callback;
    }

    /**
     * True once the task has been stopped, so a socket it made is no longer wanted.
     */
    public boolean g() {
        return e;
    }
}
