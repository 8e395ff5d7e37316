package au.dorderix.mobile.ane.svg;

import android.graphics.PointF;

/**
 * A rectangle given by its top-left origin and its size; both are always set so callers can
 * write into them.
 */
public class SVGFrame
{
    public PointF origin = new PointF();
    public SVGSize size = new SVGSize();

    public static SVGFrame make(float x, float y, float width, float height)
    {
        // Each frame made here gets its own origin and size objects, so writing into one leaves
        // others untouched.
        SVGFrame frame = new SVGFrame();
        frame.origin.set(x, y);
        frame.size.width = width;
        frame.size.height = height;
        return frame;
    }
}
