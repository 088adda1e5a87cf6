/*
 * Chooses what Mesh.draw sends to the color array, and whether MeshNode applies render state.
 */
package com.renvinor.render;

public enum DrawMode
  {
  DRAW_NORMAL,
  DRAW_VERTEX_IDS,
  DRAW_CONST
}
