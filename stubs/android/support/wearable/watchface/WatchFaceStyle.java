/*
 * Stand-in for the Wear OS watch face host's WatchFaceStyle, which no registry here serves: the
 * host that would read the style isn't here, so the builder only takes the calls.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 1;

    /**
     * Ignores every setting, unlike the real builder.
     */
    public static class Builder {
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            return this;
        }

        public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
