/*
 * Lists texture wrap choices numbered 1 to 3 by getNumber; Sampler defaults both axes to CLAMP,
 * and Texture sends CLAMP to clamp-to-edge and the others to repeat.
 */
package com.renvinor.render;

public enum WrapMode
  implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>CLAMP = 1;</code>
   */
  CLAMP(0, 1),
  /**
   * <code>REPEAT = 2;</code>
   */
  REPEAT(1, 2),
  /**
   * <code>MIRROR = 3;</code>
   */
  MIRROR(2, 3),
  ;

  private static com.google.protobuf.Internal.EnumLiteMap<WrapMode>
      internalMap = new WrapModeLiteMap();

  private final int value;

  private WrapMode(int index, int value) {
    this.value = value;
  }

  

  public final int getNumber() {
    return value;
  }
}
