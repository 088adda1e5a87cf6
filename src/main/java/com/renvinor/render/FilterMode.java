/*
 * Lists texture filtering choices numbered 1 to 3 by getNumber; Texture.applySampler turns NEAREST
 * into nearest sampling, BILINEAR into linear without mipmaps, and TRILINEAR into linear mipmap
 * blending when a full mip chain exists.
 */
package com.renvinor.render;

public enum FilterMode
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NEAREST = 1;</code>
     */
    NEAREST(0, 1),
    /**
     * <code>BILINEAR = 2;</code>
     */
    BILINEAR(1, 2),
    /**
     * <code>TRILINEAR = 3;</code>
     */
    TRILINEAR(2, 3),
    ;
    
    private static com.google.protobuf.Internal.EnumLiteMap<FilterMode>
    internalMap = new FilterModeLiteMap();

    private final int value;

    FilterMode(int index, int value) {
        this.value = value;
    }

    

  public final int getNumber() {
    return value;
  }
}
