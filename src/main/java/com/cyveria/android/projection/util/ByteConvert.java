package com.cyveria.android.projection.util;

/**
 * The frame protocol's numbers on the wire: ints and floats as four bytes, big-endian.
 */
public class ByteConvert {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static byte[] float2byte(float value) {
        return intToBytes(Float.floatToIntBits(value));
    }

    public static float byte2float(byte[] bytes, int offset) {
        byte[] four = new byte[4];
        System.arraycopy(bytes, offset, four, 0, 4);
        return Float.intBitsToFloat(bytesToInt(four));
    }
}
