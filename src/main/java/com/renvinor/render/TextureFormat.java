/*
 * Lists texture pixel formats, with getNumber returning the second constructor argument: JPEG is
 * -2, PNG is -1, then LUMINANCE8 through PVRTC are numbered 1 to 5.
 */
package com.renvinor.render;

public enum TextureFormat
      implements com.google.protobuf.Internal.EnumLite {
  JPEG(0, -2),
  PNG(1, -1),
  LUMINANCE8(2, 1),
  RGB8(3, 2),
  RGBA8(4, 3),
  ETC1(5, 4),
  PVRTC(6, 5),
  ;

  
  private static com.google.protobuf.Internal.EnumLiteMap<TextureFormat>
      internalMap = new TextureFormatLiteMap();

  private final int number;

  TextureFormat(int index, int value) {
    this.number = value;
  }

  public final int getNumber() {
    return number;
  }
}
