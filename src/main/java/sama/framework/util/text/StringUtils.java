package sama.framework.util.text;

public class StringUtils
{
    public static boolean areEqual(String first, String second)
    {
        return first == null ? second == null : first.equals(second);
    }
}
