package com.selnolia.dcm.messaging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream whose close() does nothing, so the parser closing its input still leaves the
 * mark and reset usable for later readers.
 */
public class CachedBufferedInputStream extends BufferedInputStream {
    public CachedBufferedInputStream (InputStream in) {
        super (in);
    }

    public CachedBufferedInputStream (InputStream in, int size) {
        super (in, size);
    }

    public void close() throws IOException {
        // NO-OP: the stream stays open; use closeStream() to really close it
    }

    /**
     * The only way to release the underlying stream.
     */
    public void closeStream () throws IOException {
        super.close();
    }


}
