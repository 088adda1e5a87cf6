/*
 * Maps a number back to its ColorSource by scanning every constant; for example 2 gives TEXTURE,
 * while 0 or 3 gives null.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<ColorSource> LiteMap
 */
final class ColorSourceLiteMap implements Internal.EnumLiteMap<ColorSource>{
    public ColorSource findValueByNumber(int number) {
        for (ColorSource v : ColorSource.values()) {
            if (v.getNumber() == number) {
                return v;
            }
        }
        return null;
    }
}
