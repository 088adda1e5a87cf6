package exir.variables;

import java.util.Hashtable;

/**
 * Variables by name: the project's variables, or the parameters of an action.
 */
public class VariableSet
{
    private final Hashtable variables = new Hashtable();

    public void put(String name, Variable variable)
    {
        variables.put(name, variable);
    }

    /** The variable of that name, or null. */
    public Variable find(String name)
    {
        return (Variable) variables.get(name);
    }
}
