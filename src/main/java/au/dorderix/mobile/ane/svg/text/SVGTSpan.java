/*
 * One run of text with its position and style. hasValidX and hasValidY choose between the absolute
 * x and y and the offsets dx and dy from where the previous run ended, which is how
 * SVGTextRenderer.render reads them. A null style means the renderer's default style.
 */
package au.dorderix.mobile.ane.svg.text;

public class SVGTSpan
{
    public String text;

    public float x;
    public float y;

    public float dx = 0;
    public float dy = 0;

    public SVGStyle style;

    public boolean hasValidX = false;
    public boolean hasValidY = false;

    @Override
    public String toString()
    {
        return "SVGTSpan {" +
                "text:" + text +
                (hasValidX ? ", x:" + x : ", dx:" + dx) +
                (hasValidY ? ", y:" + y : ", dy:" + dy) +
                ", style:" + (style == null ? "null" : style.toString());
    }
}
