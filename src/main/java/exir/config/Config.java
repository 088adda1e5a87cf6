package exir.config;

/**
 * One configuration (language) of the portal.
 */
public class Config
{
    public int id;
    public String name;
    public String value;
}
