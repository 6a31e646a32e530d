// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.n (the socket's output stream); the
// SDK is not to be had.
package com.igexin.a.a.b.a.a;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The socket's output stream.
 */
public class n {
    private final OutputStream output;

    public n(OutputStream output) {
        this.output = output;
    }

    /**
     * Closes the stream.
     */
    public void a() throws IOException {
        output.close();
    }
}
