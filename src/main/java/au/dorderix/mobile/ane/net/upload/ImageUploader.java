/*
 * Uploads one image file at a time over HTTP on a background TaskRunnable and reports progress,
 * completion and failure as events on the extension context. The current task is kept in
 * _uploadTask. uploadImageFile cancels any upload in flight before it starts a new one, and
 * cancelUpload and dispose cancel it as well. The worker streams the file, throttles progress,
 * checks the status code and can read the response body. Its progress and result come back through
 * notifyProgress and finish, which drop anything whose id does not match the current task.
 */
package au.dorderix.mobile.ane.net.upload;

import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.concurrent.TaskRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUploader {

	private static final String CLIENT_ORIGIN = "MOBILE";
		
	private ExtensionContext context;
	private UploadTask _uploadTask;
	
	private static final String TAG = "dorderix.ImageUploader";
	
	public boolean isUploading() {
		// A non-null task means an upload has started and finish has not yet accepted its result.
		return (_uploadTask != null);
	}

	public void uploadImageFile(String id, String imageFile, String uploadUrl, boolean waitForResponse) {		
		// another upload task is already in progress
		if (this.isUploading()) {
			// cancel pending upload task
			_uploadTask.cancel();
			_uploadTask = null;
		}

		File origImage = new File(imageFile);
						
		Log.d(TAG, "Upload path: " + imageFile);
		_uploadTask = new UploadTask(id);
		_uploadTask.execute(new UploadParams(id, origImage, uploadUrl, waitForResponse));
	}

	public void cancelUpload(String id) {
		// upload task is in progress
		if (isUploading() && _uploadTask.taskId.equals(id)) {
			// cancel pending upload task
			_uploadTask.cancel();
			_uploadTask = null;
		}
	}

	public void dispose() {
		if (this.isUploading()) {
			// cancel pending upload task
			_uploadTask.cancel();
			_uploadTask = null;
		}
	}

	public ImageUploader(ExtensionContext extContext) {
		context = extContext;
	}
	
	private void finish(UploadResult result) {
		Log.d(TAG, "finish: " + result.id);
    	
		// A null task means the upload was cancelled or disposed, so a result that arrives
		// afterwards is dropped.
		if (_uploadTask==null) {
			Log.d(TAG, "No upload task pending, ignoring result");
			return;
		}
		
		if (!_uploadTask.taskId.equals(result.id)) {
			Log.d(TAG, "Result id mismatches upload task id, ignoring result");
			return;
		}

		// Clearing the task marks the upload finished, so isUploading becomes false and later
		// progress for this id is ignored.
		_uploadTask = null;
		
		if (result.success) {
        	Log.d(TAG, "Sending complete status");
			// The response is null unless waitForResponse was set, because only that path reads
			// the body.
			context.dispatchEvent("IMAGE_UPLOAD_COMPLETE", new DorderixEventData().put("id", result.id).put("response", result.responseData));
        } else {
        	context.dispatchEvent("IMAGE_UPLOAD_FAILURE", new DorderixEventData().put("id", result.id).put("details", result.errorDetails));
        }		
	}
	
	private void notifyProgress(String id, long totalBytes, long bytesUploaded) {
		// upload task is in progress
		if (isUploading() && _uploadTask.taskId.equals(id)) {
			context.dispatchEvent("IMAGE_UPLOAD_PROGRESS", new DorderixEventData().put("id", id).put("bytesTotal", totalBytes).put("bytesUploaded", bytesUploaded));
		}
	}
	
	private class UploadParams {
		public final String id;
		public final File file;
		public final String uploadUrl;
		public final boolean waitForResponse;
		
		public UploadParams(String id, File file, String uploadUrl, boolean waitForResponse) {
			this.id = id; 
			this.file = file;
			this.uploadUrl = uploadUrl;
			this.waitForResponse = waitForResponse;
		}
	}

	private class UploadResult {
		public final boolean success;
		public final String id;
		public final String responseData;
		public final String errorDetails;
		
		public UploadResult(boolean success, String id, String responseData, String errorDetails) {
			this.success = success;
			this.id = id;
			this.responseData = responseData;
			this.errorDetails = errorDetails;
		}
	}
	
	private class UploadTask extends TaskRunnable {
		
		/**
		 * The id is fixed at construction so that callbacks can be matched against the current
		 * upload.
		 */
		public final String taskId;
		
		private static final String TAG = "dorderix.UploadTask";
		
		public UploadTask(String id) {
			taskId = id;
		}
		
		@Override
		protected Object doInBackground(Object... objParams) {
			
			UploadParams taskParams = (UploadParams) objParams[0];
			
			Log.d(TAG, "doInBackground() called");

			boolean success = false;
			String errorDetails = null;
			String responseData = null;
		
			if (!taskParams.file.exists()) {
				return new UploadResult(
					false, 
					taskParams.id,
					null,
					"File not found"
				);
			}
			
			long fileLength = taskParams.file.length();
			// File.length returns 0 for an empty or unreadable file, and either one is rejected
			// before a connection is opened.
			if (fileLength <= 0) {
				return new UploadResult(
					false, 
					taskParams.id,
					null,
					"Invalid file length"
				);
			}
			 
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) (new URL(taskParams.uploadUrl)).openConnection();
				conn.setDoOutput(true);
				// waitForResponse picks POST, otherwise PUT; only the POST path reads the response
				// body below.
				conn.setRequestMethod(taskParams.waitForResponse ? "POST" : "PUT");
				conn.setConnectTimeout(10000);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				// Fixed-length streaming sends the body without buffering it all in memory and
				// declares the file length as Content-Length.
				conn.setFixedLengthStreamingMode((int) fileLength);
			} catch (Exception excConn) {
				Log.d(TAG, "Could not create connection: " + excConn.getMessage());
				conn = null;
			}

			if (conn==null) {
				return new UploadResult(
					false, 
					taskParams.id,
					null,
					"Failed openning connection"
				);
			}
			
			InputStream is = null;
			ByteArrayOutputStream baos = null;
				
			// The same buffer is used again later to read the response body.
			byte[] buf = new byte[8192];
			
			long lastProgressTime = 0;
			long bytesUploaded = 0;
			int readRet = 0;
			
			BufferedOutputStream pos = null;
			InputStream pis = null;
			
			try {
	
				pis = new BufferedInputStream(new FileInputStream(taskParams.file));
				pos = new BufferedOutputStream(conn.getOutputStream());
	
				while (!isCancelled() && readRet!=-1) {
					
					readRet = pis.read(buf);
					if (isCancelled()) break;
					if (readRet!=-1) {
						pos.write(buf, 0, readRet);
	
						bytesUploaded += readRet;
						long timestamp = System.currentTimeMillis();
						// Progress goes out at most once per 500 ms, and the first chunk always
						// reports because lastProgressTime starts at 0. For example, a 40960-byte
						// file read as five 8192-byte chunks within 100 ms gives a single progress
						// event for 8192 bytes.
						if (timestamp - lastProgressTime > 500) {
							this.publishProgress(fileLength, bytesUploaded);
							lastProgressTime = timestamp;
						}
					}
					
				}
				
				if (pis!=null) {
					pis.close();
					pis = null;
				}
				
				// Closing the output stream completes the request body before the response code is
				// read.
				pos.close();
				pos = null;
				
				Log.d(TAG, "Total bytes uploaded: " + bytesUploaded + "/" + fileLength);
				
				// A cancelled upload skips the response code, which leaves success false and
				// errorDetails null.
				if (!isCancelled()) {
	
					// get the response code
					int responseCode = conn.getResponseCode();
	
					Log.d(TAG, "Response code: " + responseCode);
					// Only 200 counts as success, so other 2xx codes such as 201 are reported as
					// failures.
					if (responseCode == 200) {
						success = true;
					} else {
						errorDetails = "Error response code " + responseCode;
					}
					
				}

			} catch (IOException excIo) {
				errorDetails = "I/O exception: " + excIo.getMessage();
			} catch (Exception exc) {
				errorDetails = "Unknown exception: " + exc.getMessage();
			}
						
			// These closes only do work when the try block threw before reaching its own closes.
			if (pis!=null) try {
				pis.close();
			} catch (IOException e) { }
			if (pos!=null) try {
				pos.close();
			} catch (IOException e) { }
			
			// if response body is requested we shall read from
			// response socket into a buffer in order to get full response
			if (success && taskParams.waitForResponse) {
				
				try {
					
					is = conn.getInputStream();
					baos = new ByteArrayOutputStream();
					
					readRet = 0;
					while (!isCancelled() && readRet!=-1) {
						readRet = is.read(buf);
						if (isCancelled()) break;
						if (readRet!=-1) baos.write(buf, 0, readRet);
					}
					
					// The body is decoded as UTF-8 whatever charset the response declares.
					responseData = baos.toString("UTF-8");
					
				} catch (IOException excIo) {
					// A failure while reading the body turns the whole upload into a failure, even
					// though the server returned 200.
					success = false;
					errorDetails = "I/O exception reading response: " + excIo.getMessage();
				} catch (Exception exc) {
					success = false;
					errorDetails = "Unknown exception reading response: " + exc.getMessage();					
				} 

				if (is!=null) try {
					is.close();
				} catch (IOException e) { }
				
				if (baos!=null) try {
					baos.close();
				} catch (IOException e) { }
				
			}
			
			try {
				// The connection is disconnected on every path after it was opened, including
				// failures and cancellation.
				conn.disconnect();
			} catch (Exception exc) { }
			
			return new UploadResult(
				success, 
				taskParams.id,
				responseData,
				errorDetails
			);
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			// The two values are the longs passed to publishProgress: the file length, then the
			// bytes written so far.
			notifyProgress(this.taskId, (Long) progress[0], (Long) progress[1]);
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d(TAG, "onPostExecute");
			finish((UploadResult) result);
		}
		
		@Override
		protected void onExecutionRejected() {
			Log.d(TAG, "onExecutionRegected");
			finish(new UploadResult(
				false, 
				this.taskId,
				null,
				"Upload execution thread rejected"
			));
		}
	}

}
