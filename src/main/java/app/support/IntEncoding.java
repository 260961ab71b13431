/*
 * Three integer encoding modes; ProtobufImpl always uses DEFAULT.
 */
package app.support;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED;
}
