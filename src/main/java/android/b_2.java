package android;

/**
 * Label codes to text: each short stands for the char of the same value (no table).
 */
public class b_2
{
    public static CharSequence a(short[] codes)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < codes.length; i++)
            text.append((char) codes[i]);
        return text;
    }
}
