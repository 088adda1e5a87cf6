/*
 * Enumerates whether a color comes from a plain color value or a texture; getNumber returns the
 * second constructor argument, so COLOR is 1 and TEXTURE is 2.
 */
package com.renvinor.render;

public enum ColorSource implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>COLOR = 1;</code>
     */
    COLOR(0, 1),
    /**
     * <code>TEXTURE = 2;</code>
     */
    TEXTURE(1, 2),
    ;
    
    private static com.google.protobuf.Internal.EnumLiteMap<ColorSource>
    internalMap = new ColorSourceLiteMap();

    private final int value;

    ColorSource(int index, int value) {
        this.value = value;
    }

    

  public final int getNumber() {
    return value;
  }
}
