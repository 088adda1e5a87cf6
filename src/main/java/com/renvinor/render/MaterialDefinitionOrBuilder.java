/*
 * Read-side interface for MaterialDefinition, adding nothing to the lite message contract.
 */
package com.renvinor.render;

public interface MaterialDefinitionOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

}
