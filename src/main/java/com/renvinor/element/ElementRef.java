/*
 * Pairs a numeric id with a TextureData, in public fields that can be changed.
 */
package com.renvinor.element;

import com.renvinor.render.TextureData;

public class ElementRef {
    public long id;

    public TextureData element;
}
