package core.base.display;

/**
 * A message handed to a portlet.
 */
public interface Message
{
}
