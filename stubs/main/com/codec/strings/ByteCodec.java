// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.codec.strings;

public final class ByteCodec {
    public static char[] process(long key, char[] data) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
