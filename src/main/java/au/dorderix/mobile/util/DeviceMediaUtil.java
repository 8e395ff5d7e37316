/*
 * Reads image albums and counts from Android's MediaStore through a ContentResolver.
 * getExternalAlbums merges the current image buckets into a caller-kept list of ExternalAlbum
 * records. It clears their flags, recounts known buckets with countImages and flags any changes,
 * and appends buckets found outside the external storage directory as new. The list is mutated in
 * place and returned, so passing the previous result back in lets isNew and isUpdated report what
 * changed since the last scan.
 */
package au.dorderix.mobile.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaUtil {
	private static final String TAG = "dorderix.DeviceMediaUtil";
	
	/**
	 * One MediaStore image bucket; isNew and isUpdated describe only the latest getExternalAlbums
	 * call.
	 */
	public static class ExternalAlbum {
		public String id;
		public String name;
		public int count; 
		public boolean isNew;
		public boolean isUpdated;
		/**
		 * For an added album, the data path of the row that first produced it.
		 */
		public String checkPath;
		
		public String toString() {
			return name+" [id="+id+"] - "+count;
		}
	}
	
	/**
	 * Returns true if media scanner is still scanning
	 */
	public static boolean isMediaScannerScanning(ContentResolver contentResolver) {
		boolean result = false;
		Cursor cursor = contentResolver.query(MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		if (cursor != null) {
			// True only when the scanner query returns exactly one row naming the external volume;
			// no cursor or any other row count gives false.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns the device's external albums. 
	 * It will update count if the number of photos in a known album has changed.
	 * If there were new external albums added - add them to the list 
	 */
	public static List<ExternalAlbum> getExternalAlbums(ContentResolver contentResolver, List<ExternalAlbum> albums) {
		// Create the list if none was given
		if (albums == null) albums = new ArrayList<ExternalAlbum>();

		String baseCameraDir = Environment.getExternalStorageDirectory().getPath();
		// The provider places the selection inside parentheses in the WHERE clause. The unbalanced
		// parentheses here therefore become a filter on non-null _data followed by GROUP BY
		// bucket_id, giving one row per bucket.
		String selectionGroup = "_data IS NOT NULL) GROUP BY (bucket_id";
		// Only entries present on entry are searched below; albums appended during this scan sit
		// past this index.
		int albumCount = albums.size()-1;
		
		String[] projection = new String[] {
			"DISTINCT "+MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA
		};
		ExternalAlbum album;
		int count;

		// Flags are cleared first so that afterwards they mark only this scan's changes.
		for (int i = albumCount; i > -1; i --) {
			album = albums.get(i);
			album.isNew = false;
			album.isUpdated = false;
		}
				
		Cursor cursor;
		int bucketId, bucketName, data;
		try {
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionGroup, null, null);
			bucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			bucketName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		} catch (Exception e) {
			Log.e(TAG, "Failed to create cursor to read album images");
			// If the query or a column lookup fails, the list comes back with flags cleared and
			// nothing else changed.
			return albums;
		}
		
		if (!cursor.moveToFirst()) {
			Log.d(TAG, "Cursor is empty");
			cursor.close();
			return albums;
		}
		
		String bucketIdValue, bucketNameValue, dataValue;
		String path = null;
		boolean isNewAlbum;
		while (!cursor.isAfterLast()) {
			dataValue = cursor.getString(data);
			bucketIdValue = cursor.getString(bucketId);
			bucketNameValue = cursor.getString(bucketName);
			
			// Rows missing a bucket id, name or path are skipped.
			if ((bucketIdValue == null) || (bucketNameValue == null) || (dataValue == null)) {
				cursor.moveToNext();
				continue;
			}
			
			album = null;
			path = new File(dataValue).getParent();

			for (int i = albumCount; i > -1; i --) {
				// If the album already exists
				if (bucketIdValue.equals(albums.get(i).id)) {
					// A known album is recounted on every scan, and isUpdated is set only when the
					// count differs, for example 12 stored against 14 found.
					count = countImages(contentResolver, bucketIdValue);
					album = albums.get(i);
					if (count != album.count) {
						Log.d(TAG, "Updating: "+bucketNameValue+"["+bucketIdValue+"]");
						album.count = count;
						album.isUpdated = true;
					}
					break;
				}
			}
				
			// If any new albums outside the external storage directory are available - add them
			isNewAlbum = (album == null)
					&& (((path != null) && (!path.contains(baseCameraDir))) || ((path == null) && (baseCameraDir != null)));
			
			// The test is a substring match on the parent folder. With external storage at /ext, a
			// bucket in /ext/DCIM is not added, while one in /other/Pictures is added.
			if (isNewAlbum) {
				Log.d(TAG, "Adding: "+bucketNameValue+"["+bucketIdValue+"]");
				album = new ExternalAlbum();
				album.id = bucketIdValue;
				album.name = bucketNameValue;
				album.isNew = true;
				album.isUpdated = true;
				album.count = countImages(contentResolver, bucketIdValue);
				album.checkPath = dataValue;
				albums.add(album);
			}
			
			cursor.moveToNext();
		}
		cursor.close();
		
		
		return albums;
	}
	
	/**
	 * Return the number of images in the album
	 */
	public static int countImages(ContentResolver contentResolver, String albumId) {
		// A null resolver or album id returns 0 without querying.
		if ((contentResolver == null) || (albumId == null)) {
			Log.d(TAG, "Invalid arguments: contentResolver="+contentResolver+", albumId="+albumId);
			return 0;
		}
		
		String[] projection = new String[] {
			MediaStore.Images.Media._ID
		};
		
		String selection = MediaStore.Images.Media.BUCKET_ID+" = ?";
		String[] selectionArgs = new String[] { albumId };
		
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	public static int countImagesAddedSince(ContentResolver contentResolver, int time) {
		String[] projection = new String[] {
			MediaStore.Images.Media._ID
		};
			
		// MediaStore stores DATE_ADDED in seconds since the epoch, so time must be in seconds;
		// images added exactly at time are counted.
		String selection = MediaStore.Images.Media.DATE_ADDED+">=?";
		String[] selectionArgs = new String[] { String.valueOf(time) };
			
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		int count = cursor.getCount();
		cursor.close();
			
		return count;
	}
}
