/*
 * Drives ImageUploader, TransferServerLocator and NetworkAssistant through AirHost and reads their
 * reported events. The HTTP handler writes the request method and body into volatile fields that
 * the test thread reads, signals arrival through one latch and holds its reply on another, so a
 * test can cancel while a request is in flight. A UDP responder thread echoes each search message
 * twice, and free ports stand in for absent peers. NetworkAssistant is checked against the shadow
 * ConnectivityManager and connectivity broadcasts. tearDown stops whichever servers a test
 * started.
 */
package au.dorderix.mobile.ane.net;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import au.dorderix.mobile.ane.AirHost;
import au.dorderix.mobile.ane.net.transfer.TransferServerLocator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ImageUploader, TransferServerLocator and NetworkAssistant, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private AirHost host;
    private HttpServer http;
    private DatagramSocket udp;
    /**
     * Volatile because the server thread writes these fields and the test thread reads them.
     */
    private volatile String method;
    private volatile byte[] body;
    /**
     * Reply status, 200 unless a test sets it before uploading.
     */
    private volatile int status = 200;
    /**
     * Opens once the first request's body has been read.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    /**
     * A zero count lets the handler reply at once; the cancel test swaps in a latch of one to hold
     * the reply.
     */
    private volatile CountDownLatch release = new CountDownLatch(0);

    @Before
    public void setUp() {
        // This static field is set to loopback so searches reach the local responder.
        TransferServerLocator.BROADCAST_ADDRESS = "127.0.0.1";
        // A stopped search lingers until its receive times out: run each test's search at once
        // rather than behind it on AsyncTask's serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        host = new AirHost();
        host.context("DorderixContext");
    }

    @After
    public void tearDown() {
        // Either field is null when the test never started that server.
        if (http != null) http.stop(0);
        if (udp != null) udp.close();
    }

    // ---- ImageUploader ----

    private String startHttp() throws IOException {
        // Port 0 binds any free port; the URL below uses the one actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/up", exchange -> {
            method = exchange.getRequestMethod();
            // The body is read before arrived opens, so the test sees it set once the latch
            // releases.
            body = exchange.getRequestBody().readAllBytes();
            arrived.countDown();
            try {
                // Holds the reply for up to 10 s; if interrupted, the handler returns without
                // replying.
                release.await(10, SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // The reply names the body length; a 20000-byte upload is answered with "got 20000".
            byte[] reply = ("got " + body.length).getBytes();
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/up";
    }

    private File file(String name, int size) throws IOException {
        File file = new File(host.activity.getCacheDir(), name);
        byte[] bytes = new byte[size];
        // (byte) i wraps every 256 values, giving a repeating pattern rather than a file of zeros.
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        Files.write(file.toPath(), bytes);
        return file;
    }

    private JSONObject upload(String id, String path, String url, boolean wait, String event) throws Exception {
        // The boolean says whether to wait for the response; the tests expect POST with a response
        // when true and PUT with none when false.
        host.call("ImageUploader", "uploadImageFile", id, path, url, wait);
        JSONObject data = AirHost.data(host.awaitEvent(event, 10000));
        // Every upload event must echo the upload id.
        assertEquals(id, data.getString("id"));
        return data;
    }

    @Test
    public void uploadImageFilePostsTheFileAndReportsProgressAndResponse() throws Exception {
        File photo = file("photo.jpg", 20000);
        JSONObject done = upload("u1", photo.getPath(), startHttp(), true, "IMAGE_UPLOAD_COMPLETE");
        assertEquals("got 20000", done.getString("response"));
        assertEquals("POST", method);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), body);
        // The progress events were dispatched before the completion.
        JSONObject progress = AirHost.data(host.awaitEvent("IMAGE_UPLOAD_PROGRESS", 0));
        assertEquals("u1", progress.getString("id"));
        // bytesTotal equals the file's 20000 bytes.
        assertEquals(20000, progress.getLong("bytesTotal"));
    }

    @Test
    public void uploadWithoutWaitingPutsAndReportsNoResponse() throws Exception {
        JSONObject done = upload("u2", file("a.jpg", 100).getPath(), startHttp(), false, "IMAGE_UPLOAD_COMPLETE");
        assertEquals("PUT", method);
        assertTrue(done.isNull("response"));
    }

    @Test
    public void uploadFailsOnErrorCodeMissingOrEmptyFile() throws Exception {
        String url = startHttp();
        // Read by the handler when it replies, so it must be set before uploading.
        status = 500;
        assertEquals("Error response code 500",
            upload("u3", file("b.jpg", 100).getPath(), url, true, "IMAGE_UPLOAD_FAILURE").getString("details"));
        // A path that does not exist fails before any request is sent.
        assertEquals("File not found",
            upload("u4", "/no/such/file.jpg", url, true, "IMAGE_UPLOAD_FAILURE").getString("details"));
        // A zero-length file is rejected as an invalid length.
        assertEquals("Invalid file length",
            upload("u5", file("empty.jpg", 0).getPath(), url, true, "IMAGE_UPLOAD_FAILURE").getString("details"));
    }

    @Test
    public void cancelledUploadReportsNothing() throws Exception {
        release = new CountDownLatch(1);
        host.call("ImageUploader", "uploadImageFile", "u6", file("c.jpg", 100).getPath(), startHttp(), true);
        // Waiting for the body makes sure the cancel happens while the request is in flight.
        assertTrue(arrived.await(10, SECONDS));
        host.call("ImageUploader", "cancelUpload", "u6");
        // Lets the held reply go out after the cancel; neither a completion nor a failure may
        // follow.
        release.countDown();
        host.settle(1500, 5000);
        assertTrue(host.events.isEmpty());
    }

    // ---- TransferServerLocator ----

    /** A transfer server on 127.0.0.1 that answers each message twice, as "name:message". */
    private int startResponder(String name) throws IOException {
        // Bound to loopback on a free port; the port is returned as the search's target.
        udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                // Loops until tearDown closes the socket, which makes receive throw and ends the
                // thread.
                while (true) {
                    DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
                    udp.receive(in);
                    // Sent twice, so each search message yields two Located events, as in
                    // "dcm:hello".
                    byte[] reply = (name + ":" + new String(in.getData(), 0, in.getLength())).getBytes();
                    udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                    udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException closed) {
            }
        }).start();
        return udp.getLocalPort();
    }

    private static int freeUdpPort() throws IOException {
        // Opening a socket on port 0 and closing it yields a port number that is free at that
        // moment.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private String located(String event) throws Exception {
        // Located and Unavailable both carry their text under "details".
        return AirHost.data(host.awaitEvent(event, 10000)).getString("details");
    }

    @Test
    public void searchReportsEachAnswer() throws Exception {
        // Arguments are the message, the port to send to and the local port to listen on.
        host.call("TransferServerLocator", "search", "hello", startResponder("dcm"), freeUdpPort());
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        host.call("TransferServerLocator", "stop");
    }

    @Test
    public void searchWithoutAnswerIsUnavailable() throws Exception {
        // Both ports are unused, so no answer arrives and the search reports Unavailable after its
        // receive timeout.
        host.call("TransferServerLocator", "search", "hello", freeUdpPort(), freeUdpPort());
        assertEquals("Failed to receive message", located("TransferServerLocator.Unavailable"));
    }

    @Test
    public void repeatedSearchReportsOnlyTheNewest() throws Exception {
        // The first search goes to a port with no responder and is replaced by the second.
        host.call("TransferServerLocator", "search", "hello", freeUdpPort(), freeUdpPort());
        host.call("TransferServerLocator", "search", "hello", startResponder("dcm"), freeUdpPort());
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        // Waits past the receive timeouts of both searches.
        host.settle(6500, 9000);
        // Both searches time out; only the newest one's Unavailable is reported.
        assertEquals(1, host.events.size());
        host.call("TransferServerLocator", "stop");
    }

    @Test
    public void stoppedSearchReportsNothingMore() throws Exception {
        int localPort = freeUdpPort();
        host.call("TransferServerLocator", "search", "hello", startResponder("dcm"), localPort);
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        assertEquals("dcm:hello", located("TransferServerLocator.Located"));
        host.call("TransferServerLocator", "stop");
        // A late answer, then the receive timeout that would report Unavailable.
        byte[] late = "late".getBytes();
        // Sent from the responder socket to the stopped search's local port.
        udp.send(new DatagramPacket(late, late.length, InetAddress.getByName("127.0.0.1"), localPort));
        host.settle(6500, 9000);
        assertTrue(host.events.isEmpty());
    }

    // ---- NetworkAssistant ----

    private void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type leaves no active network; otherwise a connected network of that type is set.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String state() {
        // Joins the three answers in order (available, connected, mobile), so Wi-Fi gives
        // "truetruefalse".
        return "" + host.call("NetworkAssistant", "isNetworkAvailable") + host.call("NetworkAssistant", "isNetworkConnected")
            + host.call("NetworkAssistant", "isMobileNetwork");
    }

    @Test
    public void networkStateOfWifi() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals("truetruefalse", state());
    }

    @Test
    public void networkStateOfNoneAndMobile() {
        setNetwork(null);
        assertEquals("falsefalsefalse", state());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals("truetruetrue", state());
    }

    @Test
    public void monitorReportsChangesUntilStopped() {
        // Stopping before any start is expected not to fail.
        host.call("NetworkAssistant", "stopNetworkMonitor");
        host.call("NetworkAssistant", "startNetworkMonitor");
        // The broadcast the system sends when connectivity changes.
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(host.awaitEvent("NetworkAssistant.NetworkStatusChanged", 5000));
        host.call("NetworkAssistant", "stopNetworkMonitor");
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After stopping, the same broadcast produces no event.
        host.settle(300, 2000);
        assertTrue(host.events.isEmpty());
    }
}
