/*
 * Bundles the image tools that one ImageAssistant context exposes: a MediaStoreBrowser made at
 * construction and an ImageResizer made on first resize, both bound to the same extension context.
 */
package au.dorderix.mobile.ane.imageassistant;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.imageassistant.scale.ImageResizer;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;

public class ImageAssistant {

    private static final String TAG = "dorderix.ImageAssistant";

    public final MediaStoreBrowser browser;
    private ImageResizer resizer;
    private ExtensionContext extensionContext;

    public void initialise(int thumbSize, int designSize, String cacheDir) {

        // initialise only configures the browser; the resizer takes its sizes per call.
        browser.setThumbnailSize(thumbSize);
        browser.setDesignSize(designSize);
        browser.setCacheDir(cacheDir);
    }

    public void resizeImage(String srcPath, String destPath, int scaleMode, int width, int height, int quality) {
        // Created lazily and then reused for every later resize.
        if(resizer==null) {
            resizer = new ImageResizer(extensionContext);
        }
        resizer.resizeImage(new ImageResizer.ResizeParams(srcPath,destPath,scaleMode,width,height,quality));
    }

    public ImageAssistant(ExtensionContext context) {
        extensionContext = context;
        browser = new MediaStoreBrowser(extensionContext);
        resizer = null;
    }

}
