// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.cipher.runtime;

public final class StringCodec {
    public static void transformBlock(char[] block, int[] key, boolean encrypt) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
