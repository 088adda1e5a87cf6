/*
 * Looks up the WrapMode with a matching number by linear scan; 3 gives MIRROR, and unknown numbers
 * give null.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<WrapMode> LiteMap
 */
final class WrapModeLiteMap implements Internal.EnumLiteMap<WrapMode> {
    public WrapMode findValueByNumber(int number) {
        for (WrapMode v : WrapMode.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
