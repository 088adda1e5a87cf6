package exir.variables;

import core.graphics.image.ImageData;
import exir.config.ConfigNode;
import exir.data.DataTable;
import sama.framework.assets.AssetUtils;
import sama.framework.util.FileUtils;

/**
 * A variable of the project: a named value, or a table (a &lt;variable&gt; with &lt;column&gt;s and &lt;row&gt;s).
 */
public class Variable
{
    private final String name;
    private String value;
    private DataTable table;

    public Variable(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public Variable(ConfigNode node)
    {
        this(node.getAttribute("name"), node.getAttribute("value"));
        if (node.getChild("column") != null)
            table = new DataTable(node);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /** The value as a number; a value that is not one gives -1. */
    public int getInt()
    {
        return FileUtils.parseInt(value);
    }

    public void setInt(int value)
    {
        this.value = String.valueOf(value);
    }

    /** The image of the assets the value names, or null. */
    public ImageData getImage()
    {
        return AssetUtils.loadImage(value);
    }

    public DataTable getTable()
    {
        return table;
    }
}
