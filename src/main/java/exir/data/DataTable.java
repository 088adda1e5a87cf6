package exir.data;

import java.util.Enumeration;
import java.util.Vector;

import exir.config.ConfigNode;

/**
 * A table variable: the names of its &lt;column&gt;s and its &lt;row&gt;s, each row holding its
 * value for a column in the attribute of the column's name.
 */
public class DataTable
{
    private final Vector columns = new Vector();
    private final Vector rows = new Vector();

    public DataTable(ConfigNode node)
    {
        for (int i = 0; i < node.children.size(); i++)
        {
            ConfigNode child = (ConfigNode) node.children.elementAt(i);
            if (child.name.equals("column"))
                columns.addElement(child.getAttribute("name"));
        }
        for (int i = 0; i < node.children.size(); i++)
        {
            ConfigNode child = (ConfigNode) node.children.elementAt(i);
            if (!child.name.equals("row"))
                continue;
            String[] values = new String[columns.size()];
            for (int c = 0; c < values.length; c++)
                values[c] = child.getAttribute((String) columns.elementAt(c));
            rows.addElement(new ValueItem(rows.size(), columns, values));
        }
    }

    /** The index of the column of that name, or -1. */
    public int getColumnIndex(String column)
    {
        return columns.indexOf(column);
    }

    /** Back to the first row: rows() starts there each time, so there is nothing to move. */
    public void rewind()
    {
    }

    /** The rows (ValueItem), first to last. */
    public Enumeration rows()
    {
        return rows.elements();
    }
}
