/*
 * Draws a digital watch face as layers: a background bitmap, a foreground bitmap, the hour and
 * minute in large centred text, then the foreground again. The engine reads its display flags from
 * the default shared preferences and updates them and redraws when those preferences change. It
 * gets its bitmaps from ImageFactory after giving it the device type and preferences in
 * onApplyWindowInsets. That call also readies the text paint, so it must come before onDraw and
 * setTimeCharacteristics. While the face is visible and interactive, a handler redraws on each
 * minute boundary; in ambient mode the system's time tick drives redraws.
 */
package com.jalnolor.floralwatchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FloralWatchFaceServiceActivity extends CanvasWatchFaceService {
	
	/**
	 * The default handler before this one, which ends the process so that it starts again.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	/**
	 * Installed as the default handler in onCreate, so uncaught exceptions on any thread are
	 * logged, then handed to mDefaultHandler.
	 */
	private Thread.UncaughtExceptionHandler eHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.d("LOGGING", "An error has occurred!");
			Log.d("LOGGING", "Note this error message following: " + ex.toString());
			// If no handler existed when the service was built, the exception is only logged.
			if (mDefaultHandler != null)
				mDefaultHandler.uncaughtException(thread, ex);
		}
	};
	
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Holds per-surface state: flags read from preferences, interactive and ambient bitmap pairs,
     * and the paint for the time text.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private SharedPreferences mLocalSP;
        
        private DeviceType mDeviceType;
        
        /**
         * Loaded from the app's assets when the engine object is constructed, before onCreate
         * runs.
         */
        private final Typeface ROBOTO_TYPEFACE = Typeface
                .createFromAsset(getAssets(), "RobotoBlack.ttf");
             
       	/**
       	 * Set by onSharedPreferenceChanged when the background setting changes; the next onDraw
       	 * reloads the interactive bitmaps and clears it.
       	 */
       	private boolean mBackgroundUpdate;
        private Paint mDrawingPaint;
        
        /**
         * True shows hours 00 to 23, false 01 to 12; defaults to true.
         */
        private boolean mDraw24Format;
        
        private boolean mUseColon;
        
        /**
         * The one clock read of a frame, taken at the start of onDraw.
         */
        private Date mDrawDate;
        
        /* !==================================================================================================================================================================================================
         * This boolean flag stores information regarding whether the watchface is in Low Bit Ambient mode. True if it is. False if it isn't.
         * It also stores a boolean flag regarding whether the watchface is currently in "Ambient Mode" or not. True if it is. False if it isn't.
         * We make use of lastVisible as well to store information from the "onVisibilityChanged" function. True is visible, false otherwise.
         * =================================================================================================================================================================================================*/
        boolean mLowBitAmbient;
        private boolean lastAmbient;
        boolean lastVisible = true;
        
        /* !==================================================================================================================================================================================================
         * This Paint object is used to draw the time text onto the watchface.
         * We define mPaint as a Paint object and, in onApplyWindowInsets(), assign it to the predefined Paint object, mDrawingPaint.
         * =================================================================================================================================================================================================*/
        private Paint mPaint;
                
        /**
         * The interactive pair depends on device type and the background option; the ambient pair
         * depends only on device type.
         */
        private Bitmap mBackgroundInteractive;
        private Bitmap mForegroundInteractive;
        
        private Bitmap mBackgroundAmbient;
        private Bitmap mForegroundAmbient;
        
        /**
         * Bound to the looper of the thread running onCreate, so ticks run on that thread.
         */
        private Handler mTimeTickHandler;
        /**
         * One minute between custom ticks while interactive; each waits for the next minute's turn.
         */
        private final long TICK_PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(1);
        /**
         * The delay lands each run on a minute boundary: if now mod 60000 is 42300 ms, the next
         * run comes 17700 ms later.
         */
        private Runnable timeRunnable = new Runnable() {
            @Override
            public void run() {
                onMinuteTick();
                // Rescheduling stops once hidden or ambient; startTimerIfNecessary restarts it on
                // the next change of either state.
                if (isVisible() && !isInAmbientMode()) {
                    mTimeTickHandler.postDelayed(this,
                            TICK_PERIOD_MILLIS - System.currentTimeMillis() % TICK_PERIOD_MILLIS);
                }
            }
        };

        private void onMinuteTick() {
        	invalidateWhenNeeded();
        }
        
        /**
         * Skips redraws while hidden or ambient, when onTimeTick handles the clock instead.
         */
        private void invalidateWhenNeeded() {
            if (isVisible() && !isInAmbientMode()) {
                invalidate();
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            
            // mDefaultHandler was captured when the service object was built, before this call, so
            // it holds the earlier handler rather than eHandler.
            Thread.setDefaultUncaughtExceptionHandler(eHandler);

            mLocalSP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Writes to these preferences, such as those made by DevicePreferenceChangeListener,
			// reach onSharedPreferenceChanged.
			mLocalSP.registerOnSharedPreferenceChangeListener(this);
			
            // Colour, size and typeface are set here; fill style and centre alignment are added in
            // onApplyWindowInsets.
            mDrawingPaint = createTextPaint(Color.WHITE);
            
            mDraw24Format = mLocalSP.getBoolean("timeOption", true);
            mUseColon = mLocalSP.getBoolean("colonOption", true);
            
            setWatchFaceStyle(new WatchFaceStyle.Builder(FloralWatchFaceServiceActivity.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setShowSystemUiTime(false)
                    .build());
            
            mTimeTickHandler = new Handler(Looper.myLooper());
            
            // Starts ticking only if already visible and interactive; otherwise a later visibility
            // or ambient change starts it.
            startTimerIfNecessary();
        }

        @Override
        public void onDestroy() {
            // Drops any pending tick so the runnable does not fire after the engine is gone.
            mTimeTickHandler.removeCallbacks(timeRunnable);
            mLocalSP.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }
                
        /**
         * Reloads only the interactive pair, since only that pair depends on the background
         * option; it uses the same unscaled, undithered ARGB_8888 decode as onApplyWindowInsets.
         */
        public void setBackground() {
        
        	Resources res = getResources();
          
        	BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
    		mBackgroundInteractive = ImageFactory.getInteractiveBackground(res, options);
        	mForegroundInteractive = ImageFactory.getInteractiveForeground(res, options);
        }
        
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
        	
        	String hour;
        	String minute;
        	String timeText;
        	
        	// Reloading before the time is drawn makes this frame already show the new background.
        	if (mBackgroundUpdate) {
        		setBackground();
        		mBackgroundUpdate = false;
        	}
        	
        	// One Date for both fields keeps hour and minute consistent: separate reads at
        	// 10:59:59.999 and 11:00:00.001 would give "10:00".
        	mDrawDate = new Date();
        	
        	// At 14:05, 24-hour gives "14:05" or "1405" and 12-hour gives "02:05" or "0205",
        	// depending on mUseColon.
        	if (mDraw24Format) {
    	        hour = getTime("hour", false);
    	        minute = getTime("minute", false);
    	        
    	        if (mUseColon)  
    	        	timeText = hour + ":" + minute;       		
    	        else        	
    	        	timeText = hour + minute;        	
        	}
        	else {
    	        hour = getTime("hour", true);
    	        minute = getTime("minute", true);
    	        if (mUseColon)  
    	        	timeText = hour + ":" + minute;       		
    	        else        	
    	        	timeText = hour + minute;
        	}
        	Bitmap background;
        	Bitmap foreground;
        	// The ambient flag alone picks the pair; low-bit ambient only changes antialiasing.
        	if (!lastAmbient) {
        		background = mBackgroundInteractive;
        		foreground = mForegroundInteractive;
        	}
        	else {
        		background = mBackgroundAmbient;
        		foreground = mForegroundAmbient;
        	}
            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(foreground, 0, 0, null);
            // ascent is negative and descent positive, so shifting the baseline by half their sum
            // centres the text: with ascent -52 and descent 14 the baseline is centerY+19,
            // spanning centerY-33 to centerY+33.
            canvas.drawText(timeText, bounds.centerX(), bounds.centerY() - ((mPaint.ascent() + mPaint.descent()) / 2), mPaint);
            // Drawing the foreground after the text puts its opaque parts over the digits wherever
            // they overlap.
            canvas.drawBitmap(foreground, 0, 0, null);
        }

        private void startTimerIfNecessary() {
        	// Removing first keeps at most one tick pending, however often this is called.
        	mTimeTickHandler.removeCallbacks(timeRunnable);
            if (isVisible() && !isInAmbientMode()) {
                mTimeTickHandler.post(timeRunnable);
            }

        }

        private Paint createTextPaint(int textColor) {
        	
        	float density = getResources().getDisplayMetrics().density;
            // Rounds 70 density-independent pixels to whole pixels: density 1.5 gives 105.5, cast
            // to 105.
            float textSizePixels = (int) (70 * density + 0.5f);
        	
            Paint paint = new Paint();
            paint.setColor(textColor);
            paint.setTextSize(textSizePixels);
            paint.setTypeface(ROBOTO_TYPEFACE);
            paint.setAntiAlias(true);
            return paint;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Runs after super so isVisible reflects the new state when the timer is restarted or
            // stopped.
            startTimerIfNecessary();
            lastVisible = visible;
            if (visible) {
            	// Redraws at once on becoming visible instead of waiting up to a minute for the
            	// next tick.
            	invalidate();
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            
            Resources res = getResources();
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            options.inScaled = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            // ImageFactory's getters branch on the device type and the interactive ones read the
            // preferences, so both must be set before any bitmap is loaded.
            mDeviceType = registerDeviceType();
            ImageFactory.setDeviceType(mDeviceType);
            ImageFactory.setPreferences(mLocalSP);
                       
            mBackgroundAmbient = ImageFactory.getAmbientBackground(res, options);
            mForegroundAmbient = ImageFactory.getAmbientForeground(res, options);
                      
            mBackgroundInteractive = ImageFactory.getInteractiveBackground(res, options);
            mForegroundInteractive = ImageFactory.getInteractiveForeground(res, options);
           
            // mPaint and mDrawingPaint are the same object, so later antialias changes apply to
            // both.
            mPaint = mDrawingPaint;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Missing property defaults to false, so antialiasing stays on in ambient.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // The system calls this once a minute in ambient mode, so the redraw is unconditional.
            invalidate();
        }
        
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Runs after super so the timer sees the new mode: it stops in ambient and restarts
            // when interactive and visible.
            startTimerIfNecessary();
            lastAmbient = inAmbientMode;
            setTimeCharacteristics(inAmbientMode);
            invalidate();
        }
        
        /**
         * Antialiasing goes off only in low-bit ambient mode and comes back on when leaving
         * ambient; ambient without low-bit keeps the current setting.
         */
        private void setTimeCharacteristics(boolean inAmbientMode) {
        	if (inAmbientMode) {
        		if (mLowBitAmbient) {
                    mPaint.setAntiAlias(false);
                }
        	}
        	else {
        		mPaint.setAntiAlias(true);
        	}
        }
  
        /**
         * choice is "hour" or "minute" of the frame's mDrawDate; any other value gives an empty
         * string. 12-hour hours use "hh", 01 to 12.
         */
        public String getTime(String choice, boolean isTwelve) {  
        
        	if (!isTwelve) {
    	        if (choice.equals("hour")) {  
    	            // A new formatter per call uses the default time zone and locale; "HH" gives
    	            // 00 to 23, zero-padded.
    	            return new SimpleDateFormat("HH").format(mDrawDate);
    	        }  
    	        else if (choice.equals("minute")) {  
    	            return new SimpleDateFormat("mm").format(mDrawDate);
    	        }  
    	        else         
    	            return "";  
        	}
        	else {
        		if (choice.equals("hour")) {  
    	            return new SimpleDateFormat("hh").format(mDrawDate);
    	        }  
    	        else if (choice.equals("minute")) {  
    	            return new SimpleDateFormat("mm").format(mDrawDate);
    	        }  
    	        else         
    	            return "";
        	}
        	
        }
        
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			
			if (key.equals("backgroundOption")) {
				// The bitmaps are decoded in onDraw through the flag, not in this listener.
				mBackgroundUpdate = true;
				invalidate();
			}
			else if (key.equals("timeOption")) {
				mDraw24Format = mLocalSP.getBoolean("timeOption", true);
				invalidate();
			}
			else if (key.equals("colonOption")) {
				// Read in onCreate too, with the same default of true.
				mUseColon = mLocalSP.getBoolean("colonOption", true);
				invalidate();
			}
			// Vibration follows every preference change, including keys not handled above.
			Vibrator vib = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vib.hasVibrator()) {
				// Off 0 ms, then two 100 ms pulses with 100 ms gaps; -1 means the pattern plays
				// once.
				long[] pattern = {0, 100, 100, 100, 100};
				vib.vibrate(pattern, -1);
			}
		}
		
		/**
		 * Lowercases the model name; only "g watch" gives LGG, so "G Watch" is LGG while "G Watch
		 * R" and every unlisted model are REG.
		 */
		public DeviceType registerDeviceType() {
			
			DeviceType type;
			
			String deviceName = Build.MODEL.toLowerCase();
			
			switch (deviceName) {
				case "moto 360":
					type = DeviceType.REG;
					break;
				case "lg watch urbane":
					type = DeviceType.REG;
					break;
				case "asus zenwatch":
					type = DeviceType.REG;
					break;
				case "g watch r":
					type = DeviceType.REG;
					break;
				case "gear live":
					type = DeviceType.REG;
					break;
				case "smartwatch 3":
					type = DeviceType.REG;
					break;
				case "g watch":
					type = DeviceType.LGG;
					break;
				default:
					type = DeviceType.REG;
					break;
			}
			return type;
		}
	}
}
