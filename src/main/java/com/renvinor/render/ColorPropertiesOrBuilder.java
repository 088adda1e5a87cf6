/*
 * Read-side interface for ColorProperties, adding nothing to the lite message contract.
 */
package com.renvinor.render;

public interface ColorPropertiesOrBuilder extends
		com.google.protobuf.MessageLiteOrBuilder {

}
