package sama.framework.data;

/**
 * A node of the portal data that a TreeItem is built from.
 */
public interface DataNode
{
}
