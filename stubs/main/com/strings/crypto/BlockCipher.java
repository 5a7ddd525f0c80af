// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.strings.crypto;

public final class BlockCipher {
    public static void process(char[] block, int[] key, boolean encrypt) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
