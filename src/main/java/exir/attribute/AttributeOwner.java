package exir.attribute;

import exir.variables.Variable;

/**
 * Whatever an attribute is read for: an attribute value "$name" stands for its variable of that name.
 */
public interface AttributeOwner
{
    Variable getVariable(String name);
}
