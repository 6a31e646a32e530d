// Stands in for the push SDK's missing class com.igexin.a.a.d.e (its settings); the SDK is not to be had.
package com.igexin.a.a.d;

/**
 * Settings of the push SDK.
 */
public class e {
    /**
     * Extra delay in ms added to every alarm time.
     */
    public static long v = 0L;
}
