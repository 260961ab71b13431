/*
 * Wraps a stream and allows only a fixed byte budget to be read, tracking what is left in
 * remaining. Single and bulk reads, skip and available all clamp to that budget. mark and reset
 * save and restore it together with the wrapped stream's position.
 */
package app.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class LimitedInputStream extends FilterInputStream {
    public long markPosition = -1L;
    public long remaining;

    public LimitedInputStream(InputStream in) {
        super(in);
        Objects.requireNonNull(in);
        // 1024 * 1024 + 1 = 1,048,577 bytes may be read in total.
        remaining = 1024L * 1024L + 1L;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markPosition = remaining;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0L) {
            return -1;
        }

        int data = in.read();
        // Reaching end of stream (-1) uses up no budget.
        if (data != -1) --remaining;
        return data;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markPosition == -1) {
            throw new IOException("Mark not set");
        }

        in.reset();
        // Restoring the saved budget keeps the limit in step with the rewound position.
        remaining = markPosition;
    }

    @Override
    public long skip(long n) throws IOException {
        n = Math.min(n, remaining);
        n = in.skip(n);
        remaining -= n;
        return n;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining == 0L) {
            return -1;
        }

        // Clamp before reading so one call never goes past the budget, e.g. len 4096 with 100 left
        // reads at most 100 bytes.
        len = (int) Math.min((long) len, remaining);
        len = in.read(b, off, len);
        if (len != -1) remaining -= len;
        return len;
    }
}
