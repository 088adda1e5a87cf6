package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<ColorSource> LiteMap
 */
final class ColorSourceLiteMap implements Internal.EnumLiteMap<ColorSource>{
}
