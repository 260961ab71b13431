/*
 * Discards written bytes and only tallies them in count, so a caller can measure how large some
 * output would be.
 */
package app.support;

import java.io.OutputStream;

public final class ByteCountingOutputStream extends OutputStream {
    public long count = 0L;

    @Override
    public void write(int b) {
        count += 1L;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // An invalid slice throws before count changes; the off + len < 0 test catches int
        // overflow.
        if (off < 0 || off > b.length || len < 0
         || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }
}
