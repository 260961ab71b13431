/*
 * Implements the Protobuf annotation as a plain object holding one integer tag. Equality, hash and
 * text are all based on that tag and the DEFAULT encoding.
 */
package app.support;

import java.lang.annotation.Annotation;

public final class ProtobufImpl implements Protobuf {
    public final int tag;

    public ProtobufImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Protobuf) {
            ProtobufImpl other = (ProtobufImpl) obj;
            return this.tag == other.tag
                && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the tag and the DEFAULT encoding's hash with two fixed constants, so equal tags
        // give equal hashes.
        return ((0xde0d66) ^ tag)
            + ((0x79ad669e) ^ IntEncoding.DEFAULT.hashCode());
    }

    @Override
    public String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + tag
            + "intEncoding=" + IntEncoding.DEFAULT
            + ")";
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }
}
