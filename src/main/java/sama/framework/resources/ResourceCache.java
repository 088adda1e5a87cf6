package sama.framework.resources;

public class ResourceCache
{
    /** The resources of the current configuration; null drops them. */
    public static Object current;
}
