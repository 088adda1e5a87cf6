package sama.framework.app;

/**
 * The app's display settings: the drawn pages' font (1 = the primary font, else the secondary).
 */
public class AppConfig
{
    public static int fontType = 1;
}
