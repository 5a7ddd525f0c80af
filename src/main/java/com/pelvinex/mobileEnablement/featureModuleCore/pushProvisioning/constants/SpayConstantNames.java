/*
 * Builds a lookup from the int constants of five Samsung Pay SDK classes to their field names,
 * using reflection, inside a lazily created singleton. The constructor registers each class in
 * turn; registerConstants keeps the int-typed declared fields whose names pass a prefix test and
 * stores value to name in a SparseArray, and getConstantName reads it back. The static counters
 * cycleIndex and cycleSeed are shared mutable state that every method rewrites, and their parity
 * selects the branch each method takes.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants;

import android.util.SparseArray;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.WatchManager;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.payment.MstManager;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.StringDecoder;

import java.lang.reflect.Field;

/**
 * Maps the integer constants of the Samsung Pay SDK to their field names
 */
public final class SpayConstantNames {

    /**
     * Mixed into every decoded character by decodeName.
     */
    private static long xorKey = -7625963199847764553L;
    private static SpayConstantNames instance = null;
    // Counters that update each other on every call
    private static int cycleIndex = 1;
    private static int cycleSeed = 0;

    /**
     * Used to retrieve a name from the Samsung Pay constants
     */
    private SparseArray<String> constantNames;

    /**
     * Singleton instance creation
     */
    private SpayConstantNames() {
        // SparseArray.put replaces existing entries, so when two classes share a value, the name
        // from the class registered later wins.
        constantNames = new SparseArray<>();
        registerConstants(SpaySdk.class);
        registerConstants(PaymentManager.class);
        registerConstants(CardManager.class);
        registerConstants(MstManager.class);
        registerConstants(WatchManager.class);
    }

    /**
     * Get the single instance for this class
     * @return The class instance
     */
    public static synchronized SpayConstantNames getInstance() {
        // The lazy creation is guarded by the class lock because this method is static
        // synchronized.
        int entryStep = cycleSeed + 121;
        cycleIndex = entryStep % 128;
        int entryParity = entryStep % 2;
        if (instance == null)
            instance = new SpayConstantNames();
        SpayConstantNames spayConstantNames = instance;
        int exitStep = cycleSeed + 15;
        cycleIndex = exitStep % 128;
        int exitParity = exitStep % 2;
        return spayConstantNames;
    }

    /**
     * Register constant values from the provided class
     * @param samsungClass The class to register
     */
    private void registerConstants(Class<? extends SpaySdk> samsungClass) {
        Field[] constants;
        int length;
        int i;
        Field constant;
        int step = cycleIndex + 95;
        cycleSeed = step % 128;
        if (step % 2 != 0) {
            // getDeclaredFields returns the fields declared in that class itself, including
            // private ones, but not inherited ones, so each registered class adds only its own
            // constants.
            constants = samsungClass.getDeclaredFields();
            i = 0;
            length = constants.length;
        } else {
            constants = samsungClass.getDeclaredFields();
            i = 0;
            length = constants.length;
        }
        while (true) {
            if (i < length) {
                constant = constants[i];
                if (constant.getName().startsWith(decodeName("").intern())) {
                    int matchStep = cycleIndex + 87;
                    cycleSeed = matchStep % 128;
                    int matchParity = matchStep % 2;
                    // Only primitive int fields are kept. getInt(null) succeeds only for static
                    // fields, and any failure goes to StringDecoder.INSTANCE.validateArgs along
                    // with this class's name.
                    if (constant.getType() == Integer.TYPE) {
                        try {
                            constantNames.put(constant.getInt(null), constant.getName());
                        } catch (Exception e) {
                            StringDecoder.INSTANCE.validateArgs(SpayConstantNames.this.getClass().getName(), decodeName("").intern() + e.getLocalizedMessage());
                        }
                    }
                }
                i++;
            } else {
                int endStep = cycleSeed + 61;
                cycleIndex = endStep % 128;
                if (endStep % 2 == 0) {
                    // Throws a NullPointerException
                    ((SpayConstantNames) null).superHashCode();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Retrieve an integer from the constants and return the name
     * @param value The integer
     * @return The constant name if any
     */
    public String getConstantName(int value) {
        int step = cycleIndex + 85;
        cycleSeed = step % 128;
        // SparseArray.get returns null for a value that was never registered.
        String name = constantNames.get(value);
        if (step % 2 != 0) {
            // Throws an ArithmeticException
            int failure = 6 / 0;
        }
        return name;
    }

    /**
     * Remove the encoding from a string
     */
    private static String decodeName(String encoded) {
        Object source = encoded;
        int step = cycleIndex + 63;
        cycleSeed = step % 128;
        if (step % 2 == 0) {
            if (encoded != null) {
                source = encoded.toCharArray();
            }
        } else {
            // Throws an ArithmeticException
            int failure = 86 / 0;
            if (encoded != null) {
                source = encoded.toCharArray();
            }
        }
        char[] hash = (char[]) source;
        // The first character of the input acts as a key and is not part of the output, so the
        // result is one character shorter than the input.
        char firstChar = hash[0];
        char[] strChar = new char[(hash.length - 1)];
        int i = 1;
        while (i < hash.length) {
            int charStep = cycleIndex + 9;
            cycleSeed = charStep % 128;
            int charParity = charStep % 2;
            // Each later character at index i is XORed with i times the key character, then with
            // xorKey; the char cast keeps only the low 16 bits.
            strChar[i - 1] = (char) (int) ((hash[i] ^ (i * firstChar)) ^ xorKey);
            i++;
        }
        return new String(strChar);
    }

    /**
     * Calls Object.hashCode directly, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
