/*
 * Connects the native extension runtime to one FTPClientManager: the constructor creates the
 * manager with this context as its event dispatcher, getFunctions maps six function names to
 * handler objects, and dispose disconnects the manager and drops it.
 */
package au.dorderix.mobile.ane.net.ftp;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientConnect;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDeleteFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDisconnect;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientDownloadFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientUploadFile;
import au.dorderix.mobile.ane.net.ftp.functions.FTPClientUploadText;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Dorderix adapter of the FTP client.
 */
public class FTPClientManagerContext extends DorderixContext {

    /**
     * Instance of the FPT client manager.
     */
    private FTPClientManager _manager;

    /**
     * Constructor.
     */
    public FTPClientManagerContext() {

        super();
        // Passing this lets the manager dispatch its connection, upload, download and delete
        // events through this context.
        _manager = new FTPClientManager(this);
    }

    /**
     * Returns instance of the FTP client manager.
     * 
     * @return instance of the FTP client manager.
     */
    public FTPClientManager getManager() {

        return _manager;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.fre.FREContext#getFunctions()
     */
    @Override
    public Map<String, FREFunction> getFunctions() {

        // A new map and new handler objects are built on every call; the keys are the names the
        // runtime looks functions up by.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("connect", new FTPClientConnect());
        functionMap.put("disconnect", new FTPClientDisconnect());
        functionMap.put("uploadFile", new FTPClientUploadFile());
        functionMap.put("uploadText", new FTPClientUploadText());
        functionMap.put("deleteFile", new FTPClientDeleteFile());
        functionMap.put("downloadFile", new FTPClientDownloadFile());
        return functionMap;
    }

    /*
     * (non-Javadoc)
     * @see au.dorderix.mobile.ane.DorderixContext#dispose()
     */
    @Override
    public void dispose() {

        if (_manager != null) {
            // Returns at once when not logged in; otherwise cancels the tracked tasks and closes
            // the client on a background task.
            _manager.disconnect();
            // After dispose, getManager returns null.
            _manager = null;
        }
    }
}
