/*
 * Builds a tree of nodes from XML with a pull parser, each node keeping its element name, its
 * attribute table and its child elements in document order. The parsed tree is then searched with
 * getChild (direct children only) and find (all descendants, depth first). Attributes can be read
 * raw with getAttribute(key), or through getString, where a value beginning with "$" is replaced
 * by the owner's variable of that name.
 */
package exir.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import exir.attribute.AttributeOwner;
import exir.model.ModelElement;
import exir.variables.Variable;
import sama.framework.data.DataNode;

/**
 * One element of the project file (assets/portal.xml): its name, attributes and children.
 */
public class ConfigNode implements DataNode
{
    public String name;
    public Hashtable attributes = new Hashtable();
    public Vector children = new Vector();

    public static ConfigNode parse(InputStream in) throws Exception
    {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        // A stack of the elements whose end tag has not come yet; its last entry is the parent of
        // the next start tag.
        Vector open = new Vector();
        ConfigNode root = null;
        // Only start and end tags are handled; text and other events are skipped until
        // END_DOCUMENT.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                ConfigNode node = new ConfigNode();
                node.name = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                // The first start tag, seen with an empty stack, becomes the root; for
                // <project><page/></project>, project is the root and page is added to its
                // children.
                if (open.isEmpty())
                    root = node;
                else
                    ((ConfigNode) open.lastElement()).children.addElement(node);
                // Pushed so that nested tags become its children; its matching end tag pops it
                // again.
                open.addElement(node);
            }
            else if (event == XmlPullParser.END_TAG)
                open.removeElementAt(open.size() - 1);
        }
        // Null if the stream holds no element.
        return root;
    }

    /** The first child element of that name, or null. */
    public ConfigNode getChild(String childName)
    {
        for (int i = 0; i < children.size(); i++)
        {
            ConfigNode child = (ConfigNode) children.elementAt(i);
            if (child.name.equals(childName))
                return child;
        }
        return null;
    }

    public String getAttribute(String key)
    {
        return (String) attributes.get(key);
    }

    /**
     * An attribute read for its owner: a value "$name" is the value of the owner's variable of
     * that name.
     */
    public String getString(AttributeOwner owner, String key)
    {
        String value = getAttribute(key);
        // For "$city" this looks up the variable "city"; with a null owner, or when that lookup
        // returns null, the raw "$city" is returned.
        if (owner != null && value != null && value.startsWith("$"))
        {
            Variable variable = owner.getVariable(value.substring(1));
            if (variable != null)
                return variable.getValue();
        }
        return value;
    }

    /**
     * The ModelElement overload reads the same way as getString, since ModelElement is an
     * AttributeOwner.
     */
    public String getAttribute(ModelElement owner, String key)
    {
        return getString(owner, key);
    }

    /** The first descendant (depth first) whose attribute attr has that value, or null. */
    public ConfigNode find(String attr, String value)
    {
        for (int i = 0; i < children.size(); i++)
        {
            ConfigNode child = (ConfigNode) children.elementAt(i);
            // Comparing from value means a child without attr never matches, while a null value
            // would throw.
            if (value.equals(child.getAttribute(attr)))
                return child;
            // Each child is tested before its own descendants, so the earliest match in document
            // order wins.
            ConfigNode found = child.find(attr, value);
            if (found != null)
                return found;
        }
        return null;
    }
}
