package au.dorderix.mobile.ane.net.ftp;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.mobile.util.AESCryptor;
import au.dorderix.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Class for managing FTP connection and operations.
 */
public class FTPClientManager {

    private static final String TAG = "dorderix.FTPClientMgr";

    /**
     * Upload source selector passed to FTPUploadTask: file mode reads params[3] as a File, any
     * other value reads it as a String.
     */
    private static final int MODE_FILE_UPLOAD = 0;

    private static final int MODE_TEXT_UPLOAD = 1;

    private ExtensionContext _context;

    /**
     * Set only by FTPConnectTask.onPostExecute after a successful login, and cleared by
     * disconnect(). Until then tasks receive null and fail inside their catch blocks.
     */
    private FTPClient _ftpManagedClient;

    private boolean _isLoggedIn;

    // Keeps track of remote working dir
    private String _workingDir;

    // Refence to holder object which manages running upload task
    private FTPUploadTask _uploadTask;

    // Refence to holder object which manages running download task
    private FTPDownloadTask _downloadTask;

    private FTPDeleteTask _deleteTask;

    /**
     * Constructor.
     * 
     * @param context Extension context for dispatching events.
     */
    public FTPClientManager(ExtensionContext context) {

        _context = context;
    }

    /**
     * Initiaties an attempt to connect to a remote FTP host.
     * 
     * @param server FTP host.
     * @param port FTP port for commands.
     * @param username Login username.
     * @param password Login password.
     * @param initialWorkingDir The initial working dir to navigate to after login.
     * @param useFTPS Uses FTPS client if true.
     * @param usePASV Use passive mode.
     */
    public void connect(String server, int port, String username, String password, String initialWorkingDir, boolean useFTPS,
            boolean usePASV) {

        Log.d(TAG, "connect(): " + server + ", " + port + ", " + username + ", " + initialWorkingDir);
        // A leading slash is always prepended, so the value is absolute, and a trailing one is
        // added, so a remote folder can be appended. For example "docs" becomes "/docs/". A null
        // argument becomes "/null/", and an empty one becomes "/".
        _workingDir = "/" + initialWorkingDir;
        if (!_workingDir.endsWith("/")) {
            _workingDir += "/";
        }
        // While logged in, new server or credential arguments are ignored, but the working dir
        // above has already been replaced.
        if (_isLoggedIn) {
            // Already connected, just dispatch the connection established event
            _context.dispatchEvent("FTPClient.ConnectionEstablished", null);
        } else {

            // Each call while not logged in starts a fresh connect task. When two overlapping calls
            // both succeed, the client that logged in first is kept and the later one is closed.
            new FTPConnectTask().execute(server, port, username, password, useFTPS, usePASV);
        }
    }

    /**
     * Initiates an attempt to upload a file to a remote ftp dir.
     * 
     * @param localFile Full path to a local file.
     * @param remotePath Relative path to a remote location.
     * @param encryptionKey Encrpytion key to use. If not needed, can be null or empty string.
     */
    public void uploadFile(String localFile, String remotePath, String encryptionKey) {

        Log.d(TAG, "uploadFile(): " + localFile + ", " + remotePath);

        File file = new File(localFile);
        if (!file.exists()) {
            // The task is not even started. An upload still tracked goes on and reports for itself.
            _context.dispatchEvent("FTPClient.UploadFailed", null);
            return;
        }

        if (encryptionKey == null) {
            // An empty key is how the upload task recognises that no encryption was requested.
            encryptionKey = "";
        }

        // Replacing the field makes any upload still running stale. finish() then drops its
        // result, because the reference no longer matches.
        _uploadTask = new FTPUploadTask();
        _uploadTask.execute(_ftpManagedClient, _workingDir, MODE_FILE_UPLOAD, file, remotePath, encryptionKey);
    }

    /**
     * Upload content of a string parameter as a remote file.
     * 
     * @param content String to uploard.
     * @param remotePath Relative path to a remote location.
     * @param encryptionKey Encryption key to use. If not needed, can be null or empty string.
     */
    public void uploadText(String content, String remotePath, String encryptionKey) {

        if (encryptionKey == null) {
            encryptionKey = "";
        }

        _uploadTask = new FTPUploadTask();
        _uploadTask.execute(_ftpManagedClient, _workingDir, MODE_TEXT_UPLOAD, content, remotePath, encryptionKey);
    }

    /**
     * Like the upload, a newer download replaces the tracked task, and the older one's completion
     * event is suppressed.
     */
    public void downloadFile(String localPath, String remotePath) {

        _downloadTask = new FTPDownloadTask();
        _downloadTask.execute(_ftpManagedClient, _workingDir, new File(localPath), remotePath);
    }

    public void deleteFile(String remoteFile) {

        _deleteTask = new FTPDeleteTask();
        _deleteTask.execute(_ftpManagedClient, _workingDir, remoteFile);
    }

    /**
     * Disconnect from remote host.
     */
    public void disconnect() {

        if (!_isLoggedIn) {
            return;
        }

        if (_uploadTask != null) {
            _uploadTask.cancel();
            _uploadTask = null;
        }

        if (_downloadTask != null) {
            _downloadTask.cancel();
            _downloadTask = null;
        }

        if (_deleteTask != null) {
            _deleteTask.cancel();
            _deleteTask = null;
        }

        // Keep a local reference so the background task can close the client after the field has
        // been cleared.
        FTPClient localClient = _ftpManagedClient;
        // First remove reference to FTPClient, so if app calls connect at the
        // moment, a new client is created, instead of using the one which
        // is being disconnected
        _ftpManagedClient = null;
        _isLoggedIn = false;

        // Closing the socket can block, so it is done off the caller's thread.
        FTPDisconnectTask disconnectTask = new FTPDisconnectTask();
        disconnectTask.execute(localClient);
    }

    /*
     * Protected internal methods
     */

    /**
     * Called from upload task to clean up and dispatch the event to AS3.
     * 
     * @param uploadTask Upload holder.
     * @param result Result of upload task.
     */
    protected void finish(FTPUploadTask uploadTask, boolean result) {

        // The identity check turns results from cancelled or superseded tasks into no-ops. A null
        // uploadTask matches only when nothing is tracked.
        if (_uploadTask != uploadTask) {

            // FTPClient was disconnected meanwhile.
            return;
        }

        _uploadTask = null;
        if (result) {
            _context.dispatchEvent("FTPClient.UploadComplete", null);
        } else {
            _context.dispatchEvent("FTPClient.UploadFailed", null);
        }
    }

    protected void finishDownload(FTPDownloadTask downloadTask, boolean result) {

        if (_downloadTask != downloadTask) {

            // FTPClient was disconnected meanwhile.
            return;
        }

        _downloadTask = null;
        if (result) {
            _context.dispatchEvent("FTPClient.DownloadComplete", null);
        } else {
            _context.dispatchEvent("FTPClient.DownloadFailed", null);
        }
    }

    protected void finishDelete(FTPDeleteTask deleteTask, boolean result) {

        if (_deleteTask != deleteTask) {

            // FTPClient was disconnected meanwhile.
            return;
        }

        _deleteTask = null;
        if (result) {
            _context.dispatchEvent("FTPClient.DeleteComplete", null);
        } else {
            _context.dispatchEvent("FTPClient.DeleteFailed", null);
        }
    }

    /**
     * AsyncTask subclass for connection to FTP host. Result of the task is FTPClient object on success or null on failure.
     */
    private class FTPConnectTask extends AsyncTask<Object, Void, FTPClient> {
        private final static String TAG = "dorderix.FTPConnectTask";

        @Override
        protected FTPClient doInBackground(Object... params) {

            FTPClient ftpClient = null;

            try {

                String host = (String) params[0];
                int port = (Integer) params[1];
                String username = (String) params[2];
                String password = (String) params[3];
                boolean usesFTPS = (Boolean) params[4];
                boolean usePASV = (Boolean) params[5];

                if (usesFTPS) {
                    ftpClient = new FTPSClient();
                } else {
                    ftpClient = new FTPClient();
                }

                // Connection timeout is 15 * 1000 = 15000 ms.
                ftpClient.setConnectTimeout(15 * 1000);
                // First connect, then login
                ftpClient.connect(host, port);
                boolean result = ftpClient.login(username, password);
                Log.d(TAG, "Login status: " + result);
                // login() alone is not trusted. The last reply code must also be a 2xx completion.
                if (result && FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {

                    // All file operations using binary mode
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    // We use quite big buffer for data transfer
                    ftpClient.setBufferSize(1024 * 128);

                    if (usesFTPS) {
                        // The data channel is protected too, not only the commands.
                        ((FTPSClient) ftpClient).execPBSZ(0);
                        ((FTPSClient) ftpClient).execPROT("P");
                    }

                    if (usePASV) {
                        // Passive mode is set on the client object and applies to later data
                        // connections, so it has to be set before any transfer.
                        ftpClient.enterLocalPassiveMode();
                    }
                    return ftpClient; // all is OK, return connected ftp client object
                } else {

                    ftpClient.disconnect(); // login failed, disconnect
                }
            } catch (IOException e) {

                Log.e(TAG, "IO exception: " + e.getMessage());
            } catch (Exception e) {

                Log.e(TAG, "Unexpected expetion: " + e.getMessage());
            }

            // An exception thrown after connect() still closes the control socket.
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                }
            }
            return null; // failed to connect
        }

        @Override
        protected void onPostExecute(FTPClient ftpClient) {

            Log.d(TAG, "onPostExecute");
            if (ftpClient != null) {

                Log.d(TAG, "Connection established, about to dispatch event");

                // Connection established
                if (_isLoggedIn) {
                    new FTPDisconnectTask().execute(ftpClient);
                } else {
                    _ftpManagedClient = ftpClient;
                    _isLoggedIn = true;
                }

                _context.dispatchEvent("FTPClient.ConnectionEstablished", null);
            } else {

                _context.dispatchEvent("FTPClient.ConnectionFailed", null);
            }
        }
    }

    /**
     * AsyncTask subclass for disconnecting from FTP host.
     */
    private class FTPDisconnectTask extends AsyncTask<FTPClient, Void, Boolean> {

        private static final String TAG = "dorderix.FTPDisconnect";

        @Override
        protected Boolean doInBackground(FTPClient... params) {

            FTPClient localClient = params[0];
            try {

                // Closes the client passed in. At this point the manager already points nowhere,
                // or at a newer client.
                localClient.disconnect();
            } catch (IOException e) {

                // Just ignore, as we've removed reference to FTPClient which was used for this thread
                Log.e(TAG, "Exception during disconnect: " + e.getMessage());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Task for uploading file to remote FTP host.
     * Result of the task is Boolean, indicating success or failure.
     */
    private class FTPUploadTask extends TaskRunnable implements CopyStreamListener {
        private static final String TAG = "dorderix.FTPUploadTask";

        /**
         * Size reported as bytesTotal in progress events. It is replaced by the encrypted size
         * when encryption is applied.
         */
        private long _totalBytes;

        @SuppressWarnings("resource")
        @Override
        protected Object doInBackground(Object... params) {

            Log.d(TAG, "doInBackground() called");

            InputStream inStreamToClose = null;
            File tmpFileToDelete = null;
            boolean result = false;

            try {

                FTPClient ftpClient = (FTPClient) params[0];
                String workingDir = (String) params[1];

                int mode = (Integer) params[2];
                // Check for cancel just before substantial work is about to begin
                if (isCancelled()) {

                    return false;
                }

                InputStream sourceStream = null;
                if (mode == MODE_FILE_UPLOAD) {

                    File localFile = (File) params[3];
                    inStreamToClose = sourceStream = new BufferedInputStream(new FileInputStream(localFile));
                    _totalBytes = localFile.length();
                } else {

                    // Uses the platform default charset. Android defaults to UTF-8, which the
                    // variable name relies on.
                    byte[] utf8Bytes = ((String) params[3]).getBytes();
                    inStreamToClose = sourceStream = new ByteArrayInputStream(utf8Bytes);
                    _totalBytes = utf8Bytes.length;
                }

                String relativeRemotePath = (String) params[4];
                String encryptionKey = (String) params[5];

                // Stays as the plain source unless encryption replaces it. Null here means the
                // upload must not proceed.
                InputStream uploadStream = sourceStream;

                // If path includes folder, append it to the working dir
                int fileNameIndex = relativeRemotePath.lastIndexOf("/");

                String remoteFileName = relativeRemotePath;
                // Split "a/b/f.txt" into folder "a/b/" and name "f.txt". The folder is appended to
                // the working dir, which ends in a slash, so "/root/" becomes "/root/a/b/".
                if (fileNameIndex != -1) {
                    String remoteFolder = relativeRemotePath.substring(0, fileNameIndex + 1);
                    workingDir += remoteFolder;
                    remoteFileName = relativeRemotePath.substring(fileNameIndex + 1);
                }

                // Empty content is never encrypted and is uploaded as is, even when a key is
                // given.
                if (encryptionKey.length() > 0 && _totalBytes > 0) {

                    // Encrypt file content before upload
                    // Destination streams
                    OutputStream encryptedSOutStream;
                    if (mode == MODE_FILE_UPLOAD) {
                        // file upload
                        tmpFileToDelete = FileUtil.createTempFile();
                        if (tmpFileToDelete == null) {
                            Log.d(TAG, "Failed to create tmp encrypted file");
                            encryptedSOutStream = null;
                        } else {
                            encryptedSOutStream = new BufferedOutputStream(new FileOutputStream(tmpFileToDelete));
                        }
                    } else {
                        // direct upload
                        encryptedSOutStream = new ByteArrayOutputStream();
                    }

                    if (encryptedSOutStream == null) {
                        sourceStream.close();
                        uploadStream = null;
                    } else {
                        // The key arrives Base64 encoded and is decoded into raw bytes for
                        // AESCryptor.
                        byte[] bytes = Base64.decode(encryptionKey, Base64.DEFAULT);
                        boolean success = AESCryptor.encrypt(sourceStream, encryptedSOutStream, bytes);
                        if (success) {

                            // Encrypted data is now in destinationStream,
                            // do other prep steps and go ahead with upload
                            try {
                                sourceStream.close();
                            } catch (IOException ioError) {
                                // If the close fails, keep the source as the stream to close at
                                // the end.
                                inStreamToClose = sourceStream;
                            }

                            if (mode == MODE_FILE_UPLOAD) {
                                // file upload
                                uploadStream = new BufferedInputStream(new FileInputStream(tmpFileToDelete));
                                inStreamToClose = uploadStream;
                                _totalBytes = tmpFileToDelete.length();
                            } else {
                                // direct upload
                                byte[] encryptedBytes = ((ByteArrayOutputStream) encryptedSOutStream).toByteArray();
                                inStreamToClose = uploadStream = new ByteArrayInputStream(encryptedBytes);
                                _totalBytes = encryptedBytes.length;

                                Log.d(TAG, "Encrypted bytes length: " + _totalBytes);
                            }
                        } else {

                            Log.d(TAG, "Failed to encrypt data");
                            sourceStream.close();
                            uploadStream = null;
                        }

                        try {
                            // Only uploadStream is closed at the end. When encryption fails this
                            // is null, because the source was closed above.
                            inStreamToClose = uploadStream;
                            encryptedSOutStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // Upload stream is null if the data could not be encrypted
                if (uploadStream == null) {
                    // File could not be encrypted
                    result = false;
                } else {

                    // Socket read timeout for this upload is 30 * 1000 = 30000 ms.
                    ftpClient.setSoTimeout(30 * 1000);
                    boolean ok = ftpClient.changeWorkingDirectory(workingDir);
                    if (ok) {

                        // Report upload progress while storing the file
                        ftpClient.setCopyStreamListener(this);
                        result = ftpClient.storeFile(remoteFileName, uploadStream);
                        // Detach the listener so later operations on the shared client do not
                        // report progress for this task.
                        ftpClient.setCopyStreamListener(null);
                        if (!result) {
                            Log.d(TAG, "FTP reply: " + ftpClient.getReplyString());
                        }
                    } else {

                        Log.d(TAG, "Couldn't change working dir: " + workingDir);
                    }
                }
            } catch (IOException e) {

                Log.e(TAG, "IO exception: " + e.getMessage());
            } catch (Exception e) {

                Log.e(TAG, "Unexpected expetion: " + e.getMessage());
            }

            if (inStreamToClose != null) {
                try {
                    inStreamToClose.close();
                } catch (IOException e) {
                }
            }
            if (tmpFileToDelete != null) {
                // The temp file is deleted only after its input stream has been closed above.
                tmpFileToDelete.delete();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // Dispatch the upload progress to AS3
            _context.dispatchEvent("FTPClient.UploadProgress", new DorderixEventData().put("bytesUploaded",
                    progress[0]).put("bytesTotal", progress[1]));
        }

        @Override
        protected void onPostExecute(Object result) {

            Log.d(TAG, "onPostExecute: " + result);
            finish(this, (Boolean) result);
        }

        @Override
        protected void onExecutionRejected() {

            Log.d(TAG, "onExecutionRegected");
            finish(this, false);
        }

        /*
         * CopyStreamListener interface
         */
        @Override
        public void bytesTransferred(CopyStreamEvent event) {

            bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
        }

        @Override
        public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {

            // Reports the running count against the size set above, which for encrypted uploads is
            // the encrypted size.
            publishProgress(totalBytesTransferred, _totalBytes);
        }
    }

    /**
     * FTPDownloadTask. Params: client, working dir, local File, relative remote path. Result:
     * Boolean success.
     */
    private class FTPDownloadTask extends TaskRunnable {

        private static final String TAG = "dorderix.FTPDownloadTask";

        @Override
        protected Object doInBackground(Object... params) {

            Log.d(TAG, "doInBackground() called");

            boolean result = false;
            OutputStream outStream = null;

            try {
                FTPClient ftpClient = (FTPClient) params[0];
                String workingDir = (String) params[1];
                if (isCancelled()) {

                    return false;
                }

                File localFile = (File) params[2];

                // The local file is created before the remote side is checked, so a failed
                // download can leave an empty file behind.
                FileUtil.createFile(localFile, true);

                String relativeRemotePath = (String) params[3];

                // If path includes folder, append it to the working dir
                int fileNameIndex = relativeRemotePath.lastIndexOf("/");

                String remoteFileName = relativeRemotePath;
                if (fileNameIndex != -1) {

                    String remoteFolder = relativeRemotePath.substring(0, fileNameIndex + 1);
                    workingDir += remoteFolder;
                    remoteFileName = relativeRemotePath.substring(fileNameIndex + 1);
                }

                // Socket read timeout for downloads is 15 * 1000 = 15000 ms.
                ftpClient.setSoTimeout(15 * 1000);
                boolean ok = ftpClient.changeWorkingDirectory(workingDir);
                if (ok) {
                    outStream = new FileOutputStream(localFile);
                    result = ftpClient.retrieveFile(remoteFileName, outStream);
                    if (!result) {
                        Log.d(TAG, "FTP reply: " + ftpClient.getReplyString());
                    }
                } else {
                    Log.d(TAG, "Couldn't change working dir: " + workingDir);
                }
            } catch (IOException e) {
                Log.e(TAG, "IO exception: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Unexpected expetion: " + e.getMessage());
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {

            Log.d(TAG, "onPostExecute");
            finishDownload(this, (Boolean) result);
        }

        @Override
        protected void onExecutionRejected() {

            Log.d(TAG, "onExecutionRegected");
            finishDownload(this, false);
        }
    }

    /**
     * FTPDeleteTask. Params: client, working dir, relative remote path. Result: Boolean success.
     */
    private class FTPDeleteTask extends TaskRunnable {

        private static final String TAG = "dorderix.FTPDeleteTask";

        @Override
        protected Object doInBackground(Object... params) {

            Log.d(TAG, "doInBackground() called");

            try {
                boolean result = false;

                FTPClient ftpClient = (FTPClient) params[0];
                String workingDir = (String) params[1];
                if (isCancelled()) {

                    return false;
                }

                String relativeRemotePath = (String) params[2];

                // If path includes folder, append it to the working dir
                int fileNameIndex = relativeRemotePath.lastIndexOf("/");

                String remoteFileName = relativeRemotePath;
                if (fileNameIndex != -1) {

                    String remoteFolder = relativeRemotePath.substring(0, fileNameIndex + 1);
                    workingDir += remoteFolder;
                    remoteFileName = relativeRemotePath.substring(fileNameIndex + 1);
                }

                ftpClient.setSoTimeout(5 * 1000);

                // A directory that can't be entered deletes nothing, not the same name in the
                // current remote directory.
                if (ftpClient.changeWorkingDirectory(workingDir)) {
                    result = ftpClient.deleteFile(remoteFileName);
                }

                return result;
            } catch (IOException e) {
                Log.e(TAG, "IO exception: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Unexpected expetion: " + e.getMessage());
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {

            Log.d(TAG, "onPostExecute");
            finishDelete(this, (Boolean) result);
        }

        @Override
        protected void onExecutionRejected() {

            Log.d(TAG, "onExecutionRegected");
            finishDelete(this, false);
        }
    }
}
