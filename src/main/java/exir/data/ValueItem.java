package exir.data;

import java.util.Vector;

/**
 * A row of a DataTable: its id (its place in the table) and one value a column.
 */
public class ValueItem
{
    private final int id;
    private final Vector columns;
    private final String[] values;

    public ValueItem(int id, Vector columns, String[] values)
    {
        this.id = id;
        this.columns = columns;
        this.values = values;
    }

    public int getId()
    {
        return id;
    }

    public String getValue(int column)
    {
        return values[column];
    }

    /** The value of the column of that name, or null. */
    public String getField(String column)
    {
        int index = columns.indexOf(column);
        return index < 0 ? null : values[index];
    }

    /** The row's text: its values, separated by spaces. */
    public String toString()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++)
            text.append(i == 0 ? "" : " ").append(values[i]);
        return text.toString();
    }
}
