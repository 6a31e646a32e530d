// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.f (the callbacks of the socket
// reader task); the SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Callbacks of the socket reader task.
 */
class f implements a.c {
    final d manager;

    f(d manager) {
        this.manager = manager;
    }

    @Override
    public void a(k task) {
        manager.b(task);
    }

    @Override
    public void a(com.igexin.a.a.b.e event) {
        // Message 3 tears down once every task has stopped.
        manager.n.sendEmptyMessage(3);
    }

    @Override
    public void a(Exception exception) {
        com.igexin.a.a.c.a.b("SocketManager|reader exception : " + exception.toString());
        manager.b();
    }
}
