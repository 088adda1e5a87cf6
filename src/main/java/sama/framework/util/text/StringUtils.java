package sama.framework.util.text;

public class StringUtils
{
    public static boolean areEqual(String first, String second)
    {
        return first == null ? second == null : first.equals(second);
    }

    /** The text without any of that char. */
    public static String remove(String text, char c)
    {
        return text.replace(String.valueOf(c), "");
    }

    /** The parts of the text between the separators (the separator taken as it is). */
    public static String[] split(String text, String separator)
    {
        return text.split(java.util.regex.Pattern.quote(separator));
    }
}
