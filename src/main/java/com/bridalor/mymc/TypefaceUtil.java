package com.bridalor.mymc;

import android.content.Context;
import android.graphics.Typeface;

import com.bridalor.mymc.core.Logging;

import java.lang.reflect.Field;

/**
 * Makes the app's own font stand in for one of the system default typefaces, so that every view
 * asking for that default family draws with the font from the assets.
 */
public class TypefaceUtil {

	/**
	 * @param context
	 * @param defaultFontNameToOverride name of a static Typeface field, e.g. "SERIF"
	 * @param customFontFileNameInAssets path of the font in the assets, e.g. "fonts/verdana.ttf"
	 */
	public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
		try {
			final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

			final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		} catch (Exception e) {
			Logging.e("TypefaceUtil", String.format("Can not set custom font %s instead of %s: %s", customFontFileNameInAssets, defaultFontNameToOverride, e.getMessage()));
		}
	}
}
