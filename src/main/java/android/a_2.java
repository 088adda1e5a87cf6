package android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.Vector;

/**
 * The frame of a transparent page (title, menu strip, content group), as Portlet.view calls it.
 */
public abstract class a_2
{
    public abstract void a(Collection menuItems);

    public abstract void d();

    public abstract ArrayAdapter a(Context context, Vector items, String textField, String imageField, Object a, Object b, int textColor, int bgColor, int width, int height);

    public abstract void a(Activity activity, Bundle savedInstanceState);

    public abstract ViewGroup b();

    public abstract void e();

    public abstract void a(String title);
}
