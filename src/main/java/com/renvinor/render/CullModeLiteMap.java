/*
 * Resolves a number to its CullMode by linear scan over all constants, returning null for anything
 * outside 1 to 3.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<CullMode> LiteMap
 */
final class CullModeLiteMap implements Internal.EnumLiteMap<CullMode>{
    public CullMode findValueByNumber(int number) {
        for (CullMode v : CullMode.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
