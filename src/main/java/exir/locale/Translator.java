package exir.locale;

/**
 * Translates a label for the current language; with no table for it the label stays as given.
 */
public class Translator
{
    private static Translator instance;

    public static Translator getInstance()
    {
        if (instance == null)
            instance = new Translator();
        return instance;
    }

    public String translate(String label)
    {
        return label;
    }
}
