package exir.data;

/**
 * A row of a DataTable: one value a column.
 */
public class ValueItem
{
    private final String[] values;

    public ValueItem(String[] values)
    {
        this.values = values;
    }

    public String getValue(int column)
    {
        return values[column];
    }
}
