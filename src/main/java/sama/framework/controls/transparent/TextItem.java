package sama.framework.controls.transparent;

import core.base.display.Screen;
import sama.framework.controls.transparent.cotainer.ContainerView;
import sama.framework.font.Font;
import sama.framework.util.Bounds;

/**
 * A line of text of a drawn page: its place, its text as short codes, its font, colour and styles.
 * Its height is the font's size.
 */
public class TextItem
{
    public Screen target;
    public Bounds bounds;
    public short[] text;
    public Font font;
    public int color;
    public ContainerView textStyle;
    public String itemStyle;

    public TextItem(Screen target, Bounds bounds, short[] text, Font font, int color, ContainerView textStyle, String itemStyle)
    {
        this.target = target;
        this.bounds = bounds;
        this.text = text;
        this.font = font;
        this.color = color;
        this.textStyle = textStyle;
        this.itemStyle = itemStyle;
        bounds.height = (int) Math.ceil(font.paint.getTextSize());
    }
}
