/*
 * Stand-in for a parameter class of the P2P proxy library (com.mm.android.dhproxy.client, outside
 * code that cannot be had). Only its name is used: DHProxyClient takes it as a parameter type.
 */
package com.mm.android.dhproxy.client;

public class DHProxyRateParam {
}
