package exir.data;

import java.util.Vector;

/**
 * A row of a DataTable: one value a column.
 */
public class ValueItem
{
    private final Vector columns;
    private final String[] values;

    public ValueItem(Vector columns, String[] values)
    {
        this.columns = columns;
        this.values = values;
    }

    /** The value of the column of that name. */
    public String getField(String column)
    {
        return values[columns.indexOf(column)];
    }

    public String getValue(int column)
    {
        return values[column];
    }
}
