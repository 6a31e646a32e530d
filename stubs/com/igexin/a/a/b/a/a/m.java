// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.m (the socket's input stream); the
// SDK is not to be had.
package com.igexin.a.a.b.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * The socket's input stream.
 */
public class m {
    private final InputStream input;

    public m(InputStream input) {
        this.input = input;
    }

    /**
     * Closes the stream.
     */
    public void a() throws IOException {
        input.close();
    }
}
