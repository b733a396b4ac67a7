package com.tormevex.a.e;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DensityUtils {

	/**
	 * The distance for a width given in dp, in pixels of this screen.
	 */
	public static int dpToPx(int dp) {
		// Adding 0.5 rounds to nearest. For example, 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}
}
