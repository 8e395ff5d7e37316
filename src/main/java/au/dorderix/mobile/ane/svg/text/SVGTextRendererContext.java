/*
 * Native extension context for SVG text rendering. It maps four names to function objects and owns
 * one SVGTextRenderer exposed through getRenderer. On dispose it unregisters the renderer's fonts
 * and drops the renderer, so getRenderer returns null afterward and a second dispose does nothing.
 */
package au.dorderix.mobile.ane.svg.text;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRegisterFont;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRender;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRenderText;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererUnregisterFont;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class SVGTextRendererContext extends DorderixContext
{
    public SVGTextRenderer getRenderer()
    {
        return _renderer;
    }

    private SVGTextRenderer _renderer = new SVGTextRenderer();

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Each call builds a new map holding fresh function objects.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("registerFont", new SVGRendererRegisterFont());
        functionMap.put("unregisterFont", new SVGRendererUnregisterFont());
        functionMap.put("render", new SVGRendererRender());
        functionMap.put("renderText", new SVGRendererRenderText());

        return functionMap;
    }

    @Override
    public void dispose()
    {
        if (_renderer != null)
        {
            _renderer.dispose();
            _renderer = null;
        }
    }
}
