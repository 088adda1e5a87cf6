package sama.framework.text.encoding;

import sama.framework.text.StringTable;

/**
 * Text to the short[] form the drawn controls paint, as the string table encodes it.
 */
public class TextEncoder
{
    private static final TextEncoder instance = new TextEncoder();

    public static TextEncoder getInstance()
    {
        return instance;
    }

    public static short[] encode(String text)
    {
        return StringTable.getInstance().encode(text);
    }
}
