// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.text.codec;

public final class ByteArrayCodec {
    public static void decode(char[] pair, char k1, char k2, char k3, char k4) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
