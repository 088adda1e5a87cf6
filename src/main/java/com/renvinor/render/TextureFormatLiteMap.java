package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<TextureFormat> LiteMap
 */
final class TextureFormatLiteMap implements Internal.EnumLiteMap<TextureFormat>{
}
