package sama.framework.font;

import android.graphics.Paint;

import sama.framework.text.StringTable;

/**
 * A font of the drawn pages: text as short codes, measured with a paint of the font's size.
 */
public class Font
{
    public final Paint paint = new Paint();

    public Font(float size)
    {
        paint.setTextSize(size);
    }

    public short[] encode(String text)
    {
        return StringTable.getInstance().encode(text);
    }

    public int getWidth(short[] text)
    {
        return (int) paint.measureText(android.LabelCodes.toText(text).toString());
    }
}
