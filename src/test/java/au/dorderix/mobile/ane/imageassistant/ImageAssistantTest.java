/*
 * Runs the ImageAssistant extension calls against grey JPEGs that each test writes under a
 * temporary root and registers with host.addPhoto. The id that addPhoto returns is the album id
 * the calls take and the results report. setUp opens the host and initialises the context before
 * every test, so every expected output path is built from the same cache folder. Asynchronous
 * results arrive as named events whose JSON data the tests check. The image tests also decode the
 * files those events name, so the reported size and the written size must agree.
 */
package au.dorderix.mobile.ane.imageassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import au.dorderix.mobile.ane.AirHost;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ImageAssistant context's jobs, through the extension, on JPEG files in the media store
 * stand-in: thumbnails 100 (fill), design images 200 (fit).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAssistantTest {

    /**
     * Context name passed as the first argument of every host.call in this class.
     */
    private static final String IA = "ImageAssistant";

    /**
     * JUnit creates a fresh root for each test and deletes it afterwards, so albums, photos and
     * cache output never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AirHost host;
    private File cache;

    @Before
    public void setUp() {
        host = new AirHost();
        // The DorderixContext context is opened before the first ImageAssistant call is made.
        host.context("DorderixContext");
        cache = new File(tmp.getRoot(), "cache");
        // Arguments are the thumbnail size 100, the design size 200 and the cache path; outputs
        // are later expected under cache/thumbnails, cache/design and cache/uploads.
        host.call(IA, "initialise", 100, 200, cache.getPath());
    }

    /** Writes a grey JPEG of that size in the album folder, modified at that second. */
    private File jpeg(String album, String name, int width, int height, long second) throws IOException {
        // Each album is a folder directly under the temporary root, so photos written with the
        // same album name share one parent folder.
        File file = new File(tmp.getRoot(), album + "/" + name);
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // photo in the same album.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // setLastModified takes milliseconds, so second 2000 becomes 2,000,000 ms; the album
        // thumbnail test reads it back as creationDate 2000.
        file.setLastModified(second * 1000);
        return file;
    }

    private JSONObject await(String code) throws Exception {
        // Waits up to 10000 ms; passing the event code as the assertion message names the event
        // that never came.
        String[] event = host.awaitEvent(code, 10000);
        assertNotNull(code, event);
        return AirHost.data(event);
    }

    /** Asserts a successful result of that size, and that the file it names has that size. */
    private static void assertImage(JSONObject data, String path, int width, int height) throws Exception {
        // The whole JSON is the failure message, so a failed job's details show in the test
        // output.
        assertTrue(data.toString(), data.getBoolean("success"));
        assertEquals(path, data.getString("path"));
        assertEquals(width, data.getInt("width"));
        assertEquals(height, data.getInt("height"));
        // Checks the file on disk as well as the reported numbers.
        assertFileSize(path, width, height);
    }

    private static void assertFileSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the JPEG header, which fills outWidth and outHeight
        // without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Comparing one "WxH" string reports both dimensions in a single failure message.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    @Test
    public void loadAlbumsGivesOneEntryPerBucketWithItsCount() throws Exception {
        // The id addPhoto returns is what the assertions below expect as the Holidays album id;
        // b.jpg goes into the same folder.
        String holidays = host.addPhoto(jpeg("Holidays", "a.jpg", 40, 30, 1000));
        host.addPhoto(jpeg("Holidays", "b.jpg", 40, 30, 1001));
        String pets = host.addPhoto(jpeg("Pets", "c.jpg", 40, 30, 1002));

        host.call(IA, "loadAlbums");
        // loadAlbums reports its result through an event, so getAlbums is read only after
        // DEVICE_ALBUMS_READY arrives.
        assertTrue(await("DEVICE_ALBUMS_READY").getBoolean("success"));

        FREArray albums = (FREArray) host.call(IA, "getAlbums");
        // Keyed by album name with "id:count" values, so each assertion checks an album's id and
        // photo count together.
        Map<String, String> found = new HashMap<String, String>();
        // FREArray gives its length as a long, so the index is a long too.
        for (long i = 0; i < albums.getLength(); i++) {
            FREObject album = albums.getObjectAt(i);
            found.put(album.getProperty("name").getAsString(),
                    album.getProperty("id").getAsString() + ":" + album.getProperty("count").getAsInt());
        }
        // Three photos in two folders give exactly two albums: Holidays with 2 photos and Pets
        // with 1.
        assertEquals(2, found.size());
        assertEquals(holidays + ":2", found.get("Holidays"));
        assertEquals(pets + ":1", found.get("Pets"));
    }

    @Test
    public void albumThumbnailIsTheNewestPhotoWithItsDetails() throws Exception {
        // old.jpg is stamped 1000 s and new.jpg 2000 s, so new.jpg is the newest photo in Camera.
        String album = host.addPhoto(jpeg("Camera", "old.jpg", 400, 200, 1000));
        File newest = jpeg("Camera", "new.jpg", 120, 240, 2000);
        ExifInterface exif = new ExifInterface(newest.getPath());
        // Stores ROTATE_90 in the EXIF data; the expected orientation property below is this
        // value.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // saveAttributes rewrites the file and so changes its modified time, which is why it is
        // set back to 2000 s here.
        newest.setLastModified(2000 * 1000);
        host.addPhoto(newest);
        // the thumbnail of media store row 2, as the gallery saves it
        File thumb = jpeg("cache/thumbnails", "2.jpg", 50, 100, 2000);

        // The thumbnail is requested by the id of the album that both Camera photos share.
        host.call(IA, "createAlbumThumbnail", album);
        await("ALBUM_THUMBNAIL_READY");

        FREObject photo = host.call(IA, "getAlbumThumbnail");
        assertEquals(0, photo.getProperty("index").getAsInt());
        assertEquals(newest.getAbsolutePath(), photo.getProperty("nativeUrl").getAsString());
        // The expected thumbUrl is the file written just above into the cache folder, not a file
        // produced by this call.
        assertEquals(thumb.getPath(), photo.getProperty("thumbUrl").getAsString());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, photo.getProperty("orientation").getAsInt());
        // Width and height are the stored 120 by 240, unswapped despite the 90 degree orientation.
        assertEquals(120, photo.getProperty("width").getAsInt());
        assertEquals(240, photo.getProperty("height").getAsInt());
        assertEquals(2000, photo.getProperty("creationDate").getAsDouble(), 0);
    }

    @Test
    public void onlyTheNewestAlbumThumbnailRequestReports() throws Exception {
        String holidays = host.addPhoto(jpeg("Holidays", "a.jpg", 40, 30, 1000));
        File pet = jpeg("Pets", "c.jpg", 40, 30, 1002);
        String pets = host.addPhoto(pet);

        // The Holidays request starts first and is then superseded by the Pets request.
        host.call(IA, "createAlbumThumbnail", holidays);
        // the first fetch ends on its thread, and its results wait on the main looper
        Thread.sleep(500);
        host.call(IA, "createAlbumThumbnail", pets);
        await("ALBUM_THUMBNAIL_READY");

        // The one ALBUM_THUMBNAIL_READY received belongs to the newer Pets request.
        assertEquals(pet.getAbsolutePath(), host.call(IA, "getAlbumThumbnail").getProperty("nativeUrl").getAsString());
        // Gives a late Holidays result time to arrive; the empty queue afterwards shows it was
        // never reported.
        host.settle(200, 2000);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void processImageThumbnailFillsTheThumbnailSquare() throws Exception {
        File photo = jpeg("Camera", "p.jpg", 400, 300, 1000);
        String album = host.addPhoto(photo);

        host.call(IA, "processImageThumbnail", photo.getPath(), album);

        // Fill scales the shorter side to the square: 300 becomes 100, a factor of 1/3, so the
        // width is 400/3 = 133.3, kept as 133.
        assertImage(await("THUMBNAIL_IMAGE_READY"), cache + "/thumbnails/" + album + "_1.jpg", 133, 100);
    }

    @Test
    public void processImageForDesignFitsTheDesignSizeAndKeepsSmallerOriginals() throws Exception {
        File large = jpeg("Camera", "large.jpg", 400, 300, 1000);
        File small = jpeg("Camera", "small.jpg", 150, 90, 1001);
        String album = host.addPhoto(large);
        host.addPhoto(small);

        host.call(IA, "processImageForDesign", large.getPath(), album);
        // Fit scales the longer side to 200: a factor of 0.5 turns 400x300 into 200x150.
        assertImage(await("DESIGN_IMAGE_READY"), cache + "/design/" + album + "_1.jpg", 200, 150);

        host.call(IA, "processImageForDesign", small.getPath(), album);
        // 150x90 already fits within 200, so the result names the original file at its own size.
        assertImage(await("DESIGN_IMAGE_READY"), small.getPath(), 150, 90);
    }

    @Test
    public void processImageForUploadFitsTheGivenBox() throws Exception {
        File photo = jpeg("Camera", "p.jpg", 400, 300, 1000);
        String album = host.addPhoto(photo);

        // Box 80x80 at quality 70: fitting 400x300 uses a factor of 0.2, giving 80x60.
        host.call(IA, "processImageForUpload", photo.getPath(), album, 80, 80, 70);

        assertImage(await("UPLOAD_IMAGE_READY"), cache + "/uploads/" + album + "_1.jpg", 80, 60);
    }

    @Test
    public void processingAnImageTheMediaStoreDoesNotKnowFails() throws Exception {
        String album = host.addPhoto(jpeg("Camera", "known.jpg", 400, 300, 1000));
        // unknown.jpg is written to disk but never added to the media store.
        File unknown = jpeg("Camera", "unknown.jpg", 400, 300, 1001);

        host.call(IA, "processImageThumbnail", unknown.getPath(), album);

        JSONObject data = await("THUMBNAIL_IMAGE_READY");
        assertFalse(data.getBoolean("success"));
        assertEquals("Could not find image id", data.getString("details"));
        // A failed result carries details but no path.
        assertFalse(data.has("path"));
    }

    @Test
    public void resizeImageWritesTheFitFillAndExactFillSizes() throws Exception {
        String src = jpeg("src", "wide.jpg", 400, 200, 1000).getPath();
        String dest = new File(tmp.getRoot(), "out/resized.jpg").getPath();
        // Source is 400x200. Mode 0 fits it (factor 0.25, giving 100x50), mode 1 fills the 100x100
        // box, and mode 2 gives exactly the requested 60x90.
        int[][] cases = {
            // scaleMode, width, height, expected width, expected height
            {0, 100, 100, 100, 50},
            {1, 100, 100, 100, 100},
            {2, 60, 90, 60, 90},
        };
        for (int[] c : cases) {
            // Every case writes to the same destination at quality 80, so each one overwrites the
            // previous output before its size is checked.
            host.call(IA, "resizeImage", src, dest, c[0], c[1], c[2], 80);
            JSONObject data = await("IMAGE_RESIZING_COMPLETE");
            assertTrue(data.toString(), data.getBoolean("success"));
            assertFileSize(dest, c[3], c[4]);
        }
    }

    @Test
    public void resizeImageReportsAMissingSourceAndANonPositiveSize() throws Exception {
        String src = jpeg("src", "wide.jpg", 400, 200, 1000).getPath();
        String dest = new File(tmp.getRoot(), "out/resized.jpg").getPath();

        // A missing source is rejected with its own message.
        host.call(IA, "resizeImage", src + ".missing", dest, 0, 100, 100, 80);
        JSONObject data = await("IMAGE_RESIZING_COMPLETE");
        assertFalse(data.getBoolean("success"));
        assertEquals("Image file does not exist", data.getString("details"));

        // A width of 0 is rejected before any output is made; the check below shows neither
        // failing call created the destination.
        host.call(IA, "resizeImage", src, dest, 0, 0, 100, 80);
        data = await("IMAGE_RESIZING_COMPLETE");
        assertFalse(data.getBoolean("success"));
        assertEquals("Invalid resize dimensions", data.getString("details"));
        assertFalse(new File(dest).exists());
    }
}
