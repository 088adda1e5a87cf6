/*
 * Lists face-culling choices, numbered 1 to 3 by getNumber from the second constructor argument;
 * RenderState disables culling for NONE and culls front or back faces otherwise.
 */
package com.renvinor.render;

public enum CullMode implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>NONE = 1;</code>
     */
    NONE(0, 1),
    /**
     * <code>FRONT = 2;</code>
     */
    FRONT(1, 2),
    /**
     * <code>BACK = 3;</code>
     */
    BACK(2, 3),
    ;
    
    private static com.google.protobuf.Internal.EnumLiteMap<CullMode>
    internalMap = new CullModeLiteMap();

    private final int value;

    CullMode(int index, int value) {
        this.value = value;
    }

  

  public final int getNumber() {
    return value;
  }
}
