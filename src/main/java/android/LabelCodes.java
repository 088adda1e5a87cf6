package android;

/**
 * Label codes to text: each short stands for the char of the same value (no table).
 */
public class LabelCodes
{
    public static CharSequence toText(short[] codes)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < codes.length; i++)
            text.append((char) codes[i]);
        return text;
    }
}
