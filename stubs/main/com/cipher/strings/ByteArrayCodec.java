// Stand-in for the obfuscation runtime's codec that FormEncoder's hidden literal goes through. It
// decodes nothing: a path that reaches it stops there by design.
package com.cipher.strings;

public final class ByteArrayCodec {
    private ByteArrayCodec() {
    }

    public static void decodeChars(char[] pair, char keyA, char keyB, char keyC, char keyD) {
        throw new UnsupportedOperationException("hidden literal");
    }
}
