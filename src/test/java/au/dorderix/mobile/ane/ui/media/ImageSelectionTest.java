/*
 * Drives the ImageSelection gallery end to end under Robolectric. Each test writes real JPEG files
 * to a temporary folder and registers them with the host as device photos. It then starts the
 * gallery from a JSON config and calls the extension's functions by name, checking grid contents,
 * tile state and the status events sent back. Loading is asynchronous, so helpers poll with until
 * for up to ten seconds. setUp must run first: it creates both contexts and initialises
 * ImageAssistant with the cache folder where thumbnails are later expected.
 */
package au.dorderix.mobile.ane.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import au.dorderix.mobile.ane.AirHost;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {
	/**
	 * Context name for every gallery call, and the prefix of every event code the tests wait for.
	 */
	private static final String IS = "ImageSelection";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new host for each test, so contexts and recorded events from one test do not reach the
	 * next.
	 */
	private AirHost host;
	private File cacheDir;

	@Before
	public void setUp() throws Exception {
		host = new AirHost();
		host.context("DorderixContext");
		host.context("ImageAssistant");
		cacheDir = tmp.newFolder("cache");
		host.call("ImageAssistant", "initialise", 100, 400, cacheDir.getPath());
	}

	/** An album of n JPEGs (p0 oldest ... p(n-1) newest); the photo named broken is not an image. */
	private String album(String name, int n, int broken) throws Exception {
		File dir = tmp.newFolder(name);
		String id = null;
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "p" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// A three-byte file keeps the .jpg name but cannot be decoded; pass -1 as broken
				// for an album with no bad photo.
				if (i == broken) {
					out.write(new byte[] {1, 2, 3});
				} else {
					// Each photo gets its own grey, i times 0x0A0A0A over opaque black; for
					// example p2 is 0xFF141414, so neighbouring thumbnails differ.
					bitmap(64, 48, 0xFF000000 | i * 0x0A0A0A).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			}
			// Modification times one second apart make p(n-1) the newest, which is why grid index
			// 0 holds the last file written.
			f.setLastModified(1600000000000L + i * 1000L);
			id = host.addPhoto(f);
		}
		// The id host.addPhoto gave the last photo, which the tests pass on as the album id.
		return id;
	}

	private static Bitmap bitmap(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private String png(String name, int color) throws Exception {
		File f = new File(tmp.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap(20, 20, color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	private void startGallery(int selectionMode, boolean visible) throws Exception {
		// A grid four images wide. selectionMode 0 makes an image tap preview and mode 1 makes it
		// toggle, as the two tap tests show. The checkbox bitmaps are written as PNG files first
		// because the config takes their paths.
		JSONObject config = new JSONObject().put("screenWidth", 480).put("screenHeight", 1400)
			.put("width", 480).put("height", 1400).put("thumbSize", 100).put("imagesPerRow", 4)
			.put("imagesSpacing", 4).put("selectionMode", selectionMode)
			.put("bmpCheckboxNormal", png("normal.png", 0xFFFFFFFF))
			.put("bmpCheckboxSelected", png("selected.png", 0xFF00FF00));
		host.call(IS, "init", config);
		// Passing false creates the view invisible, which the hidden-gallery test uses to hold
		// back loading.
		host.call(IS, "createView", visible);
	}

	/** Displays a device album and waits until its first count photos are on the grid. */
	private void showAlbum(String albumId, int count) {
		host.call(IS, "displayDeviceAlbum", albumId);
		// Waits on position count-1 rather than the adapter count; for example showAlbum(id, 21)
		// waits until index 20 holds an image.
		until(() -> adapter().getImage(count - 1) != null);
	}

	private GalleryView gallery() {
		// Searches the activity's content root for the GalleryView; this gives null once
		// disposeView has removed it, as the last test checks.
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof GalleryView) return (GalleryView) content.getChildAt(i);
		}
		return null;
	}

	private GalleryImagesAdapter adapter() {
		return (GalleryImagesAdapter) gallery().getAlbumGrid().getAdapter();
	}

	private GalleryTile tile(GridView grid, int position) {
		until(() -> grid.getChildCount() > position);
		// getChildAt counts from the first visible position, so the adapter position is shifted by
		// it to reach the right child.
		return (GalleryTile) grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private GalleryTile shownTile(GridView grid, int position) {
		// Looks the tile up again on each check and once more at the end, since the child at that
		// position can be rebound while waiting.
		until(() -> tile(grid, position).imageView.getVisibility() == View.VISIBLE);
		return tile(grid, position);
	}

	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails the test once ten seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs main-looper work posted in the next 20 ms, such as grid updates and status
			// events. The short sleep then gives other threads time to deliver results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private JSONObject event(String code) throws Exception {
		// Waits up to five seconds for an event with this code; if none comes, the test fails with
		// the code as the message.
		String[] event = host.awaitEvent(code, 5000);
		assertNotNull(code, event);
		return AirHost.data(event);
	}

	private boolean selected(int index) {
		return host.call(IS, "isImageSelected", index).getAsBool();
	}

	private String nativeUrl(int index) throws Exception {
		FREObject data = host.call(IS, "getImageAt", index);
		// getImageAt gives null for an empty index, so this returns null instead of throwing,
		// which the preview test relies on.
		return data == null ? null : new JSONObject(data.getAsString()).getString("nativeUrl");
	}

	@Test
	public void deviceAlbumFillsGridNewestFirstWithThumbnails() throws Exception {
		String albumId = album("camera", 25, -1);
		startGallery(0, true);
		assertNotNull(gallery());
		showAlbum(albumId, 25);

		assertEquals(25, adapter().getCount());
		// p24 was written last with the latest time, so it is first.
		assertTrue(nativeUrl(0).endsWith("/p24.jpg"));
		shownTile(gallery().getAlbumGrid(), 0);
		shownTile(gallery().getAlbumGrid(), 24);
		String thumb = adapter().getImage(0).getStoredPhoto().getThumbLocation();
		assertTrue(thumb.startsWith(cacheDir.getPath()) && new File(thumb).isFile());
	}

	@Test
	public void unreadablePhotoIsDroppedAndTrailingCountCorrected() throws Exception {
		// 22 photos with the newest, p21, broken: it is dropped, leaving 21, with p20 first and p0
		// at index 20.
		String albumId = album("camera", 22, 21);
		startGallery(0, true);
		// Waits for 21, not 22, since the broken photo never appears.
		showAlbum(albumId, 21);

		assertEquals(21, adapter().getCount());
		assertTrue(nativeUrl(0).endsWith("/p20.jpg"));
		assertTrue(nativeUrl(20).endsWith("/p0.jpg"));
	}

	@Test
	public void tapsSelectDeselectPreviewAndRespectSelectionAllowed() throws Exception {
		String albumId = album("camera", 3, -1);
		startGallery(0, true);
		showAlbum(albumId, 3);
		GalleryTile first = shownTile(gallery().getAlbumGrid(), 0);

		// In mode 0 the checkbox selects. The event carries width 64, from album's 64 by 48
		// bitmaps.
		first.checkBox.performClick();
		JSONObject data = event("ImageSelection.ImageSelected");
		assertTrue(data.getString("nativeUrl").endsWith("/p2.jpg"));
		assertEquals(64, data.getInt("width"));
		first.checkBox.performClick();
		assertTrue(event("ImageSelection.ImageDeselected").getString("nativeUrl").endsWith("/p2.jpg"));

		// A tap on the picture itself requests a preview and reports the tapped index instead of
		// selecting.
		shownTile(gallery().getAlbumGrid(), 1).imageView.performClick();
		assertEquals(1, event("ImageSelection.ImagePreviewRequested").getInt("index"));

		// With selection disallowed, a checkbox tap sends a prevented event and leaves index 0
		// unselected.
		host.call(IS, "setSelectionAllowed", false);
		first.checkBox.performClick();
		assertNotNull(host.awaitEvent("ImageSelection.ImageSelectionPrevented", 5000));
		assertFalse(selected(0));
	}

	@Test
	public void selectedGridAndPreviewKeepIndicesUntilFinished() throws Exception {
		String albumId = album("camera", 3, -1);
		startGallery(0, true);
		showAlbum(albumId, 3);
		// Selects p2 (index 0) and then p0 (index 2); the selected grid lists them in that order,
		// so p0 is at index 1.
		host.call(IS, "toggleImageAt", 0);
		host.call(IS, "toggleImageAt", 2);

		host.call(IS, "showSelectedImages");
		assertEquals(View.VISIBLE, gallery().getSelectionGrid().getVisibility());
		assertTrue(nativeUrl(1).endsWith("/p0.jpg"));
		assertTrue(selected(1));
		shownTile(gallery().getSelectionGrid(), 1).imageView.performClick();
		assertEquals(1, event("ImageSelection.ImagePreviewRequested").getInt("index"));
		// Deselecting p2 during preview keeps index 1 on p0. Only finishPreviewing closes the gap,
		// after which one image is left and index 1 is empty.
		host.call(IS, "toggleImageAt", 0);
		assertTrue(nativeUrl(1).endsWith("/p0.jpg"));
		host.call(IS, "finishPreviewing");
		assertNull(nativeUrl(1));

		host.call(IS, "hideSelectedImages");
		assertEquals(View.VISIBLE, gallery().getAlbumGrid().getVisibility());
		// Back on the album grid, p2's deselection stays and p0 at index 2 is still selected.
		assertFalse(selected(0));
		assertTrue(selected(2));
	}

	@Test
	public void selectAllReportsDoneAndGivesNewPhotos() throws Exception {
		String albumId = album("camera", 25, -1);
		startGallery(0, true);
		showAlbum(albumId, 25);

		// With argument 0, all 25 are selected in a single finished run, and getNewSelectedImages
		// lists them newest first.
		host.call(IS, "selectAllImages", 0);
		assertTrue(event("ImageSelection.AllImagesSelected").getBoolean("isDone"));
		FREArray photos = (FREArray) host.call(IS, "getNewSelectedImages");
		assertEquals(25, photos.getLength());
		assertTrue(photos.getObjectAt(0).getProperty("nativeUrl").getAsString().endsWith("/p24.jpg"));
		assertTrue(selected(24));
	}

	@Test
	public void selectAllStopsAtLimitAndCancelUndoesUnfinishedRun() throws Exception {
		String albumId = album("camera", 25, -1);
		startGallery(0, true);
		showAlbum(albumId, 25);
		host.call(IS, "toggleImageAt", 0);
		// Index 0 was selected first; the limited run still reaches index 5 and stops before 6.
		host.call(IS, "selectAllImages", 5);
		assertTrue(event("ImageSelection.AllImagesSelected").getBoolean("isDone"));
		assertTrue(selected(5));
		assertFalse(selected(6));
		host.call(IS, "deselectAllImages", false);

		// As the AS3 side would, cancel on the first, unfinished report of a run that started
		// before the first batch arrived.
		FREContext context = host.context(IS);
		// Records each event in host.events itself, since event() and awaitEvent read from there.
		// It cancels on an AllImagesSelected whose level contains false, the unfinished report.
		context.setStatusEventListener((code, level) -> {
			host.events.add(new String[] {code, level});
			if (code.equals("ImageSelection.AllImagesSelected") && level.contains("false")) {
				host.call(IS, "cancelSelectAll");
			}
		});
		host.call(IS, "displayDeviceAlbum", albumId);
		host.call(IS, "selectAllImages", 0);
		assertFalse(event("ImageSelection.AllImagesSelected").getBoolean("isDone"));
		until(() -> adapter().getImage(24) != null);
		// After all 25 have loaded and the looper settles, no further report may arrive. The
		// first, a middle and the last photo must all be unselected, showing the cancel undid the
		// run.
		host.settle(200, 2000);
		assertNull(host.awaitEvent("ImageSelection.AllImagesSelected", 0));
		assertFalse(selected(0) || selected(19) || selected(24));
	}

	@Test
	public void deselectionsAndModeZeroHasNoPendingList() throws Exception {
		String cameraId = album("camera", 3, -1);
		String otherId = album("other", 2, -1);
		startGallery(0, true);
		showAlbum(cameraId, 3);
		String newest = nativeUrl(0);
		host.call(IS, "toggleImageAt", 0);
		host.call(IS, "toggleImageAt", 1);
		host.call(IS, "commitSelections");
		// Both stay selected because they were committed before uncommitted selections were
		// cleared.
		host.call(IS, "clearUncommittedSelections");
		assertTrue(selected(0) && selected(1));

		// Deselects by nativeUrl under devicePhotos; newest is p2, at index 0.
		host.call(IS, "deselectImages", new JSONObject().put("devicePhotos", Collections.singletonList(newest)));
		assertFalse(selected(0));
		assertTrue(selected(1));

		showAlbum(otherId, 2);
		host.call(IS, "toggleImageAt", 0);
		// The selected grid afterwards holds only camera's p1: p2 was deselected above and the
		// other album's pick is cleared.
		host.call(IS, "deselectAllImages", true);
		assertFalse(selected(0));
		host.call(IS, "showSelectedImages");
		assertTrue(nativeUrl(0).endsWith("/camera/p1.jpg"));
		assertNull(nativeUrl(1));
	}

	@Test
	public void modeOneTapTogglesAndKeepsPendingListUntilCommit() throws Exception {
		String albumId = album("camera", 2, -1);
		startGallery(1, true);
		showAlbum(albumId, 2);

		// In mode 1, a tap on the picture toggles selection instead of requesting a preview.
		shownTile(gallery().getAlbumGrid(), 0).imageView.performClick();
		assertTrue(event("ImageSelection.ImageSelected").getString("nativeUrl").endsWith("/p1.jpg"));
		host.call(IS, "commitSelections");
		// Here, once committed, the photo no longer counts as selected in mode 1. A later toggle
		// is reported as a reselection, and clearing uncommitted selections drops it again.
		assertFalse(selected(0));
		host.call(IS, "toggleImageAt", 0);
		assertNotNull(host.awaitEvent("ImageSelection.ImageReselected", 5000));
		host.call(IS, "clearUncommittedSelections");
		assertFalse(selected(0));
	}

	@Test
	public void onlineAlbumAsksForInfoAndThumbnails() throws Exception {
		String thumbA = png("a.png", 0xFFFF0000);
		String thumbB = png("b.png", 0xFF0000FF);
		startGallery(0, true);
		// The null entry makes the gallery ask for index 0's info; the entry with only an id gets
		// a thumbnail request naming it and the album.
		host.call(IS, "displayOnlineAlbum", "web", Arrays.asList(null, new JSONObject().put("id", "b")));

		assertEquals(0, event("ImageSelection.ImageInfoRequested").getInt("index"));
		JSONObject thumbRequest = event("ImageSelection.ImageThumbRequested");
		assertEquals("b", thumbRequest.getString("id"));
		assertEquals("web", thumbRequest.getString("album"));

		// Fills index 0 by position and b by id and album name; both tiles must then show.
		host.call(IS, "updateImageAt", new JSONObject().put("id", "a").put("thumbUrl", thumbA), 0);
		host.call(IS, "setImageThumbnail", "b", "web", thumbB);
		shownTile(gallery().getAlbumGrid(), 0);
		shownTile(gallery().getAlbumGrid(), 1);
		assertEquals("a", new JSONObject(host.call(IS, "getImageAt", 0).getAsString()).getString("id"));
	}

	@Test
	public void tileReusedForAFilledPositionCancelsItsOwnOldRequest() throws Exception {
		startGallery(0, true);
		final List<Integer> canceled = new ArrayList<Integer>();
		// A separate adapter, not attached to the gallery, whose delegate accepts every request
		// and records each cancelled index.
		GalleryImagesAdapter grid = new GalleryImagesAdapter(host.activity,
			((GalleryControllerContext) host.context(IS)).getController().getConfig(),
			new GalleryImagesAdapter.Delegate() {
				public boolean imageAtIndexRequested(int index) { return true; }
				public void imageAtIndexRequestCanceled(int index) { canceled.add(index); }
				public void imageTapDetected(GalleryImage image) {}
				public boolean imageCheckboxTapDetected(GalleryImage image) { return false; }
			}, false);
		grid.setCount(6);
		// Positions 0, 2 and 5 each get a fresh view that waits on a request.
		grid.getView(0, null, null);
		View waitingOn2 = grid.getView(2, null, null);
		grid.getView(5, null, null);
		// the slots go, their requests stay pending, and an image fills position 0
		grid.setCount(0);
		grid.addImage(new GalleryImage(new StoredPhoto("a", null, null, 0), "web", true, null));

		// Reusing 2's view for the now filled position 0 must leave exactly 0 and then 2
		// cancelled; 5's view is not reused, so its request stays.
		grid.getView(0, waitingOn2, null);
		assertEquals(Arrays.asList(0, 2), canceled);
	}

	@Test
	public void hiddenGalleryPausesUntilShownThenCancelsAndLeaves() throws Exception {
		String albumId = album("camera", 25, -1);
		startGallery(0, false);
		assertEquals(View.INVISIBLE, gallery().getVisibility());
		showAlbum(albumId, 20);
		host.settle(200, 2000);
		// While the gallery is invisible, showAlbum got images up to index 19, but index 20 stays
		// empty even after the looper settles.
		assertNull(adapter().getImage(20));

		host.call(IS, "setVisibility", true);
		assertEquals(View.VISIBLE, gallery().getVisibility());
		// Once the gallery is visible, the remaining five photos load.
		until(() -> adapter().getImage(24) != null);

		host.call(IS, "cancelDisplay");
		// cancelDisplay empties the grid, and disposeView then takes the view out of the content
		// root.
		assertEquals(0, adapter().getCount());
		host.call(IS, "disposeView");
		assertNull(gallery());
	}
}
