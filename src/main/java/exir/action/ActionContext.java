package exir.action;

import exir.attribute.AttributeOwner;
import exir.storage.LocationStore;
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

    /**
     * The variable of that name; a name not known yet is the app's saved value of that key
     * (LocationStore: the map's latitude and longitude), else a new, empty variable.
     */
    public Variable getVariable(String name)
    {
        Variable variable = variables.find(name);
        if (variable == null && LocationStore.load(null, name) != null)
            return new Variable(name, LocationStore.load(null, name));
        if (variable == null)
        {
            variable = new Variable(name, "");
            variables.put(name, variable);
        }
        return variable;
    }
}
