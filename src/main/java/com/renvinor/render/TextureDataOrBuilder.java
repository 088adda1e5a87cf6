/*
 * Read-side interface for TextureData, adding nothing to the lite message contract.
 */
package com.renvinor.render;

public interface TextureDataOrBuilder extends
		com.google.protobuf.MessageLiteOrBuilder {
}
