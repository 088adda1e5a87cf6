package utils.registry;

import java.util.Hashtable;

/**
 * Hands objects that cannot travel in an intent to activities: register gives an int key.
 */
public class HolderRegistry
{
    public static HolderRegistry instance;

    private final Hashtable objects = new Hashtable();
    private int lastKey = 0;

    public static HolderRegistry getInstance()
    {
        if (instance == null)
            instance = new HolderRegistry();
        return instance;
    }

    public synchronized int register(Object holder)
    {
        lastKey++;
        if (holder != null)
            objects.put(Integer.valueOf(lastKey), holder);
        return lastKey;
    }

    public synchronized Object get(int key)
    {
        return objects.get(Integer.valueOf(key));
    }
}
