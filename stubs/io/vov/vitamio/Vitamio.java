// Stand-in for the media library's loader: nothing native to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	/**
	 * This stub always returns true; Vitamio's checks its native libraries.
	 */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
