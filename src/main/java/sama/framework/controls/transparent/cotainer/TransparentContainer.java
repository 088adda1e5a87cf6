package sama.framework.controls.transparent.cotainer;

public class TransparentContainer
{
    /** Global scale of the transparent pages. */
    public static double scale = 1;
}
