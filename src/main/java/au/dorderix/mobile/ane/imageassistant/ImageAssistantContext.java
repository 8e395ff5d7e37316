/*
 * Context type for the image assistant: it owns one ImageAssistant bound to itself, so that
 * assistant's browser and resizer receive this context, and it publishes the functions the runtime
 * may call by name.
 */
package au.dorderix.mobile.ane.imageassistant;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.imageassistant.functions.CreateAlbumThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.GetAlbumThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.GetAlbumsFunction;
import au.dorderix.mobile.ane.imageassistant.functions.InitialiseFunction;
import au.dorderix.mobile.ane.imageassistant.functions.LoadAlbumsFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageForDesignFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageForUploadFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ProcessImageThumbnailFunction;
import au.dorderix.mobile.ane.imageassistant.functions.ResizeImageFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ImageAssistantContext extends DorderixContext {

    private ImageAssistant _assistant;

    public ImageAssistantContext() {
        super();
        // Created in the constructor, so getAssistant never returns null; the extension reads it
        // right after construction to share the browser with the gallery context.
        _assistant = new ImageAssistant(this);
    }

    public ImageAssistant getAssistant() {
        return _assistant;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a new map with new function instances; the keys are the names the
        // runtime side uses to call them.
        Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();
        functionMap.put("createAlbumThumbnail",new CreateAlbumThumbnailFunction());
        functionMap.put("getAlbumThumbnail",new GetAlbumThumbnailFunction());
        functionMap.put("loadAlbums",new LoadAlbumsFunction());
        functionMap.put("getAlbums",new GetAlbumsFunction());
        functionMap.put("processImageThumbnail",new ProcessImageThumbnailFunction());
        functionMap.put("processImageForDesign",new ProcessImageForDesignFunction());
        functionMap.put("processImageForUpload",new ProcessImageForUploadFunction());
        functionMap.put("initialise",new InitialiseFunction());
        functionMap.put("resizeImage",new ResizeImageFunction());
        return functionMap;
    }

}
