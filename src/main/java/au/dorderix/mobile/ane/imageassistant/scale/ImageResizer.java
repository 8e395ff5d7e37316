/*
 * Resizes an image file on disk into a JPEG at a requested size and reports the outcome as an
 * IMAGE_RESIZING_COMPLETE event. resizeImage checks the arguments and source file on the caller's
 * thread, failing at once with an event, otherwise starts a ResizeTask. That task reads the source
 * dimensions, works out a target size from the scale mode, decodes at a power-of-two sample size
 * to limit memory, scales or crops, and writes the result, returning null on success or an error
 * message; onPostExecute turns that into the event.
 */
package au.dorderix.mobile.ane.imageassistant.scale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer{

    protected ExtensionContext context;

    public static class ResizeParams {

        /**
         * Scale mode codes: ASPECT_FIT keeps the whole image inside the box, ASPECT_FILL covers
         * the box and crops the overflow around the centre, FILL stretches to the exact size.
         */
        public static final int SCALE_MODE_ASPECT_FIT = 0;
        public static final int SCALE_MODE_ASPECT_FILL = 1;
        public static final int SCALE_MODE_FILL = 2;

        final String sourcePath;
        final String destinationPath;
        final int scaleMode;
        final int width;
        final int height;
        final int compressionQuality;

        public ResizeParams(String srcPath, String destPath, int mode, int w, int h, int quality) {
            sourcePath = srcPath;
            destinationPath = destPath;
            scaleMode = mode;
            width = w;
            height = h;
            compressionQuality = quality;
        }

    }

    private class ResizeTask extends AsyncTask<ResizeParams,Void,String> {
        private static final String TAG = "dorderix.ResizeTask";

        @Override
        protected String doInBackground(ResizeParams... args) {
            ResizeParams params = args[0];
            Log.d(TAG,"Source: " + params.sourcePath);
            Log.d(TAG,"Destination: " + params.destinationPath);

            // Stays null unless a step fails, so null means success.
            String msg = null;
            BitmapUtil.BitmapSize original = BitmapUtil.getBitmapSize(params.sourcePath);
            if(original==null) {
                msg = "Could not get original size";
            } else if(original.width < 1 || original.height < 1) {
                msg = "Invalid dimensions for original image";
            } else {
                int targetWidth, targetHeight;
                if(params.scaleMode == ResizeParams.SCALE_MODE_FILL) {
                    targetWidth = params.width;
                    targetHeight = params.height;
                } else {
                    // Example, ASPECT_FIT of 4000x3000 into 800x800: the ratios are 0.2 and about
                    // 0.267, and the smaller gives 800x600. Any mode other than FIT and FILL takes
                    // the larger ratio.
                    float ratio,widthRatio = (float)params.width/(float)original.width,heightRatio = (float)params.height/(float)original.height;
                    if(params.scaleMode == ResizeParams.SCALE_MODE_ASPECT_FIT) {
                        ratio = Math.min(widthRatio,heightRatio);
                    } else {
                        ratio = Math.max(widthRatio,heightRatio);
                    }
                    targetWidth = (int)(original.width * ratio);
                    targetHeight = (int)(original.height * ratio);
                }
                // Largest power-of-two sample size that keeps both dimensions at or above the target
                int inSampleSize = 1,sampledWidth = original.width,sampledHeight = original.height;
                // For 4000x2000 filled to 1000x1000 the target is 2000x1000: the first halving
                // gives 2000x1000, still not below, so inSampleSize becomes 2; the next halving
                // drops width to 1000, below 2000, and stops. Width is tested before height is
                // halved, so either dimension ending the loop is enough.
                while (true) {
                    sampledWidth /= 2;
                    if(sampledWidth < targetWidth) {
                        break;
                    }
                    sampledHeight /= 2;
                    if(sampledHeight < targetHeight) {
                        break;
                    }
                    inSampleSize *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = inSampleSize;
                // inScaled false stops density scaling, so the decoded size depends only on
                // inSampleSize.
                options.inScaled = false;
                Log.d(TAG,"Using inSampleSize: " + options.inSampleSize);
                Bitmap scaled = null;
                FileOutputStream out = null;
                try {
                    Bitmap sampled = BitmapFactory.decodeFile(params.sourcePath,options);
                    if(sampled==null) {
                        msg = "Could not decode original image";
                    } else {
                        Log.d(TAG,"Decoded");
                        if(params.scaleMode==ResizeParams.SCALE_MODE_ASPECT_FILL) {
                            // Crops the centred window of the sampled bitmap that, scaled by the
                            // larger ratio, yields width x height. Continuing the example, the
                            // 2000x1000 decode gives scale 1.0 and a 1000x1000 window at x 500, y
                            // 0.
                            float scale = Math.max((float)params.width/sampled.getWidth(), (float)params.height/sampled.getHeight());
                            int scaledWidth = (int)(params.width/scale);
                            int scaledHeight = (int)(params.height/scale);
                            int x = (sampled.getWidth()-scaledWidth)/2;
                            int y = (sampled.getHeight()-scaledHeight)/2;
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale,scale);
                            scaled = Bitmap.createBitmap(sampled,x,y,scaledWidth,scaledHeight,matrix,true);
                        } else {
                            scaled = Bitmap.createScaledBitmap(sampled,targetWidth,targetHeight,true);
                        }
                        // createScaledBitmap can return its input when the sizes already match, so
                        // the source is freed only when a separate bitmap was produced.
                        if(scaled!=sampled) {
                            sampled.recycle();
                        }
                        if(scaled==null) {
                            msg = "Could create scaled bitmap";
                        } else {
                            Log.d(TAG,"Scaled bitmap: " + scaled.getWidth() + "x" + scaled.getHeight());
                            File dest = new File(params.destinationPath);
                            // An existing file is removed before writing; otherwise missing parent
                            // folders are created, and if that fails dest is nulled to report the
                            // error.
                            if(dest.exists()) {
                                dest.delete();
                            } else {
                                File parent = dest.getParentFile();
                                if(parent!=null) {
                                    if(!parent.exists() && !parent.mkdirs()) {
                                        dest = null;
                                    }
                                }
                            }
                            if(dest!=null) {
                                out = new FileOutputStream(dest);
                                if(!scaled.compress(Bitmap.CompressFormat.JPEG,params.compressionQuality,out)) {
                                    msg = "Failed to encode and save scaled bitmap";
                                }
                            } else {
                                msg = "Could not create destination file";
                            }
                        }
                    }
                } catch (IOException ex) {
                    msg = "IO exception: " + ex.getMessage();
                } catch (OutOfMemoryError e) {
                    // Decoding or scaling large images can exhaust memory; catching it turns that
                    // into a failure event instead of ending the worker.
                    msg = "Out of memory: " + e.getMessage();
                }
                // Runs on success and failure alike, releasing the bitmap and the stream once
                // writing is done or abandoned.
                if(scaled!=null) {
                    scaled.recycle();
                }
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {}
                }
            }
            return msg;
        }

        /**
         * Runs on the UI thread; success carries only the flag, while failure adds the message as
         * details.
         */
        @Override
        protected void onPostExecute(String msg) {
            Log.d(TAG,"onPostExecute: " + msg);
            if(msg!=null) {
                context.dispatchEvent("IMAGE_RESIZING_COMPLETE",new DorderixEventData()
                        .put("success",false)
                        .put("details",msg));
            } else {
                context.dispatchEvent("IMAGE_RESIZING_COMPLETE",new DorderixEventData()
                        .put("success",true));
            }
        }

    }

    public void resizeImage(ResizeParams params) {
        // Bad dimensions or a missing source are reported synchronously, before this call returns,
        // with the same event name the task uses.
        if(params.width>0 && params.height>0) {
            File src = new File(params.sourcePath);
            if(src.exists()) {
                new ResizeTask().execute(params);
            } else {
                context.dispatchEvent("IMAGE_RESIZING_COMPLETE",new DorderixEventData()
                        .put("success",false)
                        .put("details","Image file does not exist"));
            }
        } else {
            context.dispatchEvent("IMAGE_RESIZING_COMPLETE",new DorderixEventData()
                    .put("success",false)
                    .put("details","Invalid resize dimensions"));
        }
    }

    public ImageResizer(ExtensionContext context) {
        this.context = context;
    }

}
