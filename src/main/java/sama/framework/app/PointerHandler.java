package sama.framework.app;

/**
 * A page that takes the finger's press and its release (the end of a drag) at screen pixels.
 */
public interface PointerHandler
{
    boolean handlePress(int x, int y);

    boolean handleDrag(int x, int y);
}
