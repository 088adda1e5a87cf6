package sama.framework.font.latin;

import sama.framework.font.Font;

/**
 * The font of Latin text on the drawn pages.
 */
public class LatinFont extends Font
{
    private static LatinFont instance;

    private LatinFont()
    {
        super(18);
    }

    public static LatinFont getInstance()
    {
        if (instance == null)
            instance = new LatinFont();
        return instance;
    }
}
