/*
 * Folds a value into a running hash by multiplying by 37; null adds 0, and arrays are walked
 * element by element, nested ones too, so an empty array leaves the hash unchanged.
 */
package com.mivorio.dev86290.app255458;

import java.lang.reflect.Array;

public final class HashCodes {
    public static int combineHash(int hash, Object value) {
        if (value == null) {
            return hash * 37 + 0;
        }
        if (!value.getClass().isArray()) {
            return hash * 37 + value.hashCode();
        }
        int length = Array.getLength(value);
        int result = hash;
        for (int i = 0; i < length; ++i) {
            result = HashCodes.combineHash(result, Array.get(value, i));
        }
        return result;
    }
}
