/*
 * Finds this device's IPv4 address and a stable 12-character client id by walking the network
 * interfaces through java.net. When no usable MAC is found, it falls back to a saved random id.
 * Both methods catch every exception, log it and fall back instead of throwing.
 */
package com.torvelin.communicate;

import android.content.Context;
import android.util.Log;

import com.torvelin.util.Config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 本机网络信息：IP 地址和客户端编号
 */
public class NetHelper {

    private static final String tag = "NetHelper";

    /**
     * 本机 IPv4 地址。优先取已启用的非回环网卡的地址；只有回环网卡启用时返回回环地址
     * （网关在本机时也能登录，地址只作为发现请求里的一个字段）；没有任何网卡启用时返回 null（没有网络）。
     */
    public static String getIPAddress(Context context) {
        String loopback = null;
        try {
            // With several interfaces up, the enumeration order decides which address wins. An
            // exception partway through still returns any loopback address found so far.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!(address instanceof Inet4Address)) {
                        continue;
                    }
                    if (address.isLoopbackAddress()) {
                        loopback = address.getHostAddress();
                    } else {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(tag, "获取IP地址失败：" + ex.getMessage());
        }
        return loopback;
    }

    /**
     * 客户端编号：网卡 MAC（12 位十六进制）；系统不给 MAC 时生成一个并保存在设置 "client_mac" 里，以后不变。
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (ni.isLoopback() || mac == null || mac.length != 6) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // & 0xFF turns the signed byte into 0..255 so %02X prints two uppercase hex
                    // digits. For example, byte -1 gives FF and byte 10 gives 0A, so six bytes
                    // make 12 characters.
                    sb.append(String.format("%02X", b & 0xFF));
                }
                String s = sb.toString();
                // 新系统对应用返回 02:00:00:00:00:00
                if (!s.equals("000000000000") && !s.equals("020000000000")) {
                    return s;
                }
            }
        } catch (Exception ex) {
            Log.e(tag, "获取MAC失败：" + ex.getMessage());
        }
        String id = Config.getString(context, "client_mac", "");
        if (id.length() == 0) {
            // A random UUID has 32 hex digits once its dashes are dropped. The first 12,
            // uppercased, match the MAC form, and saving them makes later calls return the same
            // id.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            Config.putString(context, "client_mac", id);
        }
        return id;
    }
}
