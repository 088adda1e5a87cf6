/*
 * Returns the ShadingMode whose number equals the argument by scanning all constants; 2 gives
 * LAMBERT, and anything but 1 or 2 gives null.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<ShadingMode> LiteMap
 */
final class ShadingModeLiteMap implements Internal.EnumLiteMap<ShadingMode>{

    public ShadingMode findValueByNumber(int number) {
        for (ShadingMode v : ShadingMode.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
