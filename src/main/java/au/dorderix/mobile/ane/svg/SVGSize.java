package au.dorderix.mobile.ane.svg;

/**
 * A width and height in pixels.
 */
public class SVGSize
{
    /**
     * A new size is 0 by 0 until a caller sets both fields.
     */
    public float width;
    public float height;
}
