package com.jalnolor.floralwatchface;

import android.graphics.Bitmap;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, with Robolectric as its host: plays the part of Wear OS, which shows the face, and
 * of Play services, which delivers the phone's messages. Run it with mvn test -Dtest=WatchFaceExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {
    @Test
    public void run() throws IOException {
        WearHost host = new WearHost();
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        write(host, "interactive");

        // Changing ambient mode redraws at once, so each write below saves the new frame.
        engine.onAmbientModeChanged(true);
        write(host, "ambient");

        Robolectric.buildActivity(ConfigurationActivity.class).setup();
        Robolectric.setupService(DevicePreferenceChangeListener.class)
                .onMessageReceived(WearHost.message("2"));
        engine.onAmbientModeChanged(false);
        write(host, "blue");
    }

    private static void write(WearHost host, String name) throws IOException {
        // Resolved against the working directory; FileOutputStream throws if target/ does not
        // exist there.
        File file = new File("target/watchface-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
