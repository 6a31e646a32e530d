// Stands in for the push SDK's missing type com.igexin.a.a.b.b (the listener handed to the socket
// reader and writer); the SDK is not to be had.
package com.igexin.a.a.b;

/**
 * Listener of the socket reader and writer tasks.
 */
public interface b {
}
