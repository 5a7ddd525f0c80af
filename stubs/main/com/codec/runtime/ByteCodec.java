// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.codec.runtime;

public final class ByteCodec {
    public static char[] decode(long key, char[] data) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
