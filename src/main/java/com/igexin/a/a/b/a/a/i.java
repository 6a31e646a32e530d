/*
 * Runs d's state changes on the main looper, one at a time in the order sent. Code 0 reconnects
 * when the socket is not open, 1 clears k, 2 attaches a socket, 3 clears once all parts are
 * closed, 4 drains tasks then clears or closes, and 5 reconnects if already closed.
 */
package com.igexin.a.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.a.a.c.a;

import java.net.Socket;

/**
 * Runs the socket state changes on the main thread.
 */
class i extends Handler {
    final d a_3;

    public i(d manager) {
        super(Looper.getMainLooper());
        a_3 = manager;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            if (!a_3.j()) {
                a_3.e();
            }

            break;

        case 1:
            a_3.k = false;
            break;

        case 2:
            a_3.a((Socket) message.obj);
            break;

        case 5:
            if (a_3.i()) {
                a.b("SocketManager|tcp is already close, auto reconnect immediately ########");
                com.igexin.push.core.a.e.a().e(((Boolean) message.obj).booleanValue());
            } else {
                a.b("SocketManager|auto reconnect will run after tcp close ########");
            }

            break;

        case 4:
            a_3.k();
            // With any part present, g() clears them once all report e; otherwise f() only closes
            // them and leaves the fields set. With no parts, e(false) is called at once.
            if (a_3.j != null || a_3.i != null || a_3.h != null) {
                if (a_3.i()) {
                    a_3.g();
                } else {
                    a_3.f();
                }
            } else {
                com.igexin.push.core.a.e.a().e(false);
            }

            break;

        case 3:
            if (a_3.i()) {
                a_3.g();
            }

            break;
        }
    }
}
