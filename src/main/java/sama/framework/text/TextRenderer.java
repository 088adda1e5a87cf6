package sama.framework.text;

import sama.framework.font.Font;
import sama.framework.text.encoding.TextEncoder;

/**
 * The drawn pages' fonts (primary and secondary) and their text encoding.
 */
public class TextRenderer
{
    private static final Font primaryFont = new Font(20);
    private static final Font secondaryFont = new Font(16);

    public static Font getPrimaryFont()
    {
        return primaryFont;
    }

    public static Font getSecondaryFont()
    {
        return secondaryFont;
    }

    public static short[] encode(String text)
    {
        return TextEncoder.encode(text);
    }
}
