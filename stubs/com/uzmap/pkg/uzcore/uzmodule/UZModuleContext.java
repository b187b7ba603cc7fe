// Stand-in for the app engine's JS call: its JSON arguments, and a callback that prints each result.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
	public UZModuleContext(String json) throws JSONException {
		super(json);
	}

	/**
	 * This stub only prints; the engine's version hands the result to the JS callback.
	 */
	public void success(JSONObject ret, boolean delete) {
		System.out.println(ret);
	}
}
