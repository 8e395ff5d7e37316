package au.dorderix.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;

public class BitmapUtil {
	private static final String TAG = "dorderix.BitmapUtil";
	
	public static final int THUMBNAIL_MODE_FIT = 0;
	public static final int THUMBNAIL_MODE_FILL = 1;
	public static final int THUMBNAIL_MODE_FILL_FAST = 2;
	
	public static class BitmapSize {
		public int width;
		public int height;
	}
	
	/**
	 * Returns null when the file does not exist or cannot be decoded.
	 */
	public static BitmapSize getBitmapSize(String path) {
		File file = new File(path);
		if (!file.exists()) return null;
		
		BitmapSize size = new BitmapSize();
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds decode reports -1 when it fails; the full decode then costs a whole bitmap in
		// memory.
		if ((options.outWidth < 0) || (options.outHeight < 0)) {
			// If there is not bounds data try to load the full image
			Log.d(TAG, "Could not determine via bounds, loading full image");
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory error");
				bitmap = null;
			}
			
			if (bitmap == null) {
				Log.w(TAG, "Full image could not be loaded.");
				return null;
			}
			size.width = bitmap.getWidth();
			size.height = bitmap.getHeight();
			bitmap.recycle();
		} else {
			size.width = options.outWidth;
			size.height = options.outHeight;
		}
		
		return size;
	}
	
	public static BitmapSize getBitmapSize(byte[] bytes) {
		BitmapSize size = new BitmapSize();
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		
		// Zero or negative (-1 when the bounds decode fails) bounds mean no bounds data.
		if ((options.outWidth <= 0) || (options.outHeight <= 0)) {
			// If there is not bounds data try to load the full image
			Log.d(TAG, "Could not determine via bounds, loading full image");
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory error");
				bitmap = null;
			}
			
			if (bitmap == null) {
				Log.w(TAG, "Full image could not be loaded.");
				return null;
			}
			size.width = bitmap.getWidth();
			size.height = bitmap.getHeight();
			bitmap.recycle();
		} else {
			size.width = options.outWidth;
			size.height = options.outHeight;
		}
		
		return size;
	}
	
	/**
	 * Returns the EXIF thumbnail only if its aspect ratio is within maxDifferenceRatio of the
	 * image and both sides reach minSize; otherwise null.
	 */
	public static byte[] extractThumbnailBytesFromExif(ExifInterface exif, BitmapSize imageSize, int minSize, float maxDifferenceRatio) {
		int imgWidth = imageSize.width;
		int imgHeight = imageSize.height;
		
		// First determine what EXIF thumb is available
		byte[] exifThumb = null;
		if (exif.hasThumbnail()) {
			exifThumb = exif.getThumbnail();
			if (exifThumb != null) {
				int exifThumbWidth = 0;
				int exifThumbHeight = 0;

				// Try to get the bounds of the thumbnail image
				Options exifThumbOptions = new Options();
				exifThumbOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(exifThumb, 0, exifThumb.length, exifThumbOptions);

				// Checks if we are able to get the dimensions without loading the full image
				if ((exifThumbOptions.outWidth == 0) || (exifThumbOptions.outHeight == 0)) {
					// If there is not bounds data try to load the full image
					Log.d(TAG, "Could not determine via bounds, loading thumbnail");
					Bitmap bitmap = BitmapFactory.decodeByteArray(exifThumb, 0, exifThumb.length);
					if (bitmap != null) {					
						exifThumbWidth = bitmap.getWidth();
						exifThumbHeight = bitmap.getHeight();
						bitmap.recycle();
					}
				} else {
					exifThumbWidth = exifThumbOptions.outWidth;
					exifThumbHeight = exifThumbOptions.outHeight;
				}

				// Get image and thumb ratio
				float imgRatio = (float) imgWidth / imgHeight;
				float thumbRatio = (float) exifThumbWidth / exifThumbHeight;

				// Check that the EXIF thumb ratio is not too different from the image
				float ratioDiff = Math.abs(imgRatio - thumbRatio);
				// Written as not-greater so a NaN ratio, from a zero height, passes this check.
				if (!(ratioDiff > maxDifferenceRatio)) {

					// Check the thumb is not too small for the need
					if ((exifThumbWidth < minSize) || (exifThumbHeight < minSize)) {
						exifThumb = null;
						Log.d(TAG, "Exif thumbnail is too small, required: "+minSize+"x"+minSize);
					} else {
						Log.d(TAG, "EXIF thumbnail exist, difference=" + ratioDiff);
					}

				} else {
					exifThumb = null;
					Log.d(TAG, "Too big difference between thumbnail and full size image, difference=" + ratioDiff);
				}
			}
		}
		
		return exifThumb;
	}
	
	private static BitmapFactory.Options getDownsamplingOptions(int reqWidth, int reqHeight, int mode, BitmapSize imageSize) {
		int imgWidth = imageSize.width;
		int imgHeight = imageSize.height;
		
		// To help with non integer sample size we divide size before
		int smallWidth = imgWidth / 2;
		int smallHeight = imgHeight / 2;
		
		// Find the best inSampleSize value
		int inSampleSize = 1;
		if (mode == THUMBNAIL_MODE_FIT) {
		    // FIT keeps sampling while either side is still large, FILL only while both are.
		    while(((smallWidth/inSampleSize) >= reqWidth) || ((smallHeight/inSampleSize) >= reqHeight)) {
		        inSampleSize *= 2;
		    }
		} else {
		    while(((smallWidth/inSampleSize) >= reqWidth) && ((smallHeight/inSampleSize) >= reqHeight)) {
		        inSampleSize *= 2;
		    }
		    
		    // Check if we need one more iteration as we will have to scale the image up anyway
		    if (mode == THUMBNAIL_MODE_FILL_FAST) {
		    	if (((imgWidth / inSampleSize) > reqWidth) && ((imgHeight / inSampleSize) > reqHeight)) {
			    	inSampleSize *= 2;
			    }
		    }
		    
		}
		
		Log.d(TAG, "inSampleSize is "+inSampleSize);
		
		// Options for decoding the full bitmap
		Options options = new Options();
		options.inJustDecodeBounds = false;
		// inSampleSize is always a power of two, which the decoder handles exactly.
		options.inSampleSize = inSampleSize;
		options.inDither = false;
		// inScaled off keeps density scaling from changing the sampled size.
		options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return options;
	}
	
	public static Bitmap generateThumbnail(String path, int reqWidth, int reqHeight, int mode) {
		return generateThumbnail(path, reqWidth, reqHeight, mode, null);
	}
	
	/**
	 * Pass imageSize when known to skip a second bounds decode of the file.
	 */
	public static Bitmap generateThumbnail(String path, int reqWidth, int reqHeight, int mode, BitmapSize imageSize) {
		if (imageSize == null) {
			imageSize = BitmapUtil.getBitmapSize(path);
			if (imageSize == null) return null;
		}
		
		Options options = getDownsamplingOptions(reqWidth, reqHeight, mode, imageSize);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error");
			return null;
		}
		
        // Try to extract the needed thumb 
		return extractThumbnail(bitmap, reqWidth, reqHeight, mode, imageSize);
	}
	
	public static Bitmap generateThumbnail(byte[] bytes, int reqWidth, int reqHeight, int mode) {
		return generateThumbnail(bytes, reqWidth, reqHeight, mode, null);
	}
	
	public static Bitmap generateThumbnail(byte[] bytes, int reqWidth, int reqHeight, int mode, BitmapSize imageSize) {
		if (imageSize == null) {
			imageSize = BitmapUtil.getBitmapSize(bytes);
			if (imageSize == null) return null;
		}
		
		Options options = getDownsamplingOptions(reqWidth, reqHeight, mode, imageSize);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error");
			return null;
		}
		
        // Try to extract the needed thumb 
        return extractThumbnail(bitmap, reqWidth, reqHeight, mode, imageSize);
	}
	
	private static Bitmap extractThumbnail(Bitmap bitmap, int reqWidth, int reqHeight, int mode, BitmapSize imageSize) {
		if (bitmap == null) return null;
		
		// FILL_FAST returns the sampled bitmap unscaled when its ratio is within 0.05 of the
		// original.
		if (mode == THUMBNAIL_MODE_FILL_FAST) {
		    // Check if the image is not too different
		    float imgRatio = (float) imageSize.width / imageSize.height;
			float thbRatio = (float) bitmap.getWidth() / bitmap.getHeight();
			
			if (Math.abs(imgRatio - thbRatio) <= 0.05) {
				Log.d(TAG, "-------- No scaling required "+imgRatio+", "+thbRatio+" --------");
				return bitmap;
			} else {
				Log.d(TAG, "******* Scaling required "+imgRatio+", "+thbRatio+" *******");
			}
		}
		
		// If fit, use the smaller ratio, if fill, use bigger ratio
		float ratio;
		
		// Ratios use the original size, not the sampled bitmap, so the result size is independent
		// of inSampleSize.
		float ratioWidth = (float) reqWidth / imageSize.width;
	    float ratioHeight = (float) reqHeight / imageSize.height;
	    
	    // FIT fits inside the request; FILL covers it, so one side may exceed it.
	    if (mode == THUMBNAIL_MODE_FIT) {
	    	ratio = Math.min(ratioWidth, ratioHeight);
	    } else {
	    	ratio = Math.max(ratioWidth, ratioHeight);
	    }
	    
	    Log.d(TAG, "Ratio: "+ratio);
		
	    int thumbWidth = (int) (imageSize.width * ratio);
	    int thumbHeight = (int) (imageSize.height * ratio);
	    
	    Bitmap thumb = null;
	    try {
			thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error");
			thumb = null;
		}  
	    
	    // createScaledBitmap can return the same bitmap when sizes match, which must then not be
	    // recycled.
	    if (thumb != bitmap) bitmap.recycle();
	    
	    if (thumb == null) Log.w(TAG, "Could not generate thumb: giving up.");
	    
		return thumb;
	}	
	
	/**
	 * Recycles the input when rotating; callers must use only the returned bitmap.
	 */
	public static Bitmap fixBitmapOrientation(Bitmap bitmap, int orientation) {
		int rotation = BitmapUtil.orientationToRotation(orientation);
		
		if ((rotation == 0) || (bitmap == null)) return bitmap;

		Matrix matrix = new Matrix();
		matrix.preRotate(rotation);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		
		return result;
	}
	
	/**
	 * Convert the ExifInterface orientation to rotation value (in degrees)
	 */
	public static int orientationToRotation(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90 : return 90;
			case ExifInterface.ORIENTATION_ROTATE_180 : return 180;
			case ExifInterface.ORIENTATION_ROTATE_270 : return 270;
			default : return 0;
		}
	}
	
	
}
