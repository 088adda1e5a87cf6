/*
 * Makes one Settings instance on first request and shares it; its visible flag is always true.
 */
package exir.settings;

/**
 * The engine's settings.
 */
public class Settings
{
    private static Settings instance;

    public static Settings getInstance()
    {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    public boolean getVisibleFlag()
    {
        return true;
    }
}
