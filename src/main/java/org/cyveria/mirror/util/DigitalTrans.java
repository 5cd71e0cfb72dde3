package org.cyveria.mirror.util;

/**
 * Number to text conversions.
 */
public class DigitalTrans {

    /** The value in upper-case hex, left-padded with zeros to {@code width} digits. */
    public static String algorismToHEXString(int value, int width) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value).toUpperCase());
        while (hex.length() < width) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }
}
