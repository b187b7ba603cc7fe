/*
 * Handles the JS open() call by copying its arguments into an Intent and starting the player
 * screen. String options are copied only when present, and each playlist array becomes a list of
 * strings, element by element. time and vindex are typed as long and int. The call context is also
 * stored in a static field on the player screen, so that screen can send results back through it
 * later.
 */
package io.vov.vitamio.demo;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

import org.json.JSONArray;

public class VideoPlayerModule extends UZModule {
	private static final String[] STRING_KEYS = { "path", "title", "backpng", "playpng", "pausepng", "bgColor", "textColor" };
	private static final String[] LIST_KEYS = { "list_url", "list_name", "list_time" };

	public VideoPlayerModule(Context context) {
		super(context);
	}

	// JS: open({...})，把参数放进Intent后打开播放界面
	public void jsmethod_open(UZModuleContext moduleContext) {
		VideoViewDemo.moduleContext = moduleContext;
		Intent intent = new Intent(getContext(), VideoViewDemo.class);
		// The module's Context need not be an Activity, and starting an activity from another kind
		// of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (String key : STRING_KEYS) {
			if (moduleContext.has(key)) {
				intent.putExtra(key, moduleContext.optString(key));
			}
		}
		for (String key : LIST_KEYS) {
			JSONArray array = moduleContext.optJSONArray(key);
			if (array != null) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					// optString turns each element into text, so a number such as 2 arrives as
					// "2".
					list.add(array.optString(i));
				}
				intent.putStringArrayListExtra(key, list);
			}
		}
		if (moduleContext.has("time")) {
			intent.putExtra("time", moduleContext.optLong("time"));
		}
		if (moduleContext.has("vindex")) {
			intent.putExtra("vindex", moduleContext.optInt("vindex"));
		}
		getContext().startActivity(intent);
	}
}
