package android;

import android.content.Intent;

import utils.registry.HolderRegistry;

/**
 * The intent of a page; object extras arrive as HolderRegistry keys.
 */
public class IntentParams
{
    public Intent intent;

    public IntentParams(Intent intent)
    {
        this.intent = intent;
    }

    public Object getObject(String name)
    {
        return HolderRegistry.getInstance().get(intent.getIntExtra(name, 0));
    }
}
