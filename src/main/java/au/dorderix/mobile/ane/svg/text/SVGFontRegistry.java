package au.dorderix.mobile.ane.svg.text;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from font files, keyed by the file path that styles name them by.
 */
public class SVGFontRegistry
{
    private Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();

    /**
     * Loads the font file; false when it cannot be read as a font
     * (Android 8 and later give Typeface.DEFAULT for such a file).
     */
    public boolean registerFont(String fontFile)
    {
        try
        {
            Typeface typeface = Typeface.createFromFile(fontFile);
            if (typeface == null || typeface == Typeface.DEFAULT)
            {
                return false;
            }
            // Keyed by the exact path string. Registering the same path again replaces its
            // typeface.
            _typefaces.put(fontFile, typeface);
            return true;
        }
        catch (Exception e)
        {
            // A file that throws while loading is reported as false. It leaves any typeface
            // registered earlier under that path.
            return false;
        }
    }

    public void unregisterFont(String fontFile)
    {
        _typefaces.remove(fontFile);
    }

    public void unregisterFonts()
    {
        _typefaces.clear();
    }

    /**
     * The typeface of a registered font file, or null when it is not registered.
     */
    public Typeface getTypeface(String fontFile)
    {
        return _typefaces.get(fontFile);
    }
}
