package sama.framework.controls.transparent.cotainer;

/**
 * The style of a page's container: the names of its container and page styles.
 */
public class ContainerView extends ItemContainer
{
    public String containerStyle;
    public String pageStyle;
}
