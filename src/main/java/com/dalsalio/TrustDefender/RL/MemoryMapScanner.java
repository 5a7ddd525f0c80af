/*
 * Summarises the executable file-backed mappings listed in the current process's /proc maps file.
 * readMemoryMapSummary streams the file through one fixed char buffer, which fillBuffer refills by
 * sliding the unconsumed tail to the front, and parses each line field by field with
 * skipUntilSpace. Lines without an 'x' permission or with inode 0 are skipped. Each remaining path
 * is classed as /system, /dev, the named native library, or other, and counts and file sizes are
 * accumulated into a MemoryMapStats.Stats.
 */
package com.dalsalio.TrustDefender.RL;

import android.os.Process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nonnull;

public class MemoryMapScanner {
    private static final int BUFFER_SIZE = 8192;
    private static final int SPACE_CHAR = ' ';
    private static final int EXECUTE_FLAG_CHAR = 'x';
    private static final int NEWLINE_CHAR = '\n';
    private static final int ZERO_CHAR = '0';
    /**
     * Refill threshold: once fewer than 1024 unconsumed chars remain, the buffer is topped up
     * before the next line is parsed, so a line is normally complete in the buffer when scanning
     * starts.
     */
    private static final int MIN_BUFFERED = 1024;
    private static final String LOG_TAG = TraceLog.getTag(MemoryMapScanner.class);

    /**
     * Returns the number of chars newly appended after the bytesRead chars already held, or -1
     * once input has ended or a read failed.
     */
    private static int fillBuffer(@Nonnull final char[] buff, int lineStart, final int bytesRead, @Nonnull final FileReader fin) {
        if (lineStart > 0) {
            // The bytesRead unconsumed chars starting at lineStart move to index 0, so the caller
            // must reset lineStart to 0 after every call.
            System.arraycopy(buff, lineStart, buff, 0, bytesRead);
        }

        final int amountToRead = BUFFER_SIZE - bytesRead;

        try {
            final int count = fin.read(buff, bytesRead, amountToRead);
            if (count > 0) {
                return count;
            } else {
                // A read of zero or fewer chars is treated as end of input: the reader is closed
                // and -1 is returned.
                fin.close();
            }
        } catch (final IOException e) {
            // A read failure ends the input
        }
        return -1;
    }

    /**
     * Returns the index just past the first space at or after i; for "ab cd" and i = 0 it returns
     * 3. There is no bounds check, so a missing space runs off the array.
     */
    private static int skipUntilSpace(@Nonnull final char[] buff, int i) {
        while (buff[i++] != SPACE_CHAR) {
            //NOP
        }
        return i;
    }

    public static MemoryMapStats.Stats readMemoryMapSummary() {
        // Counters start at -1; the same values are returned unchanged when the maps file cannot
        // be opened or nothing is matched.
        int systemDirectoryMapCount = -1;
        int systemDirectorySize = -1;
        int unknownDirectoryMaps = -1;
        int unknownDirectorySize = -1;
        boolean hasTargetLibrary = false;
        boolean skipLine = false;

        int bytesRead = 0;
        int position = 0;
        int lineStart = 0;

        final char[] buff = new char[BUFFER_SIZE];
        // A path ending in this name sets hasTargetLibrary and is not added to any count.
        final String libraryName = "lib".concat("TMXProfiling-RL-6.1-67-jni").concat("");

        // Each maps line reads: address range, permissions, offset, device, inode, then an
        // optional path.
        final String mapsFilename = "/proc/" + Process.myPid() + "/maps";
        FileReader mapsFile;

        try {
            mapsFile = new FileReader(mapsFilename);
        } catch (final FileNotFoundException e) {
            return new MemoryMapStats.Stats(systemDirectoryMapCount, systemDirectorySize, unknownDirectoryMaps, unknownDirectorySize, hasTargetLibrary);
        }

        // None of the scanning loops checks against bytesRead or the array length; when one runs
        // past the end of buff, the exception ends the scan and the counts gathered so far are
        // returned.
        try {
            while (mapsFile != null || bytesRead >= 0) {
                // A line rejected earlier was only partly scanned, so its remaining chars are
                // skipped through the newline first.
                if (skipLine) {
                    char c;
                    do {
                        c = buff[position];
                        position++;
                    } while (c != NEWLINE_CHAR);
                }
                // Chars consumed since lineStart are removed from the unconsumed count, so
                // bytesRead stays the number of valid chars from lineStart on.
                bytesRead -= (position - lineStart);
                lineStart = position;
                while (mapsFile != null && bytesRead < MIN_BUFFERED) {
                    final int result = fillBuffer(buff, lineStart, bytesRead, mapsFile);
                    if (result < 0) {
                        // A null reader stops further refills; parsing carries on until the
                        // buffered chars run out.
                        mapsFile = null;
                    } else {
                        bytesRead += result;
                    }
                    lineStart = 0;
                }
                if (bytesRead <= 0) {
                    break;
                }

                // Skips the address range field.
                position = skipUntilSpace(buff, lineStart);

                boolean executable = false;
                // Scans the permission field, such as "r-xp", for the execute flag.
                while (buff[position] != SPACE_CHAR) {
                    if (buff[position] == EXECUTE_FLAG_CHAR) {
                        executable = true;
                    }
                    //noinspection AssignmentToForLoopParameter
                    position++;
                }
                position++;

                if (!executable) {
                    skipLine = true;
                    continue;
                }

                // Skip offset and device
                position = skipUntilSpace(buff, position);
                position = skipUntilSpace(buff, position);

                // Inode 0 marks an anonymous mapping
                if (buff[position] == ZERO_CHAR && buff[position + 1] == SPACE_CHAR) {
                    skipLine = true;
                    continue;
                }

                // Skip inode
                position = skipUntilSpace(buff, position);

                // The path column is padded with spaces after the inode.
                while (buff[position] == SPACE_CHAR) {
                    //noinspection AssignmentToForLoopParameter
                    position++;
                }

                int i = position;
                while (buff[i] != NEWLINE_CHAR) {
                    //noinspection AssignmentToForLoopParameter
                    i++;
                }
                // The path runs to the end of the line; a path containing spaces is kept whole.
                final String directory = new String(buff, position, i - position);
                position = i + 1;
                skipLine = false;

                // The tests run in order, so a /system path ending in the library name is counted
                // as /system and does not set the flag.
                if (directory.startsWith("/system")) {
                    systemDirectoryMapCount++;
                    // File.length gives 0 for a path that no longer exists, so such a mapping
                    // raises the count but not the size.
                    systemDirectorySize += new File(directory).length();
                } else if (directory.startsWith("/dev")) {
                    unknownDirectoryMaps++;
                } else if (directory.endsWith(libraryName)) {
                    hasTargetLibrary = true;
                } else {
                    unknownDirectoryMaps++;
                    unknownDirectorySize += new File(directory).length();
                }
            }

        } catch (final ArrayIndexOutOfBoundsException ignored) {
            //Ignore error
        }

        return new MemoryMapStats.Stats(systemDirectoryMapCount, systemDirectorySize, unknownDirectoryMaps, unknownDirectorySize, hasTargetLibrary);
    }

}
