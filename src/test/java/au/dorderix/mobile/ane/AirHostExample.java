package au.dorderix.mobile.ane;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the AIR application that loads the extension. Not a test (surefire does not
 * pick it up); run it with
 * mvn -B test -Dtest=AirHostExample -Dsurefire.failIfNoSpecifiedTests=false -Dane.calls=FILE [-Dane.photos=DIR]
 * FILE holds one call a line: CONTEXT_TYPE FUNCTION [JSON array of arguments].
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    private static final long QUIET_MS = 2000;
    private static final long MAX_WAIT_MS = 30000;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("ane.calls");
        if (calls == null) {
            System.out.println("Give the calls file with -Dane.calls=FILE");
            return;
        }
        AirHost host = new AirHost();
        String photos = System.getProperty("ane.photos");
        // listFiles gives null when the path is not a directory, and then no photos are added.
        File[] files = photos != null ? new File(photos).listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Only JPEG and PNG files become media store rows, matched by extension regardless
                // of case: a.JPG counts, b.gif does not.
                if (file.getName().matches("(?i).*\\.(jpe?g|png)")) {
                    System.out.println("photo " + file + " in album " + host.addPhoto(file));
                }
            }
        }
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is split into at most three parts, so the JSON arguments may contain
            // spaces; "ImageSelection selectAll [5, 1]" gives the type, the function and "[5, 1]".
            String[] parts = line.split("\\s+", 3);
            String name = parts[0] + "." + (parts.length > 1 ? parts[1] : "");
            FREContext context = host.context(parts[0]);
            // A line without a function name is reported as having no such function.
            FREFunction function = context != null && parts.length > 1 ? context.getFunctions().get(parts[1]) : null;
            if (function == null) {
                System.out.println(name + " -> " + (context == null ? "no such context" : "no such function"));
                continue;
            }
            JSONArray json = parts.length > 2 ? new JSONArray(parts[2]) : new JSONArray();
            List<Object> args = new ArrayList<Object>();
            for (int i = 0; i < json.length(); i++) {
                args.add(json.get(i));
            }
            FREObject result = host.call(parts[0], parts[1], args.toArray());
            System.out.println(name + " -> " + result);
            // Waiting after each call keeps a call's events printed under it, before the next call
            // runs.
            waitForEvents(host);
        }
    }

    /** Prints events and starts requested activities until none come for a while. */
    private static void waitForEvents(AirHost host) throws InterruptedException {
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = start;
        while (true) {
            long now = System.currentTimeMillis();
            // The looper's clock moves on by the real time since the last pass, so delayed work
            // falls due at about the time it would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Robolectric only records the activities that are started; they are launched here so
            // that their own code runs.
            Intent started = shadowOf(host.activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                startActivity(started);
                quietSince = now;
            }
            while (!host.events.isEmpty()) {
                String[] event = host.events.remove(0);
                System.out.println("event " + event[0] + " " + event[1]);
                quietSince = now;
            }
            // The wait ends after 2 s without events or new activities, or after 30 s in all,
            // whichever comes first.
            if (now - quietSince > QUIET_MS || now - start > MAX_WAIT_MS) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void startActivity(Intent intent) {
        try {
            Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
            Robolectric.buildActivity(type, intent).setup();
            System.out.println("started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            // An intent that names a class missing from the test classpath is printed and skipped.
            System.out.println("cannot start " + intent);
        }
    }
}
