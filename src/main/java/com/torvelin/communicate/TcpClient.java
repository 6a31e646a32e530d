/*
 * Runs one TCP link with a reader thread and, per connection, a writer thread. The reader
 * connects, delivers received chunks and retries; the writer drains the send queue onto that
 * connection's socket. State is shared through volatile fields and the object monitor. SetInfo
 * must come before Start, because the thread name and connect target read ip and port.
 */
package com.torvelin.communicate;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TCP 连接（网关、登录服务器、工作服务器）。
 * <p>
 * Start() 在后台线程连接：成功报告 Connected，失败或断开报告 Error，之后每隔 RETRY_INTERVAL 重连，
 * 直到 Stop()（Login 在第一次 Error 时 Stop；ClientBLLCore 连续 6 次 Error 后 Stop）。
 * Stop() 不报告状态。收到的数据和状态都以本对象为发送者交给监听者。
 * Write() 只在已连接时把数据放进发送队列（由发送线程写出），未连接时丢弃。
 */
public class TcpClient implements Communication_Net {

    private static final String tag = "TcpClient";
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Pause between a failed or dropped connection and the next attempt; Stop cuts the pause
     * short.
     */
    private static final long RETRY_INTERVAL = 2000L;

    private String ip;
    private int port;
    private volatile ConnectStatusListener statusListener;
    private volatile ReceiveListener receiveListener;
    private volatile ConnectStatus status = ConnectStatus.DisConnected;
    private volatile boolean running = false;
    private volatile String error = null;
    private Socket socket = null;
    /**
     * Unbounded queue shared with the writer thread. It is cleared on each new connection and on
     * Stop, so data queued for an earlier link is not sent on a new one.
     */
    private final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();

    public TcpClient() {
    }

    @Override
    public void SetInfo(Object address, Object port, Object extra) {
        this.ip = String.valueOf(address);
        this.port = (Integer) port;
    }

    @Override
    public synchronized void Start() {
        // A second Start while running is true returns without creating another thread.
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "TcpClient-" + ip + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void runConnection() {
        while (running) {
            Socket s = new Socket();
            try {
                // Blocks for up to CONNECT_TIMEOUT (5000 ms); a timeout or refusal throws
                // IOException and takes the retry path.
                s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                s.setTcpNoDelay(true);
                // Rechecks running under the monitor because Stop may have run during connect.
                // Without this check, a stopped client would publish a fresh socket and report
                // Connected.
                synchronized (this) {
                    if (!running) {
                        break;
                    }
                    socket = s;
                    sendQueue.clear();
                    error = null;
                    status = ConnectStatus.Connected;
                }
                startWriter(s);
                Log.i(tag, String.format("已连接 %s:%d", ip, port));
                notifyStatus(ConnectStatus.Connected);
                InputStream in = s.getInputStream();
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop. Each chunk is copied so
                // the listener can keep it while buf is reused.
                while (running && (n = in.read(buf)) > 0) {
                    ReceiveListener listener = receiveListener;
                    if (listener != null) {
                        listener.onNetReceive(this, Arrays.copyOf(buf, n));
                    }
                }
                // Reaching end of stream while still running is recorded as a disconnect.
                if (running) {
                    error = "连接已断开";
                }
            } catch (IOException ex) {
                error = ex.getMessage();
            } finally {
                synchronized (this) {
                    // Clears the field only if it still holds this attempt's socket; when Stop has
                    // already taken it, the field is left alone.
                    if (socket == s) {
                        socket = null;
                    }
                }
                closeQuietly(s);
            }
            synchronized (this) {
                if (!running) {
                    break;
                }
                status = ConnectStatus.Error;
            }
            Log.e(tag, String.format("连接 %s:%d 失败：%s", ip, port, error));
            notifyStatus(ConnectStatus.Error);
            synchronized (this) {
                try {
                    if (running) {
                        wait(RETRY_INTERVAL);// Stop() 唤醒
                    }
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }

    /**
     * 发送线程：把队列里的数据写到这一次连接上，连接换了或关了就结束
     */
    private void startWriter(final Socket s) {
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    // The 500 ms poll timeout lets the thread notice Stop or a closed socket
                    // within about half a second, even when nothing is queued.
                    while (running && !s.isClosed()) {
                        byte[] data = sendQueue.poll(500, TimeUnit.MILLISECONDS);
                        if (data != null) {
                            out.write(data);
                            out.flush();
                        }
                    }
                } catch (Exception ex) {
                    error = ex.getMessage();
                    closeQuietly(s);// 读线程随之报告 Error
                }
            }
        }, "TcpClient-writer-" + ip + ":" + port);
        writer.setDaemon(true);
        writer.start();
    }

    private void notifyStatus(ConnectStatus connectStatus) {
        ConnectStatusListener listener = statusListener;
        if (listener != null) {
            listener.onConnectStatusChanged(this, connectStatus);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void Stop() {
        Socket s;
        synchronized (this) {
            running = false;
            status = ConnectStatus.DisConnected;
            s = socket;
            socket = null;
            sendQueue.clear();
            notifyAll();
        }
        if (s != null) {
            // Closing the socket makes a blocked read throw; the reader then sees running is false
            // and exits without reporting Error. A connect still in progress is not interrupted;
            // the socket it opens is discarded by the running check that follows it.
            closeQuietly(s);
        }
    }

    @Override
    public void Write(byte[] buf) {
        // Reads the volatile status without locking. Data written just as the link drops can still
        // be queued; it is then cleared at the next connect.
        if (status != ConnectStatus.Connected) {
            Log.d(tag, "未连接，丢弃数据");
            return;
        }
        sendQueue.offer(buf);
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void SetStatusListener(ConnectStatusListener connectStatusListener) {
        this.statusListener = connectStatusListener;
    }

    @Override
    public ConnectStatus getStatus() {
        return status;
    }

    @Override
    public void SetReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }
}
