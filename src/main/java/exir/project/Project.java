package exir.project;

import java.io.File;

import exir.config.ConfigNode;
import exir.variables.Variable;
import exir.variables.VariableSet;

/**
 * The parsed project (assets/portal.xml) and its variables.
 */
public class Project
{
    public final ConfigNode root;
    public final VariableSet variables = new VariableSet();

    public Project(ConfigNode root)
    {
        this.root = root;
        for (int i = 0; i < root.children.size(); i++)
        {
            ConfigNode node = (ConfigNode) root.children.elementAt(i);
            if (node.name.equals("variable"))
                variables.put(node.getAttribute("name"), new Variable(node));
        }
    }

    /** A condition of the project: the variable of that name ("true" when it holds). */
    public Variable getCondition(String name)
    {
        return variables.find(name);
    }

    /** The &lt;page&gt; of that id, or null. */
    public ConfigNode getPage(String id)
    {
        for (int i = 0; i < root.children.size(); i++)
        {
            ConfigNode node = (ConfigNode) root.children.elementAt(i);
            if (node.name.equals("page") && id.equals(node.getAttribute("id")))
                return node;
        }
        return null;
    }

    /** The file of a resource "$name": the path the variable of that name holds. */
    public File getResource(String name)
    {
        Variable variable = variables.find(name.substring(1));
        return new File(variable == null ? name : variable.getValue());
    }
}
