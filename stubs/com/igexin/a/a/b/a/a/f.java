// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.f (the callbacks of the socket
// reader task); the SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Callbacks of the socket reader task: the same as the connect task's.
 */
class f extends e {
    f(d manager) {
        super(manager, "reader");
    }
}
