/*
 * Acts as the native extension's factory: the runtime asks for a context by type string and
 * createContext builds the matching object. A "DorderixContext" request creates and remembers a
 * shared static context, which every later typed context receives through setStaticContext; the
 * cookie context is returned before that step and never gets it. An "ImageAssistant" request also
 * records that context's assistant so a later "ImageSelection" request can hand its media browser
 * to the gallery context. Because of this state, call order matters: static context first, image
 * assistant before image selection.
 */
package au.dorderix.mobile.ane;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.location.LocationManagerContext;
import au.dorderix.mobile.ane.mixpanel.MixpanelContext;
import au.dorderix.mobile.ane.net.cookies.ClearCookiesExtensionContext;
import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;
import au.dorderix.mobile.ane.net.transfer.TransferServerLocatorContext;
import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;
import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;
import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Native extension entry point. Creates the context matching the requested context type;
 * all contexts other than the cookie and static contexts require the static context to exist first.
 */
public class DorderixExtension implements FREExtension
{
	private static String TAG = "dorderix.Extension";

    /**
     * Assistant of the most recently created ImageAssistant context; it is only read when building
     * the gallery context.
     */
    private ImageAssistant _assistant;

    /**
     * Latest context from a "DorderixContext" request; a repeated request replaces it, so contexts
     * created afterwards share the new one while earlier ones keep the old.
     */
    private DorderixContext _staticContext;

	public void initialize()
	{
        Log.i(TAG,"initialising");
        // Clearing both fields means a fresh initialisation needs the static context requested
        // again before any dependent type can be created.
        _assistant = null;
        _staticContext = null;
	}

	public FREContext createContext(String contextType)
	{
        Log.e(TAG,"Context type: " + contextType);
        if ("com.mmp.ClearCookiesANE".equals(contextType)) {
            return new ClearCookiesExtensionContext();
        }
        if ("DorderixContext".equals(contextType)) {
            _staticContext = new DorderixContext();
            return _staticContext;
        }
        DorderixContext context = null;
        // Without a prior "DorderixContext" request every other type falls through to a null
        // result.
        if(_staticContext!=null)
        {
            if ("ImageAssistant".equals(contextType))
            {

                ImageAssistantContext imageAssistantContext = new ImageAssistantContext();
                context = imageAssistantContext;
                // Kept so "ImageSelection" can reuse this assistant's MediaStoreBrowser rather
                // than a separate one.
                _assistant = imageAssistantContext.getAssistant();

            }
            else if ("LocationManager".equals(contextType))
            {
                context = new LocationManagerContext();
            }
            else if ("FTPClient".equals(contextType))
            {
                context = new FTPClientManagerContext();
            }
            else if ("ImageUploader".equals(contextType))
            {
                context = new ImageUploaderContext();
            }
            else if ("NetworkAssistant".equals(contextType))
            {
                context = new NetworkAssistantContext();
            }
            else if ("TransferServerLocator".equals(contextType))
            {
                context = new TransferServerLocatorContext();
            }
            else if ("NotificationsManager".equals(contextType))
            {
                context = new NotificationsManagerContext();
            }
            else if ("SVGRenderer".equals(contextType))
            {
                context = new SVGTextRendererContext();
            }
            else if ("ImageSelection".equals(contextType))
            {
                // Without an earlier "ImageAssistant" request there is no browser to share, so
                // null is returned at once, skipping the failure log below.
                if(_assistant==null)
                {
                    return null;
                }
                context = new GalleryControllerContext(_assistant.browser);

            }
            else if ("FacebookSDK".equals(contextType))
            {

                context = new FacebookSDKContext();
            }
            else if ("Mixpanel".equals(contextType)) {
                context = new MixpanelContext();
            }
        }
        // Reached with null both for unknown type strings and when the static context is missing;
        // both end with a null result and a logged error.
        if(context!=null)
        {
            context.setStaticContext(_staticContext);
        }
        else
        {
            Log.e(TAG,"Failed to create context: " + contextType);
        }

		return context;
	}

	public void dispose()
	{
        Log.i(TAG,"disposing");

	}

}
