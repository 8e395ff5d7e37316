package au.dorderix.mobile.ane.net.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.dorderix.mobile.ane.AirHost;
import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The FTPClient context against an embedded Apache FtpServer on 127.0.0.1. The user's home holds
 * "up/docs"; the client logs in with the initial working dir "up/".
 */
@RunWith(RobolectricTestRunner.class)
public class FTPClientTest {

    /**
     * Upper bound for each event wait, so an operation that never reports shows up as a null event
     * after ten seconds instead of a hang.
     */
    private static final long WAIT_MS = 10000;
    /**
     * Sixteen ASCII characters give a 16-byte AES-128 key; the client receives it as KEY_BASE64,
     * while decrypt uses the raw bytes.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final String KEY_BASE64 = Base64.getEncoder().encodeToString(KEY);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects every server a test starts, the default one and any TLS one, so teardown can stop
     * them all.
     */
    private final List<FtpServer> servers = new ArrayList<FtpServer>();
    private File home;
    private int port;
    private File up;
    private AirHost host;

    @Before
    public void startServerAndHost() throws Exception {
        home = tmp.newFolder("home");
        up = new File(home, "up");
        // mkdirs creates home/up/docs in one go; wrapping it in assertTrue stops setup if the
        // folders can't be made.
        assertTrue(new File(up, "docs").mkdirs());
        // Default listener and a do-nothing ftplet; the returned port is the one the server
        // actually bound.
        port = startServer(new ListenerFactory(), new DefaultFtplet());

        // The temp dir is static: start each test without one.
        FileUtil.setTempDirectory(null);
        host = new AirHost();
        host.context("DorderixContext");
    }

    /** Starts a server on 127.0.0.1 for the user "app" with that listener and ftplet; returns its port. */
    private int startServer(ListenerFactory listenerFactory, Ftplet ftplet) throws Exception {
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 asks the OS for any free port; the real number is read back from the listener
        // after the server has started.
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("app");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Grants the write rights that the upload and delete tests rely on.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listener);
        serverFactory.setUserManager(users);
        // The ftplet is registered under the name "check"; the TLS test passes one that records
        // the state of each data connection.
        serverFactory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("check", ftplet)));
        FtpServer server = serverFactory.createServer();
        server.start();
        servers.add(server);
        return listener.getPort();
    }

    @After
    public void stopServer() {
        // Disposing the client context ends its work for this test before each listed server is
        // stopped.
        host.context("FTPClient").dispose();
        for (FtpServer server : servers) {
            server.stop();
        }
    }

    /**
     * Passes host, port, user, password and working dir; the first boolean is the one the TLS test
     * sets to true. Returns the first event named outcome within WAIT_MS, or null if none arrives.
     */
    private String[] connect(String password, int toPort, String outcome) {
        host.call("FTPClient", "connect", "127.0.0.1", toPort, "app", password, "up/", false, true);
        return host.awaitEvent(outcome, WAIT_MS);
    }

    private void connect() {
        assertNotNull(connect("secret", port, "FTPClient.ConnectionEstablished"));
    }

    /**
     * Stored layout is a 16-byte IV followed by the ciphertext. For example, the 9 bytes of "file
     * body" pad to one 16-byte block, and 16 + 16 = 32 bytes is what the encryption test asserts.
     */
    private static byte[] decrypt(byte[] stored) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(stored, 0, 16));
        return cipher.doFinal(stored, 16, stored.length - 16);
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void connectLogsInAndReportsWrongPasswordOrClosedPort() throws Exception {
        // Binding to port 0 and closing the socket at once leaves a port number that nothing
        // should be listening on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Both failures come first, and the later successful login shows that failed attempts
        // leave the client able to connect.
        assertNotNull(connect("secret", closedPort, "FTPClient.ConnectionFailed"));
        assertNotNull(connect("wrong", port, "FTPClient.ConnectionFailed"));
        connect();
    }

    /**
     * Conscrypt mode is off, so TLS in this test runs on the JDK's own providers.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void secureConnectionAlsoProtectsTheDataChannel() throws Exception {
        File keystore = new File(tmp.getRoot(), "server.p12");
        // keytool writes a self-signed RSA key, valid for one day, into a PKCS12 store protected
        // by "secret"; exit code 0 is required before the store is used.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "1",
            "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret")
            .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("secret");
        ssl.setKeystoreType("PKCS12");
        ListenerFactory secure = new ListenerFactory();
        secure.setSslConfiguration(ssl.createSslConfiguration());
        // Filled on the server's thread with one entry per upload that starts.
        final List<Boolean> protectedUploads = new ArrayList<Boolean>();
        int securePort = startServer(secure, new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
                // Records whether the data connection, not just the control connection, is secure;
                // the single [true] expected below proves the upload went over TLS.
                protectedUploads.add(session.getDataConnection().isSecure());
                return FtpletResult.DEFAULT;
            }
        });

        host.call("FTPClient", "connect", "127.0.0.1", securePort, "app", "secret", "up/", true, true);
        assertNotNull(host.awaitEvent("FTPClient.ConnectionEstablished", WAIT_MS));
        // A null key means a plain upload.
        host.call("FTPClient", "uploadText", "card", "docs/card.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        assertEquals(Collections.singletonList(true), protectedUploads);
    }

    @Test
    public void uploadFileStoresItWithProgress() throws Exception {
        // 200 KiB, or 204800 bytes, of random data from a fixed seed, so every run uploads the
        // same content.
        byte[] content = new byte[200 * 1024];
        new Random(1).nextBytes(content);
        File local = tmp.newFile("photo.jpg");
        Files.write(local.toPath(), content);
        connect();

        host.call("FTPClient", "uploadFile", local.getPath(), "docs/photo.jpg", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        assertArrayEquals(content, Files.readAllBytes(new File(up, "docs/photo.jpg").toPath()));
        JSONObject last = null;
        // Drains the queued progress events with a zero wait and keeps the last one; the loop ends
        // when awaitEvent returns null.
        for (String[] event; (event = host.awaitEvent("FTPClient.UploadProgress", 0)) != null; ) {
            last = AirHost.data(event);
        }
        assertNotNull(last);
        // The final progress event must report all 204800 bytes, both as uploaded and as total.
        assertEquals(content.length, last.getLong("bytesUploaded"));
        assertEquals(content.length, last.getLong("bytesTotal"));
    }

    @Test
    public void uploadTextStoresIt() throws Exception {
        connect();
        // An empty key string is passed here, and the stored text must still read back unchanged.
        host.call("FTPClient", "uploadText", "{\"order\": 7}", "order.json", "");
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        assertEquals("{\"order\": 7}", new String(Files.readAllBytes(new File(up, "order.json").toPath()), "UTF-8"));
    }

    @Test
    public void encryptedUploadsDecryptWithTheIvFirst() throws Exception {
        // The encrypted file upload needs a temp directory, which setup cleared; it is set through
        // the context call.
        host.call("DorderixContext", "setTempDirectory", tmp.newFolder("tmp").getPath());
        File local = write(tmp.newFile("a.txt"), "file body");
        connect();

        // The same key is used for a file upload and a text upload; decrypt then checks both
        // results with the raw key.
        host.call("FTPClient", "uploadFile", local.getPath(), "docs/a.bin", KEY_BASE64);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        host.call("FTPClient", "uploadText", "text body", "docs/b.bin", KEY_BASE64);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));

        byte[] storedFile = Files.readAllBytes(new File(up, "docs/a.bin").toPath());
        assertEquals(16 + 16, storedFile.length);
        assertEquals("file body", new String(decrypt(storedFile), "UTF-8"));
        assertEquals("text body", new String(decrypt(Files.readAllBytes(new File(up, "docs/b.bin").toPath())), "UTF-8"));
        // the temp file of the encrypted file upload is gone
        assertEquals(0, new File(tmp.getRoot(), "tmp").list().length);
    }

    @Test
    public void uploadFailsForMissingFileBadKeyOrNoTempDir() throws Exception {
        // Three failures in a row: a local file that doesn't exist, a valid key while no temp
        // directory is set, and a key string the client rejects.
        File local = write(tmp.newFile("a.txt"), "body");
        connect();
        host.call("FTPClient", "uploadFile", new File(tmp.getRoot(), "none.txt").getPath(), "a.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadFailed", WAIT_MS));
        host.call("FTPClient", "uploadFile", local.getPath(), "a.txt", KEY_BASE64);
        assertNotNull(host.awaitEvent("FTPClient.UploadFailed", WAIT_MS));
        host.call("FTPClient", "uploadText", "body", "a.txt", "c2hvcnQ=");
        assertNotNull(host.awaitEvent("FTPClient.UploadFailed", WAIT_MS));
        // None of the failed attempts may leave a remote file behind.
        assertFalse(new File(up, "a.txt").exists());
    }

    @Test
    public void remoteFolderIsAppendedToTheWorkingDir() throws Exception {
        connect();
        host.call("FTPClient", "uploadText", "one", "docs/one.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        assertTrue(new File(up, "docs/one.txt").exists());
        // the folder is not created
        host.call("FTPClient", "uploadText", "two", "missing/two.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadFailed", WAIT_MS));

        // a working dir given without its trailing slash
        host.call("FTPClient", "connect", "127.0.0.1", port, "app", "secret", "up", false, true);
        assertNotNull(host.awaitEvent("FTPClient.ConnectionEstablished", WAIT_MS));
        host.call("FTPClient", "uploadText", "three", "docs/three.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
        // With or without the trailing slash, the upload lands in the same up/docs folder.
        assertTrue(new File(up, "docs/three.txt").exists());
    }

    @Test
    public void downloadFileWritesItLocally() throws Exception {
        write(new File(up, "docs/r.txt"), "remote body");
        // The local folder down/ does not exist beforehand, so the read below passes only if the
        // download creates it.
        File local = new File(tmp.getRoot(), "down/r.txt");
        connect();

        host.call("FTPClient", "downloadFile", local.getPath(), "docs/r.txt");
        assertNotNull(host.awaitEvent("FTPClient.DownloadComplete", WAIT_MS));
        assertEquals("remote body", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        // A remote file that doesn't exist ends in DownloadFailed, not DownloadComplete.
        host.call("FTPClient", "downloadFile", local.getPath(), "docs/none.txt");
        assertNotNull(host.awaitEvent("FTPClient.DownloadFailed", WAIT_MS));
    }

    @Test
    public void deleteFileRemovesIt() throws Exception {
        File remote = write(new File(up, "docs/d.txt"), "x");
        connect();

        host.call("FTPClient", "deleteFile", "docs/d.txt");
        assertNotNull(host.awaitEvent("FTPClient.DeleteComplete", WAIT_MS));
        assertFalse(remote.exists());
        // Deleting the same path a second time fails, because the file is already gone.
        host.call("FTPClient", "deleteFile", "docs/d.txt");
        assertNotNull(host.awaitEvent("FTPClient.DeleteFailed", WAIT_MS));

        // a folder that can't be entered deletes nothing, not the same name in the current dir
        File kept = write(new File(up, "docs/kept.txt"), "y");
        host.call("FTPClient", "deleteFile", "missing/kept.txt");
        assertNotNull(host.awaitEvent("FTPClient.DeleteFailed", WAIT_MS));
        assertTrue(kept.exists());
    }

    @Test
    public void disconnectDropsRunningTasksAndConnectLogsInAfresh() throws Exception {
        File local = tmp.newFile("big.bin");
        // A 1 MiB upload gives the disconnect a task that may still be running.
        Files.write(local.toPath(), new byte[1024 * 1024]);
        connect();

        host.call("FTPClient", "uploadFile", local.getPath(), "big.bin", null);
        host.call("FTPClient", "downloadFile", new File(tmp.getRoot(), "x").getPath(), "none.txt");
        host.call("FTPClient", "disconnect");
        host.settle(1000, WAIT_MS);
        for (String[] event : host.events) {
            // The pattern matches Upload or Download followed by Complete or Failed; none of the
            // dropped tasks may report either outcome.
            assertFalse(event[0], event[0].matches("FTPClient\\.(Upload|Download)(Complete|Failed)"));
        }
        // no longer logged in: the credentials are checked again
        assertNotNull(connect("wrong", port, "FTPClient.ConnectionFailed"));
        connect();
        host.call("FTPClient", "uploadText", "again", "again.txt", null);
        assertNotNull(host.awaitEvent("FTPClient.UploadComplete", WAIT_MS));
    }

    @Test
    public void cancelAfterATaskHasRunLeavesItsThreadAlone() {
        // A task that does nothing in any of its hooks, so only the effect of run and cancel is
        // tested.
        TaskRunnable task = new TaskRunnable() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }

            @Override
            protected void onProgressUpdate(Object... values) {
            }

            @Override
            protected void onExecutionRejected() {
            }
        };
        // run on this thread, as a pool thread runs it, which then goes on to another task
        task.run();
        task.cancel();
        // Thread.interrupted both reads and clears the flag. Cancelling after run must not
        // interrupt the thread that ran the task, because a pool thread goes on to run other work.
        assertFalse(Thread.interrupted());
    }
}
