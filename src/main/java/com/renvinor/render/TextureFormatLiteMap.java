/*
 * Resolves a number to its TextureFormat by scanning every constant; -1 gives PNG, and 0 gives
 * null because no format uses 0.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<TextureFormat> LiteMap
 */
final class TextureFormatLiteMap implements Internal.EnumLiteMap<TextureFormat>{
    public TextureFormat findValueByNumber(int number) {
        for (TextureFormat v : TextureFormat.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
