package exir.config;

import java.util.Vector;

/**
 * The portal's configurations and the current one.
 */
public class ConfigManager
{
    private static ConfigManager instance;

    private final Vector configs = new Vector();
    private Config current;

    public static ConfigManager getInstance()
    {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    /** Reads the &lt;config id name value&gt; nodes of the project; the first becomes current. */
    public void load(ConfigNode project)
    {
        configs.removeAllElements();
        for (int i = 0; i < project.children.size(); i++)
        {
            ConfigNode node = (ConfigNode) project.children.elementAt(i);
            if (!node.name.equals("config"))
                continue;
            Config config = new Config();
            config.id = Integer.parseInt(node.getAttribute("id"));
            config.name = node.getAttribute("name");
            config.value = node.getAttribute("value");
            configs.addElement(config);
        }
        setCurrent(configs.isEmpty() ? new Config() : (Config) configs.firstElement());
    }

    public Vector getConfigs()
    {
        return configs;
    }

    public Config getCurrent()
    {
        return current;
    }

    public Config getById(int id)
    {
        for (int i = 0; i < configs.size(); i++)
        {
            Config config = (Config) configs.elementAt(i);
            if (config.id == id)
                return config;
        }
        return null;
    }

    /** The current config is a copy: a change to it leaves the list's entries as they are. */
    public void setCurrent(Config config)
    {
        current = new Config();
        current.id = config.id;
        current.name = config.name;
        current.value = config.value;
    }
}
