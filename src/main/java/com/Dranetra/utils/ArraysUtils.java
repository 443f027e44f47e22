package com.Dranetra.utils;

import java.util.Arrays;

public class ArraysUtils {

    /**
     * Copies length bytes of array from start on.
     */
    public static byte[] getSubArray(byte[] array, int start, int length) {
        return Arrays.copyOfRange(array, start, start + length);
    }
}
