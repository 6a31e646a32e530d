// Stands in for the push SDK's missing class com.igexin.push.core.a.e (the push core that owns the
// connection); the SDK is not to be had.
package com.igexin.push.core.a;

/**
 * The push core: told when the push connection is torn down and when it is to be made again.
 * Here it only keeps and logs what it is told.
 */
public class e {
    private static e instance;
    private boolean connected;

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /**
     * The state of the push connection; the socket manager passes false once it is torn down.
     */
    public synchronized void b(boolean connected) {
        this.connected = connected;
        com.igexin.a.a.c.a.b("PushCore|connected = " + connected);
    }

    /**
     * Asks for the push connection to be made again.
     */
    public synchronized void e(boolean reconnect) {
        com.igexin.a.a.c.a.b("PushCore|reconnect = " + reconnect + ", connected = " + connected);
    }
}
