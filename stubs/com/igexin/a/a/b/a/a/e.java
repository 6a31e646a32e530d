// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.e (the callbacks of the socket
// connect task); the SDK is not to be had.
package com.igexin.a.a.b.a.a;

/**
 * Callbacks of the socket connect task (and, through f, of the reader task).
 */
class e implements a.c {
    final d manager;
    private final String task;

    e(d manager) {
        this(manager, "connect");
    }

    e(d manager, String task) {
        this.manager = manager;
        this.task = task;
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
        com.igexin.a.a.c.a.b("SocketManager|" + task + " exception : " + exception.toString());
        manager.b();
    }
}
