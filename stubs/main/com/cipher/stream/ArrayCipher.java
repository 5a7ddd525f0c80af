// Stand-in for the obfuscator's string runtime, which can't be had: it decodes nothing and
// every call throws, so a hidden literal stays hidden and its caller stops there by design.
package com.cipher.stream;

public final class ArrayCipher {
    public static void advance(char[] key, char[] state, int index) {
        throw new UnsupportedOperationException("obfuscator runtime stand-in: decodes nothing");
    }
}
