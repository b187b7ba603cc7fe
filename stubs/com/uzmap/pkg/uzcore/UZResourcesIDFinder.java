// Stand-in for the app engine's resource lookup: finds module resources by name in the app's package.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static int getResLayoutID(String name) {
		return sContext.getResources().getIdentifier(name, "layout", sContext.getPackageName());
	}

	public static int getResIdID(String name) {
		return sContext.getResources().getIdentifier(name, "id", sContext.getPackageName());
	}
}
