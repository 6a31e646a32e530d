// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.j (the socket reader task); the
// SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Reads the socket through i and hands what it reads to the listener j.
 */
public class j extends k {
    public m i;
    public com.igexin.a.a.b.b j;

    public j(m input, com.igexin.a.a.b.b listener, com.igexin.a.a.b.d state) {
        i = input;
        j = listener;
    }

    public void a(a.c callback) {
        this.callback = callback;
    }
}
