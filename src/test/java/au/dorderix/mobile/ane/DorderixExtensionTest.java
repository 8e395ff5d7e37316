package au.dorderix.mobile.ane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.dorderix.mobile.ane.net.cookies.ClearCookiesExtensionContext;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorderixExtensionTest {

    @Test
    public void otherContextsNeedTheStaticContextFirst() {
        DorderixExtension extension = new AirHost().extension;
        // Before DorderixContext exists, only the cookies context can be created; ImageAssistant
        // and NetworkAssistant are refused.
        assertTrue(extension.createContext("com.mmp.ClearCookiesANE") instanceof ClearCookiesExtensionContext);
        assertNull(extension.createContext("ImageAssistant"));
        assertNull(extension.createContext("NetworkAssistant"));

        assertNotNull(extension.createContext("DorderixContext"));
        assertNull(extension.createContext("NoSuchType"));
        // DorderixContext is still not enough for ImageSelection, which is created only after
        // ImageAssistant exists.
        assertNull(extension.createContext("ImageSelection"));
        assertNotNull(extension.createContext("ImageAssistant"));
        assertTrue(extension.createContext("ImageSelection") instanceof GalleryControllerContext);
        assertTrue(extension.createContext("com.mmp.ClearCookiesANE") instanceof ClearCookiesExtensionContext);
    }
}
