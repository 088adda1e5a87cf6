/*
 * Finds the FilterMode whose number matches by scanning all constants; 3 yields TRILINEAR, and
 * unknown numbers yield null.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<FilterMode> LiteMap
 */
final class FilterModeLiteMap implements Internal.EnumLiteMap<FilterMode>{

    public FilterMode findValueByNumber(int number) {
        for (FilterMode v : FilterMode.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
