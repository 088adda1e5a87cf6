package sama.framework.text;

/**
 * The app's string table. The table itself is not here: get(n) gives the neutral "#n", and encode
 * maps each char to the short of the same value.
 */
public class StringTable
{
    private static StringTable instance;

    public static StringTable getInstance()
    {
        if (instance == null)
            instance = new StringTable();
        return instance;
    }

    public static String get(int index)
    {
        return "#" + index;
    }

    public short[] encode(String text)
    {
        if (text == null)
            return new short[0];
        short[] codes = new short[text.length()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = (short) text.charAt(i);
        return codes;
    }
}
