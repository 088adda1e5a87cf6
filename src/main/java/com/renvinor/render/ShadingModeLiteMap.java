package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<ShadingMode> LiteMap
 */
final class ShadingModeLiteMap implements Internal.EnumLiteMap<ShadingMode>{

}
