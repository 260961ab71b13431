/*
 * Empty marker annotation type; ProtobufImpl builds instances of it that carry a tag.
 */
package app.support;

public @interface Protobuf {
}
