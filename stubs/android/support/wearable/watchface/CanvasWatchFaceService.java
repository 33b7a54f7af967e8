/*
 * Stand-in for the Wear OS watch face host's CanvasWatchFaceService, which no registry here serves.
 * It keeps the visibility and ambient state that the host would report, and invalidate() draws one
 * frame at once on the engine's surface; the rest does nothing.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private SurfaceHolder mHolder;
        private boolean mVisible;
        private boolean mAmbient;

        public void onCreate(SurfaceHolder holder) {
            mHolder = holder;
        }

        public void onDestroy() {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mAmbient = inAmbientMode;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
        }

        public boolean isVisible() {
            return mVisible;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        /**
         * Draws at once here; the real invalidate() only schedules onDraw for a later frame.
         */
        public void invalidate() {
            Canvas canvas = mHolder.lockCanvas();
            onDraw(canvas, mHolder.getSurfaceFrame());
            mHolder.unlockCanvasAndPost(canvas);
        }
    }
}
