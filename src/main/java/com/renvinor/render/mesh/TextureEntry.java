/*
 * Holds one label's uploaded GL texture, its source label and Texture, and the fade state (alpha,
 * used flag, last update time) that FadingBillboardRenderer steps each frame.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.TextLabel;
import com.renvinor.geometry.Texture;

class TextureEntry {
    final TextLabel label;
    final int glTexture;
    final Texture bitmap;
    float alpha;
    boolean used;
    long lastUpdate;

    TextureEntry(TextLabel label, int glTexture, Texture bitmap) {
        this.label = label;
        this.glTexture = glTexture;
        this.bitmap = bitmap;
        this.alpha = 0.0f;
        this.used = false;
        this.lastUpdate = System.currentTimeMillis();
    }
}
