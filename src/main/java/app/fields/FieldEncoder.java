/*
 * Contract for writing a long, int or object under a FieldDescriptor; only the two numeric writes
 * declare IOException.
 */
package app.fields;

import java.io.IOException;

public interface FieldEncoder {
   FieldEncoder writeInt64(FieldDescriptor descriptor, long value) throws IOException;

   FieldEncoder writeInt32(FieldDescriptor descriptor, int value) throws IOException;

   FieldEncoder writeObject(FieldDescriptor descriptor, Object value);
}
