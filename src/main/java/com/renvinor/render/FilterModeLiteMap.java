package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Enum<FilterMode> LiteMap
 */
final class FilterModeLiteMap implements Internal.EnumLiteMap<FilterMode>{

}
