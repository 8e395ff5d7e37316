package au.dorderix.mobile.ane.svg.text;

/**
 * How a span is drawn: the path of a registered font file, the text size and the ARGB fill
 * colour.
 */
public class SVGStyle
{
    public String font;
    public float fontSize;
    public int fill;

    @Override
    public String toString()
    {
        // fill prints as hex without leading zeros, e.g. 0x0000FF00 shows as ff00.
        return "SVGStyle {font:" + font + ", fontSize:" + fontSize + ", fill:" + Integer.toHexString(fill) + "}";
    }
}
