/*
 * Read-side interface for Sampler, adding nothing to the lite message contract.
 */
package com.renvinor.render;

public interface SamplerOrBuilder extends
		com.google.protobuf.MessageLiteOrBuilder {

}
