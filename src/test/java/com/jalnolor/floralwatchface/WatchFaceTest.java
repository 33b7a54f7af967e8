/*
 * Robolectric tests of what the face draws and when it draws. Each test starts the engine on a
 * WearHost, whose 320x320 bitmap keeps the last frame's text, bitmaps, paint and text x. It then
 * changes preferences, ambient mode, visibility, device model or the clock, and checks pixels or
 * frame counts. The host counts a frame on each unlockCanvasAndPost, so a difference in the count
 * shows how many redraws a step caused. Two tests cover the vibration on preference changes and
 * the face's uncaught-exception handler.
 */
package com.jalnolor.floralwatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final WearHost host = new WearHost();

    @Test
    public void drawsTheTimeIn24HourFormOverTheBeigeBackgroundByDefault() {
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        host.assertDrawsTime(engine, "HH:mm");
        assertEquals(Color.WHITE, host.textPaint.getColor());
        // An x of 160 is the middle of the 320 px frame.
        assertEquals(160, host.textX, 0);
        assertEquals(WearHost.BEIGE, host.background());
        assertEquals(WearHost.FLOWER, host.foreground());
    }

    @Test
    public void storedTwelveHourTimeWithoutColonHoldsWhenTheFaceStartsAgain() {
        // The values are committed before the engine starts, so the face must read stored
        // preferences when it starts.
        prefs.edit().putBoolean("timeOption", false).putBoolean("colonOption", false).commit();
        host.assertDrawsTime(WearHost.start(host), "hhmm");
    }

    @Test
    public void aBackgroundChangeShowsOnTheNextFrame() {
        WearHost.start(host);
        // The test never calls invalidate. The face's preference listener must redraw on commit
        // for this pixel to change.
        prefs.edit().putString("backgroundOption", "2").commit();
        assertEquals(WearHost.BLUE, host.background());
        assertEquals(WearHost.FLOWER, host.foreground());

        prefs.edit().putString("backgroundOption", "3").commit();
        assertEquals(Color.BLACK, host.background());
        assertEquals(WearHost.GREY, host.foreground());

        // An unknown value such as "7" is expected to draw the same as the default beige art.
        prefs.edit().putString("backgroundOption", "7").commit();
        assertEquals(WearHost.BEIGE, host.background());
        assertEquals(WearHost.FLOWER, host.foreground());
    }

    @Test
    public void ambientModeDrawsTheAmbientArtAndRedrawsOnEachTimeTick() {
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        engine.onAmbientModeChanged(true);
        assertEquals(Color.BLACK, host.background());
        assertEquals(WearHost.GREY, host.foreground());
        // Without the low-bit property, ambient text stays anti-aliased.
        assertTrue(host.textPaint.isAntiAlias());

        int frames = host.frames;
        // In ambient mode each time tick is expected to draw exactly one frame.
        engine.onTimeTick();
        assertEquals(frames + 1, host.frames);

        engine.onAmbientModeChanged(false);
        assertEquals(WearHost.BEIGE, host.background());
        assertEquals(WearHost.FLOWER, host.foreground());
    }

    @Test
    public void lowBitAmbientDrawsTheTimeWithoutAntiAliasingUntilInteractive() {
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);

        engine.onAmbientModeChanged(true);
        assertFalse(host.textPaint.isAntiAlias());
        engine.onAmbientModeChanged(false);
        assertTrue(host.textPaint.isAntiAlias());
    }

    @Test
    public void redrawsAsEachMinuteTurnsOnlyWhileVisibleAndInteractive() {
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        // The clock is set 20 s into a minute, so the next minute turns 40 s later. The first idle
        // runs tasks already due, and the 40 s idle then expects exactly one frame at the turn.
        SystemClock.setCurrentTimeMillis(20_000);
        shadowOf(Looper.getMainLooper()).idle();
        int frames = host.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(frames + 1, host.frames);
        assertEquals(1, framesInAMinute());

        // Ambient mode stops the minute redraws: none happen in a whole minute.
        engine.onAmbientModeChanged(true);
        assertEquals(0, framesInAMinute());
        engine.onAmbientModeChanged(false);
        // Runs what the return to interactive posted, so the next minute counts only the timer's
        // frames.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, framesInAMinute());

        engine.onVisibilityChanged(false);
        assertEquals(0, framesInAMinute());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the engine stops the redraws even though it is still visible.
        engine.onDestroy();
        assertEquals(0, framesInAMinute());
    }

    /**
     * Returns the number of frames drawn while the looper's clock moves 60 s ahead.
     */
    private int framesInAMinute() {
        int frames = host.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        return host.frames - frames;
    }

    @Test
    public void onlyTheGWatchGetsTheLgArt() {
        // The "G Watch" model gets 280 px art, and every other model gets 320 px art.
        ShadowBuild.setModel("G Watch");
        CanvasWatchFaceService.Engine engine = WearHost.start(host);
        for (Bitmap bitmap : host.bitmaps)
            assertEquals(280, bitmap.getWidth());

        ShadowBuild.setModel("Moto 360");
        // The insets are applied again after the model changes, and the redraw then shows only 320
        // px bitmaps, so the art follows the model read at that step.
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.invalidate();
        for (Bitmap bitmap : host.bitmaps)
            assertEquals(320, bitmap.getWidth());
    }

    @Test
    public void everyPreferenceChangeVibratesWhereTheDeviceHasAVibrator() {
        WearHost.start(host);
        ShadowVibrator vibrator = shadowOf(context.getSystemService(Vibrator.class));
        prefs.edit().putString("unrelatedKey", "x").commit();
        // The pattern means: no delay, then two 100 ms buzzes with 100 ms pauses. A repeat of -1
        // means it plays once.
        assertArrayEquals(new long[] {0, 100, 100, 100, 100}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        // The reset clears the recorded pattern, so a null pattern afterwards shows nothing
        // vibrated on a device without a vibrator.
        ShadowVibrator.reset();
        vibrator.setHasVibrator(false);
        prefs.edit().putBoolean("timeOption", false).commit();
        assertNull(vibrator.getPattern());
    }

    @Test
    public void anUncaughtExceptionIsLoggedThenHandedToTheSystemHandler() throws InterruptedException {
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // The recording handler is installed before the face starts, so the handler the face
        // installs hands exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
        try {
            WearHost.start(host);
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("broken");
            });
            thread.start();
            thread.join();
        } finally {
            // Restores the original default handler so that later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LOGGING");
        assertEquals("An error has occurred!", logs.get(0).msg);
        // Under the "LOGGING" tag, the first entry is fixed text and the second ends with the
        // exception's type and message.
        assertTrue(logs.get(1).msg.endsWith("IllegalStateException: broken"));
        // The recording handler received the same exception, which shows that the face passes it
        // on after logging.
        assertEquals("broken", crashes.get(0).getMessage());
    }
}
