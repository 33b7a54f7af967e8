package com.jalnolor.floralwatchface;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.MessageEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Plays the part of Wear OS and Play services for the example and the tests: starts the face as Wear
 * does, on a surface whose frames are drawn on a real 320x320 bitmap, keeping what the last frame
 * drew, and makes the messages that Play services delivers.
 */
class WearHost extends ShadowSurfaceView.FakeSurfaceHolder {
    /** Colours of the placeholder art. */
    static final int BEIGE = Color.rgb(139, 115, 85);
    static final int BLUE = Color.rgb(58, 110, 165);
    static final int FLOWER = Color.rgb(200, 40, 120);
    static final int GREY = Color.rgb(128, 128, 128);

    /**
     * Real pixels, drawn under native graphics, so background() and foreground() read what a frame
     * painted.
     */
    final Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    /**
     * Both lists are cleared at each lockCanvas, so they hold only the last frame's calls.
     */
    final List<String> texts = new ArrayList<>();
    final List<Bitmap> bitmaps = new ArrayList<>();
    Paint textPaint;
    float textX;
    int frames;

    /**
     * onCreate comes first: it hands over this surface, on which every later invalidate() draws.
     */
    static CanvasWatchFaceService.Engine start(WearHost host) {
        CanvasWatchFaceService.Engine engine =
                Robolectric.setupService(FloralWatchFaceServiceActivity.class).onCreateEngine();
        engine.onCreate(host);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onVisibilityChanged(true);
        return engine;
    }

    static MessageEvent message(String path) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "phone"; }
        };
    }

    @Override
    public Canvas lockCanvas() {
        texts.clear();
        bitmaps.clear();
        return new Canvas(screen) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                // The face's Paint object itself is kept, not a copy, so later changes to it show
                // here.
                textPaint = paint;
                textX = x;
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(bitmap);
                super.drawBitmap(bitmap, left, top, paint);
            }
        };
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // Nothing is posted; the frame is already on the bitmap, so this only counts it.
        frames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        // Must match the 320x320 bitmap the canvas draws on.
        return new Rect(0, 0, 320, 320);
    }

    int background() {
        return screen.getPixel(5, 5);
    }

    /** The placeholder foreground's shape lies here on the 320 px art. */
    int foreground() {
        return screen.getPixel(160, 266);
    }

    /**
     * Redraws in an afternoon time zone, where 12- and 24-hour hours differ, and checks the time
     * drawn against the clock read before and after, so that a minute's edge can't fail it.
     */
    void assertDrawsTime(CanvasWatchFaceService.Engine engine, String pattern) {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Puts local time in the 15:00 hour: at 09 UTC the zone is +6 h. Then "hh" gives 03 and
        // "HH" gives 15.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3_600_000, "afternoon"));
        try {
            String before = new SimpleDateFormat(pattern).format(new Date());
            engine.invalidate();
            String after = new SimpleDateFormat(pattern).format(new Date());
            assertTrue(texts + " for " + before, texts.contains(before) || texts.contains(after));
        } finally {
            // Restored so later tests keep the real default zone.
            TimeZone.setDefault(zone);
        }
    }
}
