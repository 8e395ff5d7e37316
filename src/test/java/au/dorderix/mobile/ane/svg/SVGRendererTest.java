/*
 * Tests the SVGRenderer context through host calls. registerFont and unregisterFont manage the
 * fonts that rendering may use. renderText wraps text into a box and returns "tspans" and a
 * "rect". render draws spans placed by the caller. Both write a PNG to the given path. Rendering
 * with a font that isn't registered, an empty path or an unreadable font returns null and writes
 * no file. Geometry is checked through the returned properties, and drawing through pixels decoded
 * from the PNG. Setup requires a DejaVu Sans file at a fixed system path.
 */
package au.dorderix.mobile.ane.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import au.dorderix.mobile.ane.AirHost;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SVGRendererTest {

    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static final String TEXT = "one two three four five six";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AirHost host;

    @Before
    public void setUp() {
        host = new AirHost();
        host.context("DorderixContext");
        assertTrue(new File(FONT).canRead()); // Debian package fonts-dejavu-core
    }

    /**
     * Arguments alternate key and value. A later duplicate key replaces the earlier one, and an
     * odd count throws when keyValues[i + 1] runs past the end.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * fill is a 0xRRGGBB integer; 0xFF0000 is drawn as the opaque ARGB pixel 0xFFFF0000.
     */
    private static Map<String, Object> style(String font, double size, int fill) {
        return map("fontFile", font, "fontSize", size, "fill", fill);
    }

    private boolean register(String fontFile) {
        return host.call("SVGRenderer", "registerFont", fontFile).getAsBool();
    }

    /**
     * Always 20-pixel black text in the test font, inside a box of the given width and height.
     */
    private FREObject renderText(String text, int alignment, String path, double width, double height) {
        return host.call("SVGRenderer", "renderText", text, true, alignment, path,
                style(FONT, 20, 0x000000), map("width", width, "height", height));
    }

    private static FREArray tspans(FREObject result) {
        return (FREArray) result.getProperty("tspans");
    }

    private static double num(FREObject object, String name) {
        return object.getProperty(name).getAsDouble();
    }

    /**
     * Needs an exact ARGB match, so only fully covered pixels count, not antialiased edges.
     */
    private static boolean hasPixel(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    public void registerFontAcceptsReadableFontsAndUnregisterForgetsThem() throws Exception {
        File notAFont = tmp.newFile("font.ttf");
        // A missing file, an empty file and a file holding plain text are all refused; only the
        // real font is accepted.
        assertFalse(register(new File(tmp.getRoot(), "missing.ttf").getPath()));
        assertFalse(register(notAFont.getPath()));
        File brokenFont = tmp.newFile("broken.ttf");
        Files.write(brokenFont.toPath(), "not a font".getBytes("UTF-8"));
        assertFalse(register(brokenFont.getPath()));
        assertTrue(register(FONT));
        assertNotNull(renderText("Hi", 0, tmp.getRoot() + "/a.png", 100, 100));

        host.call("SVGRenderer", "unregisterFont", FONT);
        // Once the font is unregistered, the same render returns null.
        assertNull(renderText("Hi", 0, tmp.getRoot() + "/b.png", 100, 100));
    }

    @Test
    public void renderTextDrawsWrappedTextInFontAndColour() {
        File png = new File(tmp.getRoot(), "out/text.png");
        // Before the font is registered the call returns null, and no file appears, including its
        // "out" folder.
        assertNull(host.call("SVGRenderer", "renderText", TEXT, true, 0, png.getPath(),
                style(FONT, 40, 0xFF0000), map("width", 400.0, "height", 400.0)));
        assertFalse(png.exists());

        register(FONT);
        FREObject result = host.call("SVGRenderer", "renderText", TEXT, true, 0, png.getPath(),
                style(FONT, 40, 0xFF0000), map("width", 400.0, "height", 400.0));

        FREArray spans = tspans(result);
        assertTrue(spans.getLength() > 1);
        assertTrue(spans.getObjectAt(0).getProperty("text").getAsString().startsWith("one two"));
        // The first line sits at y 0; with 40-pixel text, the second line must start more than 40
        // below it.
        assertEquals(0, num(spans.getObjectAt(0), "y"), 0);
        assertTrue(num(spans.getObjectAt(1), "y") > 40);
        FREObject rect = result.getProperty("rect");
        assertTrue(num(rect, "width") <= 400 && num(rect, "height") <= 400);

        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // The corner pixel is fully transparent, so the background isn't filled.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertTrue(hasPixel(bitmap, 0xFFFF0000));
        assertTrue(bitmap.getWidth() > num(rect, "width") && bitmap.getHeight() > num(rect, "height"));
    }

    @Test
    public void renderDrawsSpansIntoPngSizedToThem() {
        register(FONT);
        File png = new File(tmp.getRoot(), "spans.png");
        Map<String, Object> blue = style(FONT, 30, 0x0000FF);
        // "Top" uses the default style passed last, 20-pixel black. "Low" has its own 30-pixel
        // blue style.
        FREObject result = host.call("SVGRenderer", "render", Arrays.asList(
                map("text", "Top", "x", 0, "y", 0),
                map("text", "Low", "x", 0, "y", 50, "style", blue)), png.getPath(), style(FONT, 20, 0));

        assertNull(result.getProperty("tspans"));
        FREObject rect = result.getProperty("rect");
        // "Low" starts at y 50 and is 30 pixels tall, so the box must be taller than 80.
        assertTrue(num(rect, "height") > 50 + 30);
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertTrue(bitmap.getWidth() > num(rect, "width") && bitmap.getHeight() > num(rect, "height"));
        assertTrue(hasPixel(bitmap, 0xFF000000) && hasPixel(bitmap, 0xFF0000FF));

        // An empty output path makes the call return null.
        assertNull(host.call("SVGRenderer", "render", Arrays.asList(map("text", "x")), "", style(FONT, 20, 0)));
        File other = new File(tmp.getRoot(), "other.png");
        assertNull(host.call("SVGRenderer", "render", Arrays.asList(map("text", "x")), other.getPath(),
                style("/no/such.ttf", 20, 0)));
        assertFalse(other.exists());
    }

    @Test
    public void wrappingGrowsTheBoxUntilTheTextFits() {
        register(FONT);
        String path = tmp.getRoot() + "/w.png";
        // The same text in a box 100 wide, first 1000 and then 30 high. The flat box can't hold
        // the lines, so the width grows past 100 and fewer lines result, while the tall box stays
        // within 101, allowing one pixel.
        FREObject tall = renderText(TEXT, 0, path, 100, 1000);
        FREObject flat = renderText(TEXT, 0, path, 100, 30);
        FREObject longWord = renderText("incomprehensibilities ok", 0, path, 20, 1000);
        FREObject paragraphs = renderText("a\nb", 0, path, 1000, 1000);

        assertTrue(num(tall.getProperty("rect"), "width") <= 101);
        assertTrue(num(flat.getProperty("rect"), "width") > 100);
        assertTrue(tspans(flat).getLength() < tspans(tall).getLength());
        for (FREObject result : new FREObject[] {tall, flat}) {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < tspans(result).getLength(); i++) {
                joined.append(i > 0 ? " " : "").append(tspans(result).getObjectAt(i).getProperty("text").getAsString());
            }
            // Lines joined by single spaces give back the input text, so wrapping drops only the
            // spaces where lines break.
            assertEquals(TEXT, joined.toString());
        }
        // A word wider than the 20-pixel box is not split; it stays whole on its own line.
        assertEquals("incomprehensibilities", tspans(longWord).getObjectAt(0).getProperty("text").getAsString());
        assertEquals(2, tspans(paragraphs).getLength());
    }

    @Test
    public void alignmentPlacesLinesWithinTheWidestLine() {
        register(FONT);
        String path = tmp.getRoot() + "/a.png";
        // The newline forces two lines, the second much shorter than the first.
        String text = "wide wide\ni";
        FREArray left = tspans(renderText(text, 0, path, 1000, 1000));
        FREArray right = tspans(renderText(text, 1, path, 1000, 1000));
        FREArray centre = tspans(renderText(text, 2, path, 1000, 1000));

        assertEquals(2, right.getLength());
        assertEquals(0, num(left.getObjectAt(1), "x"), 0);
        // A shorter right-aligned line starts further in; centred, it starts half as far in.
        assertTrue(num(right.getObjectAt(1), "x") > num(right.getObjectAt(0), "x") + 50);
        for (int i = 0; i < 2; i++) {
            // Centred offsets are half the right-aligned ones, within 0.01.
            assertEquals(num(right.getObjectAt(i), "x") / 2, num(centre.getObjectAt(i), "x"), 0.01);
        }
    }

    @Test
    public void relativeSpansFollowThePreviousSpan() {
        register(FONT);
        String path = tmp.getRoot() + "/r.png";
        Map<String, Object> style = style(FONT, 20, 0);
        // A single "AB" span gives the reference width and height for the two-span render.
        FREObject one = host.call("SVGRenderer", "render", Arrays.asList(map("text", "AB", "x", 0, "y", 0)),
                path, style).getProperty("rect");
        FREObject two = host.call("SVGRenderer", "render", Arrays.asList(map("text", "AB", "x", 0, "y", 0),
                map("text", "AB", "dx", 10, "dy", 30)), path, style).getProperty("rect");

        // The second span starts where the first one's text ends, plus dx, and dy below it.
        assertEquals(2 * num(one, "width") + 10, num(two, "width"), 1);
        // The second span adds exactly its dy of 30 to the height.
        assertEquals(num(one, "height") + 30, num(two, "height"), 0.01);
    }
}
