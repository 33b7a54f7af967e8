/*
 * Decodes the watch face's bitmaps from drawable resources, choosing the lg or reg set by a static
 * device type and, for the interactive pair, by the stored background option. Both static fields
 * are shared across the process. They must be set through setDeviceType and setPreferences before
 * the getters run, because the interactive getters read preferences and switching on a null device
 * type throws.
 */
package com.jalnolor.floralwatchface;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {
	
	private static DeviceType mDeviceType;
	private static SharedPreferences mSP;
	
	public static void setDeviceType(DeviceType dt) {
		mDeviceType = dt;
	}
	
	public static void setPreferences(SharedPreferences sp) {
		mSP = sp;
	}

	public static Bitmap getAmbientForeground(Resources res, BitmapFactory.Options options) {
		Bitmap b = null;
		
		// A device type other than REG or LGG, including null, falls back to the reg image.
		if (mDeviceType == DeviceType.REG)
			b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_foreground, options);
		else if (mDeviceType == DeviceType.LGG)
			b = BitmapFactory.decodeResource(res, R.drawable.lg_ambient_foreground, options);
		else 
			b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_foreground, options);
		
		return b;
	}
	
	public static Bitmap getAmbientBackground(Resources res, BitmapFactory.Options options) {
		Bitmap b = null;
		
		if (mDeviceType == DeviceType.REG)
			b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_background, options);
		else if (mDeviceType == DeviceType.LGG)
			b = BitmapFactory.decodeResource(res, R.drawable.lg_ambient_background, options);
		else 
			b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_background, options);
		
		return b;
	}
	
	public static Bitmap getInteractiveBackground(Resources res, BitmapFactory.Options options) {
		Bitmap b = null;
		
		// The option is stored as text with default "1"; non-numeric text makes parseInt throw.
		int backgroundOption = Integer.parseInt(mSP.getString("backgroundOption", "1"));
		
		switch (mDeviceType) {
		case REG:
			// REG with option 2 decodes the light blue image; option 3 shows the ambient
			// background in interactive mode.
			if (backgroundOption == 1)
				b = BitmapFactory.decodeResource(res, R.drawable.reg_interactive_beige_background, options);
			else if (backgroundOption == 2)
				b = BitmapFactory.decodeResource(res, R.drawable.reg_interactive_lightblue_background, options);
			else if (backgroundOption == 3)
				b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_background, options);
			break;
		case LGG:
			if (backgroundOption == 1)
				b = BitmapFactory.decodeResource(res, R.drawable.lg_interactive_beige_background, options);
			else if (backgroundOption == 2)
				b = BitmapFactory.decodeResource(res, R.drawable.lg_interactive_lightblue_background, options);
			else if (backgroundOption == 3)
				b = BitmapFactory.decodeResource(res, R.drawable.lg_ambient_background, options);
			break;
		default:
				break;
		}
		// Any unknown option or device falls back to the beige background
		if (b == null)
			b = BitmapFactory.decodeResource(res, R.drawable.reg_interactive_beige_background, options);
		return b;
	}
	
	public static Bitmap getInteractiveForeground(Resources res, BitmapFactory.Options options) {
		Bitmap b = null;
		
		boolean notStatic = true;		
		int backgroundOption = Integer.parseInt(mSP.getString("backgroundOption", "1"));
		
		// Option 3 pairs the ambient foreground with the ambient background chosen for that option
		// in getInteractiveBackground.
		if (backgroundOption == 3)
			notStatic = false;
		
		switch (mDeviceType) {
		
		case REG:
			if (notStatic)
				b = BitmapFactory.decodeResource(res, R.drawable.reg_interactive_foreground, options);
			else
				b = BitmapFactory.decodeResource(res, R.drawable.reg_ambient_foreground, options);
			
			break;
			
		case LGG:
			if (notStatic)
				b = BitmapFactory.decodeResource(res, R.drawable.lg_interactive_foreground, options);
			else
				b = BitmapFactory.decodeResource(res, R.drawable.lg_ambient_foreground, options);
				
			break;
		
		default:
				b = BitmapFactory.decodeResource(res, R.drawable.reg_interactive_foreground);
				break;
		}
		return b;
	}
}
