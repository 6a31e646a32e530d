/*
 * Keeps one shared instance that owns a socket, two stream objects built on its input and output
 * streams, and a list of timed k tasks. Setup, reconnect and teardown are requested by sending
 * codes to handler n, which runs a(Socket), e(), k(), f() and g() on the main thread. Timed tasks
 * sit in list d under lock m, sorted by p, and o holds the delay passed with now to c.c().b.
 * a(String) scans that list, either finishing a timed-out task and disconnecting, or rearming.
 * Other tasks go into c_3 under a_3, and threads waiting on b are woken.
 */
package com.igexin.a.a.b.a.a;

import android.os.Message;

import com.igexin.a.a.c.a;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages the push TCP socket, its reader and writer tasks and the timed tasks.
 */
public final class d {
    private static d l;
    /**
     * Lock for list d and o, shared by b(k), k() and a(String).
     */
    private static final Object m;
    private com.igexin.a.a.b.b e_2;
    private com.igexin.a.a.b.d f;
    private Socket g;
    j h;
    l i;
    c j;
    /**
     * Set once in g() so the clearing and the b(false) call run only once, until handler message 1
     * resets it.
     */
    boolean k;
    i n;
    public Lock a_3;
    public Condition b;
    public ConcurrentLinkedQueue c_3;
    // timed tasks, kept sorted with the comparator p
    public List d;
    private final Comparator p;
    private long o;

    static {
        m = new Object();
    }
     
    private d() {
        a_3 = new ReentrantLock();
        b = a_3.newCondition();
        c_3 = new ConcurrentLinkedQueue();
        d = new ArrayList();
        p = new h(this);
        n = new i(this);
    }

    public static synchronized d a() {
        if (l == null) {
            l = new d();
        }

        return l;
    }

    /**
     * Setup is skipped when j.g() is true. Otherwise one f is shared by both stream objects, and
     * the input side starts before the output side. Any exception leads to b(), which sends
     * message 4.
     */
    void a(Socket socket) {
        try {
            if (!j.g()) {
                g = socket;
                f = new com.igexin.a.a.b.d();
                b(socket);
                c(socket);
            }
        } catch (Exception exception) {
            a.b((new StringBuilder("2.8SocketManager|")).append(exception.toString()).toString());
            b();
        }
    }

    void b(k task) {
        // A task with no positive y or no D is not kept: o() is called on it at once.
        if (task.y <= 0L || task.D == null) {
            task.o();
        } else {
            long now = System.currentTimeMillis();
            task.b(now);
            synchronized (m) {
                d.add(task);
                Collections.sort(d, p);
                // o comes from the first sorted task's y in seconds, so y = 30 gives 30000 ms.
                o = TimeUnit.SECONDS.toMillis(((k) d.get(0)).y);
                // A time is passed only when this task is the sole entry; adding to a longer list
                // leaves the earlier one in place.
                if (o > 0L && d.size() == 1) {
                    StringBuilder stringbuilder = new StringBuilder("SocketManager|add : ");
                    stringbuilder = stringbuilder.append(task.toString()).append(" --- ").append(task.c.getClass().getSimpleName()).append(" set alarm delay = ");
                    long delay = o;
                    a.b(stringbuilder.append(com.igexin.a.a.d.e.v + delay).toString());
                    com.igexin.a.a.b.c.c().b(now + o + com.igexin.a.a.d.e.v);
                }
            }
        }
    }

    private void b(Socket socket) throws IOException {
        h = new j(new m(socket.getInputStream()), e_2, f);
        h.a(new f(this));
        com.igexin.a.a.b.c.c().a(h, true);
    }

    private void c(Socket socket) throws IOException {
        i = new l(new n(socket.getOutputStream()), e_2, f);
        i.a(new g(this));
        com.igexin.a.a.b.c.c().a(i, true);
    }

    final void e() {
        a.b("SocketManager | tcp is disconnect, wake up, reconnect tcp");
        j = new c(new e(this));
        com.igexin.a.a.b.c.c().a(j, true);
    }

    /**
     * Calls h() on the three parts, then a() on the members of i and h, then closes the socket.
     * Each step swallows its exception, so one failure does not stop the rest. The fields are not
     * cleared here; h() does that.
     */
    final void f() {
        if (j != null) {
            j.h();
        }
        if (i != null) {
            i.h();
            if (i.j != null) {
                try {
                    i.j.a();
                } catch (Exception exception) {
                }
            }
        }
        if (h != null) {
            h.h();
            if (h.i != null) {
                try {
                    h.i.a();
                } catch (Exception exception) {
                }
            }
        }
        if (g != null) {
            try {
                if (!g.isClosed()) {
                    g.close();
                }
            } catch (Exception exception) {
            }
        }
    }

    final void g() {
        if (!k) {
            k = true;

            h();

            com.igexin.push.core.a.e.a().b(false);
        }
    }

    /**
     * Unlinks the listener references on i and h before dropping them, then forgets j, the socket
     * and f.
     */
    private void h() {
        if (i != null) {
            i.j = null;
            i = null;
        }
        
        if (h != null) {
            h.i = null;
            h = null;
        }
        
        j = null;
        g = null;
        f = null;
    }

    final boolean i() {
        // True when each of j, h and i is either absent or has e set; all three null also counts
        // as closed.
        return (j == null || j.e) && (h == null || h.e) && (i == null || i.e);
    }

    final boolean j() {
        if (g != null && !g.isClosed()) {
            return true;
        } else {
            return false;
        }
    }

    final void k() {
        // Calls o() on every timed task under m, then on every queued task, and empties both; the
        // queue is reached through the singleton l, not this.
        com.igexin.a.a.b.c.c().f();
        a.b("SocketManager|cancel alrm +++");
        synchronized (m) {
            if (!d.isEmpty()) {
                k task;
                for (Iterator iterator = d.iterator(); iterator.hasNext(); task.o()) {
                    task = (k) iterator.next();
                }

                d.clear();
            }
        }
        
        if (!l.c_3.isEmpty()) {
            k queued;
            for (Iterator queueIterator = l.c_3.iterator(); queueIterator.hasNext(); queued.o()) {
                queued = (k) queueIterator.next();
            }

            l.c_3.clear();
        }
    }

    public void a(k task) {
        try {
            a_3.lock();
            c_3.offer(task);
            b.signalAll();
        } catch (Exception exception) {
            a.b((new StringBuilder("SocketManager|add socket task : ")).append(exception.toString()).toString());
        } finally {
            try {
                a_3.unlock();
            } catch (Exception exception) {
            }
        }
    }

    public void a(com.igexin.a.a.b.b listener) {
        // Kept for stream objects created later, and also pushed into the current h and i when
        // present.
        e_2 = listener;
        if (h != null) {
            h.j = listener;
        }
        if (i != null) {
            i.i = listener;
        }
    }

    public void a(String s) {
        long now = System.currentTimeMillis();

        boolean flag;
        synchronized (m) {
            a.b((new StringBuilder("2.8SocketManager|class : ")).append(s).append(" arrive---").toString());
            
            // Walks tasks in sorted order. The first one for which D.a(now, task) is true is
            // finished, passed to D.a(task), removed, and ends the loop. Otherwise o drops to the
            // smaller D.b value: with o = 30000, a remaining 12000 sets o to 12000 while 40000
            // leaves it; a negative o is always replaced.
            Iterator iterator = d.iterator();
            k task;
            do {
                if (!iterator.hasNext()) {
                    flag = false;
                    break;
                }

                task = (k) iterator.next();
                if (task.D.a(now, task)) {
                    flag = true;
                    task.o();
                    task.D.a(task);
                    iterator.remove();
                    break;
                }

                long remaining = task.D.b(now, task);
                if (o >= 0L && o <= remaining) {
                    continue;
                }

                o = remaining;
            } while (true);
            
            com.igexin.a.a.b.c.c().f();
            // A timed-out task leads to d(), which sends message 4; otherwise the head task is
            // finished, passed to c.c().a, removed, and the rest are rescheduled.
            if (flag) {
                a.b("2.8SocketManager|remove timer task, time out");
                d();
            } else {
                if (d.size() > 0) {
                    k first = (k) d.get(0);
                    first.o();
                    com.igexin.a.a.b.c.c().a(first);
                    d.remove(first);
                    a.b((new StringBuilder("2.8SocketManager|remove : ")).append(first.toString()).append(" -- ").append(first.c.getClass().getSimpleName()).toString());
                }
                
                int size = d.size();
                a.b((new StringBuilder("2.8SocketManagerremove timer task, timerTask size = ")).append(size).toString());
                // Schedules again only while tasks remain and o is positive, at now + o + e.v.
                if (size > 0 && o > 0L) {
                    a.b((new StringBuilder("SocketManager|time task list not empty, set alarm delay = ")).append(o).toString());
                    com.igexin.a.a.b.c.c().b(now + o + com.igexin.a.a.d.e.v);
                }
            }
        }
    }

    /**
     * The flag rides in message 5; the handler uses it only when every part is already closed.
     */
    public synchronized void a(boolean flag) {
        Message message = Message.obtain();
        message.obj = Boolean.valueOf(flag);
        message.what = 5;
        n.sendMessage(message);
    }

    /**
     * Same message as d(); only d() writes a log line.
     */
    public synchronized void b() {
        n.sendEmptyMessage(4);
    }

    public void c() {
        n.sendEmptyMessage(0);
    }

    public synchronized void d() {
        a.b("SocketManager|alarm timeout, disconnect tcp #########");
        n.sendEmptyMessage(4);
    }
}
