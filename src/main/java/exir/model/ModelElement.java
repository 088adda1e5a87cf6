package exir.model;

import exir.attribute.AttributeOwner;

/**
 * An element of the project model (a page controller) whose attributes are read for it.
 */
public interface ModelElement extends AttributeOwner
{
}
