/*
 * Holds one memory-map scan's result as an immutable value: two map counts, two sizes and whether
 * the target library was seen. All are fixed in the constructor and rendered as one
 * comma-separated line.
 */
package com.dalsalio.TrustDefender.RL;

/**
 * What {@link MemoryMapScanner} finds in the process's memory maps.
 */
public class MemoryMapStats {

    public static class Stats {
        private final int systemDirectoryMapCount;
        private final int systemDirectorySize;
        private final int unknownDirectoryMaps;
        private final int unknownDirectorySize;
        private final boolean hasTargetLibrary;

        public Stats(int systemDirectoryMapCount, int systemDirectorySize, int unknownDirectoryMaps,
                     int unknownDirectorySize, boolean hasTargetLibrary) {
            this.systemDirectoryMapCount = systemDirectoryMapCount;
            this.systemDirectorySize = systemDirectorySize;
            this.unknownDirectoryMaps = unknownDirectoryMaps;
            this.unknownDirectorySize = unknownDirectorySize;
            this.hasTargetLibrary = hasTargetLibrary;
        }

        /**
         * The summary as comma-separated values, in field order.
         */
        @Override
        public String toString() {
            // Example: Stats(12, 4096, 2, 512, true) prints "12,4096,2,512,true". Readers depend
            // on this field order, because no names are written.
            return systemDirectoryMapCount + "," + systemDirectorySize + "," + unknownDirectoryMaps + ","
                    + unknownDirectorySize + "," + hasTargetLibrary;
        }
    }
}
