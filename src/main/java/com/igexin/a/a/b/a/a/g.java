/*
 * Forwards callbacks to its d: a task goes to d.b(k) for timing, an event sends handler message 3,
 * and an exception is logged and ends in d.b(), which sends message 4.
 */
package com.igexin.a.a.b.a.a;

import com.igexin.a.a.c.a;

/**
 * Callbacks of the socket writer task.
 */
class g implements com.igexin.a.a.b.a.a.a.c {
    final d a_3;

    g(d manager) {
        a_3 = manager;
    }
    
    @Override
    public void a(k task) {
        a_3.b(task);
    }
    
    @Override
    public void a(com.igexin.a.a.b.e event) {
        a_3.n.sendEmptyMessage(3);
    }
    
    @Override
    public void a(Exception exception) {
        a.b((new StringBuilder("SocketManager|write exception : ")).append(exception.toString()).toString());
        a_3.b();
    }
}
