package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<CullMode> LiteMap
 */
final class CullModeLiteMap implements Internal.EnumLiteMap<CullMode>{
}
