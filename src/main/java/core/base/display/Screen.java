package core.base.display;

/**
 * A command target.
 */
public interface Screen
{
}
