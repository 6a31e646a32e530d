// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.l (the socket writer task); the
// SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Writes to the socket through j and tells the listener i.
 */
public class l extends k {
    public n j;
    public com.igexin.a.a.b.b i;

    public l(n output, com.igexin.a.a.b.b listener, com.igexin.a.a.b.d state) {
        j = output;
        i = listener;
    }

    public void a(a.c callback) {
        this.callback = callback;
    }
}
