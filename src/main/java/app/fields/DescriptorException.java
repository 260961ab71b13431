/*
 * Unchecked exception that carries a message and can wrap the ClassCastException that caused it.
 */
package app.fields;

public final class DescriptorException extends RuntimeException {
   public DescriptorException(String message) {
      super(message);
   }

   public DescriptorException(String message, ClassCastException cause) {
      super(message, cause);
   }
}
