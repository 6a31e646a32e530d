/*
 * Binds one UDP socket on a background daemon thread and loops receiving datagrams, handing each
 * one to the receive listener. Write sends from the caller's thread through the same socket to
 * target and remotePort. The socket, target, status and running flag are volatile fields shared by
 * both sides. Stop closes the socket, which ends the blocked receive, and SetInfo must come before
 * Start because the bind reads localPort.
 */
package com.torvelin.communicate;

import android.content.Context;
import android.util.Log;

import com.torvelin.util.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * UDP 广播，用于发现网关：本地端口收发，Write 发往发现目标的远端端口。
 * <p>
 * 发现目标取自设置 "discovery_host"（默认广播地址 255.255.255.255；运行和测试时设为 127.0.0.1）。
 * Start() 在后台线程绑定本地端口，绑定成功报告 Connected（Login 随即开始查询），失败报告 Error；
 * 收到的每个数据报以本对象为发送者交给接收监听者。
 */
public class UDPBroadcast implements Communication_Net {

    private static final String tag = "UDPBroadcast";

    private Context context;
    private int localPort;
    private int remotePort;
    private volatile InetAddress target = null;
    private volatile DatagramSocket socket = null;
    private volatile boolean running = false;
    private volatile ConnectStatus status = ConnectStatus.DisConnected;
    private volatile String error = null;
    private volatile ConnectStatusListener statusListener;
    private volatile ReceiveListener receiveListener;

    public UDPBroadcast(Context context) {
        this.context = context;
    }

    @Override
    public void SetInfo(Object localPort, Object remotePort, Object extra) {
        this.localPort = (Integer) localPort;
        this.remotePort = (Integer) remotePort;
    }

    @Override
    public synchronized void Start() {
        if (running) {
            return;
        }
        running = true;
        // Read from settings once per Start, so a changed discovery_host takes effect only after a
        // Stop and a new Start.
        final String host = Config.getString(context, "discovery_host", "255.255.255.255");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket s = null;
                try {
                    target = InetAddress.getByName(host);
                    // Created unbound so that address reuse can be switched on before bind;
                    // switching it on after binding would not affect that bind.
                    s = new DatagramSocket(null);
                    s.setReuseAddress(true);
                    s.setBroadcast(true);
                    s.bind(new InetSocketAddress(localPort));
                    // Stop may have run while the socket was binding; this recheck then closes the
                    // new socket instead of publishing it.
                    synchronized (UDPBroadcast.this) {
                        if (!running) {
                            s.close();
                            return;
                        }
                        socket = s;
                        status = ConnectStatus.Connected;
                    }
                } catch (Exception ex) {
                    error = ex.getMessage();
                    Log.e(tag, "UDP 端口绑定失败：" + error);
                    if (s != null) {
                        s.close();
                    }
                    // A lookup or bind failure is final: the thread returns without retrying,
                    // unlike TcpClient.
                    status = ConnectStatus.Error;
                    notifyStatus(ConnectStatus.Error);
                    return;
                }
                notifyStatus(ConnectStatus.Connected);
                // 64 KiB covers the largest UDP payload, so no datagram is cut short. The buffer
                // is reused, and each delivery copies only offset to offset+length.
                byte[] buf = new byte[65536];
                while (running) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (Exception ex) {
                        // When Stop has closed the socket, running is already false, so the
                        // resulting exception is silent.
                        if (running) {
                            error = ex.getMessage();
                            status = ConnectStatus.Error;
                            notifyStatus(ConnectStatus.Error);
                        }
                        break;
                    }
                    ReceiveListener listener = receiveListener;
                    if (listener != null) {
                        listener.onNetReceive(UDPBroadcast.this,
                                Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
                    }
                }
                s.close();
            }
        }, "UDPBroadcast-" + localPort);
        thread.setDaemon(true);
        thread.start();
    }

    private void notifyStatus(ConnectStatus connectStatus) {
        ConnectStatusListener listener = statusListener;
        if (listener != null) {
            listener.onConnectStatusChanged(this, connectStatus);
        }
    }

    @Override
    public void Stop() {
        DatagramSocket s;
        synchronized (this) {
            running = false;
            status = ConnectStatus.DisConnected;
            s = socket;
            socket = null;
        }
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void Write(byte[] buf) {
        // Copied to a local once so a concurrent Stop cannot null the field between the check and
        // the send. Before the bind completes, or after Stop, the write is dropped.
        DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        try {
            // Send failures are logged and stored in error, but they do not change status or
            // notify listeners.
            s.send(new DatagramPacket(buf, buf.length, target, remotePort));
        } catch (Exception ex) {
            error = ex.getMessage();
            Log.e(tag, "UDP 发送失败：" + error);
        }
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
