package exir.action;

import exir.attribute.AttributeOwner;
import exir.variables.Variable;
import exir.variables.VariableSet;

/**
 * The variables an action reads and writes its results to.
 */
public class ActionContext implements AttributeOwner
{
    protected final VariableSet variables;

    public ActionContext(VariableSet variables)
    {
        this.variables = variables;
    }

    /** The variable of that name; a name not known yet gets a new, empty variable. */
    public Variable getVariable(String name)
    {
        Variable variable = variables.find(name);
        if (variable == null)
        {
            variable = new Variable(name, "");
            variables.put(name, variable);
        }
        return variable;
    }
}
