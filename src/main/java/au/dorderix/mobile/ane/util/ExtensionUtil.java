/*
 * Converts native photo data into ActionScript objects and reads typed values from ActionScript
 * objects with fallbacks. Conversion builds DevicePhoto objects from StoredPhoto fields and fills
 * a vector with one DevicePhoto per gallery image. The readers look up a property only when the
 * object owns it, then convert it. They return the caller's default whenever the object or
 * property is absent or conversion throws, so no reader passes an exception to its caller.
 */
package au.dorderix.mobile.ane.util;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryImage;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionUtil {
	/**
	 * ActionScript class name used both to instantiate each DevicePhoto and as the element type of
	 * the vector.
	 */
	public static final String AS3_FQCN_DEVICE_PHOTO = "au.dorderix.mobile.ane.DevicePhoto";

	private static String TAG = "dorderix.ExtensionUtil";

	/**
	 * Converts StoredPhoto to au.dorderix.mobile.ane.DevicePhoto 
	 * @param photo the photo to convert
	 * @param markAvailable if true, the photo is marked as available to AS3
	 * @return DevicePhoto FREObject, null if it could not be created or photo == null
	 */
	public static FREObject storedPhotoToDevicePhoto(StoredPhoto photo, boolean markAvailable) {
		if (photo == null) return null;

		FREObject devicePhoto = null;
		try {
			devicePhoto = FREObject.newObject(AS3_FQCN_DEVICE_PHOTO, null);
			devicePhoto.setProperty("index", FREObject.newObject(photo.index));
			devicePhoto.setProperty("nativeUrl", FREObject.newObject(photo.getFullSizeLocation()));
			// thumbUrl is set only when the photo reports that its thumbnail exists, so otherwise
			// ActionScript sees no thumbUrl.
			if (photo.getThumbnailExists()) {
				devicePhoto.setProperty("thumbUrl", FREObject.newObject(photo.getThumbLocation()));
			}
			devicePhoto.setProperty("orientation", FREObject.newObject(photo.getOrientation()));
			devicePhoto.setProperty("width", FREObject.newObject(photo.originalSize.width));
			devicePhoto.setProperty("height", FREObject.newObject(photo.originalSize.height));
			devicePhoto.setProperty("creationDate", FREObject.newObject(photo.getCreationDate()));
			// The photo is marked available only after every property was set; if a step throws,
			// the object built so far (or null, if creation failed) is returned unmarked.
			if (markAvailable) photo.isAS3Available = true;
		} catch (Exception e) {
			Log.e(TAG, "storedPhotoToDevicePhoto", e);
		}

		return devicePhoto;
	}

	/**
	 * Converts the stored photos of the gallery images to a vector of DevicePhoto objects
	 * @param imgList the gallery images
	 * @param markAvailable if true, the photos are marked as available to AS3
	 * @return the vector, null if imgList == null
	 */
	public static FREArray galleryImagesToVector(List<GalleryImage> imgList, boolean markAvailable) {
		if (imgList == null) return null;

		FREArray vector = null;
		try {
			// The vector gets the list's length and is not fixed-size. An element is null where
			// conversion returned null, and a failure partway through returns the vector as filled
			// so far.
			vector = FREArray.newArray(AS3_FQCN_DEVICE_PHOTO, imgList.size(), false);
			for (int i = 0; i < imgList.size(); i ++) {
				vector.setObjectAt(i, storedPhotoToDevicePhoto(imgList.get(i).getStoredPhoto(), markAvailable));
			}
		} catch (Exception e) {
			Log.e(TAG, "storedPhotosToVector", e);
		}

		return vector;
	}
	
	public static FREObject getProperty(FREObject object, String key) {
		try {
			if (object == null) return null;
			
			FREObject keyArg = FREObject.newObject(key);
			// Only own properties are read; an absent key, a null object or any thrown error all
			// give null.
			if (getBoolean(object.callMethod("hasOwnProperty", new FREObject[] { keyArg }), false)) {
				return object.getProperty(key);
			}
		} catch (Exception e) {}
		return null;
	}
	
	public static String getString(FREObject object, String key, String defaultValue) {
		return getString(getProperty(object, key), defaultValue);
	}
	
	/**
	 * A null object or a failed conversion gives defaultValue; the other typed readers follow the
	 * same rule.
	 */
	public static String getString(FREObject object, String defaultValue) {
		try {
			return (object != null) ? object.getAsString() : defaultValue;
		} catch (Exception e) {}
		return defaultValue;
	}
	
	public static float getNumber(FREObject object, String key, float defaultValue) {
		return getNumber(getProperty(object, key), defaultValue);
	}
	
	public static float getNumber(FREObject object, float defaultValue) {
		try {
			// The ActionScript number is read as a double and narrowed to float, so large or very
			// precise values lose precision.
			return (object != null) ? (float) object.getAsDouble() : defaultValue;
		} catch (Exception e) {}
		return defaultValue;
	}
	
	public static int getInteger(FREObject object, String key, int defaultValue) {
		return getInteger(getProperty(object, key), defaultValue);
	}
	
	public static int getInteger(FREObject object, int defaultValue) {
		try {
			return (object != null) ? object.getAsInt() : defaultValue;
		} catch (Exception e) {}
		return defaultValue;
	}
	
	public static boolean getBoolean(FREObject object, String key, boolean defaultValue) {
		return getBoolean(getProperty(object, key), defaultValue);
	}
	
	public static boolean getBoolean(FREObject object, boolean defaultValue) {
		try {
			return (object != null) ? object.getAsBool() : defaultValue;
		} catch (Exception e) {}
		return defaultValue;
	}
	
	public static JSONObject getJSONObject(FREObject freObj, JSONObject defaultValue) {
		// A null FREObject becomes the text "null", which is not a JSON object, so the constructor
		// throws and defaultValue is returned; any other text that does not parse as an object
		// ends the same way.
		String rawVal = getString(freObj, "null");
		
		try {
			JSONObject jsonObj = new JSONObject(rawVal);
			if (JSONObject.NULL.equals(jsonObj)) {
				jsonObj = null;
			}
			return jsonObj;
		} catch (JSONException e) {}

		return defaultValue;
	}
}
