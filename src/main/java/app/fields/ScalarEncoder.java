/*
 * Contract for writing a bare string or boolean; each write returns a ScalarEncoder.
 */
package app.fields;

import java.io.IOException;

public interface ScalarEncoder {
   ScalarEncoder writeString(String value) throws IOException;

   ScalarEncoder writeBoolean(boolean value) throws IOException;
}
