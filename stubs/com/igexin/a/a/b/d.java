// Stands in for the push SDK's missing class com.igexin.a.a.b.d (the state one socket's reader and
// writer share); the SDK is not to be had.
package com.igexin.a.a.b;

/**
 * State shared by the reader and the writer of one socket.
 */
public class d {
    public d() {
    }
}
