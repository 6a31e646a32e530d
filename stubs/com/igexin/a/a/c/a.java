// Stands in for the push SDK's missing class com.igexin.a.a.c.a (its logger); the SDK is not to be had.
package com.igexin.a.a.c;

import android.util.Log;

/**
 * Logger of the push SDK.
 */
public class a {
    private static final String tag = "PushSDK";

    public static void b(String message) {
        Log.d(tag, message);
    }
}
