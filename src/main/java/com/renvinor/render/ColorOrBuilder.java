/*
 * Read-side interface for Color, adding nothing to the lite message-or-builder contract.
 */
package com.renvinor.render;

public interface ColorOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

}
