package com.selnolia.monitormemory;

/**
 * Writes a byte count for a log line: 512B, 12.3KB, 4.5MB, 1.2GB.
 */
public class BytesFormatUtil {
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Stops at TB: 1536 gives 1.5KB, and 2^50 bytes gives 1024.0TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps the decimal point a dot.
        return String.format(java.util.Locale.ROOT, "%.1f%s", value, units[unit]);
    }
}
