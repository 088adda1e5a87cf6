package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<WrapMode> LiteMap
 */
final class WrapModeLiteMap implements Internal.EnumLiteMap<WrapMode> {
}
