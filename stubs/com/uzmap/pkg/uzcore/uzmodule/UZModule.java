// Stand-in for the app engine's module base class: made by the engine with a Context.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

public class UZModule {
	private Context mContext;

	public UZModule(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
