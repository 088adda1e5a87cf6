/*
 * Lists shading choices, with CONSTANT numbered 1 and LAMBERT numbered 2 by getNumber;
 * MaterialDefinition defaults to CONSTANT, and ShadingModeLiteMap turns the numbers back into
 * constants.
 */
package com.renvinor.render;

public enum ShadingMode
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>CONSTANT = 1;</code>
   */
  CONSTANT(0, 1),
  /**
   * <code>LAMBERT = 2;</code>
   */
  LAMBERT(1, 2),
  ;

  private static com.google.protobuf.Internal.EnumLiteMap<ShadingMode>
      internalMap = new ShadingModeLiteMap();

  private final int value;

  ShadingMode(int index, int value) {
    this.value = value;
  }

  public final int getNumber() {
    return value;
  }
}
