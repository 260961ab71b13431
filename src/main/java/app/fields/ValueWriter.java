/*
 * Single-method contract that writes a value to an untyped writer object.
 */
package app.fields;

import java.io.IOException;

public interface ValueWriter {
   void write(Object value, Object writer) throws IOException;
}
